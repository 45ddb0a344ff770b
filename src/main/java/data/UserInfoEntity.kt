package data

/** The user as the backend gives it (/user/info): bound phone and WeChat empty while not bound; member 1 for members. */
data class UserInfoEntity(
    val errorCode: Int = 0,
    val user_name: String? = null,
    val head_img: String? = null,
    val gender: Int = 0,
    val member: Int = 0,
    val bingPhone: String? = null,
    val bingWx: String? = null,
)
