/*
 * Sign-up form for an activity. The ActivitiesDetail passed in the launching Intent fills the
 * header, and the user enters a name, phone and company, plus an optional job, email and remark.
 * Submitting copies the fields into member strings, checks the three required ones and, after
 * confirmation, calls loadData for ACTIVITY_SIGNUP. initParams then reads those same strings, so
 * they must be captured before the request. disposeResult shows the server message on failure, or
 * a success dialog that closes the screen.
 */
package com.dallarel.designtown.activity

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.dallarel.common.dialog.OnHintListener
import com.dallarel.common.dialog.OnNewClickListener
import com.dallarel.common.util.ImageLoaderUtil
import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.common.view.MyToast
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.model.ActivitiesDetail
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.Result

/**
 * 活动报名
 */
class ActivitiesApplyActivity : DataLoadActivity(), View.OnClickListener {
    /**
     * Set by loadExtraData from the extras under Key.ACTIVITY_DETAIL. initView and initParams
     * dereference it with !!, so it has to be set before initView runs.
     */
    private var data: ActivitiesDetail? = null
    private var mTvTitle: TextView? = null
    private var mTvTime: TextView? = null
    private var mTvApplyTime: TextView? = null
    private var mTvAddress: TextView? = null
    private var mImgPhoto: ImageView? = null
    private var mEtName: EditText? = null
    private var mEtPhone: EditText? = null
    private var mEtEnterpriseName: EditText? = null
    private var mEtJob: EditText? = null
    private var mEtEmail: EditText? = null
    private var mEtRemark: EditText? = null
    /**
     * Snapshots of the edit texts, taken in checkBeforeSubmit. initParams sends these instead of
     * reading the views.
     */
    private var mName = ""
    private var mPhone = ""
    private var mEnterpriseName = ""
    private var mJob = ""
    private var mEmail = ""
    private var mRemark = ""

    /**
     * Order matters: the extras must be read before initView fills the header from data.
     */
    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val extras = intent.extras
        extras?.apply {
            data = getParcelable<ActivitiesDetail?>(Key.ACTIVITY_DETAIL)
        }
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mImgPhoto = findViewById(R.id.activities_apply_img_photo)
        mTvTitle = findViewById(R.id.activities_apply_tv_title)
        mTvTime = findViewById(R.id.activities_apply_tv_time)
        mTvApplyTime = findViewById(R.id.activities_apply_tv_apply_time)
        mTvAddress = findViewById(R.id.activities_apply_tv_address)
        ImageLoaderUtil.display(data!!.activityImage, mImgPhoto)
        mTvTitle!!.text = data!!.activityTitle
        // Time ranges are shown as start~end, so a start of A and an end of B give 活动时间：A~B.
        mTvTime!!.text = "活动时间：${data!!.activityStartTime}~${data!!.activityEndTime}"
        mTvApplyTime!!.text = "报名时间：${data!!.signUpStartTime}~${data!!.signUpEndTime}"
        mTvAddress!!.text = "活动地址：${data!!.activityAddress}"
        mEtName = findViewById(R.id.activities_apply_et_name)
        mEtPhone = findViewById(R.id.activities_apply_et_phone)
        mEtEnterpriseName = findViewById(R.id.activities_apply_et_enterprise_name)
        mEtJob = findViewById(R.id.activities_apply_et_job)
        mEtEmail = findViewById(R.id.activities_apply_et_email)
        mEtRemark = findViewById(R.id.activities_apply_et_remark)
    }

    private fun setListener() {
        intArrayOf(R.id.activities_apply_et_name,
                R.id.activities_apply_et_phone,
                R.id.activities_apply_et_enterprise_name,
                R.id.activities_apply_et_job,
                R.id.activities_apply_et_email,
                R.id.activities_apply_et_remark)
                .forEach {
                    // Each touch makes the field focusable again. Returning false lets the
                    // EditText still handle the touch itself, placing the cursor and opening the
                    // keyboard.
                    findViewById<View>(it).setOnTouchListener { v, event ->
                        v.isFocusable = true
                        v.isFocusableInTouchMode = true
                        false
                    }
                }
        intArrayOf(R.id.btn_back, R.id.activities_apply_btn_submit).forEach { findViewById<View>(it).setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> finish()
            R.id.activities_apply_btn_submit -> checkBeforeSubmit()
        }
    }

    private fun checkBeforeSubmit() {
        mName = mEtName!!.text.toString()
        mPhone = mEtPhone!!.text.toString()
        mEnterpriseName = mEtEnterpriseName!!.text.toString()
        mJob = mEtJob!!.text.toString()
        mEmail = mEtEmail!!.text.toString()
        mRemark = mEtRemark!!.text.toString()
        // Only name, phone and company are required. Validation stops at the first empty one, so
        // each tap shows at most one toast.
        if (TextUtils.isEmpty(mName)) {
            showToast("请输入姓名")
            return
        }
        if (TextUtils.isEmpty(mPhone)) {
            showToast("请输入手机号")
            return
        }
        if (TextUtils.isEmpty(mEnterpriseName)) {
            showToast("请输入企业或团队名称")
            return
        }
        // Only the right-hand 确认 button sends the request. 取消 does nothing and leaves the form as
        // typed.
        showNewAlertDialog("确认提交", "取消", "确认", object : OnNewClickListener {
            override fun onRightClick() {
                loadData(API.ACTIVITY_SIGNUP, true)
            }

            override fun onLeftClick() {
            }

        })
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.ACTIVITY_SIGNUP -> {
                param.addParam("username", mName)
                param.addParam("mobile", mPhone)
                param.addParam("company_name", mEnterpriseName)
                // Optional fields are sent only when non-empty, so the request leaves out the job,
                // email or remark keys instead of sending blank values.
                if (!TextUtils.isEmpty(mJob)) {
                    param.addParam("job", mJob)
                }
                if (!TextUtils.isEmpty(mEmail)) {
                    param.addParam("email", mEmail)
                }
                if (!TextUtils.isEmpty(mRemark)) {
                    param.addParam("remark", mRemark)
                }
                param.addParam("activity_id", data!!.activityId)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // A null response is reported with a generic request-error toast, and nothing else
        // happens.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.ACTIVITY_SIGNUP -> {
                // The reply is parsed again as a plain Result. On failure its msg is shown and the
                // form stays open, so the user can submit again.
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }
                // The hint dialog's callback finishes the activity, which returns to the screen
                // that launched the form.
                showHintDialog("报名成功", object : OnHintListener {
                    override fun onHint() {
                        finish()
                    }


                })
            }
            else -> {}
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_activities_apply
    }
}
