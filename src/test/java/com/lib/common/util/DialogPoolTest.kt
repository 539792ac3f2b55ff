/*
 * Checks that DialogPool shows a DialogFragment whose Dialog exists only after onCreateDialog, and
 * that it then reports the dialog as showing. The pool is started, destroyed and started again
 * first, so restarting a pool is covered too, and it is destroyed at the end.
 */
package com.lib.common.util

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.sdk.SdkTestSupport
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DialogPoolTest {
    /**
     * Its Dialog is built in onCreateDialog, so it has none until the fragment manager creates it.
     */
    class BuiltDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = Dialog(requireContext())
    }

    @Test
    fun aDialogBuiltInOnCreateDialogCountsAsShowing() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val pool = DialogPool()
        // a pool started again after destroy() shows dialogs
        pool.start()
        pool.destroy()
        pool.start()
        val dialog = DialogPool.PriorityDialog(BuiltDialog(), "built", activity.supportFragmentManager)
        pool.enqueue(dialog)
        // Showing happens later, so the inner Dialog is polled until it is visible, and only then
        // is the pool entry's own isShowing checked.
        SdkTestSupport.waitUntil("the dialog is shown") { dialog.dialog.dialog?.isShowing == true }
        assertTrue(dialog.isShowing())
        pool.destroy()
    }
}
