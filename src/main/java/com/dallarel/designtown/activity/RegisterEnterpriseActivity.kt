/*
 * Runs the enterprise sign-up screen: it collects company details, account credentials and an SMS
 * code, then submits them all in one registration request. Typed fields are copied into the
 * m-prefixed strings only when a button is pressed. Nature, management model, registered age,
 * industry, establishment date and the license URL are set earlier, by pickers and the photo flow.
 * A captured or chosen photo goes through a square crop and compressPhoto, and the uploaded
 * license arrives in onFinishUpload. Requests go through loadData, with initParams filling each
 * API's fields and disposeResult handling replies by starting a 60-second resend countdown or by
 * posting RegisterSuccessEvent and closing.
 */
package com.dallarel.designtown.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dallarel.common.dialog.OnHintListener
import com.dallarel.common.util.RegexUtil
import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.common.view.MyToast
import com.dallarel.common.view.crop.Crop
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.CompanyIndustry
import com.dallarel.designtown.constants.CompanyManageModel
import com.dallarel.designtown.constants.CompanyNature
import com.dallarel.designtown.constants.CompanyRegisteredAge
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.constants.RequestCode
import com.dallarel.designtown.dialog.SelectCompanyIndustryDialog
import com.dallarel.designtown.dialog.SelectCompanyManageModelDialog
import com.dallarel.designtown.dialog.SelectCompanyNatureDialog
import com.dallarel.designtown.dialog.SelectCompanyRegisteredAgeDialog
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.model.RegisterSuccessEvent
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.util.DateUtil
import com.dallarel.designtown.view.CustomDatePicker
import de.greenrobot.event.EventBus
import java.io.File
import java.util.Date

/**
 * Uses the inherited capture path, compressPhoto, loadData, showToast and switchActivity, and
 * overrides the init, onFinishUpload, initParams and disposeResult hooks. The activity is the
 * click listener for every button registered in setListener.
 */
class RegisterEnterpriseActivity : UploadPhotoBaseActivity(), View.OnClickListener {
    /**
     * View references stay null until initView runs, and the many `!!` uses below assume init()
     * has already happened.
     */
    private var mEtCompanyName: EditText? = null
    private var mTvCompanyNature: TextView? = null
    private var mTvCompanyManagementModel: TextView? = null
    private var mEtCompanyAddress: EditText? = null
    private var mEtCompanyRegisterPlace: EditText? = null
    private var mEtCompanyEmail: EditText? = null
    private var mEtCompanyPhone: EditText? = null
    private var mEtCompanyWebsite: EditText? = null
    private var mEtCompanyContactName: EditText? = null
    private var mEtCompanyContactPhone: EditText? = null
    private var mTvCompanyBusinessLicense: TextView? = null
    private var mEtCompanyCreditCode: EditText? = null
    private var mTvCompanyRegisteredAge: TextView? = null
    private var mEtCompanyLegalPerson: EditText? = null
    private var mEtCompanyRegisteredCapital: EditText? = null
    private var mTvEstablishmentDate: TextView? = null
    private var mEtMainBusiness: EditText? = null
    private var mEtMainBusinessDistribution: EditText? = null
    private var mTvCompanyIndustry: TextView? = null
    private var mEtNickname: EditText? = null
    private var mEtAccount: EditText? = null
    private var mEtCaptcha: EditText? = null
    private var mEtPwd: EditText? = null
    private var mEtConfirmPwd: EditText? = null
    private var mBtnGetCaptcha: TextView? = null

