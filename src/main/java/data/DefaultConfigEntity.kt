package data

/** data of common/default/app_config: splash (kaiping) settings and the junk-size text (laji). */
class DefaultConfigEntity(
    val kaiping: Kaiping = Kaiping(),
    val laji: String = ""
) {
    /**
     * Because delay has a default, Kotlin makes a no-argument constructor that Gson can use.
     */
    class Kaiping(val delay: Int = 0)
}
