/*
 * Wheel picker for CompanyNature values, each shown by its natureName.
 */
package com.dallarel.designtown.view

import android.content.Context
import android.util.AttributeSet
import com.dallarel.designtown.constants.CompanyNature

/**
 * Wheel over CompanyNature items, labelled by natureName.
 */
class CompanyNaturePickerView(context: Context, attrs: AttributeSet?) :
    TextPickerView<CompanyNature>(context, attrs, { it.natureName }) {
    // Adds nothing to OnItemSelectListener; onSelect gets the item under the wheel, or null.
    interface onSelectListener : OnItemSelectListener<CompanyNature>
}
