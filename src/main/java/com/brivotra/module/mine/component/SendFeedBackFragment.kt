/*
 * A feedback form screen where the user types feedback and optional contact details, can attach
 * one image, and sends them through FeedBackEditViewModel. Tapping the image opens a bottom
 * dialog. Choosing a photo launches ImageGridActivity with request code 20, and onActivityResult
 * passes the first picked item to the viewmodel. The viewmodel's LiveData then drives the screen:
 * action 1 shows the image and stores its URL in imgUrl, and action 2 navigates back. imgUrl is
 * shared state: action 1 sets it, the delete listener clears it, and submission and the dialog
 * read it.
 */
package com.brivotra.module.mine.component

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.lib.common.BaseApplication
import com.lib.common.BaseFragment
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.loader.ImageLoader
import com.lzy.imagepicker.ui.ImageGridActivity
import com.brivotra.module.mine.model.FeedBackEditEntity
import com.brivotra.module.mine.viewmodel.FeedBackEditViewModel
import com.yl.lib.privacy_replace.PrivacyFile
import com.zm.module.mine.R

import configs.loadImage

import kotlinx.android.synthetic.main.fragment_send_feedback.*

@Route(path = "/module_mine/index/feedback_send")
class SendFeedBackFragment : BaseFragment() {
    // ImagePicker.getInstance() returns a shared picker, so the settings made in initImagePicker
    // carry over to the ImageGridActivity opened later.
    private lateinit var imagePicker: ImagePicker
    private lateinit var viewmodel: FeedBackEditViewModel
    // An empty value means no image is attached. Submission sends it unchanged, and
    // showPhotoChooser offers delete only when it is non-empty.
    var imgUrl = ""

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_send_feedback, container, false)
    }

    // Sets single selection, no camera button and cropping on the shared picker before any photo
    // can be chosen.
    private fun initImagePicker() {
        imagePicker = ImagePicker.getInstance()
        imagePicker.imageLoader = GlideImageLoader()//设置图片加载器
        imagePicker.isMultiMode = false//是否多选
        imagePicker.isShowCamera = false//显示拍照按钮
        imagePicker.isCrop = true//允许裁剪
        imagePicker.isSaveRectangle = false//是否按矩形区域保存

    }

    // This must run before any click listener fires, because the send button and picker results
    // call viewmodel.
    private fun initViewModel() {
        viewmodel = ViewModelProviders.of(this).get(FeedBackEditViewModel::class.java)
        // The observer is tied to the view's lifecycle, so a recreated view does not add a second one.
        viewmodel.feedBackLiveData().observe(viewLifecycleOwner, Observer<FeedBackEditEntity> {
            // 1: 图片已上传, 2: 提交成功
            when(it.action){
                1 ->{
                    // it.imgpath is only displayed here, while it.imgUrl is the value kept for
                    // submission.
                    loadImage(image,it.imgpath)
                    imgUrl = it.imgUrl
                }
                // Action values other than 1 and 2 are ignored.
                2 ->{
                    router.back()
                }
            }
        })
    }

    // This runs after the view exists, so the synthetic view references resolve and
    // viewLifecycleOwner is available to initViewModel.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViewModel()
        initImagePicker()
        toolbar.setNavigationOnClickListener {
            router.back()
        }
        image.setOnClickListener {
            showPhotoChooser()
        }
        name_send.setOnClickListener {
            // Only empty content is rejected, so whitespace-only text is sent; contact and imgUrl
            // may be empty.
            if (content.text.isNotEmpty()){
                viewmodel.submit(content.text.toString(),
                    contact.text.toString(), imgUrl)
            }else{
                showToast("您还未填写意见反馈内容")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the picker's own result code is handled; any other result code is dropped without a
        // message.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {                  //返回数据,请求图片选择
            // 20 is the request code passed by ChoosePhotoListener.
            if (data != null && requestCode == 20) {
                try {
                    // Multi-select is off, so only the first item is used. An empty list or a
                    // different extra type throws, the catch logs it, and the current image stays
                    // as it was.
                    val images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>

                    viewmodel.onImagePicked(images[0])
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            } else {
                // This is reached when the picker's result code arrives with null data or with a
                // request code other than 20.
                Toast.makeText(BaseApplication.instance, "没有数据", Toast.LENGTH_SHORT).show()
            }
        }
    }
    /**
     * 显示图片选择弹框
     */
    fun showPhotoChooser() {
        // If the fragment is detached there is no context, so no dialog is shown.
        val context = context ?: return
        val myDialog = Dialog(context)
        val popView = LayoutInflater.from(context).inflate(R.layout.dialog_feedback_pic, null)
        myDialog.setContentView(popView)
        // Lays the dialog out as a full-width sheet anchored to the bottom; a fresh LayoutParams
        // is used if the window has none.
        val lp = myDialog.window?.attributes ?: WindowManager.LayoutParams()
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.BOTTOM
        myDialog.window?.attributes = lp
        // The delete option is made visible and wired only when an image is attached.
        if(!TextUtils.isEmpty(imgUrl)) {
            popView.findViewById<TextView>(R.id.delete_photo).visibility = View.VISIBLE
            popView.findViewById<TextView>(R.id.delete_photo).setOnClickListener(DeletePhotoListener(myDialog, this))
        }
        popView.findViewById<TextView>(R.id.choose_photo).setOnClickListener(ChoosePhotoListener(myDialog,this))
        popView.findViewById<TextView>(R.id.cancel).setOnClickListener(CancelDialogListener(myDialog))
        myDialog.show()
    }
    /**
     * 删除图片
     */
    internal class DeletePhotoListener(private val dialog: Dialog, private val fragment: SendFeedBackFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            // Restores the camera placeholder and clears imgUrl, so the next submit sends no
            // image. Only fragment state changes here; the viewmodel is not called.
            fragment.image.setImageResource(R.drawable.icon_camera_r)
            fragment.imgUrl = ""
            dialog.dismiss()
        }
    }
    /**
     * 选择图片
     */
    internal class ChoosePhotoListener(private val dialog: Dialog,private val fragment:SendFeedBackFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            val intent = Intent(fragment.context, ImageGridActivity::class.java)
            // Starting the activity through the fragment routes the result to the fragment's
            // onActivityResult.
            fragment.startActivityForResult(intent, 20)
            dialog.dismiss()
        }
    }
    /**
     * 关闭弹窗
     */
    internal class CancelDialogListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }
    // Lets ImagePicker draw thumbnails with Glide by turning the path into a file Uri through
    // PrivacyFile. The width and height arguments are not used.
    class GlideImageLoader : ImageLoader {
        override fun displayImage(activity: Activity, path: String, imageView: ImageView, width: Int, height: Int) {
            Glide.with(activity)                             //配置上下文
                .load(Uri.fromFile(PrivacyFile(path)))     //设置图片路径
                .apply(
                    RequestOptions()
                        .error(R.drawable.default_image_r)         //设置错误图片
                        .placeholder(R.drawable.default_image_r)   //设置占位图片
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                )
                .into(imageView)
        }
        override fun displayImagePreview(activity: Activity?, path: String?, imageView: ImageView?, width: Int, height: Int) {
            TODO("not implemented")
        }

        override fun clearMemoryCache() {
            //这里是清除缓存的方法,根据需要自己实现
        }
    }
}
