package component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

/**
 * A ScrollView that tells its listener where each touch on it ended (x and y in the view).
 */
class XYScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ScrollView(context, attrs) {

    interface OnXYListener {
        fun onScrollXY(lastX: Int, lastY: Int)
    }

    private var listener: OnXYListener? = null

    fun setOnClickXYListener(listener: OnXYListener) {
        this.listener = listener
    }

    /**
     * Reporting here, before dispatch, means the listener hears the lift even when a child
     * consumes the touch. The x and y are relative to this view and cut to whole pixels. The
     * listener fires on every ACTION_UP, including the end of a scroll.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_UP) {
            listener?.onScrollXY(ev.x.toInt(), ev.y.toInt())
        }
        return super.dispatchTouchEvent(ev)
    }
}
