/*
 * Process-wide static store for device and channel values, kept in the DEVICE_SP preferences file.
 * initWithAppId must run before getString or putString, since it sets the context and the
 * preference handle they use. It runs once per process and moves four keys out of GLOBAL_SP along
 * the way. Other classes read appContext from here as well.
 */
package selviria.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

class DeviceCache {

    @SuppressLint("StaticFieldLeak")
    static Context appContext;
    private static SharedPreferences devicePrefs;
    private static final String PREFS_NAME = "DEVICE_SP";

    /**
     * Set before any other work, so a second init call is a no-op, even with a different appid.
     */
    static boolean initialized = false;
    static String defaultQid;

    final static String CHANNEL_QID_KEY = "CHANNEL_QID";

    final static String DEVICE_ID_CACHE_KEY = "CACHED_DEVICE_ID";

    final static String IMEI_KEY = "CACHED_IMEI";
    final static String IMEI_X_KEY = "CACHED_IMEI_X";
    final static String MAC_KEY = "CACHED_MAC";
    final static String ANDROID_ID_KEY = "CACHED_ANDROID_ID";
    final static String UUID_KEY = "CACHED_UUID";
    final static String SSID_KEY = "CACHED_SSID";
    final static String SIM_OPERATOR_KEY = "CACHED_SIM_OPERATOR";
    final static String UNIQUE_ID_KEY = "UNIQUE_DEVICE_ID";
    final static String DEVICE_ID_KEY = "__deviceId__";
    final static String APP_ID_KEY = "__appid__";

    static synchronized void init(Context context, String defaultQid) {
        initWithAppId(context, defaultQid, "");
    }

    static void initWithAppId(Context context, String defaultQid, String appid) {
        if (!initialized) {
            initialized = true;
            appContext = context;
            DeviceCache.defaultQid = defaultQid;
            SharedPreferences globalPrefs = appContext.getSharedPreferences("GLOBAL_SP", Context.MODE_PRIVATE);
            devicePrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            migrateKey(CHANNEL_QID_KEY, globalPrefs, devicePrefs);
            migrateKey(UNIQUE_ID_KEY, globalPrefs, devicePrefs);
            migrateKey(DEVICE_ID_KEY, globalPrefs, devicePrefs);
            migrateKey(APP_ID_KEY, globalPrefs, devicePrefs);
            // An empty appid (from init) keeps the value just migrated.
            if (!TextUtils.isEmpty(appid)) {
                putString(APP_ID_KEY, appid);
            }
        }
    }

    /**
     * Copies only non-empty values, so an existing destination value survives when the source is
     * empty or missing. The source key is removed only after a copy.
     */
    static void migrateKey(String key, SharedPreferences src, SharedPreferences dest) {
        String toMigrate = src.getString(key, "");
        if (!TextUtils.isEmpty(toMigrate)) {
            dest.edit().putString(key, toMigrate).apply();
            src.edit().remove(key).apply();
        }
    }

    static String getString(String key) {
        // Missing keys read as an empty string, never null.
        return devicePrefs.getString(key, "");
    }

    static void putString(String key, String value) {
        // apply updates the in-memory map at once and writes to disk asynchronously, so a
        // following getString already sees the value.
        devicePrefs.edit().putString(key, value).apply();
    }
}
