package unnamed

import com.google.common.base.Predicate

class UserIdPredicate(private val userId: String) : Predicate<UserInfo> {

    override fun apply(userInRide: UserInfo?): Boolean {
        // Null entries never match; ids are compared by equality, not identity.
        return userInRide != null && userId == userInRide.getUserId()
    }
}
