package data

/** data of common/ad_action/strategy: the ads to show for one scene request, with its version. */
data class AdStrategyEntity(
    val list: List<Strategy> = arrayListOf(),
    val version: String = ""
)
