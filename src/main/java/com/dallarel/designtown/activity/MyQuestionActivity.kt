/*
 * Lists the user's questions under three tabs selected by a RadioGroup, each tab backed by a
 * separate MyQuestionsFragment. Each fragment receives a status under Key.STATUS: 0 for all, 1 for
 * "to" and 2 for "already". Only the all fragment is attached in initView. The others join the
 * content frame the first time their button is checked and are switched by hide and show
 * afterwards, so none is rebuilt on a tab change.
 */
package com.dallarel.designtown.activity

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.fragment.MyQuestionsFragment

class MyQuestionActivity : DataLoadActivity(), View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private var mRadioGroup: RadioGroup? = null
    private var mAllFragment: MyQuestionsFragment? = null
    private var mToFragment: MyQuestionsFragment? = null
    private var mAlreadyFragment: MyQuestionsFragment? = null
    /**
     * This tracks the visible fragment, so switchContent knows which one to hide. It is first set
     * to the all fragment in initView.
     */
    private var mCurrentFragment: Fragment? = null

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mRadioGroup = findViewById(R.id.my_questions_rg)
        mAllFragment = MyQuestionsFragment()
        mAllFragment!!.setArguments(putExtra(0))
        mAlreadyFragment = MyQuestionsFragment()
        mAlreadyFragment!!.setArguments(putExtra(2))
        mToFragment = MyQuestionsFragment()
        mToFragment!!.setArguments(putExtra(1))

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // The all tab is shown first, so it is the only fragment added before any button is
        // checked.
        fragmentTransaction.add(R.id.my_questions_content_frame, mAllFragment!!).commit()

        mCurrentFragment = mAllFragment
    }

    private fun putExtra(status: Int): Bundle {
        val bundle = Bundle()
        bundle.putInt(Key.STATUS, status)
        return bundle
    }

    private fun setListener() {
        val ids = intArrayOf(R.id.btn_back)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }

        mRadioGroup!!.setOnCheckedChangeListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> finish()
            else -> {
            }
        }
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Any checked id other than the three tab buttons is ignored.
        when (checkedId) {
            R.id.my_questions_cb_all -> switchContent(mAllFragment)
            R.id.my_questions_cb_already -> switchContent(mAlreadyFragment)
            R.id.my_questions_cb_to -> switchContent(mToFragment)
            else -> {
            }
        }
    }

    /**
     * 切换Fragment
     * @param to 要切换到的Fragment
     */
    private fun switchContent(to: Fragment?) {
        // This does nothing for a null target or for the tab already visible. For example, all to
        // "already" adds "already" and hides all. A later return to "already" finds it added and
        // only shows it.
        if (mCurrentFragment != null && to != null && mCurrentFragment != to) {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            if (!to.isAdded) {    // 先判断是否被add过
                // Committing with state loss allowed avoids an exception after the state is saved,
                // at the cost that the switch might not survive a restore.
                fragmentTransaction.hide(mCurrentFragment!!).add(R.id.my_questions_content_frame, to).commitAllowingStateLoss() // 隐藏当前的fragment，add下一个到Activity中
            } else {
                fragmentTransaction.hide(mCurrentFragment!!).show(to).commitAllowingStateLoss() // 隐藏当前的fragment，显示下一个
            }
            mCurrentFragment = to
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_my_questions
    }

}
