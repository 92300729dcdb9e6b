/*
 * Shows PolicyGraphic images in rounded image views and reports taps by article id. On bind, the
 * image is loaded through ImageLoaderUtil, the view is resized from the F.mDisplayWidth value, the
 * row is tagged with articleId and the adapter registers itself as the click handler. onClick
 * forwards the tag to an IndexHeaderView.OnArticleClickListener, so taps here reach the same
 * listener type that IndexHeaderView declares.
 */
package com.dallarel.designtown.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.dallarel.common.util.ImageLoaderUtil
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.model.PolicyGraphic
import com.dallarel.designtown.view.IndexHeaderView
import com.makeramen.roundedimageview.RoundedImageView
import com.nostra13.universalimageloader.core.DisplayImageOptions

import java.util.ArrayList

class IndexGraphicAdapter(context: Context, policyGraphicList : ArrayList<PolicyGraphic>) : RecyclerView.Adapter<IndexGraphicAdapter.MyHolder>(),
        View.OnClickListener{
    private val mContext = context
    private val mGraphicList = policyGraphicList
    private var options= DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.img_index_graphic_default) //设置图片下载期间显示的图片
            .showImageForEmptyUri(R.mipmap.img_index_graphic_default) //设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.mipmap.img_index_graphic_default) //设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(true) //设置下载的图片是否缓存在内存中
            .cacheOnDisc(true) //设置下载的图片是否缓存在SD卡中
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        var view = LayoutInflater.from(mContext).inflate(R.layout.item_index_graphic, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mGraphicList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        var graphic = mGraphicList[position]
        holder.setContent(graphic)

        // The width is a third of F.mDisplayWidth minus the x108 dimension, and the height keeps a
        // 224:142 ratio. For example, with 1080 and 108 px the width is (1080 - 108) / 3 = 324 and
        // the height is 324 / 224 * 142 = 205.39, truncated to 205.
        val photoWidth : Int = ((F.mDisplayWidth - mContext.resources.getDimensionPixelSize(R.dimen.x108)) / 3.0).toInt()
        val photoHeight : Int = (photoWidth / 224.0 * 142).toInt()
        // New params replace the inflated ones on every bind, so any margins or weight set on this
        // view in item_index_graphic are lost.
        holder.imgPhoto!!.layoutParams = LinearLayout.LayoutParams(photoWidth, photoHeight)

        holder.itemView.tag = graphic.articleId
        holder.itemView.setOnClickListener(this)
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgPhoto : RoundedImageView? = itemView.findViewById(R.id.item_index_graphic_img_photo)

        fun setContent(item: PolicyGraphic){
            ImageLoaderUtil.display(item.articleImage, imgPhoto, options)
        }
    }

    /**
     * This stays null until setOnArticleClickListener runs, and the safe call in onClick ignores
     * any taps made before then.
     */
    private var mListener: IndexHeaderView.OnArticleClickListener? = null

    override fun onClick(p0: View?) {
        mListener?.onArticleClick(p0!!.tag as Long)
    }

    fun setOnArticleClickListener(listener: IndexHeaderView.OnArticleClickListener) {
        mListener = listener
    }
}
