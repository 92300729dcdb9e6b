/*
 * Lets a user edit a company profile and send the changes to the server. loadExtraData takes a
 * RegisterInfo from the intent, and initView copies each of its values into a string field and the
 * matching view. The user then edits text fields directly, picks nature, management model and
 * industry from bottom dialogs, picks an establishment date, and replaces the logo through capture
 * or gallery, crop and upload. On submit, checkBeforeSubmit reads the text fields back, requires
 * every value to be non-empty and asks for confirmation before loadData(API.USER_EDIT). initParams
 * turns the string fields into request parameters, and disposeResult either reports an error or
 * closes the screen after a success hint.
 */
package com.dallarel.designtown.activity

import android.app.Activity
import android.graphics.Bitmap
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dallarel.common.dialog.OnHintListener
import com.dallarel.common.dialog.OnNewClickListener
import com.dallarel.common.util.ImageLoaderUtil
import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.common.view.MyToast
import com.dallarel.common.view.crop.Crop
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.CompanyIndustry
import com.dallarel.designtown.constants.CompanyManageModel
import com.dallarel.designtown.constants.CompanyNature
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.constants.RequestCode
import com.dallarel.designtown.dialog.SelectCompanyIndustryDialog
import com.dallarel.designtown.dialog.SelectCompanyManageModelDialog
import com.dallarel.designtown.dialog.SelectCompanyNatureDialog
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.model.RegisterInfo
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.util.DateUtil
import com.dallarel.designtown.view.CustomDatePicker
import com.nostra13.universalimageloader.core.DisplayImageOptions
import java.io.File
import java.util.Date

/**
 * 企业信息修改页面
 *
 */
class EnterpriseInfoModifyActivity : UploadPhotoBaseActivity(), View.OnClickListener {
    /**
     * All view references are bound in initView, so they must not be touched before init has run.
     */
    private lateinit var mImgCompanyLogo: ImageView
    private lateinit var mEtCompanyName: EditText
    private lateinit var mEtCompanyCode: EditText
    private lateinit var mTvEstablishmentDate: TextView
    private lateinit var mEtRegisteredCapital: EditText
    private lateinit var mEtRegisteredAddress: EditText
    private lateinit var mEtCompanyPhone: EditText
    private lateinit var mEtCompanyEmail: EditText
    private lateinit var mEtWebsite: EditText
    private lateinit var mEtCompanyLegalPerson: EditText
    private lateinit var mEtCompanyContactName: EditText
    private lateinit var mEtCompanyContactPhone: EditText
    private lateinit var mTvCompanyNature: TextView
    private lateinit var mEtCompanyAddress: EditText
    private lateinit var mTvCompanyManagementModel: TextView
    private lateinit var mEtCompanyMainBusiness: EditText
    private lateinit var mEtCompanyMainBusinessDistribution: EditText
    private lateinit var mTvCompanyIndustry: TextView

    /**
     * Stays null when the intent carries no extras; the form then starts empty and every field
     * must be filled by hand.
     */
    private var mRegisterInfo: RegisterInfo? = null
    private var mDatePicker: CustomDatePicker? = null
    /**
     * Lower and upper bounds handed to CustomDatePicker, written in the "yyyy-MM-dd HH:mm"
     * pattern.
     */
    private var mStartDate = "1938-01-01 00:00"
    private var mEndDate = "2039-01-01 00:00" //初始化结束时间为2039年

    /**
     * The establishment date that is sent as cl_time. It holds the stored value as received, or
     * the picker result formatted as "yyyy年MM月dd日" once the user picks a date.
     */
    private var mSelectDate = "" //当前所选日期

    //企业Logo
    private var mCompanyLogo = ""

    //企业名称
    private var mCompanyName = ""

    //统一社会代码
    private var mCompanyCode = ""

    //注册资本
    private var mRegisteredCapital = ""

    //注册地址
    private var mRegisteredAddress = ""

    //公司电话
    private var mCompanyPhone = ""

    //公司邮箱
    private var mCompanyEmail = ""

    //网址
    private var mWebsite = ""

    //公司法人代表
    private var mCompanyLegalPerson = ""

    //公司联系人
    private var mCompanyContactName = ""

    //公司联系人手机号
    private var mCompanyContactPhone = ""

