package sdk.core.base.lib.platform

/**
 * Base of the platform SDK modules (push): a module is named by its platform id and starts its push
 * service when push is enabled.
 */
abstract class ReaSdkBase {
    open fun getPlatformId(): Int = 0

    open fun isPushEnabled(): Boolean = false

    open fun initPush() {}

    /**
     * Push starts only when a subclass enables it; by default nothing runs.
     */
    fun startInit() {
        if (isPushEnabled()) {
            initPush()
        }
    }
}
