package com.dallarel.common.dialog.effects

import android.view.View

/** Effects a dialog can play on its main view when it shows. */
enum class EffectsType {
    FadeIn;

    fun start(view: View) {
        when (this) {
            FadeIn -> {
                view.alpha = 0f
                view.animate().alpha(1f).setDuration(200).start()
            }
        }
    }
}
