/*
 * Collects device, network and hardware identifiers for an Android app, gating each sensitive read
 * behind a permission checker and an optional condition given at init. The identifier getters
 * share one pattern: when their privacy gate passes and their per-identifier flag is still clear,
 * they query the system, set the flag and store the result in DeviceCache. Every other call
 * returns the cached string, with null or empty turned into "". init hands the context to
 * DeviceCache, whose appContext the getters use to reach system services. Slot telephony reads on
 * older platform levels go through reflection in invokeTelephonyMethod, while network, CPU, screen
 * and root checks read live state each call without caching.
 */
package selviria.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.yl.lib.privacy_proxy.PrivacyProxyCall;
import com.yl.lib.privacy_proxy.PrivacyTelephonyProxy;
import com.yl.lib.privacy_replace.PrivacyFile;
import com.yl.lib.privacy_replace.PrivacyFileReader;

import oaid.HardwareIdHelper;
import oaid.PrivacyInitializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;

public class DeviceIdentifier {
    private static final String GET_IMEI_METHOD = "getImei";
    private static final String GET_SIM_STATE_METHOD = "getSimState";
    /**
     * In-memory copy of the "UNIQUE_DEVICE_ID" cache entry; empty means not loaded yet.
     */
    private static String uniqueDeviceId = "";
    private static Condition blackDeviceController;
    /**
     * Each of these flags lets its identifier be queried live at most once per process; once set,
     * the matching getter only reads the cache.
     */
    private static boolean simOperatorRequested;
    private static boolean deviceIdRequested;
    private static boolean imeiRequested;
    private static boolean slot0ImeiRequested;
    private static boolean slot1ImeiRequested;
    private static boolean androidIdRequested;
    private static boolean ssidRequested;
    private static String channelId = "";
    private static String appId = "";
    /**
     * Makes initWithControllers a no-op after its first completed call.
     */
    private static boolean initialized;
    public static PermissionChecker controller;
    /**
     * When false, isCheckAllowed returns true without consulting the controller.
     */
    private static boolean checkEnabled;


