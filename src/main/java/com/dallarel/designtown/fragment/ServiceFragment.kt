/*
 * Hosts four child fragments in one content frame and switches among them from a radio group. All
 * four are created in initView, but only the first is added there. The others are added the first
 * time they are selected and after that are only hidden or shown, so each child keeps its views
 * and state across switches. The status bar color and light style are set when the fragment is
 * built and again whenever it becomes visible.
 */
package com.dallarel.designtown.fragment

import androidx.fragment.app.Fragment

import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.designtown.R

import android.widget.RadioGroup

class ServiceFragment : DataLoadFragment(), RadioGroup.OnCheckedChangeListener {

    private var mRadioGroup: RadioGroup? = null

    private var mActivitiesApplyFragment: ActivitiesApplyFragment? = null
    private var mHighTechFragment: HighTechFragment? = null
    private var mConsultServiceFragment: ConsultServiceFragment? = null
    private var mDeclareCenterFragment: DeclareCenterFragment? = null
    /**
     * The child currently shown; switchContent hides it before showing the newly chosen one.
     */
    private var mCurrentFragment: Fragment? = null

    override fun getLayoutResID(): Int {
        return R.layout.fragment_service
    }

    override fun init() {
        initView()

        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(activity!!, resources.getColor(R.color.ab_bg))
        StatusBarCompat.changeToLightStatusBar(activity!!)

        mRadioGroup = findViewById(R.id.service_rg) as RadioGroup
        mActivitiesApplyFragment = ActivitiesApplyFragment()
        mHighTechFragment = HighTechFragment()
        mConsultServiceFragment = ConsultServiceFragment()
        mDeclareCenterFragment = DeclareCenterFragment()
        // Only the first child is added here, which matches the default checked button;
        // switchContent adds the rest on first use.
        childFragmentManager.beginTransaction().add(R.id.service_content_frame, mActivitiesApplyFragment!!).commit()
        mCurrentFragment = mActivitiesApplyFragment
    }

    private fun setListener() {
        mRadioGroup!!.setOnCheckedChangeListener(this)
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.service_rb_activities_apply -> switchContent(mActivitiesApplyFragment)
            R.id.service_rb_high_tech -> switchContent(mHighTechFragment)
            R.id.service_rb_consult_service -> switchContent(mConsultServiceFragment)
            R.id.service_rb_declare_center -> switchContent(mDeclareCenterFragment)
            else -> {}
        }
    }

    /**
     * Does nothing when either fragment is null or the chosen one is already shown. A child that
     * is not yet added is added, which also shows it; an added child is only shown again.
     * commitAllowingStateLoss lets the switch run even after state is saved, at the cost that the
     * change may not survive a restore.
     */
    private fun switchContent(to: Fragment?) {
        if (mCurrentFragment != null && to != null) {
            if (mCurrentFragment != to) {
                val transaction = childFragmentManager.beginTransaction()
                if (!to.isAdded) {
                    transaction.hide(mCurrentFragment!!).add(R.id.service_content_frame, to).commitAllowingStateLoss()
                } else {
                    transaction.hide(mCurrentFragment!!).show(to).commitAllowingStateLoss()
                }
                mCurrentFragment = to
            }
        }
    }

    /**
     * Reapplies the same status bar color and light style as initView each time the fragment is
     * shown again after being hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            StatusBarCompat.setStatusBarColor(activity!!, resources.getColor(R.color.ab_bg))
            StatusBarCompat.changeToLightStatusBar(activity!!)
        }
    }

}
