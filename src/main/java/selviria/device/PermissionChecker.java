package selviria.device;

/**
 * 权限检查接口
 */
public interface PermissionChecker {
    /**
     * Returns whether the device's hardware identifiers (IMEI, device id, Android id, SSID) may be read.
     */
    boolean isIdentifiersAllowed();
    boolean isPrivacyCompliant();
}
