/*
 * Shows centered toasts from any thread. toast drops null messages, runs directly on the main
 * thread and otherwise relaunches on Dispatchers.Main through GlobalScope. The private showToast
 * builds and shows the toast, doing nothing when no context is available.
 */
package com.lib.common.util

import android.content.Context
import android.os.Looper
import android.view.Gravity
import android.widget.Toast
import com.lib.common.BaseActivity
import com.lib.common.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ToastUtils {
    val instance: ToastUtils
        get() = this

    fun showToast(message: String?) = toast(message)

    /**
     * The default context is evaluated on each call, on the calling thread: the current AppCompat
     * activity, else the application.
     */
    fun toast(message: String? = "", duration: Int = Toast.LENGTH_SHORT, activity: Context? = BaseActivity.currentAppCompatActivity() ?: BaseApplication.app) {
        if (null == message) {
            return
        }

        // Toasts are shown on the main looper, so calls from other threads are redirected there.
        val isMainThread = Looper.myLooper() == Looper.getMainLooper()
        if (isMainThread) {
            showToast(message, duration, activity)
        } else {
            GlobalScope.launch(Dispatchers.Main) {
                showToast(message, duration, activity)
            }
        }
    }

    private fun showToast(message: String = "", duration: Int = Toast.LENGTH_SHORT, activity: Context? = BaseActivity.currentAppCompatActivity() ?: BaseApplication.app) {
        activity?.let {
            val toast = Toast.makeText(activity, "", duration)
            toast.setText(message)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }
}
