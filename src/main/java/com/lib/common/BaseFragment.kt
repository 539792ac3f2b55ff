/*
 * Turns pager visibility hints, show/hide transactions and first view creation into
 * onFragmentFirstVisible, onVisible and onHidden callbacks for subclasses. onViewCreated and
 * setUserVisibleHint share the flags isFirstVisible, isFragmentVisible and rootView. onCreate and
 * onDestroyView reset those flags, so a recreated view starts the first-visible cycle again. The
 * class also takes the router from a BaseActivity host, pads a notch-height top bar, hides the
 * keyboard and forwards toasts and snackbars.
 */
package com.lib.common

import android.app.Instrumentation
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.snackbar.Snackbar
import com.lib.common.router.RouteNavigator
import com.lib.common.router.SecondaryRouter
import com.lib.common.util.NotchUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

abstract class BaseFragment : Fragment() {

    protected lateinit var router: RouteNavigator
    protected lateinit var router2: SecondaryRouter

    protected open fun closeSoftInput() {
        val manager = ContextCompat.getSystemService(BaseApplication.appContext, InputMethodManager::class.java)
        manager?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    var lastActionTime: Long = 0L
    protected var rootView: View? = null

    open fun onLoad(): Int = 0

    /**
     * 距上次允许的操作不足5秒时返回false，否则记录当前时间并返回true
     *
     */
    protected fun allowAction(): Boolean {
        // Example: if the last allowed action was at 10000 ms, a call at 13000 ms returns false
        // and keeps the timestamp, while a call at 15000 ms passes and stores 15000; the initial 0
        // lets the first call through.
        if (System.currentTimeMillis() - lastActionTime < 5000) {
            return false
        }
        lastActionTime = System.currentTimeMillis()
        return true
    }

    fun isActivityInHotState(): Boolean {
        if (activity != null && activity is HotStateActivity) {
            return (activity as HotStateActivity).inHotState()
        }
        return false
    }

    protected fun closeSoftInputV2() {
        // The flag is set before the delay so it is already visible when the BACK event arrives;
        // the key press is injected 200 ms later on a background coroutine, as Instrumentation's
        // synchronous key injection cannot run on the main thread.
        softInputClosing = true
        GlobalScope.launch {
            delay(200)
            val back = Instrumentation()
            back.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK)
        }
    }

    companion object {
        // 需要自定义回退逻辑界面关闭键盘时设置标记位
        @Volatile
        var softInputClosing = false
    }

    fun toastResource(message: Int) {
        toast(resources.getString(message))
    }

    /**
     * 是否第一次可见
     *
     * @return boolean
     */
    protected var isFirstVisible = true

    /**
     * Fragment是否可见
     *
     * @return boolean
     */
    protected var isFragmentVisible = false

    /**
     * 是否复用View
     *
     * @return boolean
     */
    protected var isReuseView = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (supportNotchScreen()) {
            // Looks up a view by the id name app_bar in the app package; if one exists and the
            // notch height is positive, its top padding becomes that height and the other three
            // sides are kept.
            val topId = resources.getIdentifier("app_bar", "id", context?.packageName)
            val v = view?.findViewById<View>(topId)
            if (v != null) {
                val nHeight = NotchUtils.notchHeight()
                if (nHeight > 0) {
                    v.setPadding(v.paddingLeft , nHeight , v.paddingRight, v.paddingBottom)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag("Top").i("TopFragment:" + javaClass.simpleName)
        // router stays unassigned if the host is not a BaseActivity or its mRouter is null, so
        // getRouteNavigator must not be called in that case.
        if(context is BaseActivity){
            (context as BaseActivity).mRouter?.let {
                router = it
            }
        }
        ARouter.getInstance().inject(this)
        initVariable()
        BaseApplication.refWatcher?.watch(this)
    }

    /**
     * 初始化
     */
    private fun initVariable() {
        isFirstVisible = true
        isFragmentVisible = false
        rootView = null
        isReuseView = true
    }


    override fun onDestroyView() {
        // The keyboard is closed before super, while the view and its window token still exist;
        // initVariable then clears rootView and restores isFirstVisible, so the next view gets a
        // fresh first-visible callback.
        closeSoftInput()
        super.onDestroyView()
        initVariable()
    }

    open fun onBackPressed() : Boolean{
        return false
    }

    open fun onKeyDown(keyCode: Int, event: KeyEvent?) : Boolean{
        return false
    }

    open fun onBackStackChanged(){}

    open fun supportNotchScreen(): Boolean = true

    /**
     * 是否显示，这个和show、hidden效果一样
     *
     * @param isVisible
     */
    open fun onFragmentVisibleChange(isVisible: Boolean) {
        if (isVisible) {
            onVisible()
        } else {
            onHidden()
        }
    }

    protected open fun onHidden() {
        closeSoftInput()
    }

    open fun onVisible() {}

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Handles show/hide transactions; showing also calls onFragmentBackVisible, which
        // setUserVisibleHint never calls.
        if (hidden) {
            onHidden()
        } else if (!hidden) {
            onVisible()
            onFragmentBackVisible()
        }
    }

    open fun onFragmentBackVisible() {}

    open fun setSuccessView(successView: View){}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only the first view after initVariable is stored, and userVisibleHint defaults to true,
        // so a fragment outside a pager reports first-visible and visible here.
        if (rootView == null) {
            rootView = view
            if (userVisibleHint) {
                if (isFirstVisible) {
                    onFragmentFirstVisible()
                    isFirstVisible = false
                }
                onFragmentVisibleChange(true)
                isFragmentVisible = true
            }
        }
        super.onViewCreated((if (isReuseView) {
            rootView
        } else {
            view
        }) ?: view, savedInstanceState)
    }

    /**
     * Fragment第一次可见
     *
     */

    open fun onFragmentFirstVisible() {}

    /**
     * 是否重用视图
     *
     * @param isReuse
     */

    protected fun reuseView(isReuse: Boolean) {
        isReuseView = isReuse
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before the view exists nothing fires; onViewCreated reports visibility later.
        if (rootView == null) {
            return
        }
        if (isFirstVisible && isVisibleToUser) {
            onFragmentFirstVisible()
            isFirstVisible = false
        }
        if (isVisibleToUser) {
            onFragmentVisibleChange(true)
            isFragmentVisible = true
            return
        }
        // A fragment that was never marked visible gets no onHidden when its hint turns false.
        if (isFragmentVisible) {
            isFragmentVisible = false
            onFragmentVisibleChange(false)
        }
    }


    /**
     * 在指定View上显示Snackbar，view为空时不显示
     *
     * @param view 必填
     * @param text 有默认值 可选
     * @param duration 有默认值 可选
     */
    fun snackbar(view: View?, text: String? = "", duration: Int = Snackbar.LENGTH_LONG) {
        if (view != null) {
            Snackbar.make(view, text ?: "", duration)
                    .setAction("Action", null)
                    .show()
        }
    }

    fun toast(message: String?, duration: Int = Toast.LENGTH_SHORT) {
        // Nothing is shown when the host activity is not a BaseActivity.
        if (message != null) {
            (activity as? BaseActivity)?.toast(message, duration)
        }
    }

    fun showToast(message: String?) = toast(message)

    fun makeToast(message: String?) = toast(message)

    fun showTip(view: View?, text: String?) = snackbar(view, text)

    fun showMessage(view: View?, text: String?) = snackbar(view, text)

    fun getRouteNavigator(): RouteNavigator = router
}
