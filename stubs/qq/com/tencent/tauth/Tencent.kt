// Stand-in for Tencent of the QQ open SDK (com.tencent.tauth), which no registry serves. A plain
// replacement with the members the app calls: shareToQQ checks the parameters as the SDK does (an image
// share needs a local image, a link share a title and a target URL) and hands them to the QQ app
// (package com.tencent.mobileqq) as an ACTION_SEND intent carrying the parameters as extras. Without the
// QQ app, or with wrong parameters, the listener gets onError; once handed over it gets onComplete.
package com.tencent.tauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import com.tencent.connect.share.QQShare

class Tencent private constructor(private val appId: String) {

    fun shareToQQ(activity: Activity?, params: Bundle, listener: IUiListener?) {
        val type = params.getInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        val error = if (type == QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
            if (TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL))) "image share needs a local image" else null
        } else if (TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_TITLE))
            || TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_TARGET_URL))
        ) {
            "link share needs a title and a target url"
        } else if (activity == null) {
            "no activity"
        } else null
        if (error != null) {
            listener?.onError(UiError(ERROR_PARAM, error, null))
            return
        }
        if (!isQQInstalled(activity!!)) {
            listener?.onError(UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null))
            return
        }
        val intent = Intent(Intent.ACTION_SEND)
        intent.setPackage(QQ_PACKAGE)
        intent.putExtras(params)
        intent.putExtra("appid", appId)
        activity.startActivity(intent)
        // onComplete fires as soon as QQ is started, not when QQ answers; with the SDK the result
        // arrives later through Tencent.onActivityResultData.
        listener?.onComplete(params)
    }

    private fun isQQInstalled(activity: Activity): Boolean = try {
        activity.packageManager.getPackageInfo(QQ_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    companion object {
        const val QQ_PACKAGE = "com.tencent.mobileqq"
        const val ERROR_PARAM = -5
        const val ERROR_QQ_NOT_INSTALLED = -6

        @JvmStatic
        @Synchronized
        fun createInstance(appId: String?, context: Context?): Tencent? {
            if (appId.isNullOrEmpty() || context == null) return null
            return Tencent(appId)
        }
    }
}
