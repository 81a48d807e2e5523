package unnamed;

/**
 * A frequent route.
 */
public class FrequentAddress {
}
