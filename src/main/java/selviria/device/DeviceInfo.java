package selviria.device;

public class DeviceInfo {

    String imei, mac, androidId, uuid, ssid, simOperator;
    // 悬浮窗权限
    boolean overlayAllowed;

    // 通知权限
    public boolean notifyAllowed = false;

    public Extras extras = new Extras();

    /**
     * Copies every Builder field once; later changes to the Builder do not reach this instance,
     * but the extras object itself is shared.
     */
    DeviceInfo(Builder builder) {
        imei = builder.imei;
        mac = builder.mac;
        androidId = builder.androidId;
        uuid = builder.uuid;
        ssid = builder.ssid;
        simOperator = builder.simOperator;
        overlayAllowed = builder.overlayAllowed;
        notifyAllowed = builder.notifyAllowed;
        extras = builder.extras;
    }

    public static class Extras {
        public String tag = "";
        public String value = "";
    }

    public static class Builder {
        String imei, mac, androidId, uuid, ssid, simOperator;
        // 悬浮窗权限
        boolean overlayAllowed;

        // 通知权限
        boolean notifyAllowed;

        Extras extras;

        public Builder(String imei, String mac, String androidId, String uuid, String ssid, String simOperator,
                       boolean overlayAllowed, boolean notifyAllowed) {
            // Passes an empty Extras, so the built DeviceInfo has one rather than null.
            this(imei, mac, androidId, uuid, ssid, simOperator, overlayAllowed, notifyAllowed, new Extras());
        }

        public Builder(String imei, String mac, String androidId, String uuid, String ssid, String simOperator,
                       boolean overlayAllowed, boolean notifyAllowed, Extras extras) {
            this.imei = imei;
            this.mac = mac;
            this.androidId = androidId;
            this.uuid = uuid;
            this.ssid = ssid;
            this.simOperator = simOperator;
            this.overlayAllowed = overlayAllowed;
            this.notifyAllowed = notifyAllowed;
            this.extras = extras;
        }

        public DeviceInfo build() {
            return new DeviceInfo(this);
        }
    }

}
