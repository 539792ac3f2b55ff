package app.sdk.lib.core.init

import android.content.Context
import com.android.sdk.mod.component.KLBaseApplication

/**
 * Base of the SDK modules started after the privacy agreement: a module runs initialize() when it is
 * enabled; lower priorities start first.
 */
abstract class ReaSdkBase {
    /**
     * Order key for SdkStarter's sort; modules with equal priorities keep their list order.
     */
    open val priority: Int
        get() = 0

    open val isEnabled: Boolean
        get() = true

    /**
     * Read on each access; valid only once the application has attached its base context.
     */
    protected val context: Context
        get() = KLBaseApplication.getAppContext()

    abstract fun initialize()

    fun startInit() {
        if (isEnabled) {
            initialize()
        }
    }
}