    /**
     * Any state other than SIM_STATE_UNKNOWN counts as ready, so an absent SIM also returns true.
     * On older levels a reflection failure, null result or unparsable value falls back to unknown
     * and so returns false.
     */
    private static boolean isSimReady(final int slotId) {
        int simState;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final TelephonyManager phoneManager = (TelephonyManager) DeviceCache.appContext.getSystemService("phone");
            simState = phoneManager.getSimState(slotId);
        }
        else {
            final Object simState2 = invokeTelephonyMethod("getSimState", slotId);
            if (simState2 != null) {
                try {
                    simState = Integer.parseInt(simState2.toString());
                }
                catch (Exception ex) {
                    simState = TelephonyManager.SIM_STATE_UNKNOWN;
                }
            }
            else {
                simState = TelephonyManager.SIM_STATE_UNKNOWN;
            }
        }
        return simState != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * With true, reuses the cached UUID and creates and stores one only if none is cached. With
     * false, the fresh random UUID is never empty, so it is returned without touching the cache. A
     * null argument throws NullPointerException when unboxed.
     */
    public static String getUuid(final Boolean tryGetUuid) {
        String uuid;
        if (tryGetUuid) {
            uuid = DeviceCache.getString("CACHED_UUID");
        }
        else {
            uuid = UUID.randomUUID().toString();
        }
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            DeviceCache.putString("CACHED_UUID", uuid);
        }
        return uuid;
    }

    @Contract(" -> new")
    @NonNull
    public static Pair<String, String> getIdPair() {
        return new Pair<String, String>(getPrimaryId(), getAuxiliaryId());
    }

    @NonNull
    public static String getPrimaryId() {
        return IdentifierHolder.INSTANCE.getPrimaryId();
    }

    /**
     * False whenever no controller has been set.
     */
    private static boolean isPrivacyCheckPassed() {
        return controller != null && controller.isPrivacyCompliant();
    }

    /**
     * Synchronized, but the fields are read elsewhere without locking.
     */
    public static synchronized void setControllers(final PermissionChecker permissionChecker, final Condition condition) {
        controller = permissionChecker;
        blackDeviceController = condition;
    }

    /**
     * Reads only the first line of /proc/cpuinfo. For a first line "processor\t: 0" the split at
     * the colon and following whitespace yields "0". An empty file makes readLine return null, the
     * resulting exception is caught, and "" is returned.
     */
    public static String getCpuInfo() {
        FileReader localFileReader = null;
        BufferedReader localBufferedReader = null;
        String cpuInfo = "";
        try {
            localFileReader = new PrivacyFileReader("/proc/cpuinfo");
            localBufferedReader = new BufferedReader(localFileReader);
            // Value part of the first "key: value" line
            String[] arrayOfString = localBufferedReader.readLine().split(":\\s+", 2);
            // The finally block closes both readers again; the second close attempts are caught if
            // they throw.
            localFileReader.close();
            localBufferedReader.close();
            if (arrayOfString.length >= 2) {
                cpuInfo = arrayOfString[1];
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        } finally {
            if (localFileReader != null)
                try {
                    localFileReader.close();
                } catch (IOException localIOException3) {
                    localIOException3.printStackTrace();
                }
            if (localBufferedReader != null)
                try {
                    localBufferedReader.close();
                } catch (IOException localIOException2) {
                    localIOException2.printStackTrace();
                }
        }
        return cpuInfo;
    }

    /**
     * Counts entries under /sys/devices/system/cpu whose whole name is "cpu" plus one digit, so
     * names such as cpu10 or cpufreq are not counted and the result is at most ten. If listing
     * fails or returns null, the exception is caught and 1 is returned.
     */
    public static int getCpuCount() {
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        };
        try {
            return new PrivacyFile("/sys/devices/system/cpu/").listFiles(filter).length;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    public static int getScreenHeight() {
        return DeviceCache.appContext.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return DeviceCache.appContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * True when checking is disabled; otherwise it defers to the controller's compliance flag.
     */
    public static boolean isCheckAllowed() {
        return !checkEnabled || isPrivacyCheckPassed();
    }

    public static void setCheckEnabled(final boolean checkEnabled) {
        DeviceIdentifier.checkEnabled = checkEnabled;
    }

    /**
     * Same as initWithControllers with no black-device condition.
     */
    public static void init(final Context context, final String defaultQid, final String appId, final PermissionChecker permissionChecker) {
        initWithControllers(context, defaultQid, appId, permissionChecker, null);
    }

    public static void initBasic(final Context context, final String defaultQid, final String appId) {
        init(context, defaultQid, appId, null);
    }

    /**
     * The initialized flag is read and set without locking, so concurrent first calls can both run
     * the setup. Controllers are set before DeviceCache is initialized, and the flag is set last,
     * so a throwing step leaves init retryable.
     */
    public static void initWithControllers(final Context context, final String defaultQid, final String appId, final PermissionChecker permissionChecker, final Condition condition) {
        if (DeviceIdentifier.initialized) {
            return;
        }
        setControllers(permissionChecker, condition);
        PrivacyInitializer.init(context, true, false, null);
        DeviceCache.initWithAppId(context, defaultQid, appId);
        DeviceIdentifier.initialized = true;
    }

    static String getHardwareId() {
        return HardwareIdHelper.getOaid(DeviceCache.appContext);
    }

    @NonNull
    public static String getAuxiliaryId() {
        return IdentifierHolder.INSTANCE.getAuxiliaryId();
    }

    /**
     * Reads the ro.serialno system property through reflection on the hidden SystemProperties
     * class; if that fails or gives an empty string, Build.SERIAL is returned instead.
     */
    private static String getSerialNumber() {
        String string = null;
        try {
            final Class<?> clazz = Class.forName("android.os.SystemProperties");
            string = clazz.getMethod("get", String.class).invoke(clazz, "ro.serialno").toString();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return TextUtils.isEmpty(string) ? Build.SERIAL : string;
    }

    /**
     * Any exception, such as a missing telephony service, is reported as unavailable.
     */
    public static boolean isTelephonyAvailable() {
        try {
            return ((TelephonyManager) DeviceCache.appContext.getSystemService("phone")).getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    private static Object invokeTelephonyMethod(final String methodName, final int slotId) {
        final TelephonyManager telephonyManager = (TelephonyManager) DeviceCache.appContext.getSystemService("phone");
        try {
            // The methods take a primitive int slot. A lookup failure or a null result both return
            // null.
            final Method declaredMethod = Class.forName(telephonyManager.getClass().getName()).getMethod(methodName, int.class);
            declaredMethod.setAccessible(true);
            final Object invoke = declaredMethod.invoke(telephonyManager, slotId);
            if (invoke != null) {
                return invoke;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Updates memory and cache together so getUniqueDeviceId returns the new value immediately and
     * after a restart.
     */
    static void setUniqueDeviceId(final String uniqueDeviceId) {
        DeviceIdentifier.uniqueDeviceId = uniqueDeviceId;
        DeviceCache.putString("UNIQUE_DEVICE_ID", uniqueDeviceId);
    }

    /**
     * While the cache holds nothing, the memory copy stays empty and the cache is read again on
     * every call.
     */
    public static String getUniqueDeviceId() {
        if (TextUtils.isEmpty(DeviceIdentifier.uniqueDeviceId)) {
            DeviceIdentifier.uniqueDeviceId = DeviceCache.getString("UNIQUE_DEVICE_ID");
        }
        return DeviceIdentifier.uniqueDeviceId;
    }

    // One digit per build property: its length modulo 10
    public static String getBuildSignature() {
        // Fifteen digits in a fixed property order. For example a BOARD of "msm8998" (7 chars)
        // contributes "7", and ABIs [arm64-v8a, armeabi-v7a] render as "[arm64-v8a, armeabi-v7a]",
        // 24 chars, contributing "4".
        final StringBuilder sb = new StringBuilder();
        sb.append(Build.BOARD.length() % 10);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // SUPPORTED_ABIS exists from API 21; older levels use the single CPU_ABI string.
            sb.append(Arrays.deepToString(Build.SUPPORTED_ABIS).length() % 10);
        }
        else {
            sb.append(Build.CPU_ABI.length() % 10);
        }
        sb.append(Build.DEVICE.length() % 10);
        sb.append(Build.DISPLAY.length() % 10).append(Build.HOST.length() % 10).append(Build.ID.length() % 10);
        sb.append(Build.MANUFACTURER.length() % 10).append(Build.BRAND.length() % 10);
        sb.append(Build.MODEL.length() % 10).append(Build.PRODUCT.length() % 10);
        sb.append(Build.BOOTLOADER.length() % 10).append(Build.HARDWARE.length() % 10);
        sb.append(Build.TAGS.length() % 10).append(Build.TYPE.length() % 10).append(Build.USER.length() % 10);
        return sb.toString();
    }

    /**
     * Lookup order: memory, then the "CHANNEL_QID" cache, then the channel read from the APK, then
     * DeviceCache.defaultQid. Only a non-empty value read from the APK is written to the cache;
     * the default is kept in memory only.
     */
    public static String getChannelId() {
        if (TextUtils.isEmpty(DeviceIdentifier.channelId)) {
            DeviceIdentifier.channelId = DeviceCache.getString("CHANNEL_QID");
        }
        if (TextUtils.isEmpty(DeviceIdentifier.channelId)) {
            final String channel = com.meituan.android.walle.WalleChannelReader.getChannel(DeviceCache.appContext);
            if (!TextUtils.isEmpty(channel)) {
                // Keep only the part after the first "-", if any
                final int index = channel.indexOf("-");
                if (index == -1) {
                    DeviceIdentifier.channelId = channel;
                }
                else {
                    // "abc-1024" gives "1024"; "abc-" gives "", which is not stored and falls
                    // through to the default.
                    DeviceIdentifier.channelId = channel.substring(index + 1);
                }
                if (!TextUtils.isEmpty(DeviceIdentifier.channelId)) {
                    DeviceCache.putString("CHANNEL_QID", DeviceIdentifier.channelId);
                }
            }
        }
        if (TextUtils.isEmpty(DeviceIdentifier.channelId)) {
            DeviceIdentifier.channelId = DeviceCache.defaultQid;
        }
        return DeviceIdentifier.channelId;
    }

    static void setChannelId(final String channelId) {
        DeviceIdentifier.channelId = channelId;
        DeviceCache.putString("CHANNEL_QID", channelId);
    }

    /**
     * Only reads the "__appid__" cache entry, so it returns empty until something writes that
     * entry.
     */
    public static String getAppId() {
        if (TextUtils.isEmpty(DeviceIdentifier.appId)) {
            DeviceIdentifier.appId = DeviceCache.getString("__appid__");
        }
        return DeviceIdentifier.appId;
    }

    /**
     * Stricter than isPrivacyGranted: also requires the black-device condition when one was set.
     */
    public static boolean isPrivacyReady() {
        // Requires both the identifiers permission and, when set, the black-device condition to be
        // met.
        if (controller == null || !controller.isIdentifiersAllowed()) {
        }
        else {
            if (blackDeviceController != null) {
                return blackDeviceController.isMet();
            }
            return true;
        }
        return false;
    }

    /**
     * Checks only the controller; callers that read phone state also check the runtime permission.
     */
    public static boolean isPrivacyGranted() {
        return controller != null && controller.isIdentifiersAllowed();
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getPlaceholderId() {
        return "";
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getPlaceholderKey() {
        return "";
    }

    /**
     * The live read needs both the controller's consent and READ_PHONE_STATE. Any exception from
     * the proxy is stored as "", and because the flag is already set, later calls return that
     * cached "".
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getDeviceId() {
        String s;
        if (isPrivacyGranted() && hasPermission("android.permission.READ_PHONE_STATE") && !deviceIdRequested) {
            deviceIdRequested = true;
            try {
                s = PrivacyTelephonyProxy.TelephonyProxy.getDeviceId((TelephonyManager) DeviceCache.appContext.getSystemService("phone"));
            }
            catch (Exception ex) {
                ex.printStackTrace();
                s = "";
            }
            s = emptyIfNull(s);
            DeviceCache.putString("CACHED_DEVICE_ID", s);
        }
        else {
            s = emptyIfNull(DeviceCache.getString("CACHED_DEVICE_ID"));
        }
        return s;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getAndroidId() {
        String s;
        // Gated by isPrivacyReady, so a configured black-device condition can also block the live
        // read.
        if (isPrivacyReady() && !androidIdRequested) {
            androidIdRequested = true;
            s = emptyIfNull(PrivacyProxyCall.Proxy.getString(DeviceCache.appContext.getContentResolver(), "android_id"));
            // Value shared by many devices, not usable as an identifier
            if ("9774d56d682e549c".equals(s)) {
                s = "";
            }
            // The filtered value is cached, so the rejected value is never returned from cache
            // either.
            DeviceCache.putString("CACHED_ANDROID_ID", s);
        }
        else {
            s = emptyIfNull(DeviceCache.getString("CACHED_ANDROID_ID"));
        }
        return s;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImei() {
        String imei;
        // The flag is set before the query, so a failing query still ends live reads for this
        // identifier.
        if (isPrivacyGranted() && hasPermission("android.permission.READ_PHONE_STATE") && !imeiRequested) {
            imeiRequested = true;
            final TelephonyManager telephonyManager = (TelephonyManager) DeviceCache.appContext.getSystemService("phone");
            imei = "";
            try {
                // Before API 26 the device id is used; when it is null the Android ID is used
                // instead, which may itself come from the cache if already requested or not ready.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = PrivacyTelephonyProxy.TelephonyProxy.getImei(telephonyManager);
                }
                else {
                    String deviceId = PrivacyTelephonyProxy.TelephonyProxy.getDeviceId(telephonyManager);
                    if (deviceId == null) {
                        deviceId = getAndroidId();
                    }
                    imei = deviceId;
                }
            }
            catch (SecurityException ex2) {
                ex2.printStackTrace();
            }
            catch (Exception ex) {}
            imei = emptyIfNull(imei);
            DeviceCache.putString("CACHED_IMEI", imei);
        }
        else {
            imei = emptyIfNull( DeviceCache.getString("CACHED_IMEI"));
        }
        return imei;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImeiForSlot(final int slotId) {
        String s;
        final String cacheKey = "CACHED_IMEI_X" + slotId;
        // Only slots 0 and 1 are ever queried live. Any other slotId always reads the cache.
        if (isPrivacyGranted() && hasPermission("android.permission.READ_PHONE_STATE") && ((slotId == 0 && !DeviceIdentifier.slot0ImeiRequested) || (slotId == 1 && !DeviceIdentifier.slot1ImeiRequested))) {
            if (slotId == 0) {
                DeviceIdentifier.slot0ImeiRequested = true;
            }
            else {
                DeviceIdentifier.slot1ImeiRequested = true;
            }
            s = "";
            try {
                // When the SIM state is unknown the slot is cached as "" and, because its flag is
                // set, is not queried again.
                if (isSimReady(slotId)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        s = PrivacyTelephonyProxy.TelephonyProxy.getImei((TelephonyManager) DeviceCache.appContext.getSystemService("phone"), slotId);
                    }
                    else {
                        // Before API 26 the slot-taking getImei is found by reflection; a null
                        // result leaves "".
                        final Object invokeTelephonyMethod = invokeTelephonyMethod("getImei", slotId);
                        if (invokeTelephonyMethod != null) {
                            s = invokeTelephonyMethod.toString();
                        }
                    }
                }
            }
            catch (Exception ex) {}
            s = emptyIfNull(s);
            DeviceCache.putString(cacheKey, s);
        }
        else {
            s = emptyIfNull(DeviceCache.getString(cacheKey));
        }
        return s;
    }

    /**
     * Returns "wifi", "2G", "3G", "4G", a raw subtype name, or the "无网络" label when there is no
     * available active network; getNetworkType matches these exact strings.
     */
    public static String getNetworkTypeName() {
        final NetworkInfo activeNetworkInfo = ((ConnectivityManager) DeviceCache.appContext.getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                final String subtypeName = activeNetworkInfo.getSubtypeName();
                switch (activeNetworkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA: {
                        return "2G";
                    }
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP: {
                        return "3G";
                    }
                    case TelephonyManager.NETWORK_TYPE_LTE: {
                        return "4G";
                    }
                    default: {
                        // Unlisted subtypes are classed by name; the three names checked count as
                        // 3G, and any other subtype name is returned unchanged.
                        if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA") || subtypeName.equalsIgnoreCase("CDMA2000")) {
                            return "3G";
                        }
                        return subtypeName;
                    }
                }
            }
        }
        return "无网络";
    }

    /**
     * Maps the label to a code: generations give their number, wifi 1, the no-network label -1,
     * and any other string, such as a raw subtype name, 0.
     */
    public static int getNetworkType() {
        final String networkTypeName = getNetworkTypeName();
        int n = 0;
        switch (networkTypeName) {
            case "5G": {
                n = 5;
                break;
            }
            case "4G": {
                n = 4;
                break;
            }
            case "3G": {
                n = 3;
                break;
            }
            case "2G": {
                n = 2;
                break;
            }
            case "wifi": {
                n = 1;
                break;
            }
            case "无网络": {
                n = -1;
                break;
            }
            default: {
                n = 0;
                break;
            }
        }
        return n;
    }

    public static String getSimOperatorName() {
        String s;
        // When the proxy returns null, "" is returned without writing the cache, and the flag
        // already set makes later calls read whatever the cache held before.
        if (isPrivacyReady() && !simOperatorRequested) {
            simOperatorRequested = true;
            final String simOperator = PrivacyTelephonyProxy.TelephonyProxy.getSimOperator((TelephonyManager) DeviceCache.appContext.getSystemService("phone"));
            if (simOperator == null) {
                return "";
            }
            // MCC+MNC codes of the mainland China carriers
            switch (simOperator) {
                case "46000":
                case "46002":
                case "46007":
                case "46020": {
                    s = "中国移动";
                    break;
                }
                case "46001":
                case "46006":
                case "46009": {
                    s = "中国联通";
                    break;
                }
                case "46003":
                case "46011":
                case "46005": {
                    s = "中国电信";
                    break;
                }
                default: {
                    s = "";
                    break;
                }
            }
            DeviceCache.putString("CACHED_SIM_OPERATOR", s);
        }
        else {
            s = emptyIfNull(DeviceCache.getString("CACHED_SIM_OPERATOR"));
        }
        return s;
    }

    public static String getWifiSsid() {
        String s;
        // Needs only the controller's consent, not a runtime permission check.
        if (isPrivacyGranted() && !ssidRequested) {
            ssidRequested = true;
            final WifiManager wifiManager = (WifiManager) DeviceCache.appContext.getSystemService("wifi");
            if (wifiManager != null) {
                final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                // Only a fully associated connection yields an SSID; otherwise "" is cached.
                if (connectionInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                    s = PrivacyProxyCall.Proxy.getSSID(connectionInfo);
                }
                else {
                    s = "";
                }
            }
            else {
                s = "";
            }
            DeviceCache.putString("CACHED_SSID", s);
        }
        else {
            s = emptyIfNull(DeviceCache.getString("CACHED_SSID"));
        }
        // The proxy result may be null and is cached as is, so the value is normalized again on
        // return.
        return emptyIfNull(s);
    }

    /**
     * Joins the ABIs with commas and no trailing separator, for example "arm64-v8a,armeabi-v7a";
     * an empty array gives "". Build.SUPPORTED_ABIS needs API 21.
     */
    public static String getSupportedAbis() {
        final String[] supportedAbis = Build.SUPPORTED_ABIS;
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < supportedAbis.length; ++i) {
            sb.append(supportedAbis[i]);
            if (i < supportedAbis.length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    private static String emptyIfNull(final String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        return s;
    }

    /**
     * From API 23 it calls Context.checkSelfPermission through reflection, and any Throwable
     * counts as not granted. Below that, it asks PackageManager about this package, where granted
     * install-time permissions pass.
     */
    public static boolean hasPermission(final String permission) {
        boolean b = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                b = (((Integer) Class.forName("android.content.Context").getMethod("checkSelfPermission", String.class).invoke(DeviceCache.appContext, permission)) == PackageManager.PERMISSION_GRANTED);
                return b;
            }
            catch (Throwable t) {
                b = false;
            }
        }
        else if (DeviceCache.appContext.getPackageManager().checkPermission(permission, DeviceCache.appContext.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            b = false;
        }
        return b;
    }

    // Looks for an "su" binary in the usual locations
    public static boolean isRooted() {
        // Eight directories are probed for an su file; the loop stops at the first one found.
        List<String> list = new ArrayList<String>();
        list.add("/system/bin/");
        list.add("/system/xbin/");
        list.add("/sbin/");
        list.add("/system/sd/xbin/");
        list.add("/system/bin/failsafe/");
        list.add("/data/local/xbin/");
        list.add("/data/local/bin/");
        list.add("/data/local/");
        boolean isRoot = false;
        for (String str : list) {
            PrivacyFile privacyFile = new PrivacyFile(str + "su");
            if (privacyFile.exists()) {
                isRoot = true;
                break;
            }
        }
        return isRoot;
    }
}
