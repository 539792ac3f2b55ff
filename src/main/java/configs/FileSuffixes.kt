package configs

/**
 * Names of the app's hidden files, by key. The name is the key itself.
 */
object FileSuffixes {
    /**
     * This is an identity mapping: suffixOf("cache") returns "cache".
     */
    fun suffixOf(key: String): String = key
}
