/*
 * Keeps per-instance on/off flags keyed by feature number, which the numbered setters write and
 * isFeatureOn reads, plus process-wide module flags in the companion. The feature map is guarded
 * by its own lock, so a flag written on one thread is seen by reads on another. A feature that was
 * never set reads as on, so only an explicit false turns it off. getAllowInitFireBase is true only
 * when both the push flag and the Firebase flag hold.
 */
package reporting

/**
 * The SDK's switches: the numbered feature switches that FeatureToggleFacade sets (each on until
 * switched off), and the module switches the SDK modules read before they start.
 */
class FeatureSwitch private constructor() {
    private val features = HashMap<Int, Boolean>()

    /**
     * A missing key yields true. For example, isFeatureOn(5) returns true before setFeatureFive is
     * called, and false after setFeatureFive(false).
     */
    fun isFeatureOn(feature: Int): Boolean = synchronized(features) { features[feature] ?: true }

    /**
     * Every numbered setter goes through here, so the lock is taken in one place; setting the same
     * feature twice keeps the last value.
     */
    private fun set(feature: Int, on: Boolean) {
        synchronized(features) { features[feature] = on }
    }

    /**
     * Each setter uses its own number as the key, from one to twenty-seven; any other number can
     * only be read, and it reads as on.
     */
    fun setFeatureOne(on: Boolean) = set(1, on)
    fun setFeatureTwo(on: Boolean) = set(2, on)
    fun setFeatureThree(on: Boolean) = set(3, on)
    fun setFeatureFour(on: Boolean) = set(4, on)
    fun setFeatureFive(on: Boolean) = set(5, on)
    fun setFeatureSix(on: Boolean) = set(6, on)
    fun setFeatureSeven(on: Boolean) = set(7, on)
    fun setFeatureEight(on: Boolean) = set(8, on)
    fun setFeatureNine(on: Boolean) = set(9, on)
    fun setFeatureTen(on: Boolean) = set(10, on)
    fun setFeatureEleven(on: Boolean) = set(11, on)
    fun setFeatureTwelve(on: Boolean) = set(12, on)
    fun setFeatureThirteen(on: Boolean) = set(13, on)
    fun setFeatureFourteen(on: Boolean) = set(14, on)
    fun setFeatureFifteen(on: Boolean) = set(15, on)
    fun setFeatureSixteen(on: Boolean) = set(16, on)
    fun setFeatureSeventeen(on: Boolean) = set(17, on)
    fun setFeatureEighteen(on: Boolean) = set(18, on)
    fun setFeatureNineteen(on: Boolean) = set(19, on)
    fun setFeatureTwenty(on: Boolean) = set(20, on)
    fun setFeatureTwentyOne(on: Boolean) = set(21, on)
    fun setFeatureTwentyTwo(on: Boolean) = set(22, on)
    fun setFeatureTwentyThree(on: Boolean) = set(23, on)
    fun setFeatureTwentyFour(on: Boolean) = set(24, on)
    fun setFeatureTwentyFive(on: Boolean) = set(25, on)
    fun setFeatureTwentySix(on: Boolean) = set(26, on)
    fun setFeatureTwentySeven(on: Boolean) = set(27, on)

    companion object {
        // @JvmStatic lets Java callers reach the single instance through a static getter.
        @JvmStatic
        val instance = FeatureSwitch()

        /** Attribution modules (AppsFlyer, Facebook). */
        @JvmStatic
        var isModuleEnabled = true

        /** The device SDK (SdkInit). */
        @JvmStatic
        var isSdkEnabled = true

        private var pushSwitch = true
        private var allowInitFireBase = true

        @JvmStatic
        fun getPushSwitch(): Boolean = pushSwitch

        // The push flag acts as a master switch: when it is false, this returns false whatever
        // allowInitFireBase holds.
        @JvmStatic
        fun getAllowInitFireBase(): Boolean = pushSwitch && allowInitFireBase
    }
}
