// The view properties that the Kotlin Android Extensions plugin generated for layout fragment_login
// (the plugin does not exist under Maven); each looks its view up in the fragment's view.
package kotlinx.android.synthetic.main.fragment_login

import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.zm.module.mine.R

/**
 * Each access runs findViewById again. requireView() throws when the fragment has no view, such as
 * before onCreateView or after onDestroyView.
 */
val Fragment.checkbox get() = requireView().findViewById<CheckBox>(R.id.checkbox)
val Fragment.show_user get() = requireView().findViewById<TextView>(R.id.show_user)
val Fragment.show_mis get() = requireView().findViewById<TextView>(R.id.show_mis)
/**
 * toolbar, button_login and progressbar_loading are declared in more than one of these packages,
 * so importing two packages in one file makes the names ambiguous.
 */
val Fragment.toolbar get() = requireView().findViewById<Toolbar>(R.id.toolbar)
val Fragment.login_by_wx get() = requireView().findViewById<View>(R.id.login_by_wx)
val Fragment.button_login get() = requireView().findViewById<TextView>(R.id.button_login)
val Fragment.progressbar_loading get() = requireView().findViewById<ProgressBar>(R.id.progressbar_loading)
