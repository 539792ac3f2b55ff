/*
 * Shows a full-screen dialog with a title, a body text, two controls that close it and one action
 * control, with the system bars hidden. The caller gets an instance from newInstance, sets title,
 * content and clickCallback, and then calls show. onViewCreated copies those fields into the
 * inflated layout, so values set later do not appear. The window size and immersive flags are set
 * again in onCreate, onCreateView and onStart, each time only when a dialog object exists. Most of
 * the other lifecycle overrides only log.
 */
package component

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zm.libSettings.R
import timber.log.Timber

class TextTipsDialog : DialogFragment() {

    private val logTag = "TextTipsDialog"

    companion object Factory {
        fun newInstance(): TextTipsDialog {
            return TextTipsDialog()
        }
    }

    /**
     * Read only in onViewCreated. The empty default leaves the title view blank.
     */
    var title: String = ""
    var content: String = ""
    /**
     * Runs when tv_repair is tapped, and the default does nothing. The dialog stays open
     * afterwards unless the callback closes it.
     */
    var clickCallback: () -> Unit = {}

    /**
     * Both close controls call this method, so the log line records each close made from the view.
     * It also avoids the exception that a plain dismiss throws after state is saved.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        Timber.tag(logTag).d("dismissAllowingStateLoss")
    }

    /**
     * Returns the same style that onCreate passes to setStyle, so the dialog theme stays
     * consistent.
     */
    override fun getTheme(): Int {
        return R.style.NoBackGroundDialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.tag(logTag).d("onActivityCreated")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.tag(logTag).d("onAttach")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag(logTag).d("onCreate")
        // Style 0 is DialogFragment.STYLE_NORMAL. Only the theme argument changes anything here.
        setStyle(0, R.style.NoBackGroundDialog)
        // Full-screen, immersive dialog window
        if (dialog != null) {
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // The current flags are ORed with the new ones, so any visibility flags already on the
            // decor view are kept.
            dialog?.window?.decorView?.setSystemUiVisibility(
                    dialog?.window?.decorView?.getSystemUiVisibility()!! or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Timber.tag(logTag).d("onCreateView")
        if (dialog != null) {
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog?.window?.decorView?.setSystemUiVisibility(
                    dialog?.window?.decorView?.getSystemUiVisibility()!! or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        return inflater.inflate(R.layout.dialog_text_tips, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.tag(logTag).d("onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Timber.tag(logTag).d("onDestroyView")
    }

    override fun onDetach() {
        super.onDetach()
        Timber.tag(logTag).d("onDetach")
    }

    override fun onPause() {
        super.onPause()
        Timber.tag(logTag).d("onPause")
    }

    override fun onResume() {
        super.onResume()
        Timber.tag(logTag).d("onResume")
    }

    override fun onStart() {
        super.onStart()
        Timber.tag(logTag).d("onStart")
        if (dialog != null) {
            // super.onStart shows the dialog, so at this point its window exists and the
            // full-screen layout takes effect.
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog?.window?.decorView?.setSystemUiVisibility(
                    dialog?.window?.decorView?.getSystemUiVisibility()!! or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    override fun onStop() {
        super.onStop()
        Timber.tag(logTag).d("onStop")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireView throws IllegalStateException if onCreateView returned no view. Each cast
        // throws if its id refers to a different view type.
        val tvTitle = requireView().findViewById<View>(R.id.tv_title) as TextView
        tvTitle.text = title

        val tvContent = requireView().findViewById<View>(R.id.tv_content) as TextView
        tvContent.text = content

        val imgClose = requireView().findViewById<View>(R.id.img_close) as ImageView
        imgClose.setOnClickListener {
            dismissAllowingStateLoss()
        }

        val tvCancel = requireView().findViewById<View>(R.id.tv_cancel) as TextView
        tvCancel.setOnClickListener {
            dismissAllowingStateLoss()
        }

        val tvRepair = requireView().findViewById<View>(R.id.tv_repair) as TextView
        // This control does not dismiss the dialog itself, unlike img_close and tv_cancel.
        tvRepair.setOnClickListener {
            clickCallback.invoke()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            Timber.tag(logTag).e(e)
            val transaction = manager.beginTransaction()
            transaction.add(this, tag)
            transaction.commitAllowingStateLoss()
        }

        Timber.tag(logTag).d("show")
    }
}
