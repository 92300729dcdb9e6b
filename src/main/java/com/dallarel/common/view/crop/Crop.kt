// Stand-in for the image crop library: only the members this app calls.
package com.dallarel.common.view.crop

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

/**
 * Builds the request for CropImageActivity: Crop.of(source, output).asSquare().start(activity).
 * The result comes back to onActivityResult with REQUEST_CROP.
 */
class Crop private constructor(source: Uri, destination: Uri) {

    private val mIntent = Intent()

    init {
        mIntent.data = source
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination)
    }

    fun asSquare(): Crop {
        mIntent.putExtra(EXTRA_ASPECT_X, 1)
        mIntent.putExtra(EXTRA_ASPECT_Y, 1)
        return this
    }

    fun start(activity: Activity) {
        mIntent.setClass(activity, CropImageActivity::class.java)
        activity.startActivityForResult(mIntent, REQUEST_CROP)
    }

    companion object {
        const val REQUEST_CROP = 6709
        const val EXTRA_ASPECT_X = "aspect_x"
        const val EXTRA_ASPECT_Y = "aspect_y"

        fun of(source: Uri, destination: Uri): Crop = Crop(source, destination)

        /** The Uri the cropped JPEG was written to. */
        fun getOutput(result: Intent?): Uri {
            return result?.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT) ?: Uri.EMPTY
        }
    }
}
