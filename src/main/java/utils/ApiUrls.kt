package utils

/**
 * Endpoint paths: "common/x" becomes "/common/x", which the request DSL puts after
 * ApiEndpoints.baseUrlString + "api".
 */
object ApiUrls {
    /**
     * E.g. "common/x" and "/common/x" both give "/common/x".
     */
    fun buildUrl(path: String): String = "/" + path.trimStart('/')
}
