package unnamed;

/**
 * A place with its coordinates.
 */
public class Address2 {
}
