/*
 * Shows the current user's profile from F.mUser in editable fields, lets gender and birthday be
 * picked through dialogs, and saves the changes. initView copies each stored value both into its
 * view and into a matching member field. The gender and birthday dialogs write their member fields
 * directly, while the four text fields are copied into theirs only in submitUserInfo. After the
 * user confirms, loadData(API.SAVE_INFO) leads to initParams, which reads those member fields, and
 * disposeResult then handles the reply.
 */
package com.dallarel.designtown.activity

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dallarel.common.dialog.OnHintListener
import com.dallarel.common.dialog.OnNewClickListener
import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.common.view.MyToast
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.Gender
import com.dallarel.designtown.dialog.GenderSelectDialog
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.util.DateUtil
import com.dallarel.designtown.view.CustomDatePicker
import java.util.Calendar
import java.util.Date

/**
 * desc: 用户信息
 */
class PersonalInfoActivity : DataLoadActivity(), View.OnClickListener {

    /**
     * View references are assigned in initView and stay null until init runs, so every later !!
     * access relies on init having been called first.
     */
    private var mEtNickname: EditText? = null
    private var mEtUsername: EditText? = null
    private var mTvGender: TextView? = null
    private var mTvBirthday: TextView? = null
    private var mEtCompanyName: EditText? = null
    private var mEtJob: EditText? = null

    /**
     * These are the values initParams sends, so they must be current before loadData is called.
     */
    private var mNickname = ""
    private var mUsername = ""
    /**
     * MALE is only a starting value and is replaced in initView from F.mUser.sex.
     */
    private var mGender: Gender = Gender.MALE
    private var mBirthday = ""
    private var mCompanyName = ""
    private var mJob = ""

    private var mDatePicker: CustomDatePicker? = null
    /**
     * Start and end bounds handed to CustomDatePicker as strings.
     */
    private var mStartDate = "1938-01-01 00:00"
    private var mEndDate = "2039-01-01 00:00"

    override fun getLayoutResID(): Int {
        return R.layout.activity_personal_info
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this,resources.getColor(R.color.ab_bg))
        StatusBarCompat.changeToLightStatusBar(this)
        mEtNickname = findViewById(R.id.personal_info_et_nickname)
        mNickname = F.mUser.nickname
        // The text is set only when the stored value is non-empty, so a blank value leaves the
        // field as the layout defines it.
        if (!TextUtils.isEmpty(mNickname)) {
            mEtNickname!!.setText(mNickname)
        }
        mEtUsername = findViewById(R.id.personal_info_et_username)
        mUsername = F.mUser.realname
        if (!TextUtils.isEmpty(mUsername)) {
            mEtUsername!!.setText(mUsername)
        }
        mTvGender = findViewById(R.id.personal_info_tv_gender)
        mGender = Gender.getGenderByValue(F.mUser.sex)
        // Unlike the other fields, the gender label is always set, using the text of the Gender
        // found for the stored sex value.
        mTvGender!!.text = mGender.gender
        mTvBirthday = findViewById(R.id.personal_info_tv_birthday)
        mBirthday = F.mUser.birthday
        if (!TextUtils.isEmpty(mBirthday)) {
            mTvBirthday!!.text = mBirthday
        }
        mEtCompanyName = findViewById(R.id.personal_info_et_company_name)
        mCompanyName = F.mUser.jobInfo.companyName
        if (!TextUtils.isEmpty(mCompanyName)) {
            mEtCompanyName!!.setText(mCompanyName)
        }
        mEtJob = findViewById(R.id.personal_info_et_job)
        mJob = F.mUser.jobInfo.job
        if (!TextUtils.isEmpty(mJob)) {
            mEtJob!!.setText(mJob)
        }
    }

    private fun setListener() {
        val editIds = intArrayOf(R.id.personal_info_et_nickname, R.id.personal_info_et_username, R.id.personal_info_et_company_name, R.id.personal_info_et_job)
        // Edit fields only become focusable once touched
        editIds.forEach {
            // Returning false leaves the touch unconsumed, so the EditText still handles it as
            // usual.
            findViewById<View>(it).setOnTouchListener { view, _ -> view.isFocusable = true
                view.isFocusableInTouchMode = true
                false }
        }
        val ids = intArrayOf(R.id.btn_back, R.id.personal_info_ll_gender, R.id.personal_info_ll_birthday, R.id.personal_info_btn_submit)
        ids.forEach { findViewById<View>(it).setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        // A null view throws here.
        when (v!!.id) {
            R.id.btn_back -> finish()
            R.id.personal_info_ll_gender -> showGenderSelectDialog()
            R.id.personal_info_ll_birthday -> showBirthDateSelectDialog()
            R.id.personal_info_btn_submit -> submitUserInfo()
        }
    }

    private fun showGenderSelectDialog() {
        val dialog = GenderSelectDialog(this)
        dialog.setOnGenderSelectListener(object : GenderSelectDialog.OnGenderSelectListener {
            override fun onSelectGender(gender: Gender) {
                mGender = gender
                mTvGender!!.text = gender.gender
            }
        })
        // Setting the width to F.mDisplayWidth and the gravity to BOTTOM makes the dialog span the
        // screen at the bottom.
        val lp = dialog.window.attributes
        lp.width = F.mDisplayWidth

        dialog.window.attributes = lp
        dialog.window.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    private fun showBirthDateSelectDialog() {
        // A new picker is built on each tap. A null calendar is ignored, and a date of 5 March
        // 1990 becomes "1990-03-05".
        mDatePicker = CustomDatePicker(this, object : CustomDatePicker.ResultHandler {
            override fun handle(calendar: Calendar?) {
                if (calendar == null) return
                mBirthday = DateUtil.dateToString(calendar.time, "yyyy-MM-dd")
                mTvBirthday!!.text = mBirthday
            }
        }, mStartDate, mEndDate)
        mDatePicker!!.showSpecificTime(false)
        mDatePicker!!.setIsLoop(false)
        mDatePicker!!.setDayIsLoop(false)
        mDatePicker!!.setMonIsLoop(false)
        // The picker opens on today's date, formatted the same way.
        mDatePicker!!.show(DateUtil.dateToString(Date(), "yyyy-MM-dd"))
    }

    private fun submitUserInfo() {
        // The typed values are captured before the confirmation dialog. Cancelling leaves them in
        // the member fields, but nothing is sent.
        mNickname = mEtNickname!!.text.toString()
        mUsername = mEtUsername!!.text.toString()
        mCompanyName = mEtCompanyName!!.text.toString()
        mJob = mEtJob!!.text.toString()
        showNewAlertDialog("确认修改资料？", "取消", "确认", object : OnNewClickListener {
            override fun onRightClick() {
                // Only the confirm button starts the request.
                loadData(API.SAVE_INFO, true)
            }

            override fun onLeftClick() {}
        })
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            // The keys are the server's field names, and gender is sent as mGender.value rather
            // than its label.
            API.SAVE_INFO -> {
                param.addParam("birthday", mBirthday)
                param.addParam("company_name", mCompanyName)
                param.addParam("job", mJob)
                param.addParam("nickname", mNickname)
                param.addParam("realname", mUsername)
                param.addParam("sex", mGender.value)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // A null response is reported as a request error, and no result is parsed.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.SAVE_INFO -> {
                val result = fromJson(response, Result::class.java)
                // On failure the server's message is shown and the screen stays open. On success a
                // hint dialog is shown, and confirming it closes the activity.
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }
                showHintDialog("资料修改成功", object : OnHintListener {
                    override fun onHint() {
                        finish()
                    }
                })
            }
            else -> {}
        }
    }
}
