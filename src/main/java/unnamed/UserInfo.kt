package unnamed

/** The signed-in user under the name UserIdPredicate gives it (repository.getUserInfo() returns a User). */
typealias UserInfo = User
