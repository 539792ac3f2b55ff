package selviria.device;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.agile.frame.network.NetworkApi;
import com.android.sdk.mod.events.ProgressListener;
import com.cp.sdk.common.utils.CacheHelper;

import retrofit2.Response;
import sdk.facade.SdkManager;
import selviria.device.model.DeviceModel;

/**
 * The device as the device server knows it. init() sets up the device identifiers (DeviceIdentifier and
 * DeviceCache, with the privacy gates from the SDK's settings), then registers the device (its unique id,
 * channel and creation time come back; a changed channel is written back) and reports the app start.
 * updateAnchorCode() keeps the SDK's anchor code and sends it to the server.
 */
public final class DeviceRepository {
    private static final String ANCHOR_CODE_KEY = "ANCHOR_CODE";

    /**
     * One daemon thread runs registration and anchor uploads in order, so an upload queued after
     * init runs after register; being a daemon, it never keeps the process alive.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "device-repository");
        thread.setDaemon(true);
        return thread;
    });

    private static volatile DeviceInfo deviceInfo;
    private static volatile ValueProvider uidProvider;
    private static volatile ProgressListener startFlowListener;

    private DeviceRepository() {
    }

    /**
     * DeviceInfo holds, in its Builder's order: the SDK's app id, default channel (qid), app key, channel
     * handed in, system setting, extra value, whether hardware identifiers may be read, whether privacy
     * compliance holds (it allows the OAID request), and the channel tag.
     */
    public static void init(Context context, DeviceInfo info, ValueProvider provider) {
        // Keeps the application context, because registration runs later on the executor.
        final Context appContext = context.getApplicationContext();
        deviceInfo = info;
        uidProvider = provider;
        final boolean identifiersAllowed = info.identifiersAllowed;
        final boolean compliant = info.privacyCompliant;
        DeviceIdentifier.setCheckEnabled(true);
        DeviceIdentifier.initWithControllers(appContext, info.defaultQid, info.appId, new PermissionChecker() {
            @Override
            public boolean isIdentifiersAllowed() {
                return identifiersAllowed;
            }

            @Override
            public boolean isPrivacyCompliant() {
                return compliant;
            }
        }, null);
        // The channel handed in is used only while no channel qid is cached, so a cached channel
        // is kept.
        if (!TextUtils.isEmpty(info.channel) && TextUtils.isEmpty(DeviceCache.getString(DeviceCache.CHANNEL_QID_KEY))) {
            DeviceIdentifier.setChannelId(info.channel);
        }
        executor.execute(() -> register(appContext));
    }

    /** Hears the channel write-back (onUpdateChannel) and a failed registration (onLoadError). */
    public static void setStartFlowListener(ProgressListener listener) {
        startFlowListener = listener;
    }

    /**
     * The code is cached first so that register sends it even when it arrives before init; before
     * init, only the cache is written.
     */
    public static void updateAnchorCode(int code) {
        DeviceCache.putString(ANCHOR_CODE_KEY, String.valueOf(code));
        if (deviceInfo == null) {
            return;
        }
        // Failures are printed and dropped, with no retry.
        executor.execute(() -> {
            try {
                JSONObject body = new JSONObject()
                        .put("udi", DeviceIdentifier.getUniqueDeviceId())
                        .put("anchor_code", code);
                api().uploadBackhaulInfo(SdkManager.instance.getUrlConfig().getDevicePath(), body).execute();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private static DeviceApi api() {
        String domain = SdkManager.instance.getUrlConfig().getDomain();
        // A null domain is passed as an empty string.
        return NetworkApi.getInstance().getService(DeviceApi.class, domain == null ? "" : domain);
    }

    private static void register(Context context) {
        // Runs only on the executor after init has set deviceInfo.
        DeviceInfo info = deviceInfo;
        JSONObject data;
        try {
            JSONObject body = new JSONObject()
                    .put("udi", DeviceIdentifier.getUniqueDeviceId())
                    .put("app_id", info.appId)
                    .put("app_key", info.appKey)
                    .put("qid", DeviceIdentifier.getChannelId())
                    .put("system_setting", info.systemSetting)
                    .put("extra", info.extraValue)
                    .put("oaid", DeviceIdentifier.getPrimaryId())
                    .put("uuid", DeviceIdentifier.getAuxiliaryId())
                    .put("android_id", DeviceIdentifier.getAndroidId())
                    .put("imei", DeviceIdentifier.getImei())
                    .put("af_uid", uidProvider == null ? "" : uidProvider.getValue())
                    .put("brand", Build.BRAND)
                    .put("model", Build.MODEL)
                    .put("os", Build.VERSION.RELEASE)
                    .put("version", DeviceUtils.getVersionName())
                    .put("anchor_code", DeviceCache.getString(ANCHOR_CODE_KEY));
            // Tag and value are sent only when extras are given.
            if (info.extras != null) {
                body.put("tag", info.extras.tag).put("value", info.extras.value);
            }
            data = data(api().registerDeviceV3(SdkManager.instance.getUrlConfig().getDevicePath(), body).execute());
        } catch (Throwable t) {
            t.printStackTrace();
            data = null;
        }
        // An exception, a non-2xx reply, an error_code other than 0 or a missing data object all
        // call onLoadError and skip the rest, including the start report.
        if (data == null) {
            dispatch(listener -> listener.onLoadError());
            return;
        }
        // Empty fields in the reply leave the stored values as they are.
        String udi = data.optString("udi");
        if (!TextUtils.isEmpty(udi)) {
            DeviceIdentifier.setUniqueDeviceId(udi);
        }
        String createTime = data.optString("create_time");
        if (!TextUtils.isEmpty(createTime)) {
            DeviceModel.setCreateTime(context, createTime);
        }
        String channel = data.optString("channel_no");
        if (!TextUtils.isEmpty(channel)) {
            // The channel is stored only when it differs, but it is written back and announced
            // every time.
            if (!channel.equals(DeviceIdentifier.getChannelId())) {
                DeviceIdentifier.setChannelId(channel);
            }
            writeBackChannel(context, channel);
            dispatch(listener -> listener.onUpdateChannel("channel_no", channel));
        }
        // The start report uses the ids just updated; a failure is only printed.
        try {
            JSONObject start = new JSONObject()
                    .put("udi", DeviceIdentifier.getUniqueDeviceId())
                    .put("qid", DeviceIdentifier.getChannelId())
                    .put("version", DeviceUtils.getVersionName());
            api().reportAppStart(info.appId, start).execute();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /** The app channel of the SDK's information table (InformationCenter.getAppChannel), written back once known. */
    private static void writeBackChannel(Context context, String channel) {
        CacheHelper table = new CacheHelper(context);
        table.open("TABLE_NAME_INFORM", 1);
        table.putString("APP_CHANNEL", channel);
    }

    /** Start-flow events go to the listener on the main thread. */
    private static void dispatch(Event event) {
        ProgressListener listener = startFlowListener;
        if (listener != null) {
            // The listener is read at dispatch time and called on the main thread, never on the
            // executor.
            new Handler(Looper.getMainLooper()).post(() -> event.send(listener));
        }
    }

    private interface Event {
        void send(ProgressListener listener);
    }

    /** The data object of a successful reply {error_code: 0, data: {...}}; null otherwise. */
    private static JSONObject data(Response<String> response) throws org.json.JSONException {
        if (!response.isSuccessful() || response.body() == null) {
            return null;
        }
        JSONObject json = new JSONObject(response.body());
        if (json.optInt("error_code", -1) != 0) {
            return null;
        }
        return json.optJSONObject("data");
    }
}
