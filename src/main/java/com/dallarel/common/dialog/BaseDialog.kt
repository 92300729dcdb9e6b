package com.dallarel.common.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import com.dallarel.common.dialog.effects.EffectsType

/**
 * Base of the app's dialogs. The layout is set and initView() + setListener() run in the
 * constructor, so callers may fill the dialog (e.g. setData) before show(). The window has no title
 * and a transparent background: the layout draws the dialog itself.
 */
abstract class BaseDialog(context: Context) : Dialog(context) {

    /** The visible panel of the layout; the show effect animates it. */
    var mainView: View? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutResID())
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initView()
        setListener()
    }

    abstract fun getLayoutResID(): Int

    /** The effect played when the dialog shows, or null for none. */
    abstract fun initEffectsType(): EffectsType?

    abstract fun initView()

    /** Tapping outside the dialog closes it; subclasses add their own listeners after super. */
    open fun setListener() {
        setCanceledOnTouchOutside(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs again before the first show: a subclass's fields with initial values (such as a title
        // passed to its constructor) are only set after this class's constructor has returned.
        initView()
    }

    override fun onStart() {
        super.onStart()
        val view = mainView ?: return
        initEffectsType()?.start(view)
    }
}
