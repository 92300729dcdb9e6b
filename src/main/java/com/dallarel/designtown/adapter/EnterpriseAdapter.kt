/*
 * Lists Enterprise entries, each with a logo image and three text fields. Each row is inflated
 * from item_enterprise. On bind, the holder passes the qlogin value, the logo view and the shared
 * options to ImageLoaderUtil, then sets the text fields. The adapter builds one options object,
 * and every row uses it.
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
import com.dallarel.designtown.model.Enterprise
import com.nostra13.universalimageloader.core.DisplayImageOptions

import java.util.ArrayList

class EnterpriseAdapter(context: Context, enterpriseList : ArrayList<Enterprise>) : RecyclerView.Adapter<EnterpriseAdapter.MyHolder>() {
    private val mContext = context
    private val mEnterpriseList = enterpriseList
    /**
     * Loading, empty and failed states all fall back to the same placeholder. RGB_565 decodes at
     * two bytes per pixel with no alpha channel, which halves bitmap memory compared with
     * ARGB_8888 but gives up transparency.
     */
    private var options= DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.img_default_photo) //设置图片下载期间显示的图片
            .showImageForEmptyUri(R.mipmap.img_default_photo) //设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.mipmap.img_default_photo) //设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(true) //设置下载的图片是否缓存在内存中
            .cacheOnDisc(true) //设置下载的图片是否缓存在SD卡中
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        var view = LayoutInflater.from(mContext).inflate(R.layout.item_enterprise, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mEnterpriseList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        var enterprise = mEnterpriseList[position]
        holder.setContent(enterprise)
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgLogo : ImageView? = itemView.findViewById(R.id.item_enterprise_img_logo)
        var tvName : TextView? = itemView.findViewById(R.id.item_enterprise_tv_name)
        var tvClTime : TextView? = itemView.findViewById(R.id.item_enterprise_tv_cl_time)
        var tvReadCnt : TextView? = itemView.findViewById(R.id.item_enterprise_tv_read_cnt)

        fun setContent(item : Enterprise){
            ImageLoaderUtil.display(item.qlogin, imgLogo, options)
            tvName!!.text = item.companyName
            tvClTime!!.text = item.clTime
            // epHits is converted to a string and a fixed read-count suffix is appended, so a
            // value of 42 shows as "42" followed by that suffix.
            tvReadCnt!!.text = item.epHits.toString() + "次阅读"
        }
    }
}
