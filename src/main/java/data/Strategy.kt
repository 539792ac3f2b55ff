package data

/** One ad of a strategy: ad name, how many times to show it, and its chance in percent. */
data class Strategy(
    val name: String,
    val times: Int,
    val rate: Int
)
