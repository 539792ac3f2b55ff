/*
 * Runs the launch screen through the onCreateNew and jumpToMain hooks that KLBaseActivity calls.
 * onCreateNew reports the launch, shows a privacy agreement dialog built from layouts looked up by
 * name, and configures the progress bar with a 3000 timeout. When jumpToMain runs, a first launch
 * without agreement first asks for phone-state and storage permissions through LauncherPermission.
 * Otherwise MainActivity starts at once. Either way this activity then finishes.
 * PrivacyAgreementListener answers link taps in the dialog by routing to an in-app page with the
 * matching URL.
 */
package aa.w001

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.android.sdk.mod.LauncherPermission
import com.android.sdk.mod.LauncherSdkConfig
import com.android.sdk.mod.PermissionEntity
import com.android.sdk.mod.PrivacyDialogHelper
import com.android.sdk.mod.ProgressConfig
import com.android.sdk.mod.component.KLBaseActivity
import com.android.sdk.mod.impl.PolicyListener
import com.android.sdk.mod.ui.view.DiscolorationTextView
import com.lib.common.util.Logger
import com.rp.module.datareport.BigDataReporter
import com.zennora.king.R
import configs.AliveType
import configs.Constants
import configs.H5Urls
import configs.LaunchType
import helpers.AliveTracker
import helpers.ReportUtils
import utils.ResUtils

class SplashActivity : KLBaseActivity() {
    private fun setupLoadingView() {
        // The builder with the splash drawable is passed to setConfig only after the static
        // timeout is set.
        ProgressConfig.Builder().apply {
            setDrawableRes(R.drawable.progressbar_splash)
        }.also {
            ProgressConfig.setTimeout(3000)
            ProgressConfig.setConfig(it)
        }
    }

    override fun jumpToMain() {
        Logger.main.log("LAUNCHSDK", "jumpToMain LauncherSDK.isNormalUIVer=${LauncherSdkConfig.isNormalUIVer()}")
        val appSettings = Constants.appSettings
        // Permissions are requested only when both hold; for example, isAgreed false and
        // isFirstLaunch true take this branch, while isAgreed true skips it.
        if (!appSettings.isAgreed && appSettings.isFirstLaunch) {
            val needs = listOf(
                PermissionEntity(
                    Manifest.permission.READ_PHONE_STATE, "设备权限使用说明", "为了保证应用能正常清理垃圾文件及您的账号安全，需要您授权。"
                ),
                PermissionEntity(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限使用说明", "为了能正常读取设备识别号码，保证您能正常保存图片、音频或缓存信息到手机上使用，我们会向系统申请“读取手机状态和身份、启用写入外部存储卡权限”。"
                )
            )
            // MainActivity starts only once LauncherPermission invokes this callback.
            LauncherPermission.request(this, needs) {
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finish()
            }
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            // Finishing keeps the splash off the back stack.
            finish()
        }
    }

    override fun onCreateNew(savedInstanceState: Bundle?) {
        Logger.main.log("LAUNCHSDK", "onCreateNew执行...")
        reportLaunch()
        showUserAgreement()
        setupLoadingView()
    }

    private fun reportLaunch() {
        AliveTracker.track(AliveType.LAUNCH)
        ReportUtils.reportAlive(this)
        val aliveType = Constants.appSettings.launchType
        // -1 means no launch type has been stored yet, so the first pass stores LAUNCH.type and
        // sends a day-alive report under "l"; later launches skip both.
        if (aliveType == -1) {
            Constants.appSettings.launchType = LaunchType.LAUNCH.type
            BigDataReporter.reportDayAlive("l", listOf(Constants.appSettings.launchType.toString()))
        }
    }

    private fun showUserAgreement() {
        PrivacyDialogHelper.setListener(PrivacyAgreementListener())
        // The layout and root_view ids are resolved by name at runtime, while tv_private_content
        // comes straight from R.
        val layoutRes: Int = ResUtils.getLayoutRes(baseContext, "dialog_user_agreement_new")

        val dialogView = layoutInflater.inflate(layoutRes, null)
        val rootViewRes: Int = ResUtils.getIdRes(baseContext, "root_view")
        val coreLayout = dialogView.findViewById<ConstraintLayout>(rootViewRes)
        val discolorationTextView = dialogView.findViewById<DiscolorationTextView>(R.id.tv_private_content)
        // Passes the full agreement text, the two link labels that tap into
        // PrivacyAgreementListener, and a grey text color.
        discolorationTextView.setContent(
            "欢迎来到" + getString(R.string.app_name) + "！" + getString(R.string.b_private_content_text),
            "《用户协议》",
            "《隐私政策》", Color.parseColor("#666666")
        )
        // Set before show so the flag is in effect when the dialog appears.
        PrivacyDialogHelper.setBlockBack(true)
        PrivacyDialogHelper.show(coreLayout)
    }

    /**
     * A nested, not inner, class, so it holds no reference to the activity.
     */
    class PrivacyAgreementListener : PolicyListener() {
        /**
         * Opens the user agreement page, with its URL passed as "url".
         */
        override fun onClickUserAgreement() {
            Log.d("PrivacyPolicy", "onClickUserAgreement url = " + H5Urls.userAgreementUrl)
            ARouter.getInstance()
                .build("/module_mine/index/secrets_hw")
                .withString("url", H5Urls.userAgreementUrl)
                .navigation()
        }

        /**
         * Opens the privacy policy page on the same route as onClickUserAgreement, only with
         * secretAgreementUrl.
         */
        override fun onClickPrivacyAgreement() {
            Log.d("PrivacyPolicy", "onClickPrivacyAgreement url = " + H5Urls.secretAgreementUrl)
            ARouter.getInstance().build("/module_mine/index/secrets_hw")
                .withString("url", H5Urls.secretAgreementUrl)
                .navigation()
        }
    }
}
