/*
 * Shows a company's registration details beside three checkbox lists, and sends the user's choices
 * back to the server. Each onResume requests GET_USER_INFO. disposeResult then stores the register
 * info and the two pid values, fills and sorts the option lists, and refreshes their adapters. On
 * submit, checkBeforeSubmit copies the checked states into the payload fields and asks for
 * confirmation. loadData(SAVE_CONFIG_INFO) then calls initParams, which serializes those fields,
 * so they must be filled before the request starts.
 */
package com.dallarel.designtown.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dallarel.common.dialog.OnHintListener
import com.dallarel.common.dialog.OnNewClickListener
import com.dallarel.common.util.ImageLoaderUtil
import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.common.view.MyToast
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.adapter.CheckOptionAdapter
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.model.CheckOption
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.model.MultiCheck
import com.dallarel.designtown.model.RegisterInfo
import com.dallarel.designtown.model.SingleCheck
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultGetUserInfo
import com.nostra13.universalimageloader.core.DisplayImageOptions

import java.util.ArrayList
import java.util.TreeSet

/**
 * The requests go through DataLoadActivity's loadData, initParams and disposeResult hooks. The
 * activity is also the click listener for the back, modify and submit buttons.
 */
class EnterpriseAuthActivity : DataLoadActivity(), View.OnClickListener {

    private var mImgCompanyLogo: ImageView? = null
    private var mTvCompanyName: TextView? = null
    private var mTvCode: TextView? = null
    private var mTvEstablishmentDate: TextView? = null
    private var mTvRegisteredCapital: TextView? = null
    private var mTvRegisteredAddress: TextView? = null
    private var mTvCompanyPhone: TextView? = null
    private var mTvCompanyEmail: TextView? = null
    private var mTvWebsite: TextView? = null
    private var mTvCompanyLegalPerson: TextView? = null
    private var mTvCompanyContactName: TextView? = null
    private var mTvCompanyContactPhone: TextView? = null
    private var mTvCompanyNature: TextView? = null
    private var mTvCompanyAddress: TextView? = null
    private var mTvCompanyManagementModel: TextView? = null
    private var mTvCompanyMainBusiness: TextView? = null
    private var mTvCompanyMainBusinessDistribution: TextView? = null
    private var mTvCompanyIndustry: TextView? = null
    private var mEtNeedToKnow: EditText? = null

    private var mRvCompanyInfo: RecyclerView? = null
    private var mRvCbrs: RecyclerView? = null
    private var mRvSbzc: RecyclerView? = null

    private var mCompanyAdapter: CheckOptionAdapter? = null
    private var mCbrsAdapter: CheckOptionAdapter? = null
    private var mSbzcAdapter: CheckOptionAdapter? = null

    /**
     * The backing lists for the three adapters. disposeResult clears and refills each one in
     * place, then notifies the matching adapter.
     */
    private var mCompanyList = ArrayList<CheckOption>()
    private var mCbrsList = ArrayList<CheckOption>()
    private var mSbzcList = ArrayList<CheckOption>()

    private var mNeedToKnow = ""

    /**
     * The submit payload. checkBeforeSubmit rebuilds it from the option lists on every tap of the
     * submit button.
     */
    private var mCompanyInfo = ArrayList<SingleCheck>()
    /**
     * The id starts at 0 and is replaced when GET_USER_INFO returns a needs group with the
     * matching name. The TreeSet holds checked ids as strings, so it drops duplicates and sorts
     * them as text: "10" comes before "9".
     */
    private var mCbrsMultiCheck = MultiCheck(0L, TreeSet())
    private var mSbzcMultiCheck = MultiCheck(0L, TreeSet())
    private var mCustomerNeeds = ArrayList<MultiCheck>()

    /**
     * Both values come from the server and are sent back as pid and needs_id. They stay 0 until
     * the first successful load.
     */
    private var mPid = 0L
    private var mNeedsPid = 0L

