/*
 * Hosts the app's four main tabs in one content frame and switches between them when the bottom
 * RadioGroup changes. Only the index fragment is added at start; each other fragment is added on
 * its first selection and afterwards just hidden or shown, so each keeps its state across
 * switches. mCurrentFragment and mCurrentCheckedId record what is on screen, and back handling
 * reads them. Back on any other tab returns to the index tab. Back on the index tab exits only if
 * it is pressed twice within two seconds.
 */
package com.dallarel.designtown.activity

import android.os.Handler
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.dallarel.designtown.R
import com.dallarel.designtown.fragment.IndexFragment
import com.dallarel.designtown.fragment.MineFragment
import com.dallarel.designtown.fragment.PolicyFragment
import com.dallarel.designtown.fragment.ServiceFragment
import java.util.Timer
import java.util.TimerTask

class MainActivity : DataLoadActivity(), RadioGroup.OnCheckedChangeListener {

    private lateinit var mRadioGroup: RadioGroup
    private lateinit var mIndexFragment: IndexFragment
    private lateinit var mPolicyFragment: PolicyFragment
    private lateinit var mServiceFragment: ServiceFragment
    private lateinit var mMineFragment: MineFragment

    /**
     * Fragment now on screen, which switchContent hides on the next switch; set to the index
     * fragment in initView.
     */
    private var mCurrentFragment: Fragment? = null

    /**
     * Starts as the index tab, so a back press before any tab change goes straight to the
     * double-press exit path.
     */
    private var mCurrentCheckedId = R.id.main_tab_index

    /**
     * True only during the two-second window after the first back press on the index tab.
     */
    private var isExit = false

    /**
     * initView must run first, because setListener uses mRadioGroup, which initView assigns.
     */
    override fun init() {
        initView()
        setListener()
    }



    private fun initView() {
        mRadioGroup = findViewById<RadioGroup>(R.id.main_tab_rg)

        mIndexFragment = IndexFragment()
        mPolicyFragment = PolicyFragment()
        mServiceFragment = ServiceFragment()
        mMineFragment = MineFragment()

        // Only the index fragment is attached here; switchContent adds the others when they are
        // first chosen.
        supportFragmentManager
            .beginTransaction()
            .add(R.id.main_content_frame, mIndexFragment)
            .commit()

        mCurrentFragment = mIndexFragment
    }

    private fun setListener() {
        mRadioGroup.setOnCheckedChangeListener(this)
    }

    /**
     * mCurrentCheckedId is updated even for an id not matched above, but then the content is not
     * switched.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.main_tab_index -> switchContent(mIndexFragment)
            R.id.main_tab_policy -> switchContent(mPolicyFragment)
            R.id.main_tab_service -> switchContent(mServiceFragment)
            R.id.main_tab_mine -> switchContent(mMineFragment)
        }
        mCurrentCheckedId = checkedId
    }

    /**
     * Example: the first switch from index to policy finds policy not yet added, so it hides index
     * and adds policy. Switching back finds index already added, so it hides policy and shows
     * index. A null fragment, or the fragment already shown, returns before any transaction is
     * started.
     */
    private fun switchContent(to: Fragment?) {
        val from = mCurrentFragment
        if (from == null || to == null || from === to)
            return
        val transaction = supportFragmentManager.beginTransaction()
        if (!to.isAdded) {
            transaction
                .hide(from)
                .add(R.id.main_content_frame, to)
                .commitAllowingStateLoss()
        } else {
            transaction
                .hide(from)
                .show(to)
                .commitAllowingStateLoss()
        }
        mCurrentFragment = to
    }

    override fun onBackPressed() {
        if (mCurrentCheckedId == R.id.main_tab_index) {
            //退出应用
            exitBy2Click()
        } else {
            // Checking the index button fires onCheckedChanged, which switches the fragment and
            // updates mCurrentCheckedId.
            switch2Index()
        }
    }

    /**
     * 切换到主界面
     */
    private fun switch2Index() {
        val rbIndex = findViewById<RadioButton>(R.id.main_tab_index)
        rbIndex.isChecked = true
    }

    /**
     * 两次点击back退出应用
     */
    private fun exitBy2Click() {
        // The first press sets the flag, shows a toast and schedules a reset after 2000 ms. A
        // second press before that reset calls exit.
        if (isExit) {
            exit()
        } else {
            isExit = true
            showToast(R.string.press_again_to_exit)
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    isExit = false
                }
            }, 2000)
        }
    }

    /**
     * 退出app
     */
    private fun exit() {
        // finish closes the activity first; the process is ended one second later through the
        // posted System.exit call.
        finish()
        Handler().postDelayed({ System.exit(0) }, 1000)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_main
    }
}
