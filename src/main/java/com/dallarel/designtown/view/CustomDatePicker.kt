package com.dallarel.designtown.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.NumberPicker
import com.dallarel.designtown.R
import com.dallarel.designtown.util.DateUtil
import java.util.Calendar

/**
 * Bottom-sheet date(-time) picker: year, month, day (and hour, minute when showSpecificTime is
 * on) wheels kept within the start and end bounds, given as "yyyy-MM-dd HH:mm". Confirming hands
 * the picked moment to the ResultHandler as a Calendar; cancelling hands nothing.
 */
class CustomDatePicker(context: Context, private val mHandler: ResultHandler, startDate: String, endDate: String) {

    fun interface ResultHandler {
        fun handle(calendar: Calendar?)
    }

    private val mStart = parse(startDate)
    private val mEnd = parse(endDate)
    private val mSelected = Calendar.getInstance()
    private var mShowTime = true
    private var mIsLoop = true
    private var mMonIsLoop = true
    private var mDayIsLoop = true

    private val mDialog = Dialog(context)
    private val mPvYear: NumberPicker
    private val mPvMonth: NumberPicker
    private val mPvDay: NumberPicker
    private val mPvHour: NumberPicker
    private val mPvMinute: NumberPicker
    private val mLlTime: View

    init {
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.custom_date_picker)
        mDialog.window!!.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.DialogSlideBottomAnimation)
        }
        mPvYear = mDialog.findViewById(R.id.custom_date_picker_pv_year)
        mPvMonth = mDialog.findViewById(R.id.custom_date_picker_pv_month)
        mPvDay = mDialog.findViewById(R.id.custom_date_picker_pv_day)
        mPvHour = mDialog.findViewById(R.id.custom_date_picker_pv_hour)
        mPvMinute = mDialog.findViewById(R.id.custom_date_picker_pv_minute)
        mLlTime = mDialog.findViewById(R.id.custom_date_picker_ll_time)
        for (picker in arrayOf(mPvYear, mPvMonth, mPvDay, mPvHour, mPvMinute)) {
            picker.makeScrollOnly()
            picker.setOnValueChangedListener { _, _, _ -> readWheels() }
        }
        mDialog.findViewById<View>(R.id.custom_date_picker_tv_cancel).setOnClickListener { mDialog.dismiss() }
        mDialog.findViewById<View>(R.id.custom_date_picker_tv_select).setOnClickListener {
            mHandler.handle(mSelected.clone() as Calendar)
            mDialog.dismiss()
        }
    }

    fun showSpecificTime(show: Boolean) {
        mShowTime = show
        mLlTime.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setIsLoop(isLoop: Boolean) {
        mIsLoop = isLoop
    }

    fun setMonIsLoop(isLoop: Boolean) {
        mMonIsLoop = isLoop
    }

    fun setDayIsLoop(isLoop: Boolean) {
        mDayIsLoop = isLoop
    }

    /**
     * Opens on time ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm"), moved into the bounds if outside.
     */
    fun show(time: String) {
        mSelected.timeInMillis = parse(time).timeInMillis
        clampAndRefresh()
        mDialog.show()
    }

    private fun readWheels() {
        // Day 1 first, so that moving from the 31st to a shorter month does not roll over.
        mSelected.set(Calendar.DAY_OF_MONTH, 1)
        mSelected.set(Calendar.YEAR, mPvYear.value)
        mSelected.set(Calendar.MONTH, mPvMonth.value - 1)
        mSelected.set(Calendar.DAY_OF_MONTH, minOf(mPvDay.value, mSelected.getActualMaximum(Calendar.DAY_OF_MONTH)))
        mSelected.set(Calendar.HOUR_OF_DAY, if (mShowTime) mPvHour.value else 0)
        mSelected.set(Calendar.MINUTE, if (mShowTime) mPvMinute.value else 0)
        clampAndRefresh()
    }

    /**
     * Keeps mSelected within the bounds and gives every wheel the range the others allow.
     */
    private fun clampAndRefresh() {
        if (!mShowTime) {
            mSelected.set(Calendar.HOUR_OF_DAY, 0)
            mSelected.set(Calendar.MINUTE, 0)
        }
        mSelected.set(Calendar.SECOND, 0)
        mSelected.set(Calendar.MILLISECOND, 0)
        if (mSelected.before(mStart)) mSelected.timeInMillis = mStart.timeInMillis
        if (mSelected.after(mEnd)) mSelected.timeInMillis = mEnd.timeInMillis

        val atStart = BooleanArray(4)
        val atEnd = BooleanArray(4)
        val fields = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY)
        for (i in fields.indices) {
            // A wheel is bounded by start or end only while every wheel before it sits on that bound.
            val prevStart = i == 0 || atStart[i - 1]
            val prevEnd = i == 0 || atEnd[i - 1]
            atStart[i] = prevStart && mSelected.get(fields[i]) == mStart.get(fields[i])
            atEnd[i] = prevEnd && mSelected.get(fields[i]) == mEnd.get(fields[i])
        }
        setRange(mPvYear, mStart.get(Calendar.YEAR), mEnd.get(Calendar.YEAR), mSelected.get(Calendar.YEAR), mIsLoop)
        setRange(mPvMonth, if (atStart[0]) mStart.get(Calendar.MONTH) + 1 else 1,
            if (atEnd[0]) mEnd.get(Calendar.MONTH) + 1 else 12, mSelected.get(Calendar.MONTH) + 1, mMonIsLoop)
        setRange(mPvDay, if (atStart[1]) mStart.get(Calendar.DAY_OF_MONTH) else 1,
            if (atEnd[1]) mEnd.get(Calendar.DAY_OF_MONTH) else mSelected.getActualMaximum(Calendar.DAY_OF_MONTH),
            mSelected.get(Calendar.DAY_OF_MONTH), mDayIsLoop)
        setRange(mPvHour, if (atStart[2]) mStart.get(Calendar.HOUR_OF_DAY) else 0,
            if (atEnd[2]) mEnd.get(Calendar.HOUR_OF_DAY) else 23, mSelected.get(Calendar.HOUR_OF_DAY), mIsLoop)
        setRange(mPvMinute, if (atStart[3]) mStart.get(Calendar.MINUTE) else 0,
            if (atEnd[3]) mEnd.get(Calendar.MINUTE) else 59, mSelected.get(Calendar.MINUTE), mIsLoop)
    }

    private fun setRange(picker: NumberPicker, min: Int, max: Int, value: Int, loop: Boolean) {
        // Widen first so that NumberPicker never sees min above max while the bounds move.
        picker.minValue = 0
        picker.maxValue = max
        picker.minValue = min
        picker.value = value
        // NumberPicker resets wrapping whenever its range changes, so it is set last.
        picker.wrapSelectorWheel = loop
    }

    private fun parse(time: String): Calendar {
        val date = DateUtil.stringToDate(time, "yyyy-MM-dd HH:mm") ?: DateUtil.stringToDate(time, "yyyy-MM-dd")
        return Calendar.getInstance().apply { if (date != null) this.time = date }
    }
}
