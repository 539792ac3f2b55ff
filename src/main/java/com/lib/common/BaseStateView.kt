/*
 * Frame that holds a state text and, once set, the content view, both filling the frame. refresh()
 * shows one of the two according to currentState. setCurrentState only stores the state, so a
 * refresh() must follow for the change to show.
 */
package com.lib.common

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.wifi.R

/**
 * Wrapper of a BaseStateFragment's content: shows the content, or a line of text for loading,
 * empty, error and no-network states.
 */
class BaseStateView(context: Context) : FrameLayout(context) {

    private var successView: View? = null
    /**
     * Starts as loading; the text stays blank until the first refresh.
     */
    private var currentState = BaseStateFragment.loadingState
    private val stateText = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(0xFF999999.toInt())
    }

    init {
        addView(stateText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setSuccessView(view: View) {
        // Replacing the content removes the previous view first, so at most one content view is
        // attached.
        successView?.let { removeView(it) }
        successView = view
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Refreshes at once, so the new view gets the current state's visibility.
        refresh()
    }

    fun setCurrentState(state: Int) {
        currentState = state
    }

    /** Shows the view of the current state. */
    fun refresh() {
        val content = currentState == BaseStateFragment.contentState
        successView?.visibility = if (content) View.VISIBLE else View.GONE
        stateText.visibility = if (content) View.GONE else View.VISIBLE
        // Every state other than empty, error and no-network, content included, maps to the
        // loading text. In the content state the text is hidden anyway.
        val text = when (currentState) {
            BaseStateFragment.emptyState -> R.string.shell_state_empty
            BaseStateFragment.errorState -> R.string.shell_state_error
            BaseStateFragment.noNetworkState -> R.string.shell_state_no_network
            else -> R.string.shell_state_loading
        }
        stateText.setText(text)
    }
}
