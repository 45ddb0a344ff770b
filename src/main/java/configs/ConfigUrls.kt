package configs

/** The app's web pages on its backend. */
object ConfigUrls {
    fun userAgreementUrl(): String = ServerConfig.baseUrl() + "/h5/user_agreement.html"

    fun privacyPolicyUrl(): String = ServerConfig.baseUrl() + "/h5/privacy_policy.html"

    /** The agreement shown while the store's review switch is on. */
    fun auditUserAgreementUrl(): String = ServerConfig.baseUrl() + "/h5/audit/user_agreement.html"

    fun auditPrivacyPolicyUrl(): String = ServerConfig.baseUrl() + "/h5/audit/privacy_policy.html"
}