    //公司性质
    private var mCompanyNature = ""

    //公司地址
    private var mCompanyAddress = ""

    //经营模式
    private var mCompanyManagementModel = ""

    //主营业务
    private var mMainBusiness = ""

    //主营业务分布
    private var mMainBusinessDistribution = ""

    //所属行业
    private var mCompanyIndustry = ""

    /**
     * Logo display settings: the default photo is shown while loading, for an empty URI and on
     * failure. Images are cached in memory and on disc, and RGB_565 decodes at 2 bytes per pixel
     * instead of the 4 of ARGB_8888.
     */
    private var options: DisplayImageOptions = DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.img_default_photo)
            .showImageForEmptyUri(R.mipmap.img_default_photo)
            .showImageOnFail(R.mipmap.img_default_photo) // resource or drawable
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()

    /**
     * Layout resource that the base activity inflates for this screen.
     */
    override fun getLayoutResID(): Int = R.layout.activity_enterprise_info_modify

    /**
     * loadExtraData must run before initView, because initView fills the form from mRegisterInfo.
     */
    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        // Both the intent and its extras are checked, so opening the screen without data leaves
        // mRegisterInfo null instead of throwing.
        if (null != intent && null != intent.extras) {
            mRegisterInfo = intent.extras!!.getParcelable(Key.REGISTER_INFO)
        }
    }

    private fun initView() {
        // Paints the status bar with the action-bar color and switches its icons to the light-bar
        // style.
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mImgCompanyLogo = findViewById(R.id.enterprise_info_modify_company_logo)
        mEtCompanyName = findViewById(R.id.enterprise_info_modify_et_name)
        mEtCompanyCode = findViewById(R.id.enterprise_info_modify_et_code)
        mTvEstablishmentDate = findViewById(R.id.enterprise_info_modify_tv_establishment_date)
        mEtRegisteredCapital = findViewById(R.id.enterprise_info_modify_et_registered_capital)
        mEtRegisteredAddress = findViewById(R.id.enterprise_info_modify_et_registered_address)
        mEtCompanyPhone = findViewById(R.id.enterprise_info_modify_et_company_phone)
        mEtCompanyEmail = findViewById(R.id.enterprise_info_modify_et_email)
        mEtWebsite = findViewById(R.id.enterprise_info_modify_et_website)
        mEtCompanyLegalPerson = findViewById(R.id.enterprise_info_modify_et_company_legal_person)
        mEtCompanyContactName = findViewById(R.id.enterprise_info_modify_et_company_contact_name)
        mEtCompanyContactPhone = findViewById(R.id.enterprise_info_modify_et_company_contact_phone)
        mTvCompanyNature = findViewById(R.id.enterprise_info_modify_tv_company_nature)
        mEtCompanyAddress = findViewById(R.id.enterprise_info_modify_et_company_address)
        mTvCompanyManagementModel = findViewById(R.id.enterprise_info_modify_tv_company_management_model)
        mEtCompanyMainBusiness = findViewById(R.id.enterprise_info_modify_et_company_main_business)
        mEtCompanyMainBusinessDistribution = findViewById(R.id.enterprise_info_modify_et_company_main_business_distribution)
        mTvCompanyIndustry = findViewById(R.id.enterprise_info_modify_tv_company_industry)

        // Every nullable property falls back to "", so each field is non-null and the emptiness
        // checks in checkBeforeSubmit treat a missing value like an empty one.
        mRegisterInfo?.let {
            with(it) {
                //公司Logo
                mCompanyLogo = logo ?: ""
                // Called even when the logo is "", in which case the options show the default
                // photo for an empty URI.
                ImageLoaderUtil.display(mCompanyLogo, mImgCompanyLogo, options)
                //公司名称
                mCompanyName = companyName ?: ""
                mEtCompanyName.setText(mCompanyName)
                //统一代码
                mCompanyCode = tyshDm ?: ""
                mEtCompanyCode.setText(mCompanyCode)
                //成立时间
                mSelectDate = clTime ?: ""
                // The stored date string is shown as is; it is not reformatted to the picker's
                // pattern.
                mTvEstablishmentDate.text = mSelectDate
                //注册资本
                mRegisteredCapital = zhucZb ?: ""
                mEtRegisteredCapital.setText(mRegisteredCapital)
                //注册地址
                mRegisteredAddress = registerAddress ?: ""
                mEtRegisteredAddress.setText(mRegisteredAddress)
                //公司电话
                mCompanyPhone = companyMobile ?: ""
                mEtCompanyPhone.setText(mCompanyPhone)
                //公司邮箱
                mCompanyEmail = companyEmail ?: ""
                mEtCompanyEmail.setText(mCompanyEmail)
                //网 址
                mWebsite = companyHttp ?: ""
                mEtWebsite.setText(mWebsite)
                //公司法人
                mCompanyLegalPerson = companyFar ?: ""
                mEtCompanyLegalPerson.setText(mCompanyLegalPerson)
                //公司联系人
                mCompanyContactName = username ?: ""
                mEtCompanyContactName.setText(mCompanyContactName)
                //手机号
                mCompanyContactPhone = phone ?: ""
                mEtCompanyContactPhone.setText(mCompanyContactPhone)
                //公司性质
                mCompanyNature = companyType ?: ""
                mTvCompanyNature.text = mCompanyNature
                //公司地址
                mCompanyAddress = companyAddress ?: ""
                mEtCompanyAddress.setText(mCompanyAddress)
                //经营模式
                mCompanyManagementModel = jiyinMs ?: ""
                mTvCompanyManagementModel.text = mCompanyManagementModel
                //主营业务
                mMainBusiness = zhuyYw ?: ""
                mEtCompanyMainBusiness.setText(mMainBusiness)
                //业务分布
                mMainBusinessDistribution = yewFbd ?: ""
                mEtCompanyMainBusinessDistribution.setText(mMainBusinessDistribution)
                //所属行业
                mCompanyIndustry = ssHy ?: ""
                mTvCompanyIndustry.text = mCompanyIndustry
            }
        }
    }

    private fun setListener() {
        // IDs of every free-text field; the selector TextViews and the date view are left out
        // because they are driven by dialogs.
        val touchIds = intArrayOf(R.id.enterprise_info_modify_et_name, R.id.enterprise_info_modify_et_code,
                R.id.enterprise_info_modify_et_registered_capital, R.id.enterprise_info_modify_et_registered_address,
                R.id.enterprise_info_modify_et_company_phone, R.id.enterprise_info_modify_et_email,
                R.id.enterprise_info_modify_et_website, R.id.enterprise_info_modify_et_company_legal_person,
                R.id.enterprise_info_modify_et_company_contact_name, R.id.enterprise_info_modify_et_company_contact_phone,
                R.id.enterprise_info_modify_et_company_address, R.id.enterprise_info_modify_et_company_main_business,
                R.id.enterprise_info_modify_et_company_main_business_distribution)
        for (id in touchIds) {
            // Makes a field focusable on its first touch. Returning false leaves the event
            // unconsumed, so the EditText still handles it and places the cursor; returning true
            // would swallow the touch.
            findViewById<View>(id).setOnTouchListener { view, _ ->
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                false
            }
        }

        // Buttons and selector views whose clicks are routed to onClick.
        val clickIds = intArrayOf(R.id.btn_back, R.id.enterprise_info_modify_btn_upload,
                R.id.enterprise_info_modify_tv_establishment_date, R.id.enterprise_info_modify_tv_company_nature,
                R.id.enterprise_info_modify_tv_company_management_model, R.id.enterprise_info_modify_tv_company_industry,
                R.id.enterprise_info_modify_btn_modify)
        for (id in clickIds) {
            findViewById<View>(id).setOnClickListener(this)
        }

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> {
                finish()
            }
            R.id.enterprise_info_modify_btn_upload -> {
                // Opens the base class's upload menu; the chosen photo comes back through
                // onActivityResult.
                showUploadMenuDialog()
            }
            R.id.enterprise_info_modify_tv_establishment_date -> {
                showCompanyEstablishmentDateSelectDialog()
            }
            R.id.enterprise_info_modify_tv_company_industry -> {
                showSelectCompanyIndustryDialog()
            }
            R.id.enterprise_info_modify_tv_company_management_model -> {
                showSelectCompanyManageModelDialog()
            }
            R.id.enterprise_info_modify_tv_company_nature -> {
                showSelectCompanyNatureDialog()
            }
            R.id.enterprise_info_modify_btn_modify -> {
                // Validation comes first; the request is only sent after the confirm dialog.
                checkBeforeSubmit()
            }
        }
    }

    /**
     * 公司性质选择弹窗
     */
    private fun showSelectCompanyNatureDialog() {
        // Offers every CompanyNature value. The listener writes natureName to both the field and
        // the view, and a null selection keeps the previous value.
        val dialog = SelectCompanyNatureDialog(this)
        dialog.setData(CompanyNature.values().toList())
        dialog.setOnSelectCompanyNatureListener(object : SelectCompanyNatureDialog.OnSelectCompanyNatureListener {
            override fun onSelectCompanyNature(companyNature: CompanyNature?) {
                if (companyNature != null) {
                    mCompanyNature = companyNature.natureName
                    mTvCompanyNature.text = mCompanyNature
                }
            }
        })
        // The dialog width is set from F.mDisplayWidth, and bottom gravity pins the dialog to the
        // lower edge of the screen.
        dialog.window.attributes = dialog.window.attributes.apply {
            width = F.mDisplayWidth
        }
        dialog.window.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    /**
     * 经营模式选择弹窗
     */
    private fun showSelectCompanyManageModelDialog() {
        // Same pattern as the nature dialog: all CompanyManageModel values are offered, and
        // modelName is stored only for a non-null choice.
        val dialog = SelectCompanyManageModelDialog(this)
        dialog.setData(CompanyManageModel.values().toList())
        dialog.setOnSelectCompanyManageModelListener(object : SelectCompanyManageModelDialog.OnSelectCompanyManageModelListener {
            override fun onSelectCompanyManageModel(companyManageModel: CompanyManageModel?) {
                if (null != companyManageModel) {
                    mCompanyManagementModel = companyManageModel.modelName
                    mTvCompanyManagementModel.text = mCompanyManagementModel
                }
            }
        })
        dialog.window.attributes = dialog.window.attributes.apply {
            width = F.mDisplayWidth
        }
        dialog.window.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    /**
     * 所属行业选择弹窗
     */
    private fun showSelectCompanyIndustryDialog() {
        // Same pattern again: all CompanyIndustry values are offered, and industryName is stored
        // only for a non-null choice.
        val dialog = SelectCompanyIndustryDialog(this)
        dialog.setData(CompanyIndustry.values().toList())
        dialog.setOnSelectCompanyIndustryListener(object : SelectCompanyIndustryDialog.OnSelectCompanyIndustryListener {
            override fun onSelectCompanyIndustry(companyIndustry: CompanyIndustry?) {
                if (null != companyIndustry) {
                    mCompanyIndustry = companyIndustry.industryName
                    mTvCompanyIndustry.text = mCompanyIndustry
                }
            }
        })
        dialog.window.attributes = dialog.window.attributes.apply {
            width = F.mDisplayWidth
        }
        dialog.window.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    /**
     * 企业成立时间选择弹窗
     */
    private fun showCompanyEstablishmentDateSelectDialog() {
        // A new picker is built on every click, limited to mStartDate through mEndDate. A null
        // timestamp returns early and keeps the current date.
        mDatePicker = CustomDatePicker(this, CustomDatePicker.ResultHandler { timestamp ->
            timestamp ?: return@ResultHandler
            // Formats the chosen day in the "yyyy年MM月dd日" pattern; this string is both displayed
            // and sent as cl_time.
            mSelectDate = DateUtil.dateToString(timestamp.time, "yyyy年MM月dd日")
            mTvEstablishmentDate.text = mSelectDate
        }, mStartDate, mEndDate)
        // Hides hours and minutes, and turns off wrap-around scrolling for the year, day and month
        // wheels, so scrolling stops at the range ends.
        mDatePicker?.showSpecificTime(false) //不显示时和分
        mDatePicker?.setIsLoop(false) //不允许循环滚动
        mDatePicker?.setDayIsLoop(false)
        mDatePicker?.setMonIsLoop(false)
        //显示时间选择对话框
        mDatePicker?.show(DateUtil.dateToString(Date(), "yyyy-MM-dd"))
    }

    private fun checkBeforeSubmit() {
        // Only the EditText values need reading back here. Logo, date, nature, management model
        // and industry are already stored in their fields by the upload callback and the dialogs.
        mCompanyName = mEtCompanyName.text.toString()
        mCompanyCode = mEtCompanyCode.text.toString()
        mRegisteredCapital = mEtRegisteredCapital.text.toString()
        mRegisteredAddress = mEtRegisteredAddress.text.toString()
        mCompanyPhone = mEtCompanyPhone.text.toString()
        mCompanyEmail = mEtCompanyEmail.text.toString()
        mWebsite = mEtWebsite.text.toString()
        mCompanyLegalPerson = mEtCompanyLegalPerson.text.toString()
        mCompanyContactName = mEtCompanyContactName.text.toString()
        mCompanyContactPhone = mEtCompanyContactPhone.text.toString()
        mCompanyAddress = mEtCompanyAddress.text.toString()
        mMainBusiness = mEtCompanyMainBusiness.text.toString()
        mMainBusinessDistribution = mEtCompanyMainBusinessDistribution.text.toString()
        // The checks run in form order, and the first empty value shows its toast and stops. For
        // example, with both name and email empty, only the company-name prompt appears.
        // TextUtils.isEmpty is true for null or length 0, so a value of only spaces passes.
        if (TextUtils.isEmpty(mCompanyLogo)) {
            showToast("请上传企业图片")
            return
        }
        if (TextUtils.isEmpty(mCompanyName)) {
            showToast("请输入企业名称")
            return
        }
        if (TextUtils.isEmpty(mCompanyCode)) {
            showToast("请输入信用代码")
            return
        }
        if (TextUtils.isEmpty(mSelectDate)) {
            showToast("请选择成立日期")
            return
        }
        if (TextUtils.isEmpty(mRegisteredCapital)) {
            showToast("请输入注册资本")
            return
        }
        if (TextUtils.isEmpty(mRegisteredAddress)) {
            showToast("请输入注册地址")
            return
        }
        if (TextUtils.isEmpty(mCompanyPhone)) {
            showToast("请输入公司电话")
            return
        }
        if (TextUtils.isEmpty(mCompanyEmail)) {
            showToast("请输入公司邮箱")
            return
        }
        if (TextUtils.isEmpty(mWebsite)) {
            showToast("请输入网址")
            return
        }
        if (TextUtils.isEmpty(mCompanyLegalPerson)) {
            showToast("请输入法人代表")
            return
        }
        if (TextUtils.isEmpty(mCompanyContactName)) {
            showToast("请输入联系人")
            return
        }
        if (TextUtils.isEmpty(mCompanyContactPhone)) {
            showToast("请输入联系方式")
            return
        }
        if (TextUtils.isEmpty(mCompanyNature)) {
            showToast("请选择公司性质")
            return
        }
        if (TextUtils.isEmpty(mCompanyAddress)) {
            showToast("请输入公司地址")
            return
        }
        if (TextUtils.isEmpty(mCompanyManagementModel)) {
            showToast("请选择经营模式")
            return
        }
        if (TextUtils.isEmpty(mMainBusiness)) {
            showToast("请输入主营业务")
            return
        }
        if (TextUtils.isEmpty(mMainBusinessDistribution)) {
            showToast("请输入业务主要分布地")
            return
        }
        if (TextUtils.isEmpty(mCompanyIndustry)) {
            showToast("请选择所属行业")
            return
        }
        // Asks for confirmation; the left button does nothing, so no request is made.
        showNewAlertDialog("确认提交修改？", "取消", "确定", object : OnNewClickListener {
            override fun onLeftClick() {

            }

            override fun onRightClick() {
                // Starts the API.USER_EDIT request with the flag true; initParams and
                // disposeResult below handle this API.
                loadData(API.USER_EDIT, true)
            }
        })
    }

    /**
     * Anything other than RESULT_OK, such as a cancelled camera, gallery or crop, is ignored.
     * Capture and gallery picks both go through beginCrop, and the crop result is compressed for
     * upload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                RequestCode.CAPTURE_PHOTO -> {
                    // The camera result is read from mCapturePhotoPath rather than from data.
                    val inputUri = Uri.fromFile(File(mCapturePhotoPath))
                    beginCrop(inputUri)
                }
                RequestCode.SELECT_MEDIA -> {
                    // data!! relies on the gallery result always carrying an intent.
                    addSelectPhoto(data!!)
                }
                // 裁剪结果
                Crop.REQUEST_CROP -> {
                    // Crop.getOutput returns the output Uri passed in beginCrop, so this is the
                    // cropped file in cacheDir.
                    val imgUri = Crop.getOutput(data)
                    val imgPath = imgUri.path
                    // Passes the cropped file path to the base class's compressPhoto; the upload
                    // result comes back through onFinishUpload.
                    compressPhoto(imgPath, 0, 1)
                }
            }
        }
    }

    private fun beginCrop(source: Uri) {
        // The same cache file name is used on every crop, so each new crop overwrites the previous
        // one. asSquare forces a 1:1 crop for the logo.
        val outputUri = Uri.fromFile(File(cacheDir, "cropped"))
        Crop.of(source, outputUri).asSquare().start(this)
    }

    private fun addSelectPhoto(data: Intent) {
        // A missing extra yields -1, which fails the success check and returns without cropping.
        val selectCode = data.getIntExtra(Key.SELECT_PHOTO_CODE, -1)
        // 100 表示选择图片成功
        if (selectCode != 100) {
            return
        }
        val imgPaths = data.getStringArrayListExtra(Key.SELECT_PHOTO_PATH)
        // Only the first selected path is cropped; any further selections are dropped.
        val inputUri = Uri.fromFile(File(imgPaths[0]))
        beginCrop(inputUri)
    }

    /**
     * Replaces mCompanyLogo with the uploaded URL and shows it. That URL is the value the logo
     * check requires and initParams sends as logo.
     */
    override fun onFinishUpload(imgUrl: String, fileName: String) {
        mCompanyLogo = imgUrl
        ImageLoaderUtil.display(imgUrl, mImgCompanyLogo, options)
    }

    /**
     * Reads the string fields at request time, so it sends the values stored by the last
     * checkBeforeSubmit run, the dialogs and the upload callback.
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            //修改企业信息
            API.USER_EDIT -> {
                // The keys are the server's field names. Each pairs with the RegisterInfo property
                // that initView read, for example company_far with companyFar.
                with(param) {
                    //公司地址
                    addParam("company_address", mCompanyAddress)
                    //公司邮箱
                    addParam("company_email", mCompanyEmail)
                    //法人
                    addParam("company_far", mCompanyLegalPerson)
                    //网址
                    addParam("company_http", mWebsite)
                    //公司电话
                    addParam("company_mobile", mCompanyPhone)
                    //公司名称
                    addParam("company_name", mCompanyName)
                    //公司性质
                    addParam("company_type", mCompanyNature)
                    //经营模式
                    addParam("jiyin_ms", mCompanyManagementModel)
                    //联系人手机号
                    addParam("phone", mCompanyContactPhone)
                    //注册地址
                    addParam("register_address", mRegisteredAddress)
                    //所属行业
                    addParam("ss_hy", mCompanyIndustry)
                    //联系人
                    addParam("username", mCompanyContactName)
                    //业务分布
                    addParam("yew_fbd", mMainBusinessDistribution)
                    //注册资本
                    addParam("zhuc_zb", mRegisteredCapital)
                    //主营业务
                    addParam("zhuy_yw", mMainBusiness)
                    //统一社会代码
                    addParam("tysh_dm", mCompanyCode)
                    //成立时间
                    addParam("cl_time", mSelectDate)
                    //公司Logo
                    addParam("logo", mCompanyLogo)
                }
            }
            else -> {}
        }
    }

    /**
     * A null response means the request itself failed and shows the generic error toast. Otherwise
     * the body is parsed as Result, and a failure shows the server's message.
     */
    override fun disposeResult(api: API, res: Result?, response: String?) {
        if (null == response) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.USER_EDIT -> {
                // Only success and msg are read from the parsed Result.
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }
                // The screen closes only after the user acknowledges the success hint, so the
                // result is visible before leaving.
                showHintDialog("修改成功", object : OnHintListener {
                    override fun onHint() {
                        finish()
                    }
                })
            }
            else -> {}
        }
    }
}
