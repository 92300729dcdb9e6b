/*
 * Declares two callbacks, takePicture and fromGallery, for an upload menu's choices.
 */
package com.dallarel.designtown.dialog

interface OnUploadMenuSelectListener {
    fun takePicture()
    fun fromGallery()
}
