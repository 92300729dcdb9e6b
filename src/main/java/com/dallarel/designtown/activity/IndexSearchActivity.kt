/*
 * Home-page search screen with one keyword field, a back button and a search button. doSearch
 * copies the keyword into mKeyword and shows a toast when it is empty. After that check it stores
 * the keyword and returns without calling loadData. initParams adds no fields for any API, and
 * disposeResult only reacts to a null response.
 */
package com.dallarel.designtown.activity

import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.common.view.MyToast
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.Result

/**
 * 首页搜索
 */
class IndexSearchActivity : DataLoadActivity(), View.OnClickListener {
    private var mEtKeyword: EditText? = null

    //关键字
    private var mKeyword = ""

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mEtKeyword = findViewById(R.id.index_search_et_keyword)
    }


    private fun setListener() {
        for (id in intArrayOf(R.id.index_search_et_keyword)) {
            findViewById<View>(id).setOnTouchListener(object : View.OnTouchListener {
                // Touching the field makes it focusable again. Returning false leaves the touch to
                // the EditText itself.
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    view.isFocusable = true
                    view.isFocusableInTouchMode = true
                    return false
                }
            })
        }

        for (id in intArrayOf(R.id.btn_back, R.id.index_search_btn_search)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    /**
     * Back closes the screen; search runs the keyword check; any other id is ignored.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> finish()

            R.id.index_search_btn_search -> {
                doSearch()
            }
        }
    }

    private fun doSearch() {
        //获取关键字
        mKeyword = mEtKeyword!!.text.toString()

        // An empty keyword shows the prompt. Spaces-only text counts as non-empty and passes.
        if (TextUtils.isEmpty(mKeyword)) {
            showToast("请输入关键字")
            return
        }
    }

    override fun getLayoutResID() = R.layout.activity_index_search

    /**
     * Every API falls to the else branch, so no request fields are added here.
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            else -> {}
        }
    }

    /**
     * Only a null response is handled, with the generic error toast; any non-null reply is
     * ignored.
     */
    override fun disposeResult(api: API, res: Result?, response: String?) {
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
    }


}
