/*
 * Shrinks a photo to fit a maximum box and writes it as a JPEG into one folder; the Builder picks
 * the folder and fixes the size limit and quality. compressToFile reads the image size without
 * decoding, decodes at a subsampled size, scales exactly if it is still too big, then writes and
 * recycles the bitmap. compressToFileAsObservable wraps the same work for RxJava.
 */
package com.dallarel.common.util.compressor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import rx.Observable

/**
 * Scales a photo down to fit mMaxWidth x mMaxHeight and re-encodes it as JPEG into a folder.
 */
class Compressor private constructor(
    private val mDestinationDirectoryPath: String,
    private val mMaxWidth: Int,
    private val mMaxHeight: Int,
    private val mQuality: Int
) {

    fun compressToFile(file: File): File {
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        // A file that is not an image reports no size, so it fails here before any pixels load.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("not an image: ${file.name}")

        // Decode at a power-of-two fraction first, then scale exactly to fit.
        val options = BitmapFactory.Options()
        options.inSampleSize = 1
        // The sample size doubles only while both sides would stay at or above the limit, so the
        // decoded image is never smaller than the box. Example: 4000x3000 with a 1280 box stops at
        // 2 (2000x1500), because 4 would give 1000x750.
        while (bounds.outWidth / (options.inSampleSize * 2) >= mMaxWidth &&
            bounds.outHeight / (options.inSampleSize * 2) >= mMaxHeight) {
            options.inSampleSize *= 2
        }
        var bitmap = BitmapFactory.decodeFile(file.absolutePath, options)
            ?: throw IOException("cannot decode ${file.name}")
        // In the example the ratio is min(0.64, 0.853) = 0.64, which gives 1280x960; images
        // already inside the box keep their size.
        val ratio = minOf(mMaxWidth.toFloat() / bitmap.width, mMaxHeight.toFloat() / bitmap.height)
        if (ratio < 1f) {
            val scaled = Bitmap.createScaledBitmap(bitmap, (bitmap.width * ratio).toInt().coerceAtLeast(1),
                (bitmap.height * ratio).toInt().coerceAtLeast(1), true)
            // createScaledBitmap may return the same bitmap, which must then not be recycled.
            if (scaled !== bitmap) bitmap.recycle()
            bitmap = scaled
        }

        val folder = File(mDestinationDirectoryPath)
        if (!folder.exists()) folder.mkdirs()
        // The file is named after the source with a .jpg ending, so an earlier output of the same
        // base name in this folder is overwritten.
        val out = File(folder, file.nameWithoutExtension + ".jpg")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, mQuality, it) }
        bitmap.recycle()
        return out
    }

    fun compressToFileAsObservable(file: File): Observable<File> =
        Observable.fromCallable { compressToFile(file) }

    class Builder(context: Context) {
        private var mDestinationDirectoryPath = context.cacheDir.path + File.separator + "images"

        fun setDestinationDirectoryPath(path: String): Builder {
            mDestinationDirectoryPath = path
            return this
        }

        /**
         * Every Compressor built here uses a 1280x1280 box and quality 80; only the folder can be
         * changed.
         */
        fun build() = Compressor(mDestinationDirectoryPath, 1280, 1280, 80)
    }
}
