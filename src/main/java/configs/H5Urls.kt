/*
 * Builds fixed page addresses from two base strings. Most join h5BaseUrl with a path, often adding
 * goindex=true, while the agreement and coin pages use a private static base. The getter functions
 * return the same values as the properties.
 */
package configs

/**
 * H5 页面 URL 常量。
 */
object H5Urls {
    /**
     * Returns the object itself, so instance-style callers reach the same singleton.
     */
    val instance get() = this

    private const val agreementsBaseUrl = "https://static.app.example/agreements"

    /**
     * Initializers run top to bottom, so this must stay above every template that reads it.
     */
    val h5BaseUrl: String = "https://h5.app.example"
    val reflectUrl: String = "$h5BaseUrl/reflect?goindex=true"
    val inviteUrl: String = "$h5BaseUrl/newInvite"

    val rainboxUrl: String = "$h5BaseUrl/rainbox"
    val extractUrl: String = "$h5BaseUrl/extract?goindex=true"
    val frequentlyUrl: String = "$h5BaseUrl/frequently?goindex=true"
    val customerServiceUrl: String = "$h5BaseUrl/qimokefu?goindex=true"
    val feedbackUrl: String = "$h5BaseUrl/feedback?goindex=true"
    val raidersUrl: String = "$h5BaseUrl/raiders?goindex=true"
    val lotteryUrl: String = "$h5BaseUrl/lottery?goindex=true"
    val userCoinUrl: String = "$agreementsBaseUrl/user_coin.html"
    val secretCoinUrl: String = "$agreementsBaseUrl/secret_coin.html"
    val userUrl: String = "$agreementsBaseUrl/user.html"
    val secretUrl: String = "$agreementsBaseUrl/secret.html"
    /**
     * Same string as userUrl; the next one equals secretUrl.
     */
    val userAgreementUrl: String = "$agreementsBaseUrl/user.html"
    val secretAgreementUrl: String = "$agreementsBaseUrl/secret.html"
    val museUrl: String = "$h5BaseUrl/gqsjyh/muse"
    val rootUrl: String = "$h5BaseUrl/"

    // The callers' getter-call forms
    @JvmName("reflectUrlOf") fun getReflectUrl() = reflectUrl
    /**
     * JvmName is required because each property's getter already owns the JVM name getXxxUrl.
     */
    @JvmName("extractUrlOf") fun getExtractUrl() = extractUrl
    @JvmName("userAgreementUrlOf") fun getUserAgreementUrl() = userAgreementUrl
    @JvmName("secretAgreementUrlOf") fun getSecretAgreementUrl() = secretAgreementUrl
    @JvmName("userCoinUrlOf") fun getUserCoinUrl() = userCoinUrl
    @JvmName("secretCoinUrlOf") fun getSecretCoinUrl() = secretCoinUrl
}
