/*
 * Shows one of four child fragments in a single content frame, chosen by a radio group, and tints
 * the status bar whenever this fragment is shown. initView adds only the search fragment to the
 * frame and records it as current. Each radio change then goes through switchContent, which hides
 * the current child and adds or shows the chosen one. setListener must run after initView, since
 * it uses the radio group found there.
 */
package com.dallarel.designtown.fragment

import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.designtown.R

class PolicyFragment : DataLoadFragment(), RadioGroup.OnCheckedChangeListener {

    private var mRadioGroup: RadioGroup? = null

    /**
     * The child now visible in the content frame. switchContent needs it to be set, and initView
     * sets it.
     */
    private var mCurrentFragment: Fragment? = null
    private var mPolicySearchFragment: PolicySearchFragment? = null
    private var mPolicyGraphicFragment: PolicyGraphicFragment? = null
    private var mPolicyListFragment: PolicyListFragment? = null
    private var mServiceListFragment: ServiceListFragment? = null

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(activity!!, resources.getColor(R.color.ab_bg))
        StatusBarCompat.changeToLightStatusBar(activity!!)

        mRadioGroup = findViewById(R.id.policy_rg) as RadioGroup

        mPolicySearchFragment = PolicySearchFragment()
        mPolicyGraphicFragment = PolicyGraphicFragment()
        mPolicyListFragment = PolicyListFragment()
        mServiceListFragment = ServiceListFragment()

        val transaction = childFragmentManager.beginTransaction()
        // Only the search page is attached at start. The other three are added the first time they
        // are picked.
        transaction.add(R.id.policy_content_frame, mPolicySearchFragment!!).commit()
        mCurrentFragment = mPolicySearchFragment
    }

    private fun setListener() {
        mRadioGroup!!.setOnCheckedChangeListener(this)
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.policy_rb_policy_search -> switchContent(mPolicySearchFragment)
            R.id.policy_rb_policy_graphic -> switchContent(mPolicyGraphicFragment)
            R.id.policy_rb_policy_list -> switchContent(mPolicyListFragment)
            R.id.policy_rb_service_list -> switchContent(mServiceListFragment)
        }
    }

    /**
     * 切换Fragment
     */
    private fun switchContent(to: Fragment?) {
        // If initView has not set a current child yet, a switch does nothing.
        val from = mCurrentFragment ?: return
        if (to == null) {
            return
        }

        // Picking the child that is already shown starts no transaction.
        if (from != to) {
            val transaction = childFragmentManager.beginTransaction()
            // A child is added only on its first selection. Later switches use hide and show, so
            // the child keeps its views and state instead of being rebuilt.
            // commitAllowingStateLoss lets a switch go through even after the state is saved.
            if (!to.isAdded) {
                transaction.hide(from).add(R.id.policy_content_frame, to).commitAllowingStateLoss()
            } else {
                transaction.hide(from).show(to).commitAllowingStateLoss()
            }
            mCurrentFragment = to
        }
    }

    /**
     * Each time this fragment becomes visible again, the same status bar color and light style as
     * in initView are set.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            StatusBarCompat.setStatusBarColor(activity!!, resources.getColor(R.color.ab_bg))
            StatusBarCompat.changeToLightStatusBar(activity!!)
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_policy
    }
}
