/*
 * Builds one QuestionListFragment page per entry of the category list, so the pager has as many
 * pages as there are categories, in list order.
 */
package com.dallarel.designtown.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.fragment.QuestionListFragment
import com.dallarel.designtown.model.QuestionCategory

class QuestionFragmentAdapter(fm: FragmentManager, private val mCategoryList: ArrayList<QuestionCategory>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        val category = mCategoryList[position]
        val bundle = Bundle()
        // The category id reaches the fragment through its arguments under Key.CATEGORY_ID, not
        // through a constructor.
        bundle.putLong(Key.CATEGORY_ID, category.id)
        val fragment = QuestionListFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun getCount(): Int = mCategoryList.size
}
