/*
 * Caches and serves a device OAID, plus a persisted fallback ID. init() must run first: it opens
 * the SharedPreferences that getCachedOaid, saveOaid and getOrCreateUuid read, loads the cached
 * OAID and fallback, and records whether OAID lookup is supported. If no valid OAID is cached,
 * requestOaid calls DeviceID.getOAID, whose listener stores a valid result in memory and
 * preferences and notifies each registered OaidCallback. getOaid returns a valid OAID, otherwise
 * re-requests it and returns the fallback when so configured. The callback set is guarded by the
 * class lock.
 */
package oaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.UUID;

import selviria.device.DeviceIdentifier;

public class PrivacyInitializer {

    /**
     * Preferences file holding the "oaid" and "uuid" keys, opened in private mode by init.
     */
    static final String PREFS_NAME = "__MAGIC_ID__";

    private static SharedPreferences prefs;
    /**
     * Set by init from DeviceID.supportedOAID; false until then, so getSupportState returns -1 and
     * getOaid makes no request.
     */
    private static boolean sdkSupported;

    /**
     * Volatile so a write made in requestOaid's result listener is visible to readers on other
     * threads; empty means no valid OAID is known.
     */
    private static volatile String oaid = "";
    /**
     * Fallback ID prefixed "UUID_" or "SERIAL_"; getOaid returns it only when
     * useUuidIfNotSupported is set.
     */
    private static String uuid = "";

    private static WeakReference<Context> contextRef = null;
    private static MapIdListener idListener;

    /**
     * True if any of the nine library checks returns true; evaluated once, when the class is
     * initialised.
     */
    private static boolean unsupportedDevice = com.github.gzuliyujiang.oaid.hxsjzlowvbL3.hxsjzlAwxiWau()
            || com.github.gzuliyujiang.oaid.hxsjzlowvbL3.hxsjzlaYMZAGD()
            || com.github.gzuliyujiang.oaid.hxsjzlowvbL3.hxsjzlDCuO2Xd()
            || com.github.gzuliyujiang.oaid.hxsjzlowvbL3.hxsjzl1RMgK2y()
            || com.github.gzuliyujiang.oaid.hxsjzlowvbL3.hxsjzlPbs49hn()
            || com.github.gzuliyujiang.oaid.hxsjzlowvbL3.hxsjzllYLC7ei()
            || com.github.gzuliyujiang.oaid.hxsjzlowvbL3.hxsjzlW2mkaG9()
            || com.github.gzuliyujiang.oaid.hxsjzlowvbL3.hxsjzliL2gsmo()
            || com.github.gzuliyujiang.oaid.hxsjzlowvbL3.hxsjzlYSPZ4uQ();

    /**
     * A plain HashSet, so every add, remove and iteration runs under the PrivacyInitializer class
     * lock; a callback added twice is stored once.
     */
    private static HashSet<OaidCallback> callbacks = new HashSet<>();
    private static boolean useUuidIfNotSupported;
    private static final long TIMEOUT_MS  = 4000;

    public static void doInit(final Context context, boolean useUUID_IfNotSupportedOAID, boolean refresh, OaidCallback callback) {
        // No-op.
    }

    public static String getFallbackId(Context ctx) {
        // Always returns an empty string.
        return "";
    }

    public static String getFallbackAltId(Context ctx) {
        // Always returns an empty string.
        return "";
    }

    /**
     * Needs prefs set by init; returns empty when nothing was saved.
     */
    private static String getCachedOaid() {
        return prefs.getString("oaid", "");
    }