    /**
     * This stays null until GET_USER_INFO succeeds, so the modify button does nothing before that.
     */
    private var mRegisterInfo: RegisterInfo? = null

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        // The status bar is set to the action bar colour and then switched to dark icons for a
        // light background.
        StatusBarCompat.setStatusBarColor(this@EnterpriseAuthActivity, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this@EnterpriseAuthActivity)
        mImgCompanyLogo = findViewById(R.id.enterprise_auth_img_company_logo)
        mTvCompanyName = findViewById(R.id.enterprise_auth_tv_company_name)
        mTvCode = findViewById(R.id.enterprise_auth_tv_code)
        mTvEstablishmentDate = findViewById(R.id.enterprise_auth_tv_establishment_date)
        mTvRegisteredCapital = findViewById(R.id.enterprise_auth_tv_registered_capital)
        mTvRegisteredAddress = findViewById(R.id.enterprise_auth_tv_registered_address)
        mTvCompanyPhone = findViewById(R.id.enterprise_auth_tv_company_phone)
        mTvCompanyEmail = findViewById(R.id.enterprise_auth_tv_company_email)
        mTvWebsite = findViewById(R.id.enterprise_auth_tv_website)
        mTvCompanyLegalPerson = findViewById(R.id.enterprise_auth_tv_company_legal_person)
        mTvCompanyContactName = findViewById(R.id.enterprise_auth_tv_company_contact_name)
        mTvCompanyContactPhone = findViewById(R.id.enterprise_auth_tv_company_contact_phone)
        mTvCompanyNature = findViewById(R.id.enterprise_auth_tv_company_nature)
        mTvCompanyAddress = findViewById(R.id.enterprise_auth_tv_company_address)
        mTvCompanyManagementModel = findViewById(R.id.enterprise_auth_tv_company_management_model)
        mTvCompanyMainBusiness = findViewById(R.id.enterprise_auth_tv_company_main_business)
        mTvCompanyMainBusinessDistribution = findViewById(R.id.enterprise_auth_tv_company_main_business_distribution)
        mTvCompanyIndustry = findViewById(R.id.enterprise_auth_tv_company_industry)

        mRvCompanyInfo = findViewById(R.id.enterprise_auth_rv_company_info)
        // Each RecyclerView gets a vertical LinearLayoutManager and a CheckOptionAdapter built
        // over its option list.
        mRvCompanyInfo!!.layoutManager = LinearLayoutManager(this@EnterpriseAuthActivity)
        mCompanyAdapter = CheckOptionAdapter(this@EnterpriseAuthActivity, mCompanyList)
        mRvCompanyInfo!!.adapter = mCompanyAdapter

        mRvCbrs = findViewById(R.id.enterprise_auth_rv_cbrs)
        mRvCbrs!!.layoutManager = LinearLayoutManager(this@EnterpriseAuthActivity)
        mCbrsAdapter = CheckOptionAdapter(this@EnterpriseAuthActivity, mCbrsList)
        mRvCbrs!!.adapter = mCbrsAdapter

        mRvSbzc = findViewById(R.id.enterprise_auth_rv_sbzc)
        mRvSbzc!!.layoutManager = LinearLayoutManager(this@EnterpriseAuthActivity)
        mSbzcAdapter = CheckOptionAdapter(this@EnterpriseAuthActivity, mSbzcList)
        mRvSbzc!!.adapter = mSbzcAdapter

