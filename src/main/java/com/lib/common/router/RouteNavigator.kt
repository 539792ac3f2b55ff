package com.lib.common.router

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.lib.common.BaseActivity
import configs.RoutePaths
import java.io.Serializable

/**
 * Opens routes: ARouter builds the target from its path with the map as typed arguments. A
 * fragment is shown in android.R.id.content of the host activity on top of the previous one
 * (hidden, on the back stack), a main page as the only one; a provider is returned; an activity
 * is started.
 * A navigator without host works on the activity in front.
 */
class RouteNavigator(private val host: BaseActivity?) {

    /**
     * Without a host, this looks up the activity in front on each access. When it is null, showing
     * fragments and back() do nothing.
     */
    private val activity: BaseActivity?
        get() = host ?: BaseActivity.currentActivity

    /** The routed fragment on top of the host's content. */
    val currentFragment: Fragment?
        get() = activity?.supportFragmentManager?.findFragmentById(android.R.id.content)

    /**
     * Only a Fragment result is shown here; any other ARouter result is returned as is. Main pages
     * always clear the stack, whatever isReplace says.
     */
    fun navigate(path: String, params: Map<String, Any?>? = null, isReplace: Boolean = false): Any? {
        // greenChannel skips ARouter's interceptors for every route opened here.
        val postcard = ARouter.getInstance().build(path).greenChannel()
        params?.forEach { (key, value) -> putArgument(postcard, key, value) }
        val target = postcard.navigation(activity)
        if (target is Fragment) {
            show(path, target, if (path in mainPages) Mode.CLEAR else if (isReplace) Mode.REPLACE else Mode.PUSH)
        }
        return target
    }

    fun navigateTo(path: String) = navigate(path)

    /**
     * finishCurrent maps to isReplace: the top fragment is replaced, and the activity does not
     * finish.
     */
    fun navigateWithParams(path: String, params: Map<String, Any?>, finishCurrent: Boolean = false) =
        navigate(path, params, finishCurrent)

    /** Opens the route as the only page, dropping the whole back stack. */
    fun navigateAndClear(path: String) {
        // No arguments are passed on this path.
        val target = ARouter.getInstance().build(path).greenChannel().navigation(activity)
        if (target is Fragment) {
            show(path, target, Mode.CLEAR)
        }
    }

    /** Closes the page on top; on the first page the host activity finishes. */
    fun back() {
        val host = activity ?: return
        val fm = host.supportFragmentManager
        // Pending transactions run first so the count includes pages just added.
        settle(fm)
        if (fm.backStackEntryCount > 0) {
            fm.popBackStack()
            // Runs the pop now, so currentFragment and getCurrentPath are current on return.
            settle(fm)
        } else {
            // With an empty back stack, the first page is on top, so the activity closes.
            host.finish()
        }
    }

    fun goBack() = back()

    fun navigateBack() = back()

    fun popBackStack() = back()

    fun finish() = back()

    /**
     * The hot-start splash page is done: it closes and the page the user left shows again. The pop
     * runs after the caller's code, which still reaches its activity.
     */
    fun resetHotState() {
        val host = activity ?: return
        if (host.supportFragmentManager.backStackEntryCount > 0) host.supportFragmentManager.popBackStack() else host.finish()
    }

    /**
     * The top fragment's tag is its route path; without a fragment, the last recorded location is
     * used.
     */
    fun getCurrentPath(): String = currentFragment?.tag ?: currentLocation

    fun getLastRouter(): String = getCurrentPath()

    fun injectService(path: String): Any? = RouteNavigator.getService(path)

    /**
     * A null result or a service of another type throws here, at the call site.
     */
    @Suppress("UNCHECKED_CAST")
    inline fun <reified T> getService(path: String): T = RouteNavigator.getService(path) as T

    /** The main page opening as the only page: the pops before it report it, not the pages they uncover. */
    private var clearingTo: String? = null

    /**
     * While a clear is pending, the intermediate pops leave currentLocation alone. The target is
     * recorded once the stack is empty.
     */
    internal fun onBackStackChanged() {
        // Copied to a local so the null check holds for the branches below.
        val clearing = clearingTo
        if (clearing == null) {
            currentFragment?.tag?.let { currentLocation = it }
        } else if (activity?.supportFragmentManager?.backStackEntryCount == 0) {
            currentLocation = clearing
            clearingTo = null
        }
    }

    private enum class Mode { PUSH, REPLACE, CLEAR }

