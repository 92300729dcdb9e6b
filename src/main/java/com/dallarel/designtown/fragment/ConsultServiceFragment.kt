/*
 * Runs the consult screen: a question list fetched once when the fragment initialises, a search
 * box, and buttons to search, browse questions, ask a question (login required) or open a bottom
 * menu for the service number. init builds the views, shows a hint dialog, registers listeners and
 * then requests WECHAT_SERVICE_LIST_ALL. disposeResult refills mQuestionList, which
 * QuestionAdapter shares. The call menu reports the chosen action back through the three listener
 * methods implemented here. Dialling first needs the CALL_PHONE permission and then a confirmation
 * dialog.
 */
package com.dallarel.designtown.fragment

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallarel.common.dialog.OnNewClickListener
import com.dallarel.common.view.MyToast
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.activity.AskQuestionActivity
import com.dallarel.designtown.activity.LoginActivity
import com.dallarel.designtown.activity.QuestionListActivity
import com.dallarel.designtown.adapter.QuestionAdapter
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.dialog.ConsultServiceHintDialog
import com.dallarel.designtown.dialog.ServiceCallMenuDialog
import com.dallarel.designtown.model.Question
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultQuestionList
import com.dallarel.designtown.util.PhoneUtil
import com.tbruyelle.rxpermissions.RxPermissions

/**
 * 咨询服务。
 */
class ConsultServiceFragment : DataLoadFragment(), View.OnClickListener, ServiceCallMenuDialog.OnServiceCallMenuActionListener {

    private var mEtSearch: EditText? = null
    private var mRvQuestion: RecyclerView? = null

    private var mQuestionAdapter: QuestionAdapter? = null

    /**
     * Shared with QuestionAdapter; it is changed in place and followed by notifyDataSetChanged.
     */
    private val mQuestionList = ArrayList<Question>()

    override fun init() {
        initView()
        setListener()
        // There is no refresh control here, so the questions load once for each call to init.
        loadData(API.WECHAT_SERVICE_LIST_ALL, false)
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_consult_service
    }

    private fun initView() {
        mEtSearch = findViewById(R.id.consult_service_et_search) as EditText
        mRvQuestion = findViewById(R.id.consult_service_rv_question) as RecyclerView
        mRvQuestion!!.layoutManager = LinearLayoutManager(mContext)
        mQuestionAdapter = QuestionAdapter(mContext!!, mQuestionList)
        mRvQuestion!!.adapter = mQuestionAdapter
        mRvQuestion!!.isFocusable = false
        // The hint dialog is shown every time initView runs.
        showConsultServiceHintDialog()
    }

    private fun showConsultServiceHintDialog() {
        val dialog = ConsultServiceHintDialog(mContext!!)
        val window = dialog.window
        val attr = window!!.attributes
        // The dialog is stretched to F.mDisplayWidth and centred; the call menu below uses the
        // same width but sits at the bottom.
        attr.width = F.mDisplayWidth
        window.attributes = attr
        dialog.window!!.setGravity(Gravity.CENTER)
        dialog.show()
    }

    private fun setListener() {
        val touchIds = intArrayOf(R.id.consult_service_et_search)
        for (id in touchIds) {
            // Touching the search field makes it focusable; returning false leaves the touch
            // unconsumed, so the EditText still handles it normally.
            findViewById(id).setOnTouchListener { v, _ ->
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                false
            }
        }

        val clickIds = intArrayOf(R.id.consult_service_btn_search, R.id.consult_service_btn_call,
                R.id.consult_service_btn_ask, R.id.consult_service_btn_more)
        for (id in clickIds) {
            findViewById(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        // Only the four ids in clickIds are registered, so no other views reach this branch.
        when (v!!.id) {
            R.id.consult_service_btn_call -> showServiceCallDialog()
            R.id.consult_service_btn_ask -> {
                // When F.isLogin is false, a login prompt is shown instead of the ask screen.
                if (!F.isLogin) {
                    showNeedLoginDialog()
                } else {
                    switchActivity(AskQuestionActivity::class.java, null)
                }
            }
            R.id.consult_service_btn_more -> switchActivity(QuestionListActivity::class.java, null)
            // The raw text is passed under Key.KEYWORD, even when empty; the more button opens the
            // same screen with no bundle.
            R.id.consult_service_btn_search -> switchActivity(QuestionListActivity::class.java,
                    Bundle().apply { putString(Key.KEYWORD, mEtSearch!!.text.toString()) })
        }
    }

    private fun showServiceCallDialog() {
        val dialog = ServiceCallMenuDialog(mContext!!)
        dialog.setOnServiceCallMenuActionListener(this)
        val window = dialog.window
        val attributes = window!!.attributes
        attributes.width = F.mDisplayWidth
        window.attributes = attributes
        window.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    override fun onServiceCall() {
        // activity!! throws if the fragment is detached. The confirmation dialog appears only when
        // the permission is granted; otherwise a failure toast is shown.
        RxPermissions(activity!!).request(Manifest.permission.CALL_PHONE).subscribe { granted ->
            if (granted) {
                showNewAlertDialog("拨打100-0000-0000？", "取消", "拨打", object : OnNewClickListener {
                    override fun onRightClick() {
                        // Only the right button dials; the left button just closes the dialog.
                        PhoneUtil.call(mContext, "10000000000")
                    }

                    override fun onLeftClick() {

                    }
                })
            } else {
                showToast("拨打电话权限授权失败")
            }
        }
    }

    override fun onPhoneCopy() {
        val cm = mContext!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The label is the clip's description; the copied text is the same number string passed to
        // PhoneUtil.call above.
        val clipData = ClipData.newPlainText("Label", "10000000000")
        cm.setPrimaryClip(clipData)
        showToast("复制成功")
    }

    override fun onPhoneAddToBook() {
        // Opens an insert-contact screen with the number supplied through the "phone" extra.
        val intent = Intent(Intent.ACTION_INSERT,
                Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"))
        intent.type = "vnd.android.cursor.dir/person"
        intent.type = "vnd.android.cursor.dir/contact"
        intent.type = "vnd.android.cursor.dir/raw_contact"
        intent.putExtra("phone", "10000000000")
        startActivity(intent)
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
        // Clearing the task makes the login screen the only activity in a new task, so Back cannot
        // return to this screen.
        switchActivity(LoginActivity::class.java, null, Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // A null response shows the error toast and keeps the current questions.
        if (response == null) {
            MyToast.showImgAndTextToast(mContext, R.mipmap.img_tip_error, R.string.request_error)
            return
        }

        when (api) {
            API.WECHAT_SERVICE_LIST_ALL -> {
                if (res!!.isSuccess) {
                    val list = fromJson(response, ResultQuestionList::class.java)
                    // When the parsed body reports failure, it returns without touching the
                    // existing list.
                    if (!list.isSuccess) {
                        return
                    }
                    // Clearing comes before the emptiness check, so an empty result empties the
                    // list on screen.
                    mQuestionList.clear()
                    val questions = list.data
                    if (questions.isNotEmpty()) {
                        mQuestionList.addAll(questions)
                    }
                    mQuestionAdapter!!.notifyDataSetChanged()
                } else {
                    // On a failed result the server message is shown and the list is emptied.
                    showToast(res.msg)
                    mQuestionList.clear()
                    mQuestionAdapter!!.notifyDataSetChanged()
                }
            }
            else -> {}
        }
    }
}
