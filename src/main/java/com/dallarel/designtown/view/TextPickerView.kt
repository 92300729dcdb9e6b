package com.dallarel.designtown.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker

/**
 * Scroll-wheel picker over a list of items, shown by the text that mLabel gives each one. The
 * typed pickers (ArticleFilterPickerView, ...) only name their item type and label; each keeps
 * its own nested onSelectListener so the dialogs can implement it by name.
 */
open class TextPickerView<T>(context: Context, attrs: AttributeSet?, private val mLabel: (T) -> String) :
    NumberPicker(context, attrs) {

    private var mData: List<T> = emptyList()
    private var mListener: OnItemSelectListener<T>? = null

    init {
        makeScrollOnly()
        wrapSelectorWheel = false
        setOnValueChangedListener { _, _, newVal -> mListener?.onSelect(mData.getOrNull(newVal)) }
    }

    /**
     * Shows the items and turns the wheel back to the first one.
     */
    fun setData(data: List<T>) {
        mData = data
        // The old labels must go before the range shrinks, or NumberPicker rejects the change.
        displayedValues = null
        minValue = 0
        maxValue = maxOf(data.size - 1, 0)
        displayedValues = if (data.isEmpty()) arrayOf("") else data.map(mLabel).toTypedArray()
        value = 0
        wrapSelectorWheel = false
    }

    fun setOnSelectListener(listener: OnItemSelectListener<T>) {
        mListener = listener
    }

    interface OnItemSelectListener<T> {
        fun onSelect(item: T?)
    }
}

/**
 * Keeps a NumberPicker a pure wheel: its inner text field is hidden, so the wheel draws the middle
 * item itself, and taps and long presses are consumed, since NumberPicker would otherwise bring
 * the field back with a keyboard.
 */
fun NumberPicker.makeScrollOnly() {
    descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
    getChildAt(0)?.visibility = View.INVISIBLE
    setOnClickListener { }
    setOnLongClickListener { true }
}
