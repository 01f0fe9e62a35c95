/*
 * Wraps the app's server calls behind one shared instance. Login, registration, update checks and
 * weather by coordinates go through the UserManager kept by BaseApp, and reply() turns each
 * BaseResult into onSuccess or onFail on the caller's RequestCallback. The other calls build a
 * string map and hand a FormRequest to RequestExecutor. At each call, FormRequest reads the
 * gateway address and access key from the same UserManager. It then sends either a URL-encoded
 * form, or a raw file body with the fields moved into the query.
 */
package com.lanvano.health.android.network;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.Utils;
import com.drake.net.NetConfig;
import com.google.gson.Gson;
import com.lanvofen.usermanage.ConstantsKt;
import com.lanvofen.usermanage.UserManager;
import com.lanvofen.usermanage.base.BaseResult;
import com.lanvofen.usermanage.entitys.CheckUpdateParameter;
import com.lanvofen.usermanage.entitys.WeatherRequest;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.RequestExecutor;
import com.s1.lib.internal.ServerError;
import com.s1.lib.request.BaseRequest;
import com.s1.lib.request.BaseResponse;
import com.sylelin.most.base.BaseApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * The app's calls to its server. Calls whose reply is a BaseResult go through the app's
 * UserManager; the others post a form to the same host and hand over the reply text.
 */
public class NetWorkManager {
    // Server paths that nothing else in the app names
    private static final String API_USER_INFO = "/service/user/info";
    private static final String API_USER_UPDATE = "/service/user/update";
    private static final String API_UPDATE_PASSWORD = "/service/user/updatePassword";
    private static final String API_UPLOAD = "/service/file/upload";
    private static final String API_SEND_VERIFY_CODE = "/service/verifyCode/send";
    private static final String API_COMPARE_VERIFY_CODE = "/service/verifyCode/compare";
    private static final String API_WEATHER = "/thrid/weather/query";
    private static final String API_CITY_WEATHER = "/thrid/weather/city";
    private static final String API_SUPPORT_CITY = "/thrid/weather/supportCity";
    /** checkType of a firmware check */
    private static final int CHECK_TYPE_FIRMWARE = 1;

    /**
     * Created eagerly, and the class keeps no instance state, so one object serves every caller.
     */
    private static final NetWorkManager INSTANCE = new NetWorkManager();

    public static NetWorkManager getInstance() {
        return INSTANCE;
    }

    /** The UserManager that App built: BaseApp keeps one per app. */
    private static UserManager userManager() {
        // Looked up on every call rather than cached, so each request uses the UserManager's
        // current gateway and key. Utils.getApp() must be a BaseApp, or the cast throws
        // ClassCastException.
        return ((BaseApp) Utils.getApp()).getAppViewModelProvider().get(UserManager.class);
    }

    /** UserManager hands over code -1 when the server did not answer. */
    private static <T> Function1<BaseResult<T>, Unit> reply(final RequestCallback<Object> cb) {
        return result -> {
            Integer code = result.getCode();
            // Only code -1 without success counts as failure. Any other code, a null code
            // included, goes to onSuccess, so callers have to inspect the BaseResult themselves.
            if (code != null && code == -1 && !result.getSuccess()) {
                cb.onFail(new ServerError(-1, result.getMessage()));
            } else {
                cb.onSuccess(result);
            }
            // The Kotlin Function1 has to return Unit.
            return Unit.INSTANCE;
        };
    }

    public void apiLogin(RequestCallback<Object> cb) {
        // Identifies the phone by its unique device id, and the third argument is passed as an
        // empty string.
        userManager().apiLogin(ConstantsKt.API_LOGIN, DeviceUtils.getUniqueDeviceId(), "", reply(cb));
    }

    public void apiRegistered(RequestCallback<Object> cb) {
        userManager().apiRegistered(ConstantsKt.API_REGISTER, reply(cb));
    }

    public void queryNewVersion(String packtype, String packageName, String versionCode, String bluetoothname,
                                String osRelease, RequestCallback<Object> cb) {
        // Combines the caller's package type, version code and Bluetooth name with the device id
        // and this app's own version name, and always marks the request as a firmware check.
        CheckUpdateParameter parameter = new CheckUpdateParameter(packtype, versionCode, CHECK_TYPE_FIRMWARE,
                bluetoothname, DeviceUtils.getUniqueDeviceId(), packageName, AppUtils.getAppVersionName(), 1);
        userManager().apiCheckUpdate(ConstantsKt.API_CHECK_UPDATE, parameter, reply(cb));
    }

    public void getWeather(String lat, String lon, String sign, RequestCallback<Object> cb) {
        // Builds a list with one location. Note that this constructor takes lon before lat.
        WeatherRequest request = new WeatherRequest(
                Collections.singletonList(new WeatherRequest.WeatherInfo("", lon, lat, 0)), sign);
        // Serialized with a new Gson and posted as a JSON string rather than as form fields.
        userManager().apiCommonPostJsonStr(API_WEATHER, new Gson().toJson(request), reply(cb));
    }

    public void getUserInfo(HashMap<String, String> map, RequestCallback<Object> cb) {
        post(API_USER_INFO, map, null, cb);
    }

    public void bindDevice(String userid, String mac, String bluetoothName, String braceletCode, RequestCallback<Object> cb) {
        post(ConstantsKt.API_BIND_DEVICE, params("userId", userid, "mac", mac, "bluetoothName", bluetoothName,
                "braceletCode", braceletCode), null, cb);
    }

    public void unbindDevice(String userid, String deviceSn, RequestCallback<Object> cb) {
        post(ConstantsKt.API_UNBIND_DEVICE, params("userId", userid, "sn", deviceSn), null, cb);
    }

