package app.startup

/**
 * Events of the SDK's start flow after the privacy agreement: risk-control change, policy UI, agreement,
 * text size, channel written back by the device server, and a failed load of the SDK's server settings.
 */
interface StartFlowListener {
    fun onAgreementPloic() {}
    fun onShowPolicyUI(value: String) {}
    fun onAgreePolicy(status: Boolean) {}
    fun onUpdateTextSize(size: Float) {}
    fun onUpdateChannel(channelKey: String, channelValue: String) {}
    fun onLoadError() {}
}
