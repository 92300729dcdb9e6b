package com.dallarel.designtown.view

import android.content.Context
import android.util.AttributeSet
import com.dallarel.designtown.model.ArticleFilter

/**
 * Wheel over ArticleFilter items, labelled by their name field.
 */
class ArticleFilterPickerView(context: Context, attrs: AttributeSet?) :
    TextPickerView<ArticleFilter>(context, attrs, { it.name }) {
    interface onSelectListener : OnItemSelectListener<ArticleFilter>
}
