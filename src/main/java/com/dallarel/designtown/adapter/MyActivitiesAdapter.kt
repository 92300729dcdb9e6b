/*
 * Shows MyActivities items as rows with an image, title, status, start time, end time and address,
 * with no click handling. One set of image display options is built in init and shared by every
 * holder. Each bind passes the image address, the ImageView and those options to ImageLoaderUtil,
 * then sets the text fields. The status text comes from the item's getStatusTxt.
 */
package com.dallarel.designtown.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dallarel.common.util.ImageLoaderUtil
import com.dallarel.designtown.R
import com.dallarel.designtown.model.MyActivities
import com.nostra13.universalimageloader.core.DisplayImageOptions

class MyActivitiesAdapter(
    context: Context,
    activityList: ArrayList<MyActivities>
) : RecyclerView.Adapter<MyActivitiesAdapter.MyHolder>() {

    private var mContext: Context
    private var mActivityList: ArrayList<MyActivities>

    /**
     * Built once rather than on each bind, so every row uses the same placeholder and caching
     * rules.
     */
    private var options: DisplayImageOptions

    init {
        this.mContext = context
        this.mActivityList = activityList

        // One placeholder covers loading, an empty URI and a failed load. Caching in memory and on
        // disc means a row that scrolls back into view can reuse the image. RGB_565 uses 2 bytes
        // per pixel instead of the 4 used by ARGB_8888, so a 200x200 image takes 80,000 bytes
        // rather than 160,000.
        options = DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.img_default_photo)
            .showImageForEmptyUri(R.mipmap.img_default_photo)
            .showImageOnFail(R.mipmap.img_default_photo)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view: View =
            LayoutInflater.from(mContext).inflate(R.layout.item_my_activities, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mActivityList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item: MyActivities = mActivityList[position]
        holder.setContent(item)
    }

    /**
     * Declared inner so that setContent can read the adapter's shared options.
     */
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgPhoto: ImageView? = null
        var tvTitle: TextView? = null
        var tvStatus: TextView? = null
        var tvStartTime: TextView? = null
        var tvEndTime: TextView? = null
        var tvAddress: TextView? = null

        init {
            // Lookups happen once per holder, so rebinding only updates content; setContent's !!
            // calls need the layout to contain every id.
            imgPhoto = itemView.findViewById(R.id.item_my_activities_img_photo)
            tvTitle = itemView.findViewById(R.id.item_my_activities_tv_title)
            tvStatus = itemView.findViewById(R.id.item_my_activities_tv_status)
            tvStartTime = itemView.findViewById(R.id.item_my_activities_tv_start_time)
            tvEndTime = itemView.findViewById(R.id.item_my_activities_tv_end_time)
            tvAddress = itemView.findViewById(R.id.item_my_activities_tv_address)
        }

        fun setContent(item: MyActivities) {
            ImageLoaderUtil.display(item.activityImage, imgPhoto, options)
            tvTitle!!.text = item.activityTitle
            tvStatus!!.text = item.getStatusTxt()
            // Each time and the address get a fixed label prefix, and the raw value is appended
            // unchanged.
            tvStartTime!!.text = "开始时间：" + item.activityStartTime
            tvEndTime!!.text = "截止时间：" + item.activityEndTime
            tvAddress!!.text = "活动地址：" + item.activityAddress
        }
    }
}