        mEtNeedToKnow = findViewById(R.id.enterprise_et_need_to_know)
    }

    private fun setListener() {
        // Input fields become focusable only once touched
        intArrayOf(
                R.id.enterprise_et_need_to_know
        ).forEach {
            // The listener returns false, so the EditText still handles the same touch after focus
            // has been enabled.
            findViewById<View>(it).setOnTouchListener { v, _ ->
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                false
            }
        }

        intArrayOf(
                R.id.btn_back,
                R.id.enterprise_auth_btn_modify,
                R.id.enterprise_auth_btn_submit
        ).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> finish()
            R.id.enterprise_auth_btn_modify -> {
                if (mRegisterInfo == null) return
                val bundle = Bundle()
                // The loaded RegisterInfo is passed as a Parcelable under Key.REGISTER_INFO.
                // onResume reloads the data when the user comes back.
                bundle.putParcelable(Key.REGISTER_INFO, mRegisterInfo)
                switchActivity(EnterpriseInfoModifyActivity::class.java, bundle)
            }
            R.id.enterprise_auth_btn_submit -> checkBeforeSubmit()
        }
    }

    /**
     * Company info sends every option with its checked value as text, while the two needs groups
     * send only ids whose checked equals 1. For example, options 3 (checked 1) and 5 (checked 0)
     * give SingleCheck(3, "1") and SingleCheck(5, "0"), but only "3" in a needs set.
     */
    private fun checkBeforeSubmit() {
        mNeedToKnow = mEtNeedToKnow!!.text.toString()
        // The payload objects are reused between taps, so without these clears a second submit
        // would carry duplicate entries.
        mCompanyInfo.clear()
        mCustomerNeeds.clear()
        mCbrsMultiCheck.checked.clear()
        mSbzcMultiCheck.checked.clear()
        mCompanyList.forEach {
            mCompanyInfo.add(SingleCheck(it.id, it.checked.toString()))
        }
        mCbrsList.forEach {
            if (it.checked == 1) {
                mCbrsMultiCheck.checked.add(it.id.toString())
            }
        }
        // mCustomerNeeds always holds two entries, the mCbrs group first and the mSbzc group
        // second, even when nothing is checked.
        mCustomerNeeds.add(mCbrsMultiCheck)
        mSbzcList.forEach {
            if (it.checked == 1) {
                mSbzcMultiCheck.checked.add(it.id.toString())
            }
        }
        mCustomerNeeds.add(mSbzcMultiCheck)

        // The request is sent only from the right button. The left button closes the dialog
        // without sending, and the next tap rebuilds the payload anyway.
        showNewAlertDialog("确认提交修改？", "取消", "确定", object : OnNewClickListener {
            override fun onRightClick() {
                loadData(API.SAVE_CONFIG_INFO, true)
            }

            override fun onLeftClick() {

            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The data reloads on every resume, including the first start and each return from
        // EnterpriseInfoModifyActivity.
        loadData(API.GET_USER_INFO, true)
    }

    /**
     * Only SAVE_CONFIG_INFO adds parameters. The lists are serialized to JSON with F.toJson, and
     * the ids and remark are added as they are.
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            API.SAVE_CONFIG_INFO -> {
                param.addParam("company_info", F.toJson(mCompanyInfo))
                param.addParam("customer_needs", F.toJson(mCustomerNeeds))
                param.addParam("needs_id", mNeedsPid)
                param.addParam("pid", mPid)
                param.addParam("remark", mNeedToKnow)
            }
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // A null response means the request itself failed, and this is checked before any parsing.
        if (response == null) {
            MyToast.showImgAndTextToast(this@EnterpriseAuthActivity, R.mipmap.img_tip_error, R.string.request_error)
            return
        }

        when (api) {
            API.GET_USER_INFO -> {
                // The base Result is checked first. The raw response is then parsed again as
                // ResultGetUserInfo to reach the typed data.
                if (!res!!.isSuccess) {
                    showToast(res.msg)
                    return
                }
                val r = fromJson(response, ResultGetUserInfo::class.java)
                if (!r.isSuccess) return
                // A missing data object leaves every field and list as it was.
                val data = r.data ?: return
                mRegisterInfo = data.registerInfo
                setRegisterInfo()
                mPid = data.pid
                mNeedsPid = data.needsPid
                mCompanyList.clear()
                mCompanyList.addAll(data.companyInfo)
                // The comparator returns the id difference as an Int. For ids 7 and 4 it gives 3,
                // so the option with id 4 comes first.
                mCompanyList.sortWith(Comparator { o1, o2 -> (o1.id - o2.id).toInt() })
                mCompanyAdapter!!.notifyDataSetChanged()

                // Groups are matched by exact name, and any other name is ignored. If a group is
                // missing from the response, its list and MultiCheck id keep their previous
                // values.
                for (i in data.needsInfo) {
                    when (i.name) {
                        "参保人数" -> {
                            mCbrsList.clear()
                            mCbrsList.addAll(i.children)
                            mCbrsList.sortWith(Comparator { o1, o2 -> (o1.id - o2.id).toInt() })
                            mCbrsAdapter!!.notifyDataSetChanged()
                            // The group id is stored so that the submitted MultiCheck names the
                            // group its checked ids belong to.
                            mCbrsMultiCheck.id = i.id
                        }
                        "需申报的政策" -> {
                            mSbzcList.clear()
                            mSbzcList.addAll(i.children)
                            mSbzcList.sortWith(Comparator { o1, o2 -> (o1.id - o2.id).toInt() })
                            mSbzcAdapter!!.notifyDataSetChanged()
                            mSbzcMultiCheck.id = i.id
                        }
                    }
                }
            }
            API.SAVE_CONFIG_INFO -> {
                // The save response needs only the base Result. On failure, its message is shown
                // and the screen stays open.
                val r = fromJson(response, Result::class.java)
                if (!r.isSuccess) {
                    showToast(r.msg)
                    return
                }
                // The activity finishes only after the user acknowledges the success dialog.
                showHintDialog("提交成功", object : OnHintListener {
                    override fun onHint() {
                        finish()
                    }
                })
            }
            else->{}
        }
    }

    private fun setRegisterInfo() {
        if (mRegisterInfo == null) {
            return
        }
        // Each null field is replaced with an empty string before display, so views loaded earlier
        // are overwritten too.
        ImageLoaderUtil.display(mRegisterInfo!!.logo ?: "", mImgCompanyLogo, options)
        mTvCompanyName!!.text = mRegisterInfo!!.companyName ?: ""
        mTvCode!!.text = mRegisterInfo!!.tyshDm ?: ""
        mTvEstablishmentDate!!.text = mRegisterInfo!!.clTime ?: ""
        mTvRegisteredCapital!!.text = mRegisterInfo!!.zhucZb ?: ""
        mTvRegisteredAddress!!.text = mRegisterInfo!!.registerAddress ?: ""
        mTvCompanyPhone!!.text = mRegisterInfo!!.companyMobile ?: ""
        mTvCompanyEmail!!.text = mRegisterInfo!!.companyEmail ?: ""
        mTvWebsite!!.text = mRegisterInfo!!.companyHttp ?: ""
        mTvCompanyLegalPerson!!.text = mRegisterInfo!!.companyFar ?: ""
        mTvCompanyContactName!!.text = mRegisterInfo!!.username ?: ""
        mTvCompanyContactPhone!!.text = mRegisterInfo!!.phone ?: ""
        mTvCompanyNature!!.text = mRegisterInfo!!.companyType ?: ""
        mTvCompanyAddress!!.text = mRegisterInfo!!.companyAddress ?: ""
        mTvCompanyManagementModel!!.text = mRegisterInfo!!.jiyinMs ?: ""
        mTvCompanyMainBusiness!!.text = mRegisterInfo!!.zhuyYw ?: ""
        mTvCompanyMainBusinessDistribution!!.text = mRegisterInfo!!.yewFbd ?: ""
        mTvCompanyIndustry!!.text = mRegisterInfo!!.ssHy ?: ""
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_enterprise_auth
    }

    /**
     * This is a property initializer, so it runs during construction, before init or any load can
     * call setRegisterInfo. It uses one default image for the loading, empty-URI and failure
     * states, and caches in memory and on disk. RGB_565 uses two bytes per pixel instead of four.
     */
    private var options = DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.img_default_photo)
            .showImageForEmptyUri(R.mipmap.img_default_photo)
            .showImageOnFail(R.mipmap.img_default_photo)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()

}
