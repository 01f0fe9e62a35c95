/*
 * Wraps a set of backend POST endpoints for a client app. Each method builds a request body and
 * hands it, with a path, to the inherited posting helpers. Some bodies are built as a JSONObject,
 * and others are Gson-serialized parameter objects sent as a string. The access, refresh and API
 * refresh keys live in memory fields that the base class reads and writes through the overridden
 * getters and setters. Login and registration store the returned keys before the caller's callback
 * runs, and the gateway check replaces the base address for the requests that follow it.
 */
package com.lanvofen.usermanage

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.TimeUtils
import com.lanvofen.usermanage.base.BaseResult
import com.lanvofen.usermanage.db.UserHelpDb
import com.lanvofen.usermanage.entitys.AppParameter
import com.lanvofen.usermanage.entitys.BaseRegistered
import com.lanvofen.usermanage.entitys.CheckUpdateParameter
import com.lanvofen.usermanage.entitys.GetAppSupportBlueParameter
import com.lanvofen.usermanage.entitys.QueryBlueNameParameter
import com.lanvofen.usermanage.entitys.UpgradeAppParameter
import com.lanvofen.usermanage.entitys.UserForRefreshToken
import com.lanvofen.usermanage.entitys.VerifySdkParameter
import com.sylelin.most.ext.klog
import kotlin.random.Random
import okhttp3.Response
import org.json.JSONObject

class UserManager : AbUserManage() {
    /**
     * Both values are computed lazily without synchronization, so a first read from two threads at
     * once may compute them twice.
     */
    private val mAppPackage by lazy(mode = LazyThreadSafetyMode.NONE) { AppUtils.getAppPackageName() }
    private val mDeviceId by lazy(mode = LazyThreadSafetyMode.NONE) { DeviceUtils.getUniqueDeviceId() }
    /**
     * The three key fields start as empty strings and change only through their setters, which the
     * login and registration callbacks call after a successful reply.
     */
    private var mApiRefreshKeyToken: String = ""
    private var mUserAccessKey = ""
    private var mUserRefreshKey = ""

    /**
     * The built-in host is set before onInit runs, so onInit starts with a base address in place.
     */
    init {
        setWayAddress(DEF_HOST)
        onInit()
    }

    fun <T> apiCheckGateWay(
        path: String = API_CHECK_GATE_WAY,
        block: (BaseResult<T>) -> Unit
    ) {
        // The body carries the package name and the numeric version code of the installed app.
        val params = JSONObject().apply {
            put("appPackage", mAppPackage)
            put("version", AppUtils.getAppVersionCode())
        }
        apiCommonPostJsonObject<T>(path, params) { result ->
            // The gateway replies with the address to use for further requests
            result.data?.let {
                // Data that is not a String is used by its toString text, so the address takes
                // whatever textual form the parsed payload has.
                val way = if (it is String) it else it.toString()
                setWayAddress(way)
                // Saved for the next start, which uses it instead of the built-in host
                UserHelpDb.saveWayAddress(way)
            }
            // The callback runs after the address change, and also when data was null, so requests
            // issued from it go to the new address.
            block(result)
        }
    }

    override fun onSetApiRefreshKey(key: String) {
        klog("onSetApiRefreshKey")
        mApiRefreshKeyToken = key
    }

    /**
     * These getters hand the stored keys back to the base class; until a setter has run they
     * return an empty string.
     */
    override fun onGatApiRefreshKey() = mApiRefreshKeyToken

    override fun setUserAccessKey(key: String) {
        klog("setUserAccessKey")
        mUserAccessKey = key
    }

    override fun onGatUserAccessKey(): String {
        return mUserAccessKey
    }

    override fun setUserRefreshKey(key: String) {
        klog("setUserRefreshKey")
        mUserRefreshKey = key
    }

    override fun onGatUserRefreshKey() = mUserRefreshKey

    // The server answers with HTTP 501 when the token has to be refreshed
    override fun isRefreshToken(response: Response): Boolean {
        return response.code == TOKEN_CODE_EXPIRED
    }

    fun <T> apiLogin(
        path: String = API_LOGIN,
        userName: String,
        passWord: String = "",
        block: (BaseResult<T>) -> Unit
    ) {
        // The request identifies the user by device id, the fixed platform "android", the package
        // name and userName sent as nickName.
        val params = JSONObject().apply {
            put("deviceId", mDeviceId)
            put("platform", "android")
            put("appPackName", mAppPackage)
            put("nickName", userName)
        }
        apiCommonPostJsonObject<T>(path, params) { result ->
            if (result.success) {
                // result.data has the caller's generic type T, so it is serialized back to JSON
                // and parsed as UserForRefreshToken to reach the keys; if that parse yields null,
                // the stored keys stay as they were.
                GsonUtils.fromJson(
                    GsonUtils.toJson(result.data),
                    UserForRefreshToken::class.java
                )?.let {
                    setUserAccessKey(it.accessKey)
                    setUserRefreshKey(it.refreshKey)
                }
            }
            // block runs on failure too, and on success only after both keys are stored.
            block(result)
        }
    }

