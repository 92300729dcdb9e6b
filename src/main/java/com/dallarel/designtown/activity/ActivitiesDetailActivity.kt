/*
 * Activity detail screen. The id from the launching Intent is sent with an ACTIVITY_DETAIL request
 * as soon as the views are bound. The parsed reply fills the header, the apply button and an HTML
 * body in a WebView, and the content block is made visible only once that data arrives. The loaded
 * ActivitiesDetail is kept so the apply button can hand it to ActivitiesApplyActivity, but only
 * for a logged-in user; other users are offered a jump to login.
 */
package com.dallarel.designtown.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.dallarel.common.dialog.OnNewClickListener
import com.dallarel.common.util.ImageLoaderUtil
import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.common.view.MyToast
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.model.ActivitiesDetail
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultActivitiesDetail
import com.dallarel.designtown.util.HtmlUtil

/**
 * 活动详情
 */
class ActivitiesDetailActivity : DataLoadActivity(), View.OnClickListener {
    private var mTvTitle: TextView? = null
    private var mTvTime: TextView? = null
    private var mTvApplyTime: TextView? = null
    private var mTvAddress: TextView? = null
    private var mBtnApply: TextView? = null
    private var mLlContent: View? = null
    private var mImgPhoto: ImageView? = null
    private var mWebview: WebView? = null
    /**
     * Read from the extras under Key.ACTIVITY_ID. It stays 0 when there are no extras, and that 0
     * is then sent as activity_id.
     */
    private var mActivitiesId: Long = 0
    /**
     * Set only in setContent. It is passed as the parcelable extra that ActivitiesApplyActivity
     * reads back under Key.ACTIVITY_DETAIL.
     */
    private var mActivitiesDetail: ActivitiesDetail? = null

    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val extras = intent.extras
        extras?.apply {
            mActivitiesId = getLong(Key.ACTIVITY_ID)
        }
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mLlContent = findViewById(R.id.activities_detail_ll_content)
        mImgPhoto = findViewById(R.id.activities_detail_img_photo)
        mTvTitle = findViewById(R.id.activities_detail_tv_title)
        mTvTime = findViewById(R.id.activities_detail_tv_time)
        mTvApplyTime = findViewById(R.id.activities_detail_tv_apply_time)
        mTvAddress = findViewById(R.id.activities_detail_tv_address)
        mBtnApply = findViewById(R.id.activities_detail_btn_apply)
        mWebview = findViewById(R.id.activities_detail_webview)
        // The request starts here, after every view has been found, because disposeResult writes
        // into those views.
        loadData(API.ACTIVITY_DETAIL, true)
    }

    private fun setListener() {
        intArrayOf(R.id.btn_back, R.id.activities_detail_btn_apply).forEach { findViewById<View>(it).setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> finish()
            R.id.activities_detail_btn_apply -> {
                // F.isLogin gates sign-up, so a guest gets a confirm dialog instead of the form.
                if (!F.isLogin) {
                    showNeedLoginDialog()
                    return
                }
                val bundle = Bundle()
                bundle.putParcelable(Key.ACTIVITY_DETAIL, mActivitiesDetail)
                switchActivity(ActivitiesApplyActivity::class.java, bundle)
            }
        }
    }

    private fun showNeedLoginDialog() {
        showNewAlertDialog("您还未登录，是否立即登录？", "取消", "去登录", object : OnNewClickListener {
            override fun onRightClick() {
                switch2Login()
            }

            override fun onLeftClick() {
            }

        })
    }

    private fun switch2Login() {
        // CLEAR_TASK together with NEW_TASK makes LoginActivity the only activity in a fresh task,
        // so this detail screen and its back stack are discarded.
        switchActivity(LoginActivity::class.java, null, Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.ACTIVITY_DETAIL -> param.addParam("activity_id", mActivitiesId)
            else -> {}
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.ACTIVITY_DETAIL -> {
                // The reply is checked twice: first res, the result handed in by the base class,
                // then the reply parsed as ResultActivitiesDetail. If either fails, or the data
                // field is null, the content stays hidden and no message is shown.
                if (!res!!.isSuccess) {
                    return
                }
                val detail = fromJson(response, ResultActivitiesDetail::class.java)
                if (!detail.isSuccess) {
                    return
                }
                val data = detail.data ?: return
                setContent(data)
            }
            else -> {}
        }
    }

    private fun setContent(data: ActivitiesDetail) {
        mActivitiesDetail = data
        ImageLoaderUtil.display(data.activityImage, mImgPhoto)
        mTvTitle!!.text = data.activityTitle
        mTvTime!!.text = "活动时间：${data.activityStartTime}~${data.activityEndTime}"
        mTvApplyTime!!.text = "报名时间：${data.signUpStartTime}~${data.signUpEndTime}"
        mTvAddress!!.text = "活动地址：${data.activityAddress}"
        // Applying is enabled only when statusText is exactly 报名中. Any other status disables the
        // button, labels it 报名结束 and swaps in the disabled background.
        val apply = data.statusText == "报名中"
        mBtnApply!!.isEnabled = apply
        mBtnApply!!.text = if (apply) "点击报名" else "报名结束"
        mBtnApply!!.setBackgroundResource(if (apply) R.drawable.btn_activities_apply_bg else R.drawable.btn_activities_apply_disable_bg)
        // activityContent is converted by HtmlUtil.getHtmlData and loaded with a null base URL as
        // UTF-8 text/html.
        mWebview!!.loadDataWithBaseURL(null, HtmlUtil.getHtmlData(data.activityContent), "text/html", "UTF-8", null)
        // Revealed last, so the block stays hidden until every field has been filled.
        mLlContent!!.visibility = View.VISIBLE
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_activities_detail
    }
}
