/*
 * Runs a consult screen with a question list loaded once at start, a search box, and buttons that
 * open the question list, the ask form or a bottom menu for phone contact. init requests
 * WECHAT_SERVICE_LIST_ALL, and disposeResult refills mQuestionList, which QuestionAdapter
 * displays. ServiceCallMenuDialog reports the user's choice through three listener methods, which
 * call the number, copy it or add it to contacts. Asking a question requires F.isLogin; without
 * it, the user is offered a jump to LoginActivity that clears the task.
 */
package com.dallarel.designtown.activity

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dallarel.common.dialog.OnNewClickListener
import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.common.view.MyToast
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.adapter.QuestionAdapter
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.dialog.ServiceCallMenuDialog
import com.dallarel.designtown.model.Question
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.result.ResultQuestionList
import com.dallarel.designtown.util.PhoneUtil
import com.tbruyelle.rxpermissions.RxPermissions

import rx.functions.Action1

class ConsultServiceActivity : DataLoadActivity(), View.OnClickListener,
        ServiceCallMenuDialog.OnServiceCallMenuActionListener {

    private lateinit var mEtSearch: EditText
    private lateinit var mRvQuestion: RecyclerView
    private lateinit var mQuestionAdapter: QuestionAdapter

    /**
     * Owned here and shared with QuestionAdapter; disposeResult replaces its contents in place.
     */
    private val mQuestionList = ArrayList<Question>()

    override fun getLayoutResID(): Int {
        return R.layout.activity_consult_service
    }

    override fun init() {
        initView()
        setListener()

        loadData(API.WECHAT_SERVICE_LIST_ALL, false)
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mEtSearch = findViewById<EditText>(R.id.consult_service_et_search)
        mRvQuestion = findViewById<RecyclerView>(R.id.consult_service_rv_question)
        val linearLayoutManager = LinearLayoutManager(this)
        mRvQuestion.layoutManager = linearLayoutManager
        mQuestionAdapter = QuestionAdapter(this, mQuestionList)
        mRvQuestion.adapter = mQuestionAdapter
        // Keeps the RecyclerView from taking focus, so focus can stay with the search EditText.
        mRvQuestion.isFocusable = false
    }

    private fun setListener() {
        // 能让EditText重新获得焦点
        val ids = intArrayOf(R.id.consult_service_et_search)
        for (id in ids) {
            // Returning false leaves the touch to the EditText's own handling. This listener only
            // makes the view focusable again before that happens.
            findViewById<View>(id).setOnTouchListener(View.OnTouchListener { view, motionEvent ->
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                false
            })
        }

        val clickIds = intArrayOf(R.id.btn_back, R.id.consult_service_btn_search, R.id.consult_service_btn_call,
                R.id.consult_service_btn_ask, R.id.consult_service_btn_more)
        for (id in clickIds) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> finish()
            R.id.consult_service_btn_call -> showServiceCallDialog()
            R.id.consult_service_btn_more -> switchActivity(QuestionListActivity::class.java, null)
            // The typed keyword is passed under Key.KEYWORD, and an empty box sends an empty
            // string. This opens the same screen as "more", which passes no bundle.
            R.id.consult_service_btn_search -> switchActivity(QuestionListActivity::class.java,
                    Bundle().apply { putString(Key.KEYWORD, mEtSearch.text.toString()) })
            R.id.consult_service_btn_ask -> {
                // Login is checked on each click through F.isLogin, not when the screen opens.
                if (!F.isLogin) {
                    showNeedLoginDialog()
                } else {
                    switchActivity(AskQuestionActivity::class.java, null)
                }
            }
        }
    }

    private fun showServiceCallDialog() {
        val dialog = ServiceCallMenuDialog(this)
        dialog.setOnServiceCallMenuActionListener(this)
        // The window attributes are set before show(), so the dialog spans F.mDisplayWidth and
        // sits at the bottom. dialog.window must be non-null here.
        val lp = dialog.window!!.attributes
        lp.width = F.mDisplayWidth
        dialog.window!!.attributes = lp

        dialog.window!!.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    override fun onServiceCall() {
        // The confirm dialog appears only after CALL_PHONE is granted, and a refusal only shows a
        // toast. The call itself is placed by PhoneUtil.call when the right button is pressed.
        RxPermissions(this).request(Manifest.permission.CALL_PHONE).subscribe(Action1{ granted ->
            if (granted) {
                showNewAlertDialog("拨打123-4567-8900？", "取消", "拨打", object : OnNewClickListener {
                    override fun onLeftClick() {
                    }

                    override fun onRightClick() {
                        PhoneUtil.call(this@ConsultServiceActivity, "12345678900")
                    }
                })

            } else {
                showToast("拨打电话权限授权失败")
            }
        })
    }

    override fun onPhoneCopy() {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

        // The label is only metadata for the clip; the copied text is the number.
        val clip = ClipData.newPlainText("Label", "12345678900")
        clipboard.setPrimaryClip(clip)
        showToast("复制成功")
    }

    override fun onPhoneAddToBook() {
        // Opens the system screen for inserting a contact, with the number prefilled through
        // ContactsContract's PHONE extra. The user saves the contact there.
        val intent = Intent(Intent.ACTION_INSERT,
                Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"))
        intent.type = "vnd.android.cursor.dir/person"
        intent.type = "vnd.android.cursor.dir/contact"
        intent.type = "vnd.android.cursor.dir/raw_contact"
        intent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, "12345678900")
        startActivity(intent)
    }

    private fun showNeedLoginDialog() {
        showNewAlertDialog("您还未登录，是否立即登录？", "取消", "去登录", object : OnNewClickListener {
            override fun onLeftClick() {
            }

            override fun onRightClick() {
                switch2Login()
            }
        })
    }

    private fun switch2Login() {
        // NEW_TASK together with CLEAR_TASK ends the whole current task, so pressing Back on the
        // login screen does not return here.
        switchActivity(LoginActivity::class.java, null, Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // A null response means the request itself failed, and the list is left as it was.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }

        when (api) {
            API.WECHAT_SERVICE_LIST_ALL -> {
                // A failed result empties the list and refreshes the adapter, so no questions are
                // shown beside the error toast.
                if (!res!!.isSuccess) {
                    showToast(res.msg)
                    mQuestionList.clear()
                    mQuestionAdapter.notifyDataSetChanged()
                    return
                }

                val list = fromJson(response, ResultQuestionList::class.java)
                if (!list.isSuccess) {
                    return
                }
                // Each successful reply replaces the whole list, and an empty data list leaves it
                // empty.
                mQuestionList.clear()
                if (!list.data.isEmpty()) {
                    mQuestionList.addAll(list.data)
                }
                mQuestionAdapter.notifyDataSetChanged()
            }
            else -> {}
        }
    }


}
