/*
 * Sends API requests through OkHttpUtils and hands the outcome to subclass hooks. loadData(api,
 * loadHint) checks connectivity, may show a shared loading dialog, lets the subclass fill an
 * MParam in initParams, and picks a GET, form POST or JSON POST sender from the API's httpMethod.
 * The success and error callbacks of each sender end in the private disposeResult. That method
 * closes the dialog, parses a common Result, catches login expiry with a re-login prompt, and
 * otherwise calls the open disposeResult hook, passing (null, null) on any failure. Thin wrappers
 * over F cover JSON conversion and key-value storage.
 */
package com.dallarel.designtown.activity

import android.content.Intent
import com.dallarel.common.activity.BaseActivity
import com.dallarel.common.dialog.DataLoadingDialog
import com.dallarel.common.dialog.OnHintListener
import com.dallarel.common.util.L
import com.dallarel.common.util.NetworkUtil
import com.dallarel.designtown.F
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.HttpMethod
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.Result
import com.tencent.bugly.crashreport.CrashReport
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import java.lang.reflect.Type
import okhttp3.Call
import okhttp3.MediaType

abstract class DataLoadActivity : BaseActivity() {

    /**
     * json转换
     * @param src
     * @return
     */
    protected fun toJson(src: Any): String {
        return F.toJson(src)
    }

    /**
     * 泛型类型解析
     */
    protected fun <T> fromJson(json: String, clazz: Class<T>): T {
        return F.fromJson(json, clazz)
    }

    /**
     * Takes a Type so that generic targets, such as a parameterized list, can be parsed; the Class
     * overload covers plain classes.
     */
    protected fun <T> fromJson(json: String, typeOfT: Type): T {
        return F.fromJson(json, typeOfT)
    }

    protected fun putString(key: String, value: String) {
        F.putString(key, value)
    }

    protected fun getString(key: String, defValue: String): String {
        return F.getString(key, defValue)
    }

    protected fun putBoolean(key: String, value: Boolean) {
        F.putBoolean(key, value)
    }

    protected fun getBoolean(key: String, defValue: Boolean): Boolean {
        return F.getBoolean(key, defValue)
    }

    /**
     * 加载数据
     * @param api
     * @param loadHint
     */
    protected fun loadData(api: API, loadHint: Boolean) {

        // When offline, no request is sent and no dialog is shown, and the hook gets (null, null)
        // at once, inside this call. Passing false skips the dialog dismissal.
        if (!NetworkUtil.isNetworkConnected(this)) {
            disposeResult(api, null, false)
            return
        }
        if (loadHint)
            showLoadingDialog()
        // The subclass's initParams runs here, before dispatch, so any parameters it adds go into
        // the request.
        val param = initParams(api, loadHint)
        loadData(param)
    }

    protected var TAKE_COUNT = 10

    /**
     * 显示数据加载dialog
     */
    protected fun showLoadingDialog() {
        // The dialog is created lazily and reused, and show is skipped if it is already visible,
        // so repeated hinted loads never stack dialogs.
        if (mDataLoadingDialog == null) {
            mDataLoadingDialog = DataLoadingDialog(this)
        }
        if (!mDataLoadingDialog!!.isShowing) {
            mDataLoadingDialog!!.show()
        }
    }

    /**
     * 取消数据加载dialog
     */
    protected fun dismissLoadingDialog() {
        // Does nothing when no dialog has been created yet or it is already hidden.
        if (mDataLoadingDialog != null) {
            if (mDataLoadingDialog!!.isShowing) {
                mDataLoadingDialog!!.dismiss()
            }
        }
    }

    /**
     * 初始化请求参数
     * @param api
     * @param loadHint
     */
    private fun initParams(api: API, loadHint: Boolean): MParam {
        val p = MParam(api, loadHint)
        initParams(p)
        return p
    }

    /**
     * 使用okhttp框架请求数据
     */
    private fun loadData(param: MParam) {
        // Each sender reports back only through disposeResult, from both its response and error
        // callbacks.
        when (param.api.httpMethod) {
            HttpMethod.GET -> okHttpGet(param)
            HttpMethod.POST -> okHttpPost(param)
            HttpMethod.POST_JSON -> okHttpPostJson(param)
        }
    }

