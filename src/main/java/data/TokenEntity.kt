package data

/** data of common/refresh: the new token; logout == 1 when the account's session ended, with the device's tourist user. */
class TokenEntity(
    var token: String? = null,
    var logout: Int = 0,
    var user: UserInfoEntity? = null
)
