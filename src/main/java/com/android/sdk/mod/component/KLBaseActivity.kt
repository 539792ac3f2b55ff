package com.android.sdk.mod.component

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.android.sdk.mod.LauncherPermission
import com.android.sdk.mod.events.EventCenter
import com.android.sdk.mod.impl.LauncherProgressImpl
import com.android.sdk.mod.impl.PrivacyPolicyImpl

/**
 * The launcher activity of the SDK: onCreateNew() builds the screen (and shows the privacy dialog
 * through PrivacyDialogHelper); once the agreement is stored, now or when the user agrees, the
 * progress view runs and then jumpToMain().
 */
abstract class KLBaseActivity : AppCompatActivity() {

    /**
     * Guards against a second start, since the agreement can arrive after an already agreed start.
     */
    private var progressStarted = false
    /**
     * A single field, so removeAgreeObserver in onDestroy matches the same instance that was
     * added.
     */
    private val agreeObserver: (Boolean) -> Unit = { agreed ->
        if (agreed) startProgress()
    }

    abstract fun onCreateNew(savedInstanceState: Bundle?)

    abstract fun jumpToMain()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subclass builds the screen first; the progress view starts on it only afterwards.
        onCreateNew(savedInstanceState)
        if (PrivacyPolicyImpl.isLauncherAgreed()) {
            startProgress()
        } else {
            // Not agreed yet: the progress starts when EventCenter.notify(true) arrives.
            EventCenter.addAgreeObserver(agreeObserver)
        }
    }

    override fun onDestroy() {
        // Removed unconditionally; removing an observer that was never added does nothing.
        EventCenter.removeAgreeObserver(agreeObserver)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        LauncherPermission.onRequestPermissionsResult(requestCode)
    }

    private fun startProgress() {
        // A finishing activity, for example after a refusal, never starts the progress or jumps to
        // main.
        if (progressStarted || isFinishing) return
        progressStarted = true
        LauncherProgressImpl().show(this) { jumpToMain() }
    }
}
