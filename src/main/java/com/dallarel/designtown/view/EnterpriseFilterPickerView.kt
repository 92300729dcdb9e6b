package com.dallarel.designtown.view

import android.content.Context
import android.util.AttributeSet
import com.dallarel.designtown.model.EnterpriseFilter

/**
 * Wheel over EnterpriseFilter items, labelled by their name field.
 */
class EnterpriseFilterPickerView(context: Context, attrs: AttributeSet?) :
    TextPickerView<EnterpriseFilter>(context, attrs, { it.name }) {
    interface onSelectListener : OnItemSelectListener<EnterpriseFilter>
}
