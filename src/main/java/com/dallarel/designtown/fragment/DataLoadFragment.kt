/*
 * Sends HTTP requests described by an API constant and hands the results back to subclasses
 * through an overridable hook. A subclass calls loadData, which builds an MParam and passes it to
 * the initParams hook so the subclass can add fields. The request then goes out as a GET, a form
 * POST or a JSON POST, chosen by the API's HTTP method. Every outcome, including no network, goes
 * through the private disposeResult. That method closes the loading dialog, parses the generic
 * Result, stops at expired logins and finally calls the public disposeResult hook. The JSON and
 * preference helpers forward to F.
 */
package com.dallarel.designtown.fragment

import android.content.Intent
import com.dallarel.common.dialog.DataLoadingDialog
import com.dallarel.common.dialog.OnHintListener
import com.dallarel.common.fragment.BaseFragment
import com.dallarel.common.util.L
import com.dallarel.common.util.NetworkUtil
import com.dallarel.designtown.F
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.activity.LoginActivity
import com.dallarel.designtown.constants.HttpMethod
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.Result
import com.tencent.bugly.crashreport.CrashReport
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import java.lang.reflect.Type
import okhttp3.Call
import okhttp3.MediaType

abstract class DataLoadFragment : BaseFragment() {
    /**
     * Created on the first showLoadingDialog call and reused for later requests.
     */
    private var mDataLoadingDialog: DataLoadingDialog? = null
    private var TAG = "ServerApi"

    protected var TAKE_COUNT = 10

    protected fun toJson(src: Any): String {
        return F.toJson(src)
    }

    protected fun <T> fromJson(json: String, clazz: Class<T>): T {
        return F.fromJson(json, clazz)
    }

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
     * Hook run once per request, after the MParam is created and before it is sent; subclasses add
     * their fields here, keyed on param.api.
     */
    open fun initParams(param: MParam) {}

    /**
     * With no connection the request is skipped and the subclass gets the failure callback at
     * once, with result and response both null; loadHint is passed as false there because no
     * dialog has been shown yet.
     */
    protected fun loadData(api: API, loadHint: Boolean) {
        if (!NetworkUtil.isNetworkConnected(mContext!!)) {
            disposeResult(api, null, false)
            return
        }
        if (loadHint)
            showLoadingDialog()
        // The MParam carries the API and loadHint into the callbacks, so the same flag later
        // decides whether the dialog is dismissed.
        loadData(initParams(api, loadHint))
    }

    protected fun showLoadingDialog() {
        if (mDataLoadingDialog == null) {
            mDataLoadingDialog = DataLoadingDialog(mContext)
        }
        mDataLoadingDialog!!.show()
    }

    protected fun dismissLoadingDialog() {
        if (mDataLoadingDialog != null && mDataLoadingDialog!!.isShowing) {
            mDataLoadingDialog!!.dismiss()
        }
    }

    private fun initParams(api: API, loadHint: Boolean): MParam {
        val param = MParam(api, loadHint)
        initParams(param)
        return param
    }

    private fun loadData(param: MParam) {
        val method = param.api.httpMethod
        // Each branch ends in the private disposeResult, with the response body on success or null
        // on error.
        when (method) {
            HttpMethod.GET -> okHttpGet(param)
            HttpMethod.POST -> okHttpPost(param)
            HttpMethod.POST_JSON -> okHttpPostJson(param)
        }
    }

    private fun okHttpGet(param: MParam) {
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
                    e?.message?.let { L.d(TAG, it) }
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
                    e?.message?.let { L.d(TAG, it) }
                    disposeResult(param.api, null, param.loadHint)
                }
            })
    }

    /**
     * Unlike GET and form POST, the parameter map is serialized with F.toJson and sent as the
     * request body with a JSON UTF-8 content type.
     */
    private fun okHttpPostJson(param: MParam) {
        L.d(TAG, "Post-JSON-Request:${param.requestUrl},params:${F.toJson(param.params)}")
        OkHttpUtils
            .postString()
            .url(param.requestUrl)
            .content(F.toJson(param.params))
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .headers(F.headers)
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception?, id: Int) {
                    e?.message?.let { L.d(TAG, it) }
                    disposeResult(param.api, null, param.loadHint)
                }

                override fun onResponse(response: String, id: Int) {
                    L.d(TAG, response)
                    disposeResult(param.api, response, param.loadHint)
                }
            })
    }

    /**
     * Subclass hook. On failure or no network, res and response are both null. On success, res is
     * the generic parse and response is the raw text for typed re-parsing. It is not called for an
     * expired login; a response that fails to parse ends as a failure, with both null.
     */
    open fun disposeResult(
        api: API,
        res: Result?,
        response: String?
    ) {
    }

    // Parses the raw response; an expired login shows the re-login dialog instead of forwarding the result.
    private fun disposeResult(
        api: API,
        response: String?,
        loadHint: Boolean
    ) {
        // Dismissed first so the dialog closes on every path, including the null and parse-failure
        // paths below.
        if (loadHint) {
            dismissLoadingDialog()
        }
        if (response == null) {
            disposeResult(api, null, null)
            return
        }
        L.json(response)
        // The subclass hook runs inside this try, so an exception it throws is also caught and
        // reported to Bugly. The hook is then called a second time with both arguments null.
        try {
            val res = fromJson(response, Result::class.java)
            if (res.isLoginInvalid) {
                showReLoginDialog()
                return
            }
            disposeResult(api, res, response)
        } catch (e: Exception) {
            L.d(TAG, "数据处理错误")
            CrashReport.postCatchedException(e)
            e.printStackTrace()
            disposeResult(api, null, null)
        }

    }

    private fun showReLoginDialog() {
        showHintDialog("登录失效，请重新登录", object : OnHintListener {
            override fun onHint() {
                reLogin()
            }
        })
    }

    /**
     * Logs out, then opens LoginActivity with NEW_TASK and CLEAR_TASK, which clear the existing
     * back stack so Back cannot return to screens of the old session.
     */
    private fun reLogin() {
        F.logout(mContext!!)
        switchActivity(LoginActivity::class.java, null, Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

}
