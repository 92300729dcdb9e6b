package com.dallarel.designtown.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import java.util.concurrent.Executors

/**
 * Loads local image files into ImageViews off the main thread, scaled down to a target width.
 * The view's tag remembers the path it last asked for, so a recycled row never shows a late
 * result meant for another row.
 * The context is taken for the callers' sake; files need none.
 */
class AlxImageLoader(context: Context) {

    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * @param width target width in px; the bitmap is decoded no wider than this
     * @param squareCrop crop the centre square of the image
     * @param useCache keep the scaled bitmap in memory for the next bind
     * @param clearFirst blank the view while the new image loads
     */
    fun setAsyncBitmapFromSD(path: String, imageView: ImageView?, width: Int,
                             squareCrop: Boolean, useCache: Boolean, clearFirst: Boolean) {
        if (imageView == null) return
        val key = "$path@$width@$squareCrop"
        imageView.tag = key
        sCache.get(key)?.let {
            imageView.setImageBitmap(it)
            return
        }
        if (clearFirst) imageView.setImageDrawable(null)
        sExecutor.execute {
            val bitmap = decode(path, width, squareCrop) ?: return@execute
            if (useCache) sCache.put(key, bitmap)
            mHandler.post {
                if (imageView.tag == key) imageView.setImageBitmap(bitmap)
            }
        }
    }

    private fun decode(path: String, width: Int, squareCrop: Boolean): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        val target = if (width > 0) width else bounds.outWidth
        // Power-of-two sampling first, then an exact scale to the target width.
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= target) sample *= 2
        var bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return null
        if (squareCrop) {
            val side = minOf(bitmap.width, bitmap.height)
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
        }
        if (bitmap.width > target) {
            bitmap = Bitmap.createScaledBitmap(bitmap, target, bitmap.height * target / bitmap.width, true)
        }
        return bitmap
    }

    companion object {
        private val sExecutor = Executors.newFixedThreadPool(2)
        // Sized in KB: an eighth of the heap.
        private val sCache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()) {
            override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
        }
    }
}