    /**
     * Holds the values that are sent to the server. An empty string means "not provided" to the
     * checks in checkBeforeLogin. Typed fields are overwritten on each submit, while picked fields
     * keep their last selection.
     */
    private var mCompanyName = ""
    private var mCompanyNature = ""
    private var mCompanyManagementModel = ""
    private var mCompanyAddress = ""
    private var mCompanyRegisterPlace = ""
    private var mCompanyEmail = ""
    private var mCompanyPhone = ""
    private var mCompanyWebsite = ""
    private var mCompanyContactName = ""
    private var mCompanyContactPhone = ""
    /**
     * Holds the uploaded image URL from onFinishUpload, not the file name shown in the label;
     * registration is refused while it is empty.
     */
    private var mCompanyBusinessLicense = ""
    private var mCompanyCreditCode = ""
    private var mCompanyRegisteredAge = ""
    private var mCompanyLegalPerson = ""
    private var mCompanyRegisteredCapital = ""
    /**
     * Set only by the date picker callback, in the "yyyy年MM月dd日" pattern, and sent as cl_time
     * exactly as shown.
     */
    private var mEstablishmentDate = ""
    private var mMainBusiness = ""
    private var mMainBusinessDistribution = ""
    private var mCompanyIndustry = ""
    private var mNickName = ""
    private var mAccount = ""
    private var mCaptcha = ""
    private var mPwd = ""
    private var mConfirmPwd = ""

    private var mDatePicker: CustomDatePicker? = null
    /**
     * Lower and upper bounds handed to CustomDatePicker as "yyyy-MM-dd HH:mm" strings, limiting
     * which establishment dates can be chosen.
     */
    private var mStartDate = "1938-01-01 00:00"
    private var mEndDate = "2039-01-01 00:00"

