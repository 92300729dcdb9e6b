package com.dallarel.common.util

import android.widget.ImageView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

object ImageLoaderUtil {

    /** Loads [url] into [imageView] through the app-wide ImageLoader; null options use its defaults. */
    fun display(url: String?, imageView: ImageView?, options: DisplayImageOptions? = null) {
        if (imageView == null) return
        ImageLoader.getInstance().displayImage(url, imageView, options)
    }
}
