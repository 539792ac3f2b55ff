package app

import android.os.Handler
import android.os.Looper
import app.runtime.util.CrashGuard
import app.runtime.util.Logger
import app.sdk.SdkStarter
import app.startup.ActivityTracker
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.kongzue.dialogx.DialogX
import com.alibaba.android.arouter.launcher.ARouter
import com.lib.common.BaseApplication
import com.lib.common.router.RouteTable
import helpers.ReportUtils

/**
 * The application (also reached as BaseApplication, KLBaseApplication and Kue). Starts the log
 * switch, crash guarding, DialogX, the activity lifecycle callbacks and the router; the SDK parts start in
 * initComponents() once the privacy agreement is given.
 */
class QlApp : BaseApplication() {

    /** MSG_BACKGROUND: MainActivity stayed in the background for heartbeatDelay (sent when it stops, removed when it resumes). */
    var handler: Handler? = null
        private set

    override fun onCreate() {
        super.onCreate()
        QlApp.app = this
        handler = Handler(Looper.getMainLooper()) { msg ->
            if (msg.what == MSG_BACKGROUND) {
                // still alive in the background: one online report, once the main screen has been up
                if (mainReady) ReportUtils.reportOnline()
                true
            } else {
                false
            }
        }
        Logger.enableDebugIfFileExists(this)
        CrashGuard.install()
        DialogX.init(this)
        registerActivityLifecycleCallbacks(AppLifecycleObserver())
        registerActivityLifecycleCallbacks(ActivityTracker)
        ARouter.init(this)
        RouteTable.register()
        registerRouterServices()
        initPrivacyPolicy()
    }

    /** SDK start-up after the privacy agreement. */
    override fun initComponents() {
        SdkStarter.start()
    }

    /**
     * ARouter's own services (autowired injection, the interceptor service that activity routes go
     * through) come from its route tables, which only its dex scan finds: they are added here and
     * the interceptor service, looked up once during ARouter.init, is looked up again.
     */
    private fun registerRouterServices() {
        val group = Class.forName("com.alibaba.android.arouter.routes.ARouter\$\$Group\$\$arouter")
            .getConstructor().newInstance() as IRouteGroup
        ARouter.getInstance().addRouteGroup(group)
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredMethod("afterInit")
            .apply { isAccessible = true }
            .invoke(null)
    }

    companion object {
        const val MSG_BACKGROUND = 2

        var app: QlApp? = null
            private set

        /** Activities started (MainActivity counted from create to destroy). */
        var startCount = 0
        var debugMode = false
        /** True while MainActivity is between resume and stop. */
        var privacyAgreed = false
        const val heartbeatDelay: Long = 5 * 60 * 1000L

        private var mainReady = false

        /** The main screen has been up for a moment (MainFragment). */
        fun onMainReady() {
            mainReady = true
        }
    }
}
