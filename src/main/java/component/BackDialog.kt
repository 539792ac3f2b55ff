/*
 * Shows dialog_back as an exit confirmation. Cancel only closes the dialog. Exit closes it and
 * then opens the launcher's home screen, which sends the app to the background without finishing
 * the activity.
 */
package component

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.google.wifi.R

/**
 * Exit confirmation of the main screen: "exit" sends the user to the home screen, "cancel" closes
 * the dialog.
 */
class BackDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_back, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            // Unlike dismiss(), this does not throw when the host's state has already been saved.
            dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.tv_exit).setOnClickListener {
            dismissAllowingStateLoss()
            // ACTION_MAIN with CATEGORY_HOME resolves to the home screen; the current task stays
            // alive behind it.
            val home = Intent(Intent.ACTION_MAIN)
            home.addCategory(Intent.CATEGORY_HOME)
            startActivity(home)
        }
    }

    companion object {
        fun newInstance(): DialogFragment = BackDialog()
    }
}
