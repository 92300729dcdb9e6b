/*
 * Shows policy search results as rows, each with a title, a picture when there is one, and a title
 * background that alternates between two colors. Every row shares one set of image options built
 * with the adapter. Those options use the same default picture for loading, for an empty address
 * and for failure, and they cache images in memory and on disk.
 */
package com.dallarel.designtown.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dallarel.common.util.ImageLoaderUtil
import com.dallarel.designtown.R
import com.dallarel.designtown.model.PolicySearch
import com.makeramen.roundedimageview.RoundedImageView
import com.nostra13.universalimageloader.core.DisplayImageOptions

class PolicySearchAdapter(private val mContext: Context, private val mPolicySearchList:ArrayList<PolicySearch>) : RecyclerView.Adapter<PolicySearchAdapter.MyHolder>() {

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
            .inflate(R.layout.item_policy_search, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mPolicySearchList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = mPolicySearchList[position]
        holder.setContent(item)
        // Even positions get the first color and odd positions the second, so rows 0 and 2 match
        // and row 1 differs. The color is reapplied on every bind because a recycled holder would
        // otherwise keep the color of the row it showed before.
        holder.tvTitle!!.setBackgroundColor(if(position%2==0) Color.parseColor("#CCE2F7") else Color.parseColor("#FEDEB7"))
    }
    
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvStatus: TextView? = itemView.findViewById(R.id.item_policy_search_tv_status)
        var tvTitle: TextView? = itemView.findViewById(R.id.item_policy_search_tv_title)
         var imgPhoto: RoundedImageView? = itemView.findViewById(R.id.item_policy_search_img_photo)

        fun setContent(item:PolicySearch){
            tvTitle!!.text=item.articleTitle
            // A null or empty articleImage hides the picture, but display is still called with the
            // shared options.
            imgPhoto!!.visibility=if(TextUtils.isEmpty(item.articleImage)) View.GONE else View.VISIBLE
            ImageLoaderUtil.display(item.articleImage,imgPhoto, options)
        }
    }
}
