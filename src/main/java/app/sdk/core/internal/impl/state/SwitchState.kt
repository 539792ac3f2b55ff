package app.sdk.core.internal.impl.state

import com.android.sdk.mod.events.EventCenter
import com.android.sdk.mod.infomation.InformationCenter

/**
 * The SDK's event switch: flush() sets it from the current privacy state again.
 */
object SwitchState {
    fun flush() {
        // Events are enabled exactly when the privacy agreement is stored.
        EventCenter.setEnabled(InformationCenter.isEnabled())
    }
}
