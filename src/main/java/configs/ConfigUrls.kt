/*
 * Builds the app's web page addresses on whatever ServerConfig.baseUrl() returns at call time, so
 * a changed server preference reaches the next page opened.
 */
package configs

/** The app's web pages on its backend. */
object ConfigUrls {
    fun userAgreementUrl(): String = ServerConfig.baseUrl() + "/h5/user_agreement.html"

    fun privacyPolicyUrl(): String = ServerConfig.baseUrl() + "/h5/privacy_policy.html"

    /** The agreement shown while the store's review switch is on. */
    fun auditUserAgreementUrl(): String = ServerConfig.baseUrl() + "/h5/audit/user_agreement.html"

    /**
     * The review-mode counterpart of privacyPolicyUrl, served under /h5/audit.
     */
    fun auditPrivacyPolicyUrl(): String = ServerConfig.baseUrl() + "/h5/audit/privacy_policy.html"

    /** The user's coins (the task page, /module_task/page). */
    fun coinUrl(): String = ServerConfig.baseUrl() + "/h5/coin.html"

    /** The user's cash and its withdrawal (the task page). */
    fun moneyUrl(): String = ServerConfig.baseUrl() + "/h5/money.html"
}
