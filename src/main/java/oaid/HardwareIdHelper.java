package oaid;

import android.content.Context;

public class HardwareIdHelper {

    /**
     * Delegates to {@link PrivacyInitializer#doInit}, which does nothing.
     */
    public static void init(Context context, boolean useUUID_IfNotSupportedOAID) {
        PrivacyInitializer.doInit(context, useUUID_IfNotSupportedOAID, false, null);
    }

    /**
     * 获取 OAID
     *
     * @param context 上下文
     * @return OAID
     */
    public static String getOaid(Context context) {
        // Returns the stored OAID when valid; otherwise see PrivacyInitializer.getOaid for the
        // request and UUID fallback.
        return PrivacyInitializer.getOaid(context);
    }

    /**
     * Delegates to {@link PrivacyInitializer#initQuick}, which does nothing.
     */
    public static void initDefault(Context context) {
        PrivacyInitializer.initQuick(context, false);
    }

    /**
     * Delegates to {@link PrivacyInitializer#doInit}, which does nothing.
     */
    public static void initWithCallback(Context context, boolean useUUID_IfNotSupportedOAID, boolean refresh, OaidCallback callback) {
        PrivacyInitializer.doInit(context, useUUID_IfNotSupportedOAID, refresh, callback);
    }

    public static void addCallback(OaidCallback callback) {
        // Null is ignored, and adding the same instance twice keeps one entry because callbacks
        // live in a HashSet.
        PrivacyInitializer.addCallback(callback);
    }

    public static void removeCallback(OaidCallback callback) {
        PrivacyInitializer.removeCallback(callback);
    }
}
