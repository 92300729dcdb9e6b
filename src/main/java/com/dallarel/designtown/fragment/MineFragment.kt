/*
 * Shows the personal "mine" screen: a colored light status bar, an enterprise-auth badge and a
 * button whose label and action depend on whether F reports a logged-in user. onClick gates most
 * entries behind login: when logged out, a dialog offers to go to login. Logout clears F's state
 * and restarts the task at LoginActivity. On each resume a logged-in user's profile is reloaded
 * with GET_INFO, and disposeResult merges the reply into F.mUser and saves it through
 * F.updateUserInfo.
 */
package com.dallarel.designtown.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dallarel.common.dialog.OnNewClickListener
import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.common.view.MyToast
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.activity.AccountSettingActivity
import com.dallarel.designtown.activity.ContactUsActivity
import com.dallarel.designtown.activity.EnterpriseAuthActivity
import com.dallarel.designtown.activity.FeedbackActivity
import com.dallarel.designtown.activity.LoginActivity
import com.dallarel.designtown.activity.MyActivitiesActivity
import com.dallarel.designtown.activity.MyQuestionActivity
import com.dallarel.designtown.activity.PersonalInfoActivity
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.model.JobInfo
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultGetInfo

class MineFragment : DataLoadFragment(), View.OnClickListener {

    private var mImgAuth: ImageView? = null
    private var mBtnLogout: TextView? = null


    override fun getLayoutResID(): Int {
        return R.layout.fragment_mine
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(activity!!, resources.getColor(R.color.ab_bg))
        StatusBarCompat.changeToLightStatusBar(activity!!)

        mImgAuth = findViewById(R.id.mine_img_auth) as ImageView
        // The auth badge is only shown for enterprise users (role 2)
        mImgAuth!!.visibility = if (F.mUser.role == 2) View.VISIBLE else View.INVISIBLE
        mBtnLogout = findViewById(R.id.mine_btn_logout) as TextView
        // The badge and this label are set only once, from the state at init. The GET_INFO refresh
        // in onResume updates F.mUser but does not touch these views.
        mBtnLogout!!.text = if (F.isLogin) "退出登录" else "立即登录"
    }

    private fun setListener() {
        // Every id here is looked up and given this fragment as its listener, so each must exist
        // in fragment_mine or the call fails on a missing view.
        intArrayOf(R.id.mine_ll_enterprise_auth,
                R.id.mine_ll_personal_info,
                R.id.mine_ll_account_setting,
                R.id.mine_ll_my_activities,
                R.id.mine_ll_my_questions,
                R.id.mine_ll_feedback,
                R.id.mine_ll_contact_us,
                R.id.mine_btn_logout).forEach { id -> findViewById(id).setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // Needs login and the enterprise role (2). A logged-in user with any other role only
            // gets a toast.
            R.id.mine_ll_enterprise_auth -> if (!F.isLogin) {
                showNeedLoginDialog()
            } else {
                if (F.mUser.role == 2) {
                    switchActivity(EnterpriseAuthActivity::class.java, null)
                } else {
                    showToast("您非企业用户")
                }
            }

            R.id.mine_ll_personal_info -> if (!F.isLogin) {
                showNeedLoginDialog()
            } else {
                switchActivity(PersonalInfoActivity::class.java, null)
            }

            R.id.mine_ll_account_setting -> if (!F.isLogin) {
                showNeedLoginDialog()
            } else {
                switchActivity(AccountSettingActivity::class.java, null)
            }

            R.id.mine_ll_my_activities -> if (!F.isLogin) {
                showNeedLoginDialog()
            } else {
                switchActivity(MyActivitiesActivity::class.java, null)
            }

            R.id.mine_ll_my_questions -> if (!F.isLogin) {
                showNeedLoginDialog()
            } else {
                switchActivity(MyQuestionActivity::class.java, null)
            }

            R.id.mine_ll_feedback -> if (!F.isLogin) {
                showNeedLoginDialog()
            } else {
                switchActivity(FeedbackActivity::class.java, null)
            }

            // Contact us is the only entry that opens without a login check.
            R.id.mine_ll_contact_us -> switchActivity(ContactUsActivity::class.java, null)

            // The same button logs out when logged in and goes to login when not, matching the
            // label set in initView.
            R.id.mine_btn_logout -> if (F.isLogin) {
                showLogoutDialog()
            } else {
                switch2Login()
            }

            else -> {
            }
        }
    }

    private fun showNeedLoginDialog() {
        // Here the right button leads to login and the left one only closes the dialog.
        showNewAlertDialog("您还未登录，是否立即登录？", "取消", "去登录", object : OnNewClickListener {
            override fun onLeftClick() {
            }

            override fun onRightClick() {
                switch2Login()
            }
        })
    }

    private fun showLogoutDialog() {
        // The button order is reversed from showNeedLoginDialog: the left button confirms logout
        // and the right one cancels.
        showNewAlertDialog("确定退出登录？", "确定", "取消", object : OnNewClickListener {
            override fun onLeftClick() {
                logout()
            }

            override fun onRightClick() {}
        })
    }

    private fun logout() {
        // F's login state is cleared before LoginActivity is opened.
        F.logout(mContext!!)
        switch2Login()
    }

    private fun switch2Login() {
        // CLEAR_TASK together with NEW_TASK removes the current task's activities, so
        // LoginActivity becomes the root and Back cannot return to this screen.
        switchActivity(LoginActivity::class.java, null, Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    override fun onResume() {
        super.onResume()

        if (F.isLogin)
            // Runs on every resume while logged in, so the stored user info is refreshed each time
            // the screen comes back.
            loadData(API.GET_INFO, true)
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        if (response == null) {
            MyToast.showImgAndTextToast(mContext, R.mipmap.img_tip_error, R.string.request_error)
            return
        }

        when (api) {
            API.GET_INFO -> {
                if (!res!!.isSuccess)
                    return
                val result = fromJson(response, ResultGetInfo::class.java)
                if (!result.isSuccess)
                    return
                // A success reply without data changes nothing.
                val data = result.data ?: return
                val user = data.info
                // A missing jobInfo is replaced by an empty JobInfo, so the user stored in F never
                // carries a null jobInfo from this path.
                user.jobInfo = data.jobInfo ?: JobInfo()

                // The user info is merged into F.mUser first, and then F.updateUserInfo runs, so
                // the update sees the new values.
                F.mUser.setUserInfo(user)
                F.updateUserInfo()
            }
            else -> {
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Reapplies this screen's status bar color and light style, since the status bar is
            // shared and IndexFragment sets it to translucent.
            StatusBarCompat.setStatusBarColor(activity!!, resources.getColor(R.color.ab_bg))
            StatusBarCompat.changeToLightStatusBar(activity!!)
        }
    }

}
