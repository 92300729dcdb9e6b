/*
 * Shows a list of Activities entries in a RecyclerView. MyHolder looks up the row views once,
 * setContent fills in the text and image, and onBindViewHolder then styles the row by whether
 * statusText equals one literal. The list is held by reference and nothing here calls notify
 * methods, so changes to it show only after the caller refreshes the adapter.
 */
package com.dallarel.designtown.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dallarel.common.util.ImageLoaderUtil
import com.dallarel.designtown.R
import com.dallarel.designtown.model.Activities
import com.makeramen.roundedimageview.RoundedImageView

/**
 * desc：活动活动 adapter
 */
class ActivitiesAdapter(private var mContext: Context, private var mActivityList: ArrayList<Activities>)
    : RecyclerView.Adapter<ActivitiesAdapter.MyHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_activities, parent, false))
    }

    override fun getItemCount(): Int {
        return mActivityList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = mActivityList[position]
        // Only an exact match sets applying; any other text, including null, gets the ended
        // styles.
        val applying = item.statusText=="报名中"
        holder.setContent(item)
        // 颜色
        holder.rlTop!!.setBackgroundColor(mContext.resources.getColor(if (applying) R.color.dutch_white else R.color.spring_wood))
        // Each of the three backgrounds is set in both branches, so a recycled holder never keeps
        // the style of the row it showed before.
        holder.tvStatus!!.setBackgroundResource(if (applying) R.drawable.item_activities_applying_status_bg else R.drawable.item_activities_end_status_bg)
        holder.llContent!!.setBackgroundResource(if (applying) R.drawable.item_activities_applying_content_bg else R.drawable.item_activities_end_content_bg)

    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var rlTop: View? = itemView.findViewById(R.id.item_activities_rl_top)
        var tvStatus: TextView? = itemView.findViewById(R.id.item_activities_tv_status)
        var tvTitle: TextView? = itemView.findViewById(R.id.item_activities_tv_title)
        var llContent: View? = itemView.findViewById(R.id.item_activities_ll_content)
        var tvTime: TextView? = itemView.findViewById(R.id.item_activities_tv_time)
        var tvAddress: TextView? = itemView.findViewById(R.id.item_activities_tv_address)
        var imgPhoto: RoundedImageView? = itemView.findViewById(R.id.item_activities_img_photo)

        fun setContent(item: Activities){
            tvStatus!!.text = item.statusText
            tvTitle!!.text = item.activityTitle
            // Both time strings must be non-null and at least 10 characters long, or this throws;
            // their first 10 characters serve as the date part.
            val dateStart = item.activityStartTime!!.substring(0,10)
            val dateEnd = item.activityEndTime!!.substring(0,10)
            val timeEnd = item.activityEndTime!!.substring(11)
            // For a same-day activity in the form yyyy-MM-dd HH:mm, substring(11) leaves HH:mm, so
            // the text reads full start ~ end clock time; otherwise both full strings are shown.
            var dateTime = if (dateStart == dateEnd)
                "${item.activityStartTime} ~ $timeEnd"
            else
                "${item.activityStartTime} ~ ${item.activityEndTime}"
            tvTime!!.text = "活动时间：$dateTime"
            tvAddress!!.text = "活动地址：${item.activityAddress}"
            ImageLoaderUtil.display(item.activityImage, imgPhoto)
        }
    }
}
