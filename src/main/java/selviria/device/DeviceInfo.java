/*
 * Holds the configuration values for the device module, created through Builder so the positional
 * constructor arguments are copied in one place. Nothing validates the values. privacyCompliant
 * and extras stay public and mutable after build.
 */
package selviria.device;

public class DeviceInfo {

    String appId, defaultQid, appKey, channel, systemSetting, extraValue;
    // 可读取设备标识
    boolean identifiersAllowed;

    // 隐私合规
    public boolean privacyCompliant = false;

    /**
     * The constructor overwrites these field initializers, so extras ends up as whatever the
     * builder carried, null included.
     */
    public Extras extras = new Extras();

    /**
     * Copies each builder field one to one. Later builder changes do not reach an already built
     * instance, except through the shared Extras object.
     */
    DeviceInfo(Builder builder) {
        appId = builder.appId;
        defaultQid = builder.defaultQid;
        appKey = builder.appKey;
        channel = builder.channel;
        systemSetting = builder.systemSetting;
        extraValue = builder.extraValue;
        identifiersAllowed = builder.identifiersAllowed;
        privacyCompliant = builder.privacyCompliant;
        extras = builder.extras;
    }

    /**
     * A tag and value pair, both defaulting to empty strings.
     */
    public static class Extras {
        public String tag = "";
        public String value = "";
    }

    public static class Builder {
        String appId, defaultQid, appKey, channel, systemSetting, extraValue;
        // 可读取设备标识
        boolean identifiersAllowed;

        // 隐私合规
        boolean privacyCompliant;

        Extras extras;

        public Builder(String appId, String defaultQid, String appKey, String channel, String systemSetting, String extraValue,
                       boolean identifiersAllowed, boolean privacyCompliant) {
            // Passes an empty Extras, so the built DeviceInfo has one rather than null.
            this(appId, defaultQid, appKey, channel, systemSetting, extraValue, identifiersAllowed, privacyCompliant, new Extras());
        }

        public Builder(String appId, String defaultQid, String appKey, String channel, String systemSetting, String extraValue,
                       boolean identifiersAllowed, boolean privacyCompliant, Extras extras) {
            this.appId = appId;
            this.defaultQid = defaultQid;
            this.appKey = appKey;
            this.channel = channel;
            this.systemSetting = systemSetting;
            this.extraValue = extraValue;
            this.identifiersAllowed = identifiersAllowed;
            this.privacyCompliant = privacyCompliant;
            this.extras = extras;
        }

        /**
         * Each call creates a new DeviceInfo that shares the builder's Extras instance.
         */
        public DeviceInfo build() {
            return new DeviceInfo(this);
        }
    }

}
