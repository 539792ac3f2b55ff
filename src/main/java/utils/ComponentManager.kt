/*
 * Keeps one process-wide FloatingWidget: show() builds it from the given context on first use and
 * reuses it afterwards, and dismiss() hides it without clearing the reference.
 */
package utils

import android.content.Context
import component.FloatingWidget

object ComponentManager {
    private var component: FloatingWidget? = null

    fun setComponent(widget: FloatingWidget?) {
        component = widget
    }

    fun getComponent() = component

    fun dismiss() {
        component?.dismiss()
    }

    fun show(context: Context) {
        if (component == null) {
            component = FloatingWidget.Builder().setContext(context).build()
        }
        component!!.show()
    }
}
