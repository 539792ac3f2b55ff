package selviria.device

/**
 * The device's id pair: the primary id is the hardware advertising id (OAID, or its stored fallback),
 * the auxiliary id the UUID kept in the device cache.
 */
object IdentifierHolder {
    fun getPrimaryId(): String = DeviceIdentifier.getHardwareId() ?: ""

    fun getAuxiliaryId(): String = DeviceIdentifier.getUuid(true)
}
