/*
 * Guava predicate that matches a non-null user whose getUserId() equals userId.
 */
package unnamed

import com.google.common.base.Predicate

class UserIdPredicate(private val userId: String) : Predicate<User> {

    override fun apply(userInRide: User?): Boolean {
        return userInRide != null && userId == userInRide.getUserId()
    }
}
