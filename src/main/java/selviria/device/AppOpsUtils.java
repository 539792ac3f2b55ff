/*
 * Reads app-op modes for the current package through the hidden AppOpsManager method
 * checkOpNoThrow, which it reaches by reflection. The int constants are consecutive numbers
 * starting at 0, and checkOp passes them straight through as the op argument. canDrawOverlays and
 * canPostNotifications are fixed-op shortcuts over checkOp. No state is kept between calls.
 */
package selviria.device;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;

public class AppOpsUtils {


    /**
     * Sits outside the consecutive range below, which starts at 0.
     */
    public static final int NO_OP = -1;
    public static final int COARSE_LOCATION = 0;
    /**
     * Each constant is its predecessor plus one, so POST_NOTIFICATION is 11 and
     * SYSTEM_ALERT_WINDOW is 24. Inserting or removing a line shifts every later value.
     */
    public static final int FINE_LOCATION = COARSE_LOCATION + 1;
    public static final int GPS = FINE_LOCATION + 1;
    public static final int VIBRATE = GPS + 1;
    public static final int READ_CONTACTS = VIBRATE + 1;
    public static final int WRITE_CONTACTS = READ_CONTACTS + 1;
    public static final int READ_CALL_LOG = WRITE_CONTACTS + 1;
    public static final int WRITE_CALL_LOG = READ_CALL_LOG + 1;
    public static final int READ_CALENDAR = WRITE_CALL_LOG + 1;
    public static final int WRITE_CALENDAR = READ_CALENDAR + 1;
    public static final int WIFI_SCAN = WRITE_CALENDAR + 1;
    public static final int POST_NOTIFICATION = WIFI_SCAN + 1;
    public static final int NEIGHBORING_CELLS = POST_NOTIFICATION + 1;
    public static final int CALL_PHONE = NEIGHBORING_CELLS + 1;
    public static final int READ_SMS = CALL_PHONE + 1;
    public static final int WRITE_SMS = READ_SMS + 1;
    public static final int RECEIVE_SMS = WRITE_SMS + 1;
    public static final int RECEIVE_EMERGENCY_SMS = RECEIVE_SMS + 1;
    public static final int RECEIVE_MMS = RECEIVE_EMERGENCY_SMS + 1;
    public static final int RECEIVE_WAP_PUSH = RECEIVE_MMS + 1;
    public static final int SEND_SMS = RECEIVE_WAP_PUSH + 1;
    public static final int READ_ICC_SMS = SEND_SMS + 1;
    public static final int WRITE_ICC_SMS = READ_ICC_SMS + 1;
    public static final int WRITE_SETTINGS = WRITE_ICC_SMS + 1;
    public static final int SYSTEM_ALERT_WINDOW = WRITE_SETTINGS + 1;
    public static final int ACCESS_NOTIFICATIONS = SYSTEM_ALERT_WINDOW + 1;
    public static final int CAMERA = ACCESS_NOTIFICATIONS + 1;
    public static final int RECORD_AUDIO = CAMERA + 1;
    public static final int PLAY_AUDIO = RECORD_AUDIO + 1;
    public static final int READ_CLIPBOARD = PLAY_AUDIO + 1;
    public static final int WRITE_CLIPBOARD = READ_CLIPBOARD + 1;
    /**
     * Counting on from WRITE_CLIPBOARD at 30, OP_31 is 31, and each OP_n below equals n, up to
     * OP_61.
     */
    public static final int OP_31 = WRITE_CLIPBOARD + 1;
    public static final int OP_32 = OP_31 + 1;
    public static final int OP_33 = OP_32 + 1;
    public static final int OP_34 = OP_33 + 1;
    public static final int OP_35 = OP_34 + 1;
    public static final int OP_36 = OP_35 + 1;
    public static final int OP_37 = OP_36 + 1;
    public static final int OP_38 = OP_37 + 1;
    public static final int OP_39 = OP_38 + 1;
    public static final int OP_40 = OP_39 + 1;
    public static final int OP_41 = OP_40 + 1;
    public static final int OP_42 = OP_41 + 1;
    public static final int OP_43 = OP_42 + 1;
    public static final int OP_44 = OP_43 + 1;
    public static final int OP_45 = OP_44 + 1;
    public static final int OP_46 = OP_45 + 1;
    public static final int OP_47 = OP_46 + 1;
    public static final int OP_48 = OP_47 + 1;
    public static final int OP_49 = OP_48 + 1;
    public static final int OP_50 = OP_49 + 1;
    public static final int OP_51 = OP_50 + 1;
    public static final int OP_52 = OP_51 + 1;
    public static final int OP_53 = OP_52 + 1;
    public static final int OP_54 = OP_53 + 1;
    public static final int OP_55 = OP_54 + 1;
    public static final int OP_56 = OP_55 + 1;
    public static final int OP_57 = OP_56 + 1;
    public static final int OP_58 = OP_57 + 1;
    public static final int OP_59 = OP_58 + 1;
    public static final int OP_60 = OP_59 + 1;
    public static final int OP_61 = OP_60 + 1;

    /**
     * 只检查权限标识是否为开启
     */
    public static boolean checkOp(Context context, int op) {
        String pkg = context.getPackageName();
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // These types must match the (int, int, String) signature exactly, or getDeclaredMethod
        // throws NoSuchMethodException.
        Class<?>[] CLASS_TYPES = {int.class, int.class, String.class};
        // Binder.getCallingUid returns the caller's uid during an incoming binder call and this
        // process's own uid otherwise. From ordinary app code, that means the app's own uid is
        // checked.
        Object[] args = {op, Binder.getCallingUid(), pkg};
        try {
            // getDeclaredMethod finds only methods declared on the runtime class itself. Any
            // reflection failure falls into the catch below.
            Object objResult = appOpsManager.getClass().getDeclaredMethod("checkOpNoThrow", CLASS_TYPES)
                    .invoke(appOpsManager, args);
            // Only MODE_ALLOWED counts as granted; ignored, errored, default or any other mode
            // ends in false.
            if (objResult != null && (Integer) objResult == AppOpsManager.MODE_ALLOWED) {
                return true;
            }
        } catch (Exception e) {
            // Every failure is logged and reported as not granted rather than thrown. This
            // includes a missing method and a null manager, whose getClass call fails inside the
            // try.
            e.printStackTrace();
        }
        return false;
    }

    public static boolean canDrawOverlays(Context context) {
        // Checks op 24 for this package.
        return checkOp(context, SYSTEM_ALERT_WINDOW);
    }

    public static boolean canPostNotifications(Context context) {
        // Checks op 11 for this package.
        return checkOp(context, POST_NOTIFICATION);
    }


}
