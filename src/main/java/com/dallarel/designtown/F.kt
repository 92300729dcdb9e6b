/*
 * Process-wide singleton holding app configuration, preference storage, a Gson instance and the
 * current user. init must run before any other member is used, and its steps run in a fixed order.
 * The domain, folder paths, display size and version come first, then preferences and Gson, and
 * last the stored user, which needs both of those. login and logout keep three things in step:
 * mUser, the Authorization entry in headers, and the user JSON saved in preferences. The
 * preference and JSON helpers dereference mPrefs, mEditor and mGson with !!, so calling them
 * before init throws NullPointerException.
 */
package com.dallarel.designtown

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import com.google.gson.Gson
import com.dallarel.common.util.L
import com.dallarel.common.util.ScreenUtil
import com.dallarel.common.util.VersionUtil
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.model.User
import java.lang.reflect.Type

object F {

    private var PREFS_NAME = "DesignTown_Pref"

    private var mPrefs: SharedPreferences? = null
    private var mEditor: SharedPreferences.Editor? = null

    private var mGson: Gson? = null

    var mDisplayWidth: Int = 0
    var mDisplayHeight: Int = 0

    private var APP_DATA_FOLDER = "DesignTown"
    var VERSION_CODE: Int = 0
    var VERSION_NAME: String = ""

    var mUser = User()

    /**
     * init reads this once to pick logging and the domain resource, so it must be set before init;
     * later changes affect neither.
     */
    var isDebug: Boolean = false
    var domain: String = ""

    var appDataFolderPath: String = ""
    var imagesFolder: String = ""
    var downloadFolder: String = ""

    var uploadPrefix: String = ""

    /**
     * Mutable headers shared with callers; they hold Authorization only while a token is set, and
     * login and logout change this map in place.
     */
    var headers: MutableMap<String, String> = mutableMapOf()

    fun init(context: Context) {
        if (isDebug) {
            L.enableLogging()
        } else {
            L.disableLogging()
        }

        initDomain(context)
        initAppDataFolderPath(context)
        initDisplayInfo(context)
        // This must run before loadUserInfo, which reads preferences and parses with Gson; in any
        // other order the !! on a null mPrefs or mGson would throw.
        initPrefAndGson(context)
        initVersionInfo(context)
        loadUserInfo(context)
    }

    private fun initDomain(context: Context) {
        domain = context.getString(if(isDebug) R.string.test_domain else R.string.domain)
        L.d("domain", "domain:$domain")

        uploadPrefix = domain + "/upload/"
        L.d("uploadPrefix", "uploadPrefix:${uploadPrefix}")
    }

    @SuppressLint("SdCardPath")
    private fun initAppDataFolderPath(context: Context) {
        // Both subfolders sit under this root, e.g. ".../DesignTown/images".
        appDataFolderPath = Environment.getExternalStorageDirectory().absolutePath + "/" + APP_DATA_FOLDER
        imagesFolder = appDataFolderPath + "/images"
        downloadFolder = appDataFolderPath + "/download"
    }

    /**
     * 初始化屏幕高宽
     * @param context
     */
    private fun initDisplayInfo(context: Context) {
        mDisplayWidth = ScreenUtil.getDisplayWidth(context)
        mDisplayHeight = ScreenUtil.getDisplayHeight(context)
        L.d("initDisplayInfo", "Width:$mDisplayWidth,Height:$mDisplayHeight")
    }

    /**
     * 初始化Prefs和Gson
     * @param context
     */
    private fun initPrefAndGson(context: Context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        mEditor = mPrefs!!.edit()

        mGson = Gson()
    }

    private fun initVersionInfo(context: Context) {
        VERSION_CODE = VersionUtil.getVersionCode(context)
        VERSION_NAME = VersionUtil.getVersionName(context)
    }

    private fun loadUserInfo(context: Context) {
        L.json(F.getString(Key.SP_USER_INFO, F.toJson(User())))

        // When nothing is stored yet, the serialized default User is parsed instead, so mUser is
        // never left unset after init.
        mUser = F.fromJson<User>(F.getString(Key.SP_USER_INFO, F.toJson(User())), User::class.java)

        // A stored login restores the Authorization header, so requests stay authenticated after a
        // restart without a new login.
        if (isLogin) {
            setAccessToken(mUser.token)
        }
    }

    val isLogin: Boolean
        get() = mUser.isLogin

    fun login(context: Context, user: User) {
        // The flag is set on the incoming object before it is merged into mUser and saved, so the
        // persisted JSON is written after it.
        user.isLogin = true
        setAccessToken(user.token)
        mUser.update(user)
        updateUserInfo()
    }

    fun logout(context: Context) {
        removeAccessToken()
        // mUser is updated from a fresh User rather than having its reference swapped, so holders
        // of mUser see the change, and the result is saved.
        mUser.update(User())
        updateUserInfo()
    }

    fun updateUserInfo() {
        putString(Key.SP_USER_INFO, F.toJson(mUser))
    }

    fun setAccessToken(token: String) {
        L.d("Authorization", "Basic ***")
        // For example, token "abc" gives the value "Basic abc"; the log line prints a masked value
        // instead.
        F.putHeader("Authorization", "Basic ${token}")
    }

    fun removeAccessToken() {
        F.removeHeader("Authorization")
    }

    private fun putHeader(key: String, value: String) {
        this.headers.put(key, value)
    }

    private fun removeHeader(key: String) {
        this.headers.remove(key)
    }

    fun putString(key: String, value: String) {
        // One editor is shared by all setters, and commit writes synchronously, so each put is
        // saved before returning on the calling thread.
        mEditor!!.putString(key, value).commit()
    }

    fun getString(key: String, defValue: String) = mPrefs!!.getString(key, defValue)

    fun putBoolean(key: String, value: Boolean) {
        mEditor!!.putBoolean(key, value).commit()
    }

    fun getBoolean(key: String, defValue: Boolean) = mPrefs!!.getBoolean(key, defValue)

    fun putLong(key: String, value: Long) {
        mEditor!!.putLong(key, value).commit()
    }

    fun getLong(key: String, defValue: Long) = mPrefs!!.getLong(key, defValue)

    fun toJson(src: Any) = mGson!!.toJson(src)

    fun <T> fromJson(json: String, clazz: Class<T>): T = mGson!!.fromJson(json, clazz)

    fun <T> fromJson(json: String, typeOfT: Type): T = mGson!!.fromJson(json, typeOfT)

}
