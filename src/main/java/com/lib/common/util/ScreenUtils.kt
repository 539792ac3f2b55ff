/*
 * Screen helpers grouped on the companion object: display size and density, dp/sp/px conversion,
 * window fades, and brightness at two levels. Window brightness puts a 0..1 fraction into the
 * current activity's window attributes. System brightness reads and writes the 0..255
 * Settings.System value, and percent helpers map 0..100 onto that scale. refreshWindowBrightness
 * feeds getBrightnessPercent into setActivityBrightness.
 */
package com.lib.common.util

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Window
import android.view.WindowManager
import com.lib.common.BaseActivity
import com.lib.common.BaseApplication
import com.zm.module_common.R

/**
 * Screen related tool class.
 */
class ScreenUtils {

    enum class EScreenDensity {
        XXHDPI, XHDPI, HDPI, MDPI
    }


    companion object {

        /**
         * 获取到当前屏幕真实高度
         */
        fun getScreenHeight(): Int {

            val mContext = BaseApplication.app

            // BaseApplication.app may be null, in which case the height is reported as 0.
            return if (mContext != null) {
                val wm = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = wm.defaultDisplay
                val point = Point()
                // getRealSize covers the whole display, including areas taken by system bars, so
                // this can exceed the app's usable height.
                display.getRealSize(point)
                point.y
            } else {
                0
            }
        }

        /**
         * Takes a window fraction, where 0..1 sets a level and a negative value defers to the
         * system; a null activity makes this a no-op.
         */
        fun setActivityBrightness(brightness: Float, mActivity: Activity?) {
            mActivity?.apply {
                val lpa = this.window.attributes
                lpa.screenBrightness = brightness
                // The params must be written back through the window setter for the change to take
                // effect.
                this.window.attributes = lpa
            }
        }

        /**
         * 设置窗口的亮度
         */
        fun setWindowBrightness(brightness: Int) {

            // With no current activity, every step below is skipped through the null-safe calls.
            val window = BaseActivity.currentActivity()?.window

            val lp = window?.attributes
            // Input is on the 0..255 scale: -1 matches first and restores system brightness, 0 or
            // lower becomes 1 (about 0.004), and 128 becomes about 0.502.
            when (brightness) {
                -1 -> //-1 跟随系统
                    lp?.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE

                //小于等于0时防止太黑看不见，最小调为1
                else -> lp?.screenBrightness = (if (brightness <= 0) 1 else brightness) / 255f
            }

            window?.attributes = lp
        }

        /**
         * 刷新窗口亮度
         */
        fun refreshWindowBrightness() {
            // Caps the system percent at 30: a system value of 200 gives 78 percent, capped to 30,
            // and 30 × 0.003921569 ≈ 0.118 becomes the window brightness.
            val brightness = if (getBrightnessPercent() < 30) {
                getBrightnessPercent()
            } else {
                30
            }

            setActivityBrightness(brightness * 0.003921569f, BaseActivity.currentActivity())
        }

        /**
         * 得到窗体亮度
         */
        fun getSettingBrightness(): Int {
            // A missing setting gives 0 here, while getSystemBrightness falls back to 255 on any
            // exception.
            return try {
                Settings.System.getInt(
                    BaseActivity.currentActivity()?.contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS
                )
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                0
            }
        }

        /**
         * 得到系统亮度
         */
        fun getSystemBrightness(): Int {
            return try {
                val mContext = BaseApplication.app
                Settings.System.getInt(
                    mContext?.contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS
                )
            } catch (e: Exception) {
                e.printStackTrace()
                255
            }
        }

        /**
         * 得到亮度百分比
         * @return brightness 转亮度百分比显示
         */
        fun getBrightnessPercent(): Int {
            // Truncates: a system value of 128 gives 50.19, returned as 50; the 255 fallback gives
            // 100.
            return (getSystemBrightness() / 255f * 100).toInt()
        }

        /**
         * 根据百分比设置亮度
         */
        fun setBrightnessPercent(percent: Float, mContext: Context) {
            // 50f becomes 127.5, truncated to 127 before setSystemBrightness applies its lower
            // bound.
            setSystemBrightness((percent / 100f * 255).toInt(), mContext)
        }

        /**
         * 根据百分比设置亮度
         */
        fun setBrightnessPercentInt(percent: Int, mContext: Context) {
            setSystemBrightness((percent / 100f * 255).toInt(), mContext)
        }

        /**
         * 设置系统亮度，需要 WRITE_SETTINGS 权限
         */
        fun setSystemBrightness(brightness: Int, mContext: Context) {
            var value = brightness

            // Anything at or below 5 is stored as 5, so percent 1 (2.55, truncated to 2) still
            // writes 5; no upper bound is applied.
            if (brightness <= 5) {
                value = 5
            }

            // Any exception from the write, including a permission failure, is printed and
            // swallowed, so the caller gets no signal.
            try {
                Settings.System.putInt(
                    mContext.contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS, value
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * 判断是手动调节亮度还是自动调节亮度
         */
        fun isAutoBrightness(activity: Activity?): Boolean {
            var automicBrightness = false

            // A missing mode setting leaves the result false, so that case reads as manual.
            try {
                automicBrightness =
                    Settings.System.getInt(
                        activity?.contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS_MODE
                    ) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }

            return automicBrightness
        }

        /**
         * 跳到自动调节亮度
         */
        fun setAutoBrightness(activity: Activity?) {
            // Unlike setSystemBrightness, nothing is caught here or in setManualBrightness, so a
            // failed write reaches the caller.
            Settings.System.putInt(
                activity?.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
            )
        }

        /**
         * 设置手动调节亮度
         */
        fun setManualBrightness(activity: Activity?) {
            Settings.System.putInt(
                activity?.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
            )
        }

        /**
         * 获取窗口动画,直接使用 Window 实现逐渐消失或出现效果
         *
         * @param from    初始透明度
         * @param to      结束透明度
         * @param context 是 activity
         */
        fun animateWindowAlpha(from: Float, to: Float, context: Activity) {
            val window = context.window
            // Runs for 500 ms; from 1f to 0f fades the whole window out.
            val anim = ValueAnimator.ofFloat(from, to)
            anim.duration = 500
            anim.addUpdateListener(WindowAlphaListener(window))
            anim.start()
        }

        /**
         * Each update copies the animated value into the window's alpha and reassigns the
         * attributes so the window redraws.
         */
        class WindowAlphaListener(private val w : Window) : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val params = w.attributes
                // The cast holds because animateWindowAlpha builds the animator with ofFloat.
                params.alpha = animation.animatedValue as Float
                w.attributes = params
            }
        }

        /**
         * 是否竖屏
         */
        fun isPortrait(context: Context): Boolean {
            return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        }

        /**
         * 是否横屏
         */
        fun isLandscape(context: Context): Boolean {
            return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }

        /**
         * 获取屏幕密度类型
         */
        fun getScreenDensity(context: Context): EScreenDensity {
            val appContext = context.applicationContext
            val resources = appContext.resources
            val metrics = resources.displayMetrics
            // Every threshold but the last is inclusive: 160 dpi gives MDPI, 240 HDPI, 320 XHDPI,
            // and 400 or 420 XXHDPI.
            return when {
                metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM -> EScreenDensity.MDPI
                metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH -> EScreenDensity.HDPI
                metrics.densityDpi < DisplayMetrics.DENSITY_400 -> EScreenDensity.XHDPI
                else -> EScreenDensity.XXHDPI
            }
        }

        val zeroValue: Float = 0.toFloat()

        /**
         * 将dp值转换为px值以用于本地显示
         *
         * @param dp 用于转换的dp值
         * @return 转换后的px值
         */
        fun dpToPx(dp: Float): Float {
            // Reads the system Resources, so the result follows the device density rather than the
            // app's resources; at density 3, 10dp gives 30px.
            val density = Resources.getSystem().displayMetrics.density
            return dp * density
        }

        /**
         * 将dp值转换为px值并加上0.5
         * @param dp 要转换的dp值
         * @return 加上0.5后的px值
         */
        fun dpToPxRounded(dp: Float): Float {
            // Keeps the fraction: 10dp at density 2.625 gives 26.75, which truncates to 26, the
            // nearest integer to 26.25.
            return dpToPx(dp) + 0.5f
        }

        /**
         * 从资源中获取dp_1的像素值后缓存，没有当前Activity时使用dpToPx将1dp转换为像素值
         */
        val ONE_DP_PX: Float by lazy {
            // Computed once, on first access; dp_1 is already in pixels, so at density 3 this
            // gives 3, as does dpToPx(1f) with no current activity.
            BaseActivity.currentAppCompatActivity()?.resources?.getDimension(R.dimen.dp_1)
                ?: dpToPx(1f)
        }

        /**
         * 将px值转换为dp值
         *
         * @param px 用于转换的px值
         * @return 转换后的dp值
         */
        fun pxToDp(px: Float): Float {
            val density = Resources.getSystem().displayMetrics.density
            return px / density
        }

        /**
         * 将px值转换为dp值（以整数形式四舍五入）
         *
         * @param px 要转换的px值
         * @return 四舍五入的dp值
         */
        fun pxToDpInt(px: Float): Int {
            // Adding 0.5 before toInt rounds positive values: 100px at density 3 is 33.33, giving
            // 33, and 50px is 16.67, giving 17.
            return (pxToDp(px) + 0.5f).toInt()
        }

        /**
         * 将dp值转换为px值（以整数形式四舍五入）
         *
         * @param dp 用于转换的dp值
         * @return 转换后的px值
         */
        fun dpToPxInt(dp: Float): Int {
            return (dpToPx(dp) + 0.5f).toInt()
        }

        /**
         * 将sp值转换为px值
         */
        fun spToPx(spValue: Float): Float {
            // scaledDensity includes the user's font scale, so density 3 with scale 1.15 gives
            // 3.45 and 14sp becomes 48.3px.
            val scaledDensity = BaseApplication.app.resources.displayMetrics.scaledDensity
            return spValue * scaledDensity
        }

        /**
        * 将px值转换为sp值，应用不可用时返回0
        * @param pxValue px值
        * @return sp值
        */
        fun pxToSp(pxValue: Float): Float {
            return BaseApplication.app?.let { pxValue / it.resources.displayMetrics.scaledDensity } ?: 0f
        }

        /**
         * Reads the app's display metrics rather than the real display size used by
         * getScreenHeight, and gives 0 without an application.
         */
        fun getScreenWidth(): Int = BaseApplication.app?.resources?.displayMetrics?.widthPixels ?: 0

        /**
         * 获取actionBarSize
         */
        fun getActionBarSize(context: Context): Int {
            val tv = TypedValue()
            // The true flag resolves attribute references to a final value; a 56dp size becomes
            // 168px at density 3.
            return if (context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true))
                TypedValue.complexToDimensionPixelSize(tv.data, context.resources.displayMetrics)
            else //获取失败返回0
                0
        }

        //获取状态栏高度
        fun getStatusBarHeight(context: Context): Int {
            // Looks up the framework's status_bar_height dimension by name; getIdentifier returns
            // 0 when it is absent.
            val resId =
                context.resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resId > 0) {
                context.resources.getDimensionPixelSize(resId)
            } else 0
        }
    }
}