    /**
     * Java callers get overloads that drop json, then path, keeping block as the last argument.
     */
    @JvmOverloads
    fun <T> apiRegistered(
        path: String = API_REGISTER,
        json: JSONObject = JSONObject().apply {
            // The default body is built anew on each call, so each registration without an
            // explicit json gets the current date and fresh random values.
            put("deviceId", mDeviceId)
            put("platform", "android")
            put("appPackName", mAppPackage)
            // nickName reuses the device id, so it matches the deviceId field.
            put("nickName", mDeviceId)
            put("gender", 1)
            put("britherDay", TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy-MM-dd")))
            // nextInt excludes its upper bound, so height falls in 160..189 and weight in 40..89.
            put("height", Random.nextInt(160, 190))
            put("weight", Random.nextInt(40, 90))
        },
        block: (BaseResult<T>) -> Unit
    ) {
        apiCommonPostJsonObject<T>(path, json) { result ->
            if (result.success) {
                GsonUtils.fromJson(
                    GsonUtils.toJson(result.data),
                    BaseRegistered::class.java
                )?.let {
                    setUserAccessKey(it.accessKey)
                    setUserRefreshKey(it.refreshKey)
                }
            }
            block(result)
        }
    }

    fun <T> apiMyDevice(
        path: String = API_MY_DEVICE,
        block: (BaseResult<T>) -> Unit
    ) {
        // This body holds only the package name.
        val params = JSONObject().apply {
            put("appPackName", mAppPackage)
        }
        apiCommonPostJsonObject(path, params, block)
    }

    /**
     * Here and in the query and transformer methods below, the caller supplies the whole body,
     * nothing is added to it, and block is passed straight through.
     */
    fun <T> apiBindDevice(
        path: String = API_BIND_DEVICE,
        json: JSONObject,
        block: (BaseResult<T>) -> Unit
    ) {
        apiCommonPostJsonObject(path, json, block)
    }

    fun <T> apiUnBindDevice(
        path: String = API_UNBIND_DEVICE,
        json: JSONObject,
        block: (BaseResult<T>) -> Unit
    ) {
        apiCommonPostJsonObject(path, json, block)
    }

    fun <T> apiQuerySdkConfigure(
        path: String = API_QUERY_SDK_CONFIG,
        json: JSONObject,
        block: (BaseResult<T>) -> Unit
    ) {
        apiCommonPostJsonObject(path, json, block)
    }

    fun <T> apiQueryKnowledgeable(
        path: String = API_QUERY_KNOWLEDGEABLE,
        json: JSONObject,
        block: (BaseResult<T>) -> Unit
    ) {
        apiCommonPostJsonObject(path, json, block)
    }

    fun <T> apiTransformer(
        path: String = API_TRANSFORMER,
        json: JSONObject,
        block: (BaseResult<T>) -> Unit
    ) {

        apiCommonPostJsonObject(path, json, block)
    }

    fun <T> apiVerifySdk(
        path: String = API_VERIFY_SDK,
        parameter: VerifySdkParameter,
        block: (BaseResult<T>) -> Unit
    ) {
        // From here on, each parameter object is turned into a JSON string by Gson and sent
        // through the string-body helper instead of as a JSONObject.
        val json = GsonUtils.toJson(parameter)
        apiCommonPostJsonStr(path, json, block)
    }

    fun <T> apiQueryBlueName(
        path: String = API_QUERY_BLUE_NAME,
        parameter: QueryBlueNameParameter,
        block: (BaseResult<T>) -> Unit
    ) {
        val json = GsonUtils.toJson(parameter)
        apiCommonPostJsonStr(path, json, block)
    }

    fun <T> apiBootScreen(
        path: String = API_BOOT_SCREEN,
        parameter: AppParameter = AppParameter(),
        block: (BaseResult<T>) -> Unit
    ) {
        val json = GsonUtils.toJson(parameter)
        apiCommonPostJsonStr(path, json, block)
    }

    fun <T> apiBanner(
        path: String = API_BANNER,
        parameter: AppParameter = AppParameter(),
        block: (BaseResult<T>) -> Unit
    ) {
        val json = GsonUtils.toJson(parameter)
        apiCommonPostJsonStr(path, json, block)
    }

    fun <T> apiCheckUpdate(
        path: String = API_CHECK_UPDATE,
        parameter: CheckUpdateParameter,
        block: (BaseResult<T>) -> Unit
    ) {
        val json = GsonUtils.toJson(parameter)
        apiCommonPostJsonStr(path, json, block)
    }

    fun <T> apiGetAppSupportBlue(
        path: String = API_GET_APP_SUPPORT_BLUE,
        parameters: List<GetAppSupportBlueParameter> = ArrayList(),
        block: (BaseResult<T>) -> Unit
    ) {
        // With the default empty list the body is the JSON array text [].
        val json = GsonUtils.toJson(parameters)
        apiCommonPostJsonStr(path, json, block)
    }

    fun <T> apiUpgradeApp(
        path: String = API_UPGRADE_APP,
        parameter: UpgradeAppParameter = UpgradeAppParameter(),
        block: (BaseResult<T>) -> Unit
    ) {
        val json = GsonUtils.toJson(parameter)
        apiCommonPostJsonStr(path, json, block)
    }

    /**
     * DEF_HOST is the address set at construction, before any gateway check replaces it.
     */
    companion object {
        private const val DEBUG_HOST: String = "https://api.service.example"
        private const val RELEASE_HOST: String = "https://api.service.example"
        private const val DEF_HOST: String = "https://api.service.example"
    }
}