    /**
     * Any failure, including prefs still being null before init, is swallowed, so the stored OAID
     * can lag behind the in-memory one.
     */
    private static void saveOaid(String value) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("oaid", value);
            editor.apply();
        } catch (Throwable e) {
        }
    }

    /**
     * Created once and then reused: a stored value counts only if it is not blank; otherwise the
     * hardware serial is tried, then a random UUID, each tagged with its source prefix before
     * saving.
     */
    private static String getOrCreateUuid() {
        String cached = prefs.getString("uuid", "");
        if (isBlankId(cached)) {
            String serial = getSerial();
            if (isBlankId(serial)) {
                cached = "UUID_" + UUID.randomUUID().toString();
            } else {
                cached = "SERIAL_" + serial;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("uuid", cached);
            editor.apply();
        }
        return cached;
    }

    public static boolean isValidOaid(String oaid) {
        if (TextUtils.isEmpty(oaid)) {
            return false;
        }
        // Fallback IDs carry these prefixes, so they never pass as a real OAID.
        if (oaid.startsWith("UUID_") || oaid.startsWith("SERIAL_")) {
            return false;
        }
        // Rejects placeholder IDs, e.g. "00000000-0000-0000-0000-000000000000" counts as blank.
        return !isBlankId(oaid);
    }

    private static String getSerial() {
        String serial = "";
        try {
            // Reads Build.SERIAL by reflection; any failure, including a null field value, lands
            // in the catch and yields an empty string.
            Field serialField = Class.forName("android.os.Build").getDeclaredField("SERIAL");
            if (!serialField.isAccessible()) {
                serialField.setAccessible(true);
            }
            serial = serialField.get(Build.class).toString();
            // The placeholder values "unknown" and "android" are treated as no serial.
            if (!TextUtils.isEmpty(serial) && !serial.equals("unknown") && !serial.equals("android")) {
                return serial;
            }
        } catch (Exception e) {
            // ignore
        }
        return "";
    }

    public static void initQuick(final Context context, boolean useUUID_IfNotSupportedOAID) {
        doInit(context, useUUID_IfNotSupportedOAID, false, null);
    }

    /**
     * Returns -1 when lookup is unsupported or init has not run, 0 when supported but a device
     * check flags the device, and 1 otherwise.
     */
    public static int getSupportState() {
        if (!sdkSupported) {
            return -1;
        }

        if (unsupportedDevice) {
            return 0;
        }

        return 1;
    }

    public static void addCallback(OaidCallback oaidCallback) {
        if (oaidCallback != null) {
            synchronized (PrivacyInitializer.class) {
                callbacks.add(oaidCallback);
            }
        }
    }

    private static void requestOaid(Context context) {
        // Does nothing unless DeviceIdentifier allows the check. Only valid results are stored and
        // handed to the registered callbacks; an error clears the stored OAID.
        if (!DeviceIdentifier.isCheckAllowed()) {
            return;
        }
        synchronized (PrivacyInitializer.class) {
            com.github.gzuliyujiang.oaid.DeviceID.getOAID(context, new com.github.gzuliyujiang.oaid.IGetter() {
                @Override
                public void onOAIDGetComplete(String result) {
                    // Results failing isValidOaid are dropped, leaving the previous value and
                    // stored copy untouched.
                    if (isValidOaid(result)) {
                        oaid = result;
                        saveOaid(oaid);
                        synchronized (PrivacyInitializer.class) {
                            // Iterating under the class lock keeps concurrent addCallback or
                            // removeCallback calls from altering the set mid-loop.
                            for (OaidCallback callback : callbacks) {
                                callback.onIdLoaded(result);
                            }
                        }
                    }
                }

                @Override
                public void onOAIDGetError(Exception error) {
                    // An error clears both the memory and stored copies, so the next getOaid call
                    // treats the OAID as missing.
                    oaid = "";
                    saveOaid(oaid);
                }
            });
        }
    }

    public static void init(final Context context, boolean useUUID_IfNotSupportedOAID, boolean refresh, OaidCallback callback) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        } else {
            // Only a weak reference is kept, so this class does not keep the Context reachable.
            contextRef = new WeakReference<>(context);
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            useUuidIfNotSupported = useUUID_IfNotSupportedOAID;
            // prefs must already be set here, because getOrCreateUuid and getCachedOaid both read
            // from it.
            uuid = getOrCreateUuid();
            oaid = getCachedOaid();
            sdkSupported = com.github.gzuliyujiang.oaid.DeviceID.supportedOAID(context);
            if (callback != null) {
                addCallback(callback);
            }

            // refresh discards the cached OAID in memory and storage, forcing the request below.
            if (refresh) {
                oaid = "";
                saveOaid(oaid);
            }

            // A valid cached OAID skips the request entirely.
            if (isValidOaid(oaid)) {
                return;
            }

            requestOaid(context);
        }
    }

    /**
     * Locks the class; requestOaid's own synchronized block re-enters the same lock.
     */
    public synchronized static String getOaid(Context context) {
        if (isValidOaid(oaid)) {
            return oaid;
        }
        if (sdkSupported) {
            requestOaid(context);
        }
        // The fallback is returned right after the request is issued; a newly obtained OAID is
        // seen by callbacks or by a later call.
        if (useUuidIfNotSupported) {
            return uuid;
        }
        return "";
    }

    /**
     * Blank means empty or made only of '-', '0' and '_'; e.g. "0-0_" is blank, while "0a" is not.
     */
    public static boolean isBlankId(String str) {
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c != '-' && c != '0' && c != '_') {
                return false;
            }
        }
        return true;
    }

    public static void removeCallback(OaidCallback callback) {
        synchronized (PrivacyInitializer.class) {
            // Callbacks that were never added, including null, leave the set unchanged.
            if (callbacks.contains(callback)) {
                callbacks.remove(callback);
            }
        }
    }

}
