/*
 * Shows a non-cancelable dialog listing permission rows and, unless infoOnly is set, a sentence
 * with tappable user-agreement and privacy-policy links. The host sets the public flags and
 * callbacks on the instance before it is shown, and onViewCreated reads them once to pick visible
 * rows, button labels and listeners. The agree, disagree and close controls write the
 * "isShowedUserAgreement" preference and invoke closeCallback. Depending on
 * Constants.isAgreementRequired() and showDisagree, they then either dismiss the dialog or send
 * the user to the home screen.
 */
package component

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.lib.common.Kue
import com.zm.libSettings.R

import configs.Constants
import configs.preferences

import timber.log.Timber

class PermissionDialog : DialogFragment() {

    private val tag = "PermissionDialog"
    /**
     * These flags are read only in onViewCreated, so they must be set before the view is created;
     * changing them later does not update a dialog already on screen.
     */
    var storageHidden = false
    var locationHidden = true
    var deviceHidden = false
    var infoOnly = false
    var showDisagree = false
    private var agreed = false

    /**
     * The callbacks default to empty lambdas, so each can be invoked without a null check even if
     * the host never assigns it.
     */
    var userAgreementCallback: () -> Unit = {}
    var privacyPolicyCallback: () -> Unit = {}
    var openPermissionCallback: () -> Unit = {}
    var closeCallback: () -> Unit = {}

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate because DialogFragment builds its Dialog after this point,
        // and the style applies to that Dialog.
        setStyle(STYLE_NORMAL, R.style.NoBackGroundDialog)
    }

    companion object {
        /**
         * Flags and callbacks live in plain fields rather than arguments, so an instance recreated
         * by the system starts again with the defaults.
         */
        fun newInstance() = PermissionDialog()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_permission, container, false)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.tag(tag).d("onViewCreated")
        dialog?.setCanceledOnTouchOutside(false)
        // A tap on the root view closes the dialog only when no agreement is required; otherwise
        // it does nothing, since isCancelable is false and outside touches are disabled.
        view.setOnClickListener {
            if (!Constants.isAgreementRequired()) {
                closeCallback.invoke()
                dismissAllowingStateLoss()
            }
        }
        isCancelable = false

        if (infoOnly) {
            requireView().findViewById<TextView>(R.id.tv_content).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_agree).text = "知道了"
        } else {
            requireView().findViewById<TextView>(R.id.tv_agree).text = "立即开启"
            requireView().findViewById<TextView>(R.id.tv_content).visibility = View.VISIBLE

            //用户协议点击
            val intro = SpannableString("请您在使用前仔细阅读")
            val userAgreement = SpannableString("《用户协议》")
            // The span covers the whole bracketed title, from 0 to its length;
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended next to it from joining the link.
            userAgreement.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    if (userAgreementCallback != {}) {
                        userAgreementCallback.invoke()
                    }
                }

                // The super call keeps the default link underline, and only the colour is
                // replaced; the context check avoids touching resources once the fragment is
                // detached.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    context?.let {
                        ds.color = it.resources.getColor(R.color.color_015AFF)
                    }
                }
            }, 0, userAgreement.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


            //隐私政策点击
            val privacyPolicy = SpannableString("《隐私政策》")
            privacyPolicy.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    if (privacyPolicyCallback != {}) {
                        privacyPolicyCallback.invoke()
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    context?.let {
                        ds.color = it.resources.getColor(R.color.color_015AFF)
                    }
                }
            }, 0, privacyPolicy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val closing = SpannableString("。开始使用代表您已阅读并同意。")
            // The appends build one sentence in order: intro, agreement link, the joining
            // character, policy link, closing. The spans travel with their SpannableStrings into
            // the TextView's text.
            requireView().findViewById<TextView>(R.id.tv_content).append(intro)
            requireView().findViewById<TextView>(R.id.tv_content).append(userAgreement)
            requireView().findViewById<TextView>(R.id.tv_content).append("及")
            requireView().findViewById<TextView>(R.id.tv_content).append(privacyPolicy)
            requireView().findViewById<TextView>(R.id.tv_content).append(closing)
            // Without LinkMovementMethod, the TextView does not route taps to the ClickableSpans,
            // and the links stay inert.
            requireView().findViewById<TextView>(R.id.tv_content)
                .setMovementMethod(LinkMovementMethod.getInstance());//设置文字超链接
        }


        //设置权限的显示
        requireView().findViewById<RelativeLayout>(R.id.rl_permission_storage).visibility =
            if (storageHidden) View.GONE else View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.rl_permission_device).visibility =
            if (deviceHidden) View.GONE else View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.rl_permission_location).visibility =
            if (locationHidden) View.GONE else View.VISIBLE

        // This runs after the infoOnly branch; with infoOnly and no disagree option the button
        // keeps "知道了".
        if (showDisagree) {
            requireView().findViewById<TextView>(R.id.tv_agree).text = "同意"
            requireView().findViewById<TextView>(R.id.tv_disagree).setVisibility(View.VISIBLE)
        } else {
            // This line sets the final label when there is no disagree button, repeating the
            // choice made in the infoOnly branch above.
            requireView().findViewById<TextView>(R.id.tv_agree).text = if (infoOnly) "知道了" else "立即开启"
            requireView().findViewById<TextView>(R.id.tv_disagree).setVisibility(View.GONE)
        }

        // Agree runs the permission callback first, stores true so the agreement counts as shown,
        // then notifies the host and dismisses.
        requireView().findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            if (openPermissionCallback != {}) {
                openPermissionCallback.invoke()
            }
            // apply() writes the preference asynchronously, so the dismiss that follows does not
            // wait for disk.
            val sp = Kue.context.preferences
            val editor = sp.edit()
            editor.putBoolean("isShowedUserAgreement", true)
            editor.apply()
            closeCallback.invoke()
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.tv_disagree).setOnClickListener {
            // When agreement is required, declining stores false and opens the home screen without
            // dismissing. The dialog stays in place if the user returns, and closeCallback still
            // fires below.
            if (Constants.isAgreementRequired()) {
                val sp = Kue.context.preferences
                val editor = sp.edit()
                editor.putBoolean("isShowedUserAgreement", false)
                editor.apply()
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_HOME)
                startActivity(intent)
            } else {
                val sp = Kue.context.preferences
                val editor = sp.edit()
                editor.putBoolean("isShowedUserAgreement", true)
                editor.apply()
                dismissAllowingStateLoss()
            }
            closeCallback.invoke()
        }

        // closeCallback runs before any dismissal. The home-screen branch is taken only when
        // agreement is required and the disagree option is shown; every other case just dismisses.
        requireView().findViewById<ImageView>(R.id.img_close).setOnClickListener {
            closeCallback.invoke()
            if (Constants.isAgreementRequired()) {
                if (showDisagree) {
                    val sp = Kue.context.preferences
                    val editor = sp.edit()
                    editor.putBoolean("isShowedUserAgreement", false)
                    editor.apply()
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.addCategory(Intent.CATEGORY_HOME)
                    startActivity(intent)
                } else {
                    dismissAllowingStateLoss()
                }
            } else {
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
