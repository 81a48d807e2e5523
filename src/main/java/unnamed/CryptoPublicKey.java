/*
 * Marker interface joining Key and PublicKey, with no members of its own.
 */
package unnamed;

import java.security.Key;
import java.security.PublicKey;

public interface CryptoPublicKey extends Key, PublicKey {
}
