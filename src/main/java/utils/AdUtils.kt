/*
 * Gates ad display on Constants.settings. Each show method returns early when ads are disabled,
 * and the dialog and video methods also return early while dynamic review is on, calling their
 * fallback callback. Ad impressions are counted in the same settings object, which ties the SDK
 * anchor code to that count.
 */
package utils

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.android.sdk.mod.LauncherSdkConfig
import com.lib.common.util.Logger
import configs.Constants

@Suppress("unused")
object AdUtils {

    // Counts ad impressions up to 10 and derives the SDK anchor code from the count.
    private fun updateAdAnchorCode() {
        val settings = Constants.settings
        // Once the count reaches 10, neither the counter nor the SDK anchor code changes again, so
        // the last code sent is 631.
        if (settings.adShowTimes >= 10) {
            return
        }
        // The incremented count plus 621 goes to the SDK; for example, count 3 becomes 4 and the
        // anchor code is 625. The log line recomputes the same sum.
        settings.adShowTimes++
        LauncherSdkConfig.instance.setAnchorCode(settings.adShowTimes + 621)
        Logger.instance.withTag("AdUtils")
            .d("updateAdAnchorCode adShowTimes = ${settings.adShowTimes} , setAnchorCode = ${settings.adShowTimes + 621}")
    }

    fun showSplashAd(splashSspName: String) {
        val settings = Constants.settings
        if (!settings.isAdEnabled) {
            return
        }
    }

    fun showDialogAd(
        viewLifecycleOwner: LifecycleOwner,
        view: ViewGroup,
        videoAdName: String,
        rawCallback: () -> Unit = {},
        noAdCallBack: () -> Unit = {}
    ) {
        val settings = Constants.settings
        val logger = Logger.instance
        if (!settings.isAdEnabled) {
            // The dialog reports a missing ad through noAdCallBack, not rawCallback, on both early
            // returns.
            noAdCallBack()
            return
        }
        logger.withTag("AdUtils").d("DYNAMIC_REVIEW_STATE ${settings.isDynamicReview}")

        if (settings.isDynamicReview) {
            noAdCallBack()
            return
        }
    }

    fun showVideoAd(
        viewLifecycleOwner: LifecycleOwner,
        view: ViewGroup,
        videoAdName: String,
        rawCallback: () -> Unit = {}
    ) {
        val settings = Constants.settings
        val logger = Logger.instance
        if (!settings.isAdEnabled) {
            // The video method falls back to rawCallback instead, so the caller's callback still
            // runs when ads are off or dynamic review is on.
            rawCallback()
            return
        }
        logger.withTag("AdUtils").d("DYNAMIC_REVIEW_STATE ${settings.isDynamicReview}")

        if (settings.isDynamicReview) {
            rawCallback()
            return
        }
        logger.withTag("AdUtils").d("videoAdName =  $videoAdName")
    }

    fun reset() {
    }


}
