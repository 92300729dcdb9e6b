/*
 * Offers a bottom-sliding choice between taking a picture and picking from the gallery. It reports
 * the choice to one listener and closes on any button tap, cancel included.
 */
package com.dallarel.designtown.dialog

import android.content.Context
import android.view.View
import com.dallarel.common.dialog.BaseDialog
import com.dallarel.common.dialog.effects.EffectsType
import com.dallarel.designtown.R

class UploadMenuDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mListener: OnUploadMenuSelectListener? = null

    override fun initView() {
        mainView = findViewById(R.id.main)
        window!!.setWindowAnimations(R.style.DialogSlideBottomAnimation)
    }

    override fun setListener() {
        super.setListener()

        // Each button uses this dialog as its click handler, and onClick separates them by id.
        val viewIds = intArrayOf(
            R.id.upload_menu_btn_take_picture,
            R.id.upload_menu_btn_from_gallery,
            R.id.upload_menu_btn_cancel
        )
        for (v_id in viewIds) {
            findViewById<View>(v_id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        // Cancel has no branch and only dismisses. A null view throws at v!!.
        when (v!!.id) {
            R.id.upload_menu_btn_from_gallery -> mListener?.fromGallery()
            R.id.upload_menu_btn_take_picture -> mListener?.takePicture()
        }
        // Called after the listener, so the dialog closes whether or not a listener is set.
        dismiss()
    }

    fun setOnUploadMenuSelectListener(listener: OnUploadMenuSelectListener) {
        mListener = listener
    }

    override fun getLayoutResID(): Int {
        return R.layout.upload_menu_dialog
    }

    override fun initEffectsType(): EffectsType? = null

}
