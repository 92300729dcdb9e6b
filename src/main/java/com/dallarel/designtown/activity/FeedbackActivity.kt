/*
 * A menu of feedback categories: each category row opens FillFeedbackActivity with a fixed title
 * string under Key.FEEDBACK_TITLE, and the back button closes the screen. The title becomes the
 * heading of the next screen and is sent there as the feedback "title".
 */
package com.dallarel.designtown.activity

import android.os.Bundle
import android.view.View

import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.Key

class FeedbackActivity : DataLoadActivity(), View.OnClickListener {

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)
    }

    private fun setListener() {
        // Each id here gets this activity as its click listener. A new category row must be added
        // both to this array and to onClick, or a tap on it does nothing.
        val ids = intArrayOf(R.id.btn_back, R.id.feedback_ll_crash, R.id.feedback_ll_account, R.id.feedback_ll_policy, R.id.feedback_ll_enterprise,
                R.id.feedback_ll_other)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> finish()
            R.id.feedback_ll_crash -> {
                // Each branch differs only in the title string. FillFeedbackActivity reads that
                // string in loadExtraData and falls back to "" when it is absent.
                val bundle: Bundle = Bundle().apply {
                    putString(Key.FEEDBACK_TITLE, "闪退、卡顿或界面错误")
                }
                switchActivity(FillFeedbackActivity::class.java, bundle)
            }
            R.id.feedback_ll_account -> {
                val bundle: Bundle = Bundle().apply {
                    putString(Key.FEEDBACK_TITLE, "账号")
                }
                switchActivity(FillFeedbackActivity::class.java, bundle)
            }
            R.id.feedback_ll_policy -> {
                val bundle: Bundle = Bundle().apply {
                    putString(Key.FEEDBACK_TITLE, "政策相关")
                }
                switchActivity(FillFeedbackActivity::class.java, bundle)
            }
            R.id.feedback_ll_enterprise -> {
                val bundle: Bundle = Bundle().apply {
                    putString(Key.FEEDBACK_TITLE, "企业相关")
                }
                switchActivity(FillFeedbackActivity::class.java, bundle)
            }
            R.id.feedback_ll_other -> {
                val bundle: Bundle = Bundle().apply {
                    putString(Key.FEEDBACK_TITLE, "其他问题")
                }
                switchActivity(FillFeedbackActivity::class.java, bundle)
            }
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_feedback
    }
}