    public void getWeatherByCityName(int cityId, String cityName, String source, RequestCallback<Object> cb) {
        // Numbers are sent as decimal text; for example, cityId 101 becomes "101".
        post(API_CITY_WEATHER, params("cityId", String.valueOf(cityId), "cityName", cityName, "source", source), null, cb);
    }

    public void getInterNationSupportCity(int countryId, String name, String localCode, RequestCallback<Object> cb) {
        post(API_SUPPORT_CITY, params("countryId", String.valueOf(countryId), "name", name, "localCode", localCode),
                null, cb);
    }

    /** The file is the body; type, userId and the file's name go in the query. */
    public void upload(String type, String filePath, String userid, RequestCallback<Object> cb) {
        File file = new File(filePath);
        // Only the file's name, not its path, reaches the server, so photos/b.jpg is sent as
        // fileName=b.jpg.
        post(API_UPLOAD, params("type", type, "userId", userid, "fileName", file.getName()), file, cb);
    }

    public void update(HashMap<String, String> map, RequestCallback<Object> cb) {
        post(API_USER_UPDATE, map, null, cb);
    }

    public void updatePassword(HashMap<String, String> params, RequestCallback<Object> cb) {
        post(API_UPDATE_PASSWORD, params, null, cb);
    }

    public void compareVerifyCode(String account, String type, String code, RequestCallback<Object> cb) {
        post(API_COMPARE_VERIFY_CODE, params("account", account, "type", type, "code", code), null, cb);
    }

    public void getVerifyingCode(boolean isEmail, String account, String type, RequestCallback<Object> cb) {
        // isEmail is sent as the text "true" or "false".
        post(API_SEND_VERIFY_CODE, params("isEmail", String.valueOf(isEmail), "account", account, "type", type),
                null, cb);
    }

    /**
     * Reads the arguments as key, value, key, value. An odd count throws
     * ArrayIndexOutOfBoundsException when it reaches the last key, and a repeated key keeps its
     * last value.
     */
    private static HashMap<String, String> params(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private void post(String path, Map<String, String> params, File file, RequestCallback<Object> cb) {
        UserManager userManager = userManager();
        // The gateway and key are read here, so a key refreshed between calls is picked up by the
        // next request.
        RequestExecutor.execute(new FormRequest(userManager.onGatewayAddress(), path, params, file,
                userManager.onGatUserAccessKey()), cb);
    }

    /** A POST of a form, or of a file with the form in the query, signed with the user's key. */
    private static class FormRequest extends BaseRequest {
        private final String host;
        private final String path;
        private final HashMap<String, String> data;
        private final File file;
        private final String accessKey;

        FormRequest(String host, String path, Map<String, String> data, File file, String accessKey) {
            this.host = host;
            this.path = path;
            // The copy keeps later changes to the caller's map out of this request. HashMap
            // iteration then decides the order of the fields.
            this.data = new HashMap<>(data);
            this.file = file;
            this.accessKey = accessKey;
        }

        private List<NameValuePair> pairs() {
            List<NameValuePair> pairs = new ArrayList<>();
            for (Map.Entry<String, String> e : data.entrySet()) {
                pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }
            return pairs;
        }

        @Override
        protected HashMap<String, ?> getData() {
            return data;
        }

        @Override
        public String getFinalUrl() {
            // A file upload carries its fields in the query, for example
            // /service/file/upload?type=x&userId=7&fileName=b.jpg, in map order. A form post uses
            // the bare URL.
            return host + path + (file == null ? "" : "?" + URLEncodedUtils.format(pairs(), StandardCharsets.UTF_8));
        }

        @Override
        protected String getPath() {
            return path;
        }

        @Override
        protected String getMethod() {
            return "POST";
        }

        @Override
        protected int getFlags() {
            return 0;
        }

        /**
         * Sends the form on the app's okhttp client, whose UserInterceptor refreshes an expired
         * key (HTTP 501) once and repeats the request.
         */
        @Override
        public BaseResponse makeRequest() {
            // Failures are recorded on the response instead of thrown, so every call returns a
            // response object.
            BaseResponse response = new BaseResponse();
            response.mUrl = getFinalUrl();
            try {
                // The Apache request is used only to build and write out the entity, and the
                // okhttp call is what actually goes out. The whole body, a file included, is held
                // in memory first.
                HttpEntity entity = ((HttpPost) getInnerRequest()).getEntity();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                entity.writeTo(body);
                // The okhttp body keeps the entity's content type, either form-urlencoded or
                // octet-stream.
                Response reply = NetConfig.INSTANCE.getOkHttpClient().newCall(new Request.Builder().url(response.mUrl)
                        .header("authsign", accessKey)
                        .post(RequestBody.create(body.toByteArray(), MediaType.get(entity.getContentType().getValue())))
                        .build()).execute();
                // Every HTTP status is passed on, not only 200. The body stream is handed over
                // unread and open, so its reader must also close it.
                response.mResponseCode = reply.code();
                response.mResponseStream = reply.body().byteStream();
            } catch (Exception e) {
                response.isException = true;
                response.exception = e;
            }
            return response;
        }

        @Override
        protected HttpUriRequest getInnerRequest() {
            // Built anew on every call. makeRequest calls it only for the entity, and the authsign
            // header matches the one makeRequest sets on its own request.
            HttpPost post = new HttpPost(getFinalUrl());
            post.setHeader("authsign", accessKey);
            // A file goes as raw octet-stream bytes; otherwise the fields are URL-encoded in
            // UTF-8.
            post.setEntity(file != null ? new FileEntity(file, ContentType.APPLICATION_OCTET_STREAM)
                    : new UrlEncodedFormEntity(pairs(), StandardCharsets.UTF_8));
            return post;
        }
    }
}
