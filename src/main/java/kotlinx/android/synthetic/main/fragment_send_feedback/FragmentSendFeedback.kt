// The view properties that the Kotlin Android Extensions plugin generated for layout
// fragment_send_feedback (the plugin does not exist under Maven); each looks its view up in the
// fragment's view.
package kotlinx.android.synthetic.main.fragment_send_feedback

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.zm.module.mine.R

/**
 * These properties work only between onCreateView and onDestroyView. Each access searches the view
 * tree again, so keep the view in a local when it is used often.
 */
val Fragment.image get() = requireView().findViewById<ImageView>(R.id.image)
val Fragment.toolbar get() = requireView().findViewById<Toolbar>(R.id.toolbar)
val Fragment.name_send get() = requireView().findViewById<TextView>(R.id.name_send)
val Fragment.content get() = requireView().findViewById<EditText>(R.id.content)
val Fragment.contact get() = requireView().findViewById<EditText>(R.id.contact)
