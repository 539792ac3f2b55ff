package selviria.device;

/**
 * 权限检查接口
 */
public interface PermissionChecker {
    /**
     * Returns whether the app may draw overlay windows.
     */
    boolean isOverlayAllowed();
    boolean isNotificationAllowed();
}