    private fun show(path: String, fragment: Fragment, mode: Mode) {
        val host = activity ?: return
        val fm = host.supportFragmentManager
        // Settled first so the back stack count and top fragment reflect earlier navigations.
        settle(fm)
        val transaction = fm.beginTransaction()
        when {
            // A REPLACE on an empty stack has nothing to pop, so it acts like CLEAR.
            mode == Mode.CLEAR || (mode == Mode.REPLACE && fm.backStackEntryCount == 0) -> {
                if (fm.backStackEntryCount > 0) {
                    // Set before the pop so the listener ignores the pages the pop uncovers.
                    clearingTo = path
                    // Only queued, so it runs before the replace committed below.
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
                // No back stack entry: this page is the root, and back() then finishes the
                // activity.
                transaction.replace(android.R.id.content, fragment, path)
            }
            else -> {
                // REPLACE pops the top entry first so the new page takes its place on the stack.
                if (mode == Mode.REPLACE) {
                    fm.popBackStack()
                    settle(fm)
                }
                val top = fm.findFragmentById(android.R.id.content)
                // No current page: the new one becomes the root, with no back stack entry.
                if (top == null) {
                    transaction.replace(android.R.id.content, fragment, path)
                } else {
                    // The previous page is hidden, not removed, so its views and state survive and
                    // back() reveals it. The entry is named by the path.
                    transaction.hide(top)
                        .add(android.R.id.content, fragment, path)
                        .addToBackStack(path)
                }
            }
        }
        // Does not throw after onSaveInstanceState, but then the change can be lost on restore.
        transaction.commitAllowingStateLoss()
        currentLocation = path
        // Executed at once, so the fragment is attached by the time navigate returns it.
        settle(fm)
    }

    /** Runs queued transactions now, unless the manager is already running them. */
    private fun settle(fm: FragmentManager) {
        try {
            fm.executePendingTransactions()
        } catch (e: IllegalStateException) {
            // called from inside a transaction: the queue runs right after it
        }
    }

    /**
     * Order matters: String is Serializable and Bundle is Parcelable, so they are checked first.
     * Any other type is sent as its toString().
     */
    private fun putArgument(postcard: Postcard, key: String, value: Any?) {
        when (value) {
            null -> postcard.withString(key, null)
            is String -> postcard.withString(key, value)
            is Int -> postcard.withInt(key, value)
            is Boolean -> postcard.withBoolean(key, value)
            is Long -> postcard.withLong(key, value)
            is Float -> postcard.withFloat(key, value)
            is Double -> postcard.withDouble(key, value)
            is Short -> postcard.withShort(key, value)
            is Byte -> postcard.withByte(key, value)
            is Char -> postcard.withChar(key, value)
            is Bundle -> postcard.withBundle(key, value)
            is Parcelable -> postcard.withParcelable(key, value)
            is Serializable -> postcard.withSerializable(key, value)
            else -> postcard.withString(key, value.toString())
        }
    }

    /** Path-based ARouter access. */
    class ARouterAccess {
        /**
         * Goes to the router of the activity in front, not to a particular host.
         */
        fun navigate(path: String): Any? = instance.navigate(path)

        fun getService(path: String): Any? = RouteNavigator.getService(path)
    }

    /** Time of the last ad request. */
    class AdTimer {
        var lastTime: Long = 0L
            private set

        fun recordTime(time: Long) {
            lastTime = time
        }
    }

    companion object {
        /** The main pages open as the only page: the pages before them (splash, splash ad, login) close. */
        private val mainPages = setOf(RoutePaths.APP_INDEX, RoutePaths.KING_INDEX)

        /** Route path of the page on top. */
        var currentLocation: String = ""

        /**
         * Used when no activity is in front or it has no mRouter. Its activity getter still looks
         * up the front activity on each use.
         */
        private val detached = RouteNavigator(null)

        /** The router of the activity in front. */
        val instance: RouteNavigator
            get() = BaseActivity.currentActivity?.mRouter ?: detached

        val arouter = ARouterAccess()

        val adTimer = AdTimer()

        private var lastRefreshTime: Long = 0L

        fun setLastRefreshTime(time: Long) {
            lastRefreshTime = time
        }

        fun navigate(router: RouteNavigator?, path: String): Any? = (router ?: instance).navigate(path)

        fun navigate(path: String, params: Map<String, Any?>? = null, isReplace: Boolean = false): Any? =
            instance.navigate(path, params, isReplace)

        /**
         * Only builds the fragment without showing it; null when the route does not give a
         * Fragment.
         */
        fun createFragment(path: String): Fragment? =
            ARouter.getInstance().build(path).navigation() as? Fragment

        fun currentFragment(): Fragment? = instance.currentFragment

        fun getService(path: String): Any? = ARouter.getInstance().build(path).navigation()

        fun topActivity(): Activity? = BaseActivity.currentActivity

        fun currentActivity(): Activity? = BaseActivity.currentActivity

        fun appContext(): Context = BaseActivity.app()

        fun goBack() = instance.back()

        /**
         * Opens the url in the task web page, pushed on top of the current page.
         */
        fun openUrl(url: String) = navigate(RoutePaths.TASK_PAGE, mapOf("url" to url))
    }
}