    private fun okHttpGet(param: MParam) {
        // GET and form POST share the same params map and F.headers; only the builder differs.
        L.d("Get-Request:${param.requestUrl},params:${param.params}")
        OkHttpUtils.get()
                .url(param.requestUrl)
                .params(param.params)
                .headers(F.headers)
                .build()
                .execute(object : StringCallback() {
                    override fun onResponse(response: String?, id: Int) {
                        L.d(response!!)
                        disposeResult(param.api, response, param.loadHint)
                    }

                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        // Only a non-null message is logged. Either way the failure goes on as a
                        // null response, with param.loadHint kept so that a shown dialog still
                        // closes.
                        e?.message?.let { L.d(TAG, e.message!!) }
                        disposeResult(param.api, null, param.loadHint)
                    }
                })
    }

    private fun okHttpPost(param: MParam) {
        L.d("Post-Request:${param.requestUrl},params:${param.params}")
        OkHttpUtils.post()
                .url(param.requestUrl)
                .params(param.params)
                .headers(F.headers)
                .build()
                .execute(object : StringCallback() {
                    override fun onResponse(response: String?, id: Int) {
                        L.d(response!!)
                        disposeResult(param.api, response, param.loadHint)
                    }

                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        e?.message?.let { L.d(TAG, e.message!!) }
                        disposeResult(param.api, null, param.loadHint)
                    }
                })
    }

    private fun okHttpPostJson(param: MParam) {
        // The params map is serialised with F.toJson both for the log and as the request body.
        L.d(TAG, "Post-JSON-Request:${param.requestUrl},params:${F.toJson(param.params)}")
        OkHttpUtils.postString()
                .url(param.requestUrl)
                .content(F.toJson(param.params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(F.headers)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        e?.message?.let { L.d(TAG, e.message!!) }
                        disposeResult(param.api, null, param.loadHint)
                    }

                    override fun onResponse(response: String, id: Int) {
                        L.d(TAG, response)
                        disposeResult(param.api, response, param.loadHint)
                    }
                })
    }

    /**
     * The dialog is dismissed before anything else, so it closes on every outcome, including parse
     * errors and login expiry. A subclass is not called when login is invalid. When parsing throws,
     * the exception is logged and reported to Bugly, and the subclass gets a failure (both null).
     */
    private fun disposeResult(api: API, response: String?, loadHint: Boolean) {
        // The dialog is dismissed only when the request asked for it, which is the case in which
        // showLoadingDialog ran.
        if (loadHint) {
            dismissLoadingDialog()
        }
        // A null response stands for offline, a network error or an HTTP error; all three reach
        // the hook the same way.
        if (response == null) {
            disposeResult(api, null, null)
        } else {
            L.json(response)
            try {
                // The common Result is parsed first to read flags that every API shares. The hook
                // then gets both this Result and the raw string, so a subclass can parse the
                // string again into its own result type.
                val r = fromJson(response, Result::class.java)
                if (r.isLoginInvalid) {
                    showReLoginDialog()
                    return
                }
                disposeResult(api, r, response)
            } catch (e: Exception) {
                L.d(TAG, "数据处理错误")
                CrashReport.postCatchedException(e)
                e.printStackTrace()
                disposeResult(api, null, null)
            }
        }
    }

    private fun showReLoginDialog() {
        showHintDialog("登录失效，请重新登录", object : OnHintListener {
            override fun onHint() {
                reLogin()
            }
        })
    }

    private fun reLogin() {
        F.logout(this)
        // The activity is opened with NEW_TASK and CLEAR_TASK after F.logout, so existing
        // activities are dropped and back cannot return to them.
        switchActivity(LoginActivity::class.java, null, Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    /**
     * The default ignores results. res and response are either both non-null or both null.
     */
    open fun disposeResult(api: API, res: Result?, response: String?) {
    }

    /**
     * Called once per loadData, before sending. The default adds no parameters.
     */
    open fun initParams(param: MParam) {
    }

    private var mDataLoadingDialog: DataLoadingDialog? = null
    private var TAG = "ServerApi"

}
