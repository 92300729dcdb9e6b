/*
 * Shows policy articles as rows, each with a title and an optional picture. Every row shares one
 * set of image options built with the adapter. Those options show the same default picture while
 * an image loads, when its address is empty and when loading fails, and they keep images in both
 * the memory and the disk cache.
 */
package com.dallarel.designtown.adapter

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dallarel.common.util.ImageLoaderUtil
import com.dallarel.designtown.R
import com.dallarel.designtown.model.PolicyGraphic
import com.makeramen.roundedimageview.RoundedImageView
import com.nostra13.universalimageloader.core.DisplayImageOptions

/**
 * One DisplayImageOptions instance is built per adapter and reused for every row. RGB_565 decoding
 * takes two bytes per pixel instead of four for ARGB_8888, which halves bitmap memory but drops
 * transparency.
 */
class PolicyGraphicAdapter(private val mContext: Context, private val mPolicyGraphicList:ArrayList<PolicyGraphic>) : RecyclerView.Adapter<PolicyGraphicAdapter.MyHolder>() {

    //初始化，设置图片默认图片
    private var options= DisplayImageOptions.Builder()
        .showImageOnLoading(R.mipmap.img_index_graphic_default)            //设置图片在下载期间显示的图片
        .showImageForEmptyUri(R.mipmap.img_index_graphic_default)        //设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.mipmap.img_index_graphic_default)            //设置图片加载或解码过程中发生错误显示的图片
        .cacheInMemory(true)                             //内存中
        .cacheOnDisc(true)                                //SDCard中
        .bitmapConfig(Bitmap.Config.RGB_565)     //设置图片的解码类型
        .build()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.item_policy_graphic, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mPolicyGraphicList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = mPolicyGraphicList[position]
        holder.setContent(item)
    }
    
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvStatus: TextView? = itemView.findViewById(R.id.item_policy_graphic_tv_status)
        var tvTitle: TextView? = itemView.findViewById(R.id.item_policy_graphic_tv_title)
         var imgPhoto: RoundedImageView? = itemView.findViewById(R.id.item_policy_graphic_img_photo)

        fun setContent(item:PolicyGraphic){
            tvTitle!!.text=item.articleTitle
            // TextUtils.isEmpty treats null and "" the same way, so a missing address hides the
            // picture. Visibility is set on every bind so that a recycled row that had no picture
            // shows one again.
            imgPhoto!!.visibility=if(TextUtils.isEmpty(item.articleImage)) View.GONE else View.VISIBLE
            ImageLoaderUtil.display(item.articleImage,imgPhoto, options)
        }
    }
}
