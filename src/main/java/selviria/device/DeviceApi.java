/*
 * Declares Retrofit endpoints for channel lookup, device registration, app event reports and
 * arbitrary POST paths. Every call returns the raw response body as a String.
 * @SkipCallbackExecutor makes enqueued callbacks run on the HTTP client's thread instead of the
 * Android main-thread executor.
 */
package selviria.device;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.SkipCallbackExecutor;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

interface DeviceApi {
    @Deprecated
    @SkipCallbackExecutor
    @GET("api/get_channel_no")
    Call<String> getChannelNo(@Header("udi") String udi, @Header("wareId") String wareId);
    @Deprecated
    @SkipCallbackExecutor
    @POST("common/get_channel_no")
    Call<String> getChannelNoLegacy(@Body JSONObject jo);

    /**
     * The path value is percent-encoded, so a slash inside it becomes %2F and stays within one URL
     * segment.
     */
    @SkipCallbackExecutor
    @POST("{path}/save_device")
    Call<String> saveDevice(@Path("path") String path, @Body JSONObject jo);

    @SkipCallbackExecutor
    @POST("{app}/action/register")
    Call<String> registerApp(@Path("app") String app, @Body JSONObject jo);

    @SkipCallbackExecutor
    @POST("{app}/action/start_app")
    Call<String> reportAppStart(@Path("app") String app, @Body JSONObject jo);

    @SkipCallbackExecutor
    @POST("{app}/action/stay")
    Call<String> reportStay(@Path("app") String app, @Body JSONObject jo);

    @SkipCallbackExecutor
    @POST("{path}/save_device_v3")
    Call<String> saveDeviceV3(@Path("path") String path, @Body JSONObject jo);

    @SkipCallbackExecutor
    @POST("{path}/regist_device_v3")
    Call<String> registerDeviceV3(@Path("path") String path, @Body JSONObject jo);

    @SkipCallbackExecutor
    @POST("{path}/backhaul/info/v2")
    Call<String> uploadBackhaulInfo(@Path("path") String path, @Body JSONObject jo);

    /**
     * With encoded set, the value goes into the URL as is, so a value like a/b/c expands into
     * several segments. postEncodedPath below is declared identically.
     */
    @SkipCallbackExecutor
    @POST("{path}")
    Call<String> postPath(@Path(value = "path", encoded = true) String path, @Body JSONObject jo);

    @SkipCallbackExecutor
    @POST("{path}")
    Call<String> postEncodedPath(@Path(value = "path", encoded = true) String path, @Body JSONObject jo);
}
