// Stand-in for the image crop library: only the members this app calls.
package com.dallarel.common.view.crop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.dallarel.common.R
import java.io.FileOutputStream
import kotlin.math.max
import kotlin.math.min

/**
 * Loads the source image, cuts the largest centred area of the asked aspect ratio (the whole image
 * when none is asked) and shows it. OK writes it as JPEG to the output Uri and returns RESULT_OK.
 */
class CropImageActivity : Activity() {

    private var mOutput: Uri? = null
    private var mCropped: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.crop_activity)
        mOutput = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
        mCropped = runCatching { crop(intent.data!!) }.getOrNull()
        if (mCropped == null || mOutput == null) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show()
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        findViewById<ImageView>(R.id.crop_image).setImageBitmap(mCropped)
        findViewById<View>(R.id.crop_btn_cancel).setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
        findViewById<View>(R.id.crop_btn_done).setOnClickListener { save() }
    }

    private fun crop(source: Uri): Bitmap? {
        // Large photos are decoded at a power-of-two scale so the longer side is at most MAX_SIDE.
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        contentResolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        val options = BitmapFactory.Options()
        options.inSampleSize = 1
        while (max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2
        }
        val bitmap = contentResolver.openInputStream(source)?.use {
            BitmapFactory.decodeStream(it, null, options)
        } ?: return null

        val aspectX = intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0)
        val aspectY = intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0)
        if (aspectX <= 0 || aspectY <= 0) return bitmap
        // Largest width:height = aspectX:aspectY area that fits, centred.
        val scale = min(bitmap.width / aspectX.toFloat(), bitmap.height / aspectY.toFloat())
        val w = (aspectX * scale).toInt().coerceIn(1, bitmap.width)
        val h = (aspectY * scale).toInt().coerceIn(1, bitmap.height)
        return Bitmap.createBitmap(bitmap, (bitmap.width - w) / 2, (bitmap.height - h) / 2, w, h)
    }

    private fun save() {
        val output = mOutput!!
        val saved = runCatching {
            // A file Uri is written directly; other Uris go through their provider.
            val stream = if (output.scheme == "file") FileOutputStream(output.path!!) else contentResolver.openOutputStream(output)!!
            stream.use { mCropped!!.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }.getOrDefault(false)
        if (!saved) {
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show()
            return
        }
        setResult(RESULT_OK, Intent().putExtra(MediaStore.EXTRA_OUTPUT, mOutput))
        finish()
    }

    companion object {
        private const val MAX_SIDE = 2048
    }
}
