// The view properties that the Kotlin Android Extensions plugin generated for layout
// fragment_phone_login (the plugin does not exist under Maven); each looks its view up in the
// fragment's view.
package kotlinx.android.synthetic.main.fragment_phone_login

import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.zm.module.mine.R

/**
 * An id that is missing from the view gives null, which shows up only when the property is used. A
 * view of another type fails the cast at access.
 */
val Fragment.text_title get() = requireView().findViewById<TextView>(R.id.text_title)
val Fragment.progressbar_loading get() = requireView().findViewById<ProgressBar>(R.id.progressbar_loading)
val Fragment.toolbar get() = requireView().findViewById<Toolbar>(R.id.toolbar)
val Fragment.button_login get() = requireView().findViewById<TextView>(R.id.button_login)
val Fragment.button_send_code get() = requireView().findViewById<TextView>(R.id.button_send_code)
/**
 * The EditText is looked up at each access, so its text is current when read.
 */
val Fragment.et_input_phone get() = requireView().findViewById<EditText>(R.id.et_input_phone)
val Fragment.et_input_safe get() = requireView().findViewById<EditText>(R.id.et_input_safe)
