/*
 * Wheel picker for CompanyManageModel values, each shown by its modelName.
 */
package com.dallarel.designtown.view

import android.content.Context
import android.util.AttributeSet
import com.dallarel.designtown.constants.CompanyManageModel

/**
 * Wheel over CompanyManageModel items, labelled by modelName.
 */
class CompanyManageModelPickerView(context: Context, attrs: AttributeSet?) :
    TextPickerView<CompanyManageModel>(context, attrs, { it.modelName }) {
    // Adds nothing to OnItemSelectListener; onSelect receives the item under the wheel, or null.
    interface onSelectListener : OnItemSelectListener<CompanyManageModel>
}
