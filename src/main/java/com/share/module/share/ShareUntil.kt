/*
 * Sends text, images, emoji, bitmaps and web links to WeChat through its open SDK or a share
 * intent, and images and links to QQ through the Tencent SDK. Remote images are fetched with
 * Glide's blocking get(), so the URL-based entry points first move to a GlobalScope coroutine or
 * the AsyncTask pool; all but the webpage share then return to the main dispatcher for the SDK
 * call or the intent. Image shares download the file, copy it into a public pictures folder and
 * pass the local path to the matching local-share method. Shared state is the lazy Tencent
 * instance, the QQ result listener and the cached wxApi; text, bitmap and webpage shares build and
 * register a fresh WeChat API instead.
 */
package com.share.module.share

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lib.common.BaseActivity
import com.lib.common.BaseApplication
import com.lib.common.router.RouteNavigator
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.yl.lib.privacy_replace.PrivacyFile
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object  ShareUntil {
    /**
     * Square size for Glide overrides, and the thumbnail width in shareBitmapToWx.
     */
    const val THUMB_SIZE = 100
    const val QQ_APP_ID = "YOUR_QQ_APP_ID"
    /**
     * Used only as the scaled thumbnail height in shareBitmapToWx, giving a 100 by 177 thumbnail.
     */
    const val THUMB_HEIGHT = 177
    /**
     * Cache filled by getOrCreateWxApi; only the emoji share reads it, while other WeChat shares
     * create their own instance.
     */
    var wxApi: IWXAPI? = null
    private const val WECHAT_PACKAGE = "com.tencent.mm"
    public val wechatPackageName: String
        get() = WECHAT_PACKAGE

    /**
     * Built on first access with the application context and reused for every QQ share.
     */
    val tencent by lazy { Tencent.createInstance(QQ_APP_ID, BaseApplication.app) }

    /**
     * Single listener passed to every shareToQQ call; each outcome shows a short toast on whatever
     * activity is on top when the SDK calls back.
     */
    val qqShareListener =
        object :
            IUiListener {
            override fun onCancel() {
                Toast.makeText(RouteNavigator.topActivity(), "分享取消", Toast.LENGTH_SHORT).show()
            }

            override fun onError(error: UiError?) {
                Toast.makeText(RouteNavigator.topActivity(), "分享错误", Toast.LENGTH_SHORT).show()
            }

            override fun onComplete(response: Any?) {
                Toast.makeText(RouteNavigator.topActivity(), "分享成功", Toast.LENGTH_SHORT).show()
            }
        }

    /**
     * Joins the type prefix and the current millisecond time, e.g. "text" at 1234 gives "text1234"
     * and null gives "1234"; two calls with the same type in the same millisecond yield the same
     * id.
     */
    private fun createTransaction(type: String?): String {
        return if (type == null) {
            "${System.currentTimeMillis()}"
        } else {
            "$type${System.currentTimeMillis()}"
        }
    }

    /**
     * Blocks on Glide's future and returns the downloaded file's bytes; it is called only from a
     * background coroutine or the executor in shareWebpageToWx, and its exceptions reach callers
     * that wrap it in runCatching or try.
     */
    private fun downloadImageBytes(url: String): ByteArray {
        val options: RequestOptions = RequestOptions()
            .override(THUMB_SIZE, THUMB_SIZE)
        val file: File = Glide.with(BaseActivity.getCurrentActivity())
            .downloadOnly()
            .apply(options).load(url)
            .submit()
            .get()
        return file.readBytes()
    }

    /**
     * Blocks until Glide has the file, then copies it into a folder under the public Pictures
     * directory and returns the copy's absolute path; callers run it in a background coroutine and
     * treat any exception as a cancelled share.
     */
    private fun saveImageToGallery(url: String): String {
        val file: File = Glide.with(BaseActivity.getCurrentActivity())
            .downloadOnly()
            .load(url)
            .submit()
            .get()

        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absoluteFile
        val dir = PrivacyFile(pictures, "doutu_share_img")
        // The folder is created on first use so createNewFile below has a parent.
        if(!dir.exists()){
            dir.mkdirs()
        }
        // Only the URL suffix chooses the extension: a URL ending in ".gif" at time 1234 gives
        // "1234.gif", anything else gives "1234.jpg", whatever the real format.
        val imgName =  if(url.endsWith(".gif")){
            "${System.currentTimeMillis()}.gif"
        }else{
            "${System.currentTimeMillis()}.jpg"
        }
        val destFile = PrivacyFile(dir,imgName)
        destFile.createNewFile()
        // Overwrite is enabled because createNewFile has already made an empty file at the
        // destination.
        file.copyTo(destFile,true)
        return destFile.absolutePath
    }

    /**
     * Blocks the caller until the download completes or fails, so it must not run on the main
     * thread.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun downloadFile(url: String): File {
        val options: RequestOptions = RequestOptions()
        // 1000 * 60 is 60000 ms, a one-minute timeout.
        options.timeout(1000 * 60)
        return Glide.with(BaseActivity.getCurrentActivity())
            .downloadOnly()
            .apply(options).load(url).submit().get()
    }

    /**
     * Lazily creates and caches the WeChat API; it does not call registerApp.
     */
    fun getOrCreateWxApi(): IWXAPI? {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(BaseApplication.app, "YOUR_WECHAT_APP_ID", true)
        }
        return wxApi
    }

    fun shareLocalImageToQQ(localUrl: String){
        // The outer launch runs on the default dispatcher, and the QQ call itself is moved to the
        // main dispatcher.
        GlobalScope.launch {
            tencent?.let {
                GlobalScope.launch(Dispatchers.Main) {
                    val params = Bundle()
                    // Image type with a local path, which is why remote images are first saved by
                    // saveImageToGallery.
                    params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE)
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, localUrl)
                    tencent?.shareToQQ(BaseActivity.getCurrentActivity(), params, qqShareListener)
                }
            }
        }
    }

    /**
     * 分享图片
     */
    fun shareImageToQQ(url: String){
        GlobalScope.launch {
            // The download blocks, so it stays on the background coroutine before handing off to
            // the share; a failed download or save drops the share.
            val localUrl = runCatching { saveImageToGallery(url) }.getOrNull() ?: return@launch
            shareLocalImageToQQ(localUrl)
        }
    }


    /**
     * 分享图片到微信
     */
    fun shareLocalImageToWx(localUrl: String){
        // The intent is built and started on the main dispatcher; the outer coroutine only
        // schedules that hop.
        GlobalScope.launch {
            GlobalScope.launch(Dispatchers.Main) {
                val intent = Intent()
                // Targets WeChat's image-share activity directly instead of letting the system
                // pick any ACTION_SEND handler.
                val comp = ComponentName(
                    wechatPackageName,
                    "com.tencent.mm.ui.tools.ShareImgUI"
                )
                intent.component = comp
                intent.action = Intent.ACTION_SEND
                intent.type = "image/*"
                val imageUris = ArrayList<Uri?>()
                var imgUri: Uri? = null
                try {
                    val targetSdkVersion = RouteNavigator.topActivity()?.applicationInfo?.targetSdkVersion!!
                    if (targetSdkVersion >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imgUri = Uri.parse(
                            MediaStore.Images.Media.insertImage(
                                RouteNavigator.topActivity()?.contentResolver,
                                localUrl,
                                "share", null
                            )
                        )
                    } else {
                        imgUri =
                            Uri.fromFile(PrivacyFile(localUrl))
                    }
                    // If there is no top activity, or insertImage returns null, the share is
                    // dropped.
                    imageUris.add(imgUri)
                } catch (ignored: Exception) {
                    return@launch
                }
                intent.putExtra(Intent.EXTRA_STREAM, imgUri)
                // Needed because startActivity may be called on a context that is not guaranteed
                // to be an activity task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                RouteNavigator.topActivity()?.startActivity(
                    Intent.createChooser(
                        intent,
                        "Share"
                    )
                )
            }
        }
    }

    /**
     * 分享图片
     */
    fun shareImageToWx(url: String) {
        GlobalScope.launch {
            val localUrl = runCatching { saveImageToGallery(url) }.getOrNull() ?: return@launch
            shareLocalImageToWx(localUrl)
        }
    }

    /**
     * Shares the URL with fixed title, summary and image values, in QQ's default (link) type.
     */
    fun shareDefaultLinkToQQ(url: String){
        val params = Bundle()
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        params.putString(QQShare.SHARE_TO_QQ_TITLE, "要分享的标题")
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "要分享的摘要")
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url)
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif")
        // Through the lazy delegate the instance is created on this check if no earlier share made
        // it.
        if(tencent != null){
            tencent?.shareToQQ(BaseActivity.getCurrentActivity(), params, qqShareListener)
        }
    }


    @Throws(IOException::class)
    private fun bitmapToPngBytes(bmp: Bitmap): ByteArray {
        val output = ByteArrayOutputStream()
        // Compresses to PNG at quality 30 into memory; the caller owns and keeps the bitmap.
        bmp.compress(Bitmap.CompressFormat.PNG, 30, output)
        output.close()
        return output.toByteArray()
    }

    /**
     * Sends a plain text message to a WeChat chat on the caller's thread, creating and registering
     * a new API object each time.
     */
    fun shareTextToWx(text: String) {
        val textObj = WXTextObject()
        textObj.text = text

        //用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        val msg = WXMediaMessage()
        msg.mediaObject = textObj
        msg.description = text

        //构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction = createTransaction("text")
        req.message = msg
        // WXSceneSession sends to a chat session, as in every WeChat share here.
        req.scene = SendMessageToWX.Req.WXSceneSession

        //调用api接口，发送数据到微信
        val wxApi =
            WXAPIFactory.createWXAPI(BaseApplication.app, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        wxApi.sendReq(req);
    }


    /**
     * The thumbnail comes from picUrl, not from the bmp argument.
     */
    fun shareEmojiToWX(picUrl: String, bmp: Bitmap) {
        GlobalScope.launch {
            val emoji = WXEmojiObject()
            val msg = WXMediaMessage()
            msg.mediaObject = emoji
            val options: RequestOptions = RequestOptions()
                .override(THUMB_SIZE, THUMB_SIZE)
            // Blocks on Glide, which is why this runs in a background coroutine and only the send
            // returns to the main thread; a failed download drops the share.
            val thumb: Bitmap = Glide.with(BaseActivity.getCurrentActivity()).asBitmap()
                .apply(options)
                .load(picUrl)
                .submit()
                .runCatching { get() }.getOrNull() ?: return@launch
            // The 100 by 100 thumbnail becomes PNG bytes for the message's thumbData.
            val thumbData = bitmapToPngBytes(thumb)
            msg.thumbData = thumbData
            // A second download of the same URL supplies the emoji payload; a failure drops the
            // share.
            val imgData = runCatching { downloadImageBytes(picUrl) }.getOrNull() ?: return@launch
            emoji.emojiData = imgData
            Log.d("Download", "${thumbData.size}")

            GlobalScope.launch(Dispatchers.Main) {
                val req = SendMessageToWX.Req()
                req.transaction = createTransaction("emoji")
                req.message = msg
                req.scene = SendMessageToWX.Req.WXSceneSession

                // Uses the cached API, so a null wxApi would only come from the factory itself,
                // which the non-null assertion turns into an exception.
                getOrCreateWxApi()!!.sendReq(req)
            }
        }
    }

    /**
     * Compresses at full JPEG quality and then recycles the input bitmap, so callers must not use
     * it afterwards.
     */
    fun bitmapToJpegBytes(bitmap: Bitmap): ByteArray {
        val os = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
        return os.toByteArray()
    }

    /**
     * Runs entirely on the caller's thread; the full bitmap is the image object, and a 100 by 177
     * scaled copy becomes the thumbnail.
     */
    fun shareBitmapToWx(bmp: Bitmap) {
        val imageObject = WXImageObject(bmp)
        val msg = WXMediaMessage()
        msg.mediaObject = imageObject

        val thumbBmp  = Bitmap.createScaledBitmap(bmp,THUMB_SIZE,THUMB_HEIGHT,true)
        // bitmapToJpegBytes recycles thumbBmp, while bmp itself is left to the caller.
        msg.thumbData = bitmapToJpegBytes(thumbBmp)

        val req = SendMessageToWX.Req()
        req.transaction = createTransaction("img")
        req.message = msg
        req.scene =  SendMessageToWX.Req.WXSceneSession

        val wxApi =
            WXAPIFactory.createWXAPI(BaseApplication.app, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        wxApi.sendReq(req);
    }

    /**
     * Empty summary or img defaults are still put into the bundle; unlike shareDefaultLinkToQQ, no
     * share type key is set.
     */
    fun shareWebpageToQQ(url: String, title: String, summary: String = "", img: String = ""){
        val params = Bundle()
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title)
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary)
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url)
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, img)
        if(tencent != null){
            tencent?.shareToQQ(BaseActivity.getCurrentActivity(), params, qqShareListener)
        }
    }

    fun shareWebpageToWx(url: String, title: String, summary: String = "", img: String = "") {
        // The pool thread keeps the blocking thumbnail download off the caller's thread; the send
        // also happens there.
        val executor: Executor = AsyncTask.THREAD_POOL_EXECUTOR

        executor.execute(object : Runnable {
            override fun run() {
                val webpage = WXWebpageObject()
                webpage.webpageUrl = url
                val msg = WXMediaMessage(webpage)
                msg.title = title
                msg.description = summary

                // An empty img skips both the download and the thumbnail, and so does a failed
                // download.
                if (img.isNotEmpty()) {
                    try {
                        val thumbData = downloadImageBytes(img)
                        val thumbBmp = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.size)
                        // The decoded bitmap and the number 32768 go to Util.compressThumbnail,
                        // whose result becomes the thumbnail bytes; any exception leaves the
                        // message without a thumbnail but still sends it.
                        msg.thumbData = Util.compressThumbnail(thumbBmp, 32768)
                    } catch (ignored: Exception) {
                    }
                }

                val req = SendMessageToWX.Req()
                req.transaction = createTransaction("webpage")
                req.message = msg
                req.scene = SendMessageToWX.Req.WXSceneSession

                //调用api接口，发送数据到微信
                val wxApi =
                    WXAPIFactory.createWXAPI(BaseApplication.app, "YOUR_WECHAT_APP_ID", true);
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                wxApi.sendReq(req);
            }
        })
    }
}
