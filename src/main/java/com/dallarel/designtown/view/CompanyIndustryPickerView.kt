/*
 * Wheel picker for CompanyIndustry values, each shown by its industryName.
 */
package com.dallarel.designtown.view

import android.content.Context
import android.util.AttributeSet
import com.dallarel.designtown.constants.CompanyIndustry

/**
 * Wheel over CompanyIndustry items, labelled by industryName.
 */
class CompanyIndustryPickerView(context: Context, attrs: AttributeSet?) :
    TextPickerView<CompanyIndustry>(context, attrs, { it.industryName }) {
    // Adds nothing to OnItemSelectListener; onSelect gets the item under the wheel, or null.
    interface onSelectListener : OnItemSelectListener<CompanyIndustry>
}
