/*
 * Stores an auth token and its expiry time in the app_token_sp preferences file. When no token is
 * stored there, it falls back to a SAVE_TOKEN value in GLOBAL_SP. getToken returns a value
 * carrying the Bearer prefix, and getBareToken returns the part after it. Every method reads
 * DeviceCache.appContext, so DeviceCache must be initialised first.
 */
package selviria.device;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenStore {

    private static final String PREFS_NAME = "app_token_sp";
    private static final String TOKEN_KEY = "app_token_key";
    private static final String EXP_TIME_KEY = "app_token_exp_time";

    private static SharedPreferences getGlobalPrefs() {
        return DeviceCache.appContext.getSharedPreferences("GLOBAL_SP", Context.MODE_PRIVATE);
    }

    public static long getExpireTime() {
        // Reads 0 when no expiry time has been stored.
        return DeviceCache.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(EXP_TIME_KEY, 0);
    }

    /**
     * 返回全局Token，模块内比如拼接Authorization Header默认就带上了Bearer
     * Warning：不要改变返回值的规范！新的Token存储读取请参考下面的 getBareToken
     */
    public static String getToken() {
        String token = DeviceCache.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(TOKEN_KEY, "");
        if (token.isEmpty()) {
            // Only the fallback value gets the prefix added here; a stored token is returned
            // exactly as setToken wrote it.
            token = getGlobalPrefs().getString("SAVE_TOKEN", "");
            if (!token.isEmpty()) {
                token = "Bearer " + token;
            }
        }
        return token;
    }

    /**
     * 获取无协议头的Token，比如Header样式为：Authorization: Bearer [TOKEN]
     * 这里获取的就是最后[TOKEN]部分内容
     */
    public static String getBareToken() {
        String token = DeviceCache.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(TOKEN_KEY, "");
        if (token.isEmpty()) {
            return getGlobalPrefs().getString("SAVE_TOKEN", "");
        } else {
            String searchHead = "Bearer ";
            // For "Bearer abc", indexOf gives 0, so substring starts at 7 and returns "abc".
            return token.substring(token.indexOf(searchHead) + searchHead.length());
        }
    }

    public static void setToken(String token) {
        // Stored verbatim, so getToken later returns this exact value.
        DeviceCache.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(TOKEN_KEY, token).apply();
    }

    public static void setExpireTime(long expireTime) {
        DeviceCache.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(EXP_TIME_KEY, expireTime).apply();
    }
}
