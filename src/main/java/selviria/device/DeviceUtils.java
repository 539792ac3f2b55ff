/*
 * Static helpers that report OS build details, this app's version code and name, and whether
 * notifications can be shown. The version lookups go through PrivacyProxyCall and read
 * DeviceCache.appContext, so DeviceCache must be initialised first. canNotify layers
 * NotificationManager checks on top of the app-op result from AppOpsUtils.
 */
package selviria.device;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.yl.lib.privacy_proxy.PrivacyProxyCall;

public class DeviceUtils {

    /**
     * 获取当前手机系统版本号
     */
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取手机型号
     */
    public static String getModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取手机品牌
     */
    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode() {
        try {
            // the proxy call does not declare the checked exception
            if (false) {
                throw (PackageManager.NameNotFoundException) null;
            }
            PackageInfo packageInfo = PrivacyProxyCall.Proxy.getPackageInfo(DeviceCache.appContext.getPackageManager(), DeviceCache.appContext.getPackageName(), 0);
            // On Android P and later, the long version code is cast to int, keeping only its low
            // 32 bits. Older releases use the int field directly.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) packageInfo.getLongVersionCode() : packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returned when the package lookup throws NameNotFoundException.
        return -1;
    }

    /**
     * 获取版本名称
     */
    public static String getVersionName() {
        try {
            // the proxy call does not declare the checked exception
            if (false) {
                throw (PackageManager.NameNotFoundException) null;
            }
            PackageInfo packageInfo = PrivacyProxyCall.Proxy.getPackageInfo(DeviceCache.appContext.getPackageManager(), DeviceCache.appContext.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // An empty string signals a failed package lookup.
        return "";
    }

    /**
     * 应用通知权限
     *
     * @param context {@link android.content.ContextWrapper}
     * @return 授权了返回true,否则返回false
     */
    public static boolean canNotify(Context context) {
        boolean notificationOpen = AppOpsUtils.canPostNotifications(context);
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // When the app-op check already denies, the result is false without consulting
        // NotificationManager.
        if (notificationOpen) {
            int version = Build.VERSION.SDK_INT;
            // 通知总开关关闭，或关闭了指定渠道的通知
            if (version >= Build.VERSION_CODES.N && (!mNotificationManager.areNotificationsEnabled() || version >= Build.VERSION_CODES.O
                    && mNotificationManager.getNotificationChannel("stepChannelId") != null
                    && mNotificationManager.getNotificationChannel("stepChannelId").getImportance() == NotificationManager.IMPORTANCE_NONE)) {
                notificationOpen = false;
            }
        }
        return notificationOpen;
    }
}