    /**
     * View lookup must come first because the click handlers reached through setListener
     * dereference the cached views.
     */
    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mEtCompanyName = findViewById<EditText>(R.id.register_enterprise_et_company_name)
        mTvCompanyNature = findViewById<TextView>(R.id.register_enterprise_tv_company_nature)
        mTvCompanyManagementModel = findViewById<TextView>(R.id.register_enterprise_tv_company_management_model)
        mEtCompanyAddress = findViewById<EditText>(R.id.register_enterprise_et_company_address)
        mEtCompanyRegisterPlace = findViewById<EditText>(R.id.register_enterprise_et_company_registered_place)
        mEtCompanyEmail = findViewById<EditText>(R.id.register_enterprise_et_company_email)
        mEtCompanyPhone = findViewById<EditText>(R.id.register_enterprise_et_company_phone)
        mEtCompanyWebsite = findViewById<EditText>(R.id.register_enterprise_et_company_website)
        mEtCompanyContactName = findViewById<EditText>(R.id.register_enterprise_et_company_contact_name)
        mEtCompanyContactPhone = findViewById<EditText>(R.id.register_enterprise_et_company_contact_phone)
        mTvCompanyBusinessLicense = findViewById<TextView>(R.id.register_enterprise_tv_business_license)
        mEtCompanyCreditCode = findViewById<EditText>(R.id.register_enterprise_et_company_credit_code)
        mTvCompanyRegisteredAge = findViewById<TextView>(R.id.register_enterprise_tv_company_registered_age)
        mEtCompanyLegalPerson = findViewById<EditText>(R.id.register_enterprise_et_company_legal_person)
        mEtCompanyRegisteredCapital = findViewById<EditText>(R.id.register_enterprise_et_company_registered_capital)
        mTvEstablishmentDate = findViewById<TextView>(R.id.register_enterprise_tv_company_establishment_date)
        mEtMainBusiness = findViewById<EditText>(R.id.register_enterprise_et_company_main_business)
        mEtMainBusinessDistribution = findViewById<EditText>(R.id.register_enterprise_et_company_main_business_distribution)
        mTvCompanyIndustry = findViewById<TextView>(R.id.register_enterprise_tv_company_industry)
        mEtNickname = findViewById<EditText>(R.id.register_enterprise_et_nickname)
        mEtAccount = findViewById<EditText>(R.id.register_enterprise_et_account)
        mEtCaptcha = findViewById<EditText>(R.id.register_enterprise_et_captcha)
        mEtPwd = findViewById<EditText>(R.id.register_enterprise_et_pwd)
        mEtConfirmPwd = findViewById<EditText>(R.id.register_enterprise_et_confirm_pwd)
        mBtnGetCaptcha = findViewById<TextView>(R.id.register_enterprise_btn_get_captcha)
    }

    private fun setListener() {
        // Every text input gets the same touch hook, so focusability is switched on by the user's
        // first touch rather than when the screen opens.
        for (i in intArrayOf(
                R.id.register_enterprise_et_company_name, R.id.register_enterprise_et_company_address,
                R.id.register_enterprise_et_company_registered_place, R.id.register_enterprise_et_company_email,
                R.id.register_enterprise_et_company_phone, R.id.register_enterprise_et_company_website,
                R.id.register_enterprise_et_company_contact_name, R.id.register_enterprise_et_company_contact_phone,
                R.id.register_enterprise_et_company_credit_code, R.id.register_enterprise_et_company_legal_person, R.id.register_enterprise_et_company_registered_capital,
                R.id.register_enterprise_et_company_main_business, R.id.register_enterprise_et_company_main_business_distribution,
                R.id.register_enterprise_et_nickname, R.id.register_enterprise_et_account, R.id.register_enterprise_et_captcha,
                R.id.register_enterprise_et_pwd, R.id.register_enterprise_et_confirm_pwd)) {
            findViewById<View>(i).setOnTouchListener { v, _ ->
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                // Returning false leaves the touch unconsumed, so the EditText still processes the
                // same tap and can take focus and place the cursor.
                false
            }
        }

        // Every id here is routed to onClick below, so a new button needs an entry both in this
        // array and in the when branch.
        val clickIds = intArrayOf(R.id.btn_back, R.id.register_enterprise_tv_company_nature,
                R.id.register_enterprise_tv_company_management_model,
                R.id.register_enterprise_btn_upload_business_license,
                R.id.register_enterprise_tv_company_registered_age,
                R.id.register_enterprise_tv_company_establishment_date,
                R.id.register_enterprise_tv_company_industry,
                R.id.register_enterprise_btn_get_captcha,
                R.id.register_enterprise_btn_login,
                R.id.register_enterprise_btn_agreement)
        for (i in clickIds) {
            findViewById<View>(i).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        // Ids that are not listed fall through to the empty else branch and do nothing.
        when (v!!.id) {
            R.id.btn_back -> finish()

            R.id.register_enterprise_tv_company_nature -> showSelectCompanyNatureDialog()

            R.id.register_enterprise_tv_company_management_model -> showSelectCompanyManageModelDialog()

            R.id.register_enterprise_btn_upload_business_license -> showUploadMenuDialog()

            R.id.register_enterprise_tv_company_registered_age -> showSelectCompanyRegisteredAgeDialog()

            R.id.register_enterprise_tv_company_establishment_date -> showCompanyEstablishmentDateSelectDialog()

            R.id.register_enterprise_tv_company_industry -> showSelectCompanyIndustryDialog()

            R.id.register_enterprise_btn_get_captcha -> checkBeforeGetCaptcha()

            R.id.register_enterprise_btn_login -> checkBeforeLogin()

            // Opens the agreement screen without closing this one, so the form keeps its contents
            // on return.
            R.id.register_enterprise_btn_agreement -> switchActivity(AgreementActivity::class.java, null)

            else -> {
            }
        }
    }

    /**
     * Offers every CompanyNature constant. The chosen one's natureName is both shown and stored as
     * the value sent as company_type. A null selection changes nothing.
     */
    private fun showSelectCompanyNatureDialog() {
        val dialog = SelectCompanyNatureDialog(this)
        dialog.setData(CompanyNature.values().toList())
        dialog.setOnSelectCompanyNatureListener(object : SelectCompanyNatureDialog.OnSelectCompanyNatureListener {
            override fun onSelectCompanyNature(companyNature: CompanyNature?) {
                companyNature?.let {
                    mCompanyNature = companyNature.natureName
                    mTvCompanyNature!!.text = mCompanyNature
                }
            }
        })
        // The window attributes are read, widened to F.mDisplayWidth and written back before
        // show(). Together with bottom gravity this draws the dialog as a full-width sheet; the
        // same setup is repeated in the other picker dialogs.
        val lp = dialog.window!!.attributes
        lp.width = F.mDisplayWidth
        dialog.window!!.attributes = lp
        dialog.window!!.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    /**
     * Same pattern as the nature picker. The ageName of the selected CompanyRegisteredAge becomes
     * mCompanyRegisteredAge, which is sent as zhuc_nx.
     */
    private fun showSelectCompanyRegisteredAgeDialog() {
        val dialog = SelectCompanyRegisteredAgeDialog(this)
        dialog.setData(CompanyRegisteredAge.values().toList())
        dialog.setOnSelectCompanyRegisteredAgeListener(object : SelectCompanyRegisteredAgeDialog.OnSelectCompanyRegisteredAgeListener {
            override fun onSelectCompanyRegisteredAge(companyRegisteredAge: CompanyRegisteredAge?) {
                companyRegisteredAge?.let {
                    mCompanyRegisteredAge = companyRegisteredAge.ageName
                    mTvCompanyRegisteredAge!!.text = mCompanyRegisteredAge
                }
            }
        })
        val lp = dialog.window!!.attributes
        lp.width = F.mDisplayWidth
        dialog.window!!.attributes = lp
        dialog.window!!.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    /**
     * Joins the license-photo pipeline. Camera and gallery results both lead to beginCrop, and
     * only a crop result reaches compressPhoto.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored entirely, so no branch runs and the license
        // stays as before.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCode.CAPTURE_PHOTO) { // 拍照结果
                // The camera result is read from the inherited mCapturePhotoPath rather than from
                // the Intent, so that path must be the file the capture was written to.
                val photoPath = mCapturePhotoPath
                val source = Uri.fromFile(File(photoPath))
                beginCrop(source)
            } else if (requestCode == RequestCode.SELECT_MEDIA) { // 选择图片结果
                addSelectPhoto(data!!)
            } else if (requestCode == Crop.REQUEST_CROP) {// 裁剪
                // The cropped image's Uri is taken from the crop result Intent and turned into a
                // file path for compressPhoto.
                val output = Crop.getOutput(data)
                val path = output!!.path

                compressPhoto(path!!, 0, 1)
            }
        }
    }

    /**
     * 裁剪图片
     * @param source
     */
    private fun beginCrop(source: Uri) {
        // Every crop writes to the same "cropped" file in the cache directory, so each new crop
        // replaces the previous one. asSquare forces a 1:1 frame.
        val cached = File(cacheDir, "cropped")
        val destination = Uri.fromFile(cached)
        Crop.of(source, destination).asSquare().start(this)
    }

    /**
     * 裁剪选择的照片
     * @param data
     */
    private fun addSelectPhoto(data: Intent) {
        // The picker must report code 100. Any other value, including the default -1 when the
        // extra is missing, aborts without cropping.
        val code = data.getIntExtra(Key.SELECT_PHOTO_CODE, -1)
        if (code != 100) {
            return
        }

        // Only the first returned path is used, so a multi-selection still yields a single license
        // image.
        val paths = data.getStringArrayListExtra(Key.SELECT_PHOTO_PATH)
        val source = Uri.fromFile(File(paths[0]))

        beginCrop(source)
    }

    /**
     * Keeps the URL for submission (sent as image) and shows only the file name in the license
     * label.
     */
    override fun onFinishUpload(imgUrl: String, fileName: String) {
        mCompanyBusinessLicense = imgUrl
        mTvCompanyBusinessLicense!!.text = fileName
    }

    /**
     * Same pattern as the other pickers. The modelName of the chosen CompanyManageModel is stored
     * and later sent as jiyin_ms.
     */
    private fun showSelectCompanyManageModelDialog() {
        val dialog = SelectCompanyManageModelDialog(this)
        dialog.setData(CompanyManageModel.values().toList())
        dialog.setOnSelectCompanyManageModelListener(object : SelectCompanyManageModelDialog.OnSelectCompanyManageModelListener {
            override fun onSelectCompanyManageModel(companyManageModel: CompanyManageModel?) {
                companyManageModel?.let {
                    mCompanyManagementModel = companyManageModel.modelName
                    mTvCompanyManagementModel!!.text = mCompanyManagementModel
                }
            }

        })
        val lp = dialog.window!!.attributes
        lp.width = F.mDisplayWidth
        dialog.window!!.attributes = lp
        dialog.window!!.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    /**
     * Same pattern. The industryName of the chosen CompanyIndustry is stored and later sent as
     * ss_hy.
     */
    private fun showSelectCompanyIndustryDialog() {
        val dialog = SelectCompanyIndustryDialog(this)
        dialog.setData(CompanyIndustry.values().toList())
        dialog.setOnSelectCompanyIndustryListener(object : SelectCompanyIndustryDialog.OnSelectCompanyIndustryListener {
            override fun onSelectCompanyIndustry(companyIndustry: CompanyIndustry?) {
                companyIndustry?.let {
                    mCompanyIndustry = companyIndustry.industryName
                    mTvCompanyIndustry!!.text = mCompanyIndustry
                }
            }
        })
        val lp = dialog.window!!.attributes
        lp.width = F.mDisplayWidth
        dialog.window!!.attributes = lp
        dialog.window!!.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    /**
     * 企业成立日期
     */
    private fun showCompanyEstablishmentDateSelectDialog() {
        // A new picker is created on every tap and replaces mDatePicker. The callback ignores a
        // null time and otherwise reformats its epoch millis for both the stored value and the
        // label.
        mDatePicker = CustomDatePicker(this, CustomDatePicker.ResultHandler { time ->
            if (time != null) {
                mEstablishmentDate = DateUtil.dateToString(time.time, "yyyy年MM月dd日")
                mTvEstablishmentDate!!.text = mEstablishmentDate
            }
        }, mStartDate, mEndDate)
        // Only year, month and day are selectable. Turning off looping on each column stops
        // scrolling from wrapping past the ends of the range.
        mDatePicker!!.showSpecificTime(false) // 不显示时和分
        mDatePicker!!.setIsLoop(false) // 不允许循环滚动
        mDatePicker!!.setDayIsLoop(false)
        mDatePicker!!.setMonIsLoop(false)

        // The picker opens on today's date, written in the "yyyy-MM-dd" form it is given here.
        mDatePicker!!.show(DateUtil.dateToString(Date(), "yyyy-MM-dd"))
    }

    /**
     * Reads the phone number fresh from the account field, because initParams sends mAccount as
     * mobile for SEND_SMS_CODE.
     */
    private fun checkBeforeGetCaptcha() {
        mAccount = mEtAccount!!.text.toString()
        if (TextUtils.isEmpty(mAccount)) {
            showToast("请输入手机号")
            return
        } else {
            // The code is requested only when RegexUtil.checkMobile accepts the number; otherwise
            // the user is told the number is invalid and nothing is sent.
            if (RegexUtil.checkMobile(mAccount)) {
                loadData(API.SEND_SMS_CODE, true)
            } else {
                showToast("请输入有效的手机号")
            }
        }
    }

    /**
     * Despite the button name, this validates and submits the registration. It snapshots every
     * text field first, so initParams sends exactly what was checked.
     */
    private fun checkBeforeLogin() {
        mCompanyName = mEtCompanyName!!.text.toString()
        mCompanyAddress = mEtCompanyAddress!!.text.toString()
        mCompanyRegisterPlace = mEtCompanyRegisterPlace!!.text.toString()
        mCompanyEmail = mEtCompanyEmail!!.text.toString()
        mCompanyPhone = mEtCompanyPhone!!.text.toString()
        mCompanyContactName = mEtCompanyContactName!!.text.toString()
        mCompanyContactPhone = mEtCompanyContactPhone!!.text.toString()
        mCompanyWebsite = mEtCompanyWebsite!!.text.toString()
        mCompanyCreditCode = mEtCompanyCreditCode!!.text.toString()
        mCompanyLegalPerson = mEtCompanyLegalPerson!!.text.toString()
        mCompanyRegisteredCapital = mEtCompanyRegisteredCapital!!.text.toString()
        mMainBusiness = mEtMainBusiness!!.text.toString()
        mMainBusinessDistribution = mEtMainBusinessDistribution!!.text.toString()
        mNickName = mEtNickname!!.text.toString()
        mAccount = mEtAccount!!.text.toString()
        mCaptcha = mEtCaptcha!!.text.toString()
        mPwd = mEtPwd!!.text.toString()
        mConfirmPwd = mEtConfirmPwd!!.text.toString()

        // Checks run top to bottom and stop at the first failure, with one toast per failure. For
        // example, a form missing both the email and the captcha reports only the email.
        if (TextUtils.isEmpty(mCompanyName)) {
            showToast("请输入公司名称")
            return
        } else if (TextUtils.isEmpty(mCompanyNature)) {
            showToast("请选择公司性质")
            return
        } else if (TextUtils.isEmpty(mCompanyManagementModel)) {
            showToast("请选择经营模式")
            return
        } else if (TextUtils.isEmpty(mCompanyAddress)) {
            showToast("请输入公司地址")
            return
        } else if (TextUtils.isEmpty(mCompanyRegisterPlace)) {
            showToast("请输入公司注册地")
            return
        } else if (TextUtils.isEmpty(mCompanyEmail)) {
            showToast("请输入公司邮箱")
            return
        } else if (TextUtils.isEmpty(mCompanyPhone)) {
            showToast("请输入公司电话")
            return
        } else if (TextUtils.isEmpty(mCompanyWebsite)) {
            showToast("请输入公司网址")
            return
        } else if (TextUtils.isEmpty(mCompanyContactName)) {
            showToast("请输入联系人姓名")
            return
        } else if (TextUtils.isEmpty(mCompanyContactPhone)) {
            showToast("请输入联系人电话")
            return
        } else if (TextUtils.isEmpty(mCompanyBusinessLicense)) {
            showToast("请上传营业执照")
            return
        } else if (TextUtils.isEmpty(mCompanyCreditCode)) {
            showToast("请输入统一社会信用代码")
            return
        } else if (TextUtils.isEmpty(mCompanyRegisteredAge)) {
            showToast("请选择注册年限")
            return
        } else if (TextUtils.isEmpty(mCompanyLegalPerson)) {
            showToast("请输入公司法人")
            return
        } else if (TextUtils.isEmpty(mCompanyRegisteredCapital)) {
            showToast("请输入注册资本")
            return
        } else if (TextUtils.isEmpty(mEstablishmentDate)) {
            showToast("请选择成立时间")
            return
        } else if (TextUtils.isEmpty(mMainBusiness)) {
            showToast("请输入主营业务")
            return
        } else if (TextUtils.isEmpty(mMainBusinessDistribution)) {
            showToast("请输入业务主要分布地")
            return
        } else if (TextUtils.isEmpty(mCompanyIndustry)) {
            showToast("请选择所属行业")
            return
        } else if (TextUtils.isEmpty(mPwd)) {
            showToast("请输入密码")
            return
        } else if (TextUtils.isEmpty(mConfirmPwd)) {
            showToast("请输入确认的密码")
            return
        } else if (mPwd != mConfirmPwd) {
            showToast("确认密码与输入密码不一致")
            return
        } else if (TextUtils.isEmpty(mAccount)) {
            showToast("请输入手机号")
            return
        } else if (TextUtils.isEmpty(mCaptcha)) {
            showToast("请输入验证码")
            return
        } else if (RegexUtil.checkMobile(mAccount)) {
            loadData(API.BUSINESS_USER_REGISTER, true)
        } else {
            showToast("请输入有效的手机号")
        }
    }

    /**
     * Supplies request fields according to param.api. Both branches read the m-prefixed strings as
     * they stand at that moment, so the check methods must fill them before calling loadData.
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            // Only the phone number is sent when requesting the SMS code.
            API.SEND_SMS_CODE -> param.addParam("mobile", mAccount)
            // The keys on the left are the server's field names and are kept as they stand.
            // Contact phone goes as phone, the company phone goes as company_mobile, and the
            // account number goes as mobile.
            API.BUSINESS_USER_REGISTER -> {
                param.addParam("company_name", mCompanyName)
                param.addParam("company_type", mCompanyNature)
                param.addParam("jiyin_ms", mCompanyManagementModel)
                param.addParam("zhuc_nx", mCompanyRegisteredAge)
                param.addParam("ss_hy", mCompanyIndustry)
                param.addParam("register_address", mCompanyRegisterPlace)
                param.addParam("company_address", mCompanyAddress)
                param.addParam("company_email", mCompanyEmail)
                param.addParam("phone", mCompanyContactPhone)
                param.addParam("username", mCompanyContactName)
                param.addParam("image", mCompanyBusinessLicense)
                param.addParam("nickname", mNickName)
                param.addParam("company_http", mCompanyWebsite)
                param.addParam("tysh_dm", mCompanyCreditCode)
                param.addParam("company_far", mCompanyLegalPerson)//公司法人
                param.addParam("zhuc_zb", mCompanyRegisteredCapital)
                param.addParam("cl_time", mEstablishmentDate)
                param.addParam("zhuy_yw", mMainBusiness)
                param.addParam("yew_fbd", mMainBusinessDistribution)
                param.addParam("company_mobile", mCompanyPhone)
                param.addParam("mobile", mAccount)
                param.addParam("code", mCaptcha)
                param.addParam("password", mPwd)
                param.addParam("confirm_password", mConfirmPwd)
            }
            else -> {}
        }
    }

    /**
     * A null response means the request produced no body. A generic error toast is shown and no
     * JSON is parsed.
     */
    override fun disposeResult(api: API, res: com.dallarel.designtown.result.Result?, response: String?) {
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return;
        }
        when (api) {

            API.SEND_SMS_CODE, API.SEND_EMAIL_CODE -> {
                val result = fromJson(response, com.dallarel.designtown.result.Result::class.java)
                // The server's msg is shown whether or not the call succeeded, so failure reasons
                // come straight from the reply.
                showToast(result.msg)
                if (result.isSuccess) {
                    // The resend countdown starts only after the server confirms the code was
                    // sent, so a failed request leaves the button usable.
                    startCountDownForNextSend()
                }
            }

            API.BUSINESS_USER_REGISTER -> {
                val result = fromJson(response, com.dallarel.designtown.result.Result::class.java)
                showToast(result.msg)
                if (result.isSuccess) {
                    // Other screens subscribed on the default EventBus hear about the new account
                    // before this screen closes.
                    EventBus.getDefault().post(RegisterSuccessEvent())
                    finish()
                }
            }
            else -> {}
        }
    }

    /**
     * Holds the running countdown so onDestroy can stop it.
     */
    private var mTimer: TimeCount? = null

    /**
     * Starts a 60 000 ms countdown that ticks every 1 000 ms and drives the captcha button through
     * TimeCount.
     */
    private fun startCountDownForNextSend() {
        val timeCount = TimeCount(60000, 1000)// 构造CountDownTimer对象
        timeCount.start()
        // Kept so that it stops with the screen.
        mTimer = timeCount
    }

    /**
     * The timer is cancelled before the base teardown, so no later tick or finish touches
     * mBtnGetCaptcha after the screen is gone.
     */
    override fun onDestroy() {
        mTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Shows a hint dialog about automatic login and license review, and closes the screen once the
     * hint is acknowledged.
     */
    private fun showRegisterSuccess() {
        showHintDialog("注册成功，系统将为您自动登录\n\n认证企业用户，需要审核营业执照\n审核详情进入我的-企业认证 查看", object : OnHintListener {
            override fun onHint() {
                finish()
            }
        })
    }

    /**
     * The layout named here must contain every view id looked up in initView and setListener, or
     * the `!!` dereferences fail.
     */
    override fun getLayoutResID(): Int {
        return R.layout.activity_register_enterprise;
    }

    /**
     * Inner class, so it can reach mBtnGetCaptcha. It keeps the captcha button disabled while
     * counting and restores it at the end.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Integer division truncates the remaining time. For example, 59 800 ms remaining gives 59
         * and the label "59秒后重试". The button is disabled again on every tick.
         */
        override fun onTick(millisUntilFinished: Long) {
            mBtnGetCaptcha!!.isEnabled = false
            val str = (millisUntilFinished / 1000).toString() + "秒后重试"
            mBtnGetCaptcha!!.text = str
        }

        /**
         * Re-enables the button and restores its original "获取验证码" label, so a new code can be
         * requested.
         */
        override fun onFinish() {
            mBtnGetCaptcha!!.isEnabled = true
            mBtnGetCaptcha!!.text = "获取验证码"
        }
    }
}
