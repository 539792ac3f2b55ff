package configs

/**
 * meta goes with a free map of values in data.
 */
data class PubParams(val meta: PubMeta, val data: Map<String, Any>)

/** The fixed part of PubParams. */
class PubMeta
