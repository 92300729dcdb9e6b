/*
 * Wheel picker for CompanyRegisteredAge values, each shown by its ageName.
 */
package com.dallarel.designtown.view

import android.content.Context
import android.util.AttributeSet
import com.dallarel.designtown.constants.CompanyRegisteredAge

/**
 * Wheel over CompanyRegisteredAge items, labelled by ageName.
 */
class CompanyRegisteredAgePickerView(context: Context, attrs: AttributeSet?) :
    TextPickerView<CompanyRegisteredAge>(context, attrs, { it.ageName }) {
    // Adds nothing to OnItemSelectListener; onSelect receives the item under the wheel, or null.
    interface onSelectListener : OnItemSelectListener<CompanyRegisteredAge>
}
