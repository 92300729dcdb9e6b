/*
 * Renders one banner page: createView builds a stretched ImageView, and UpdateUI later loads
 * data.image into that same view through the shared ImageLoader.
 */
package com.dallarel.designtown.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.dallarel.common.view.convenientbanner.holder.Holder
import com.dallarel.designtown.model.Banner
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * One banner page: the banner's image, filling the page.
 */
class BannerImageHolderView : Holder<Banner> {

    /**
     * Set only by createView, so UpdateUI needs createView to have run first on this holder.
     */
    private var mImageView: ImageView? = null

    override fun createView(context: Context): View {
        mImageView = ImageView(context)
        mImageView!!.scaleType = ImageView.ScaleType.FIT_XY
        return mImageView!!
    }

    override fun UpdateUI(context: Context, position: Int, data: Banner) {
        ImageLoader.getInstance().displayImage(data.image, mImageView)
    }
}
