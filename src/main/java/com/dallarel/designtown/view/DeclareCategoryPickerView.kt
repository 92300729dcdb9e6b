package com.dallarel.designtown.view

import android.content.Context
import android.util.AttributeSet
import com.dallarel.designtown.model.DeclareCategory

/**
 * Wheel over DeclareCategory items, labelled by their name field.
 */
class DeclareCategoryPickerView(context: Context, attrs: AttributeSet?) :
    TextPickerView<DeclareCategory>(context, attrs, { it.name }) {
    interface onSelectListener : OnItemSelectListener<DeclareCategory>
}
