/*
 * Lists Article items and reports taps by article id. onBindViewHolder fills the row from the
 * article, stores articleId as the row view's tag and registers the adapter itself as the click
 * listener. onClick reads that tag back and forwards it to whichever
 * OnHighTechArticleItemClickListener has been set. Because the tag is rewritten on every bind, a
 * recycled row reports the id of the article it currently shows.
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
import com.dallarel.designtown.model.Article
import com.nostra13.universalimageloader.core.DisplayImageOptions

import java.util.ArrayList

class HighTechArticleAdapter(context: Context, articleList : ArrayList<Article>) : RecyclerView.Adapter<HighTechArticleAdapter.MyHolder>(),
        View.OnClickListener{
    private val mContext = context
    private val mArticleList = articleList
    private var options= DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.img_default_photo) //设置图片下载期间显示的图片
            .showImageForEmptyUri(R.mipmap.img_default_photo) //设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.mipmap.img_default_photo) //设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(true) //设置下载的图片是否缓存在内存中
            .cacheOnDisc(true) //设置下载的图片是否缓存在SD卡中
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        var view = LayoutInflater.from(mContext).inflate(R.layout.item_high_tech_article, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mArticleList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        var article = mArticleList[position]
        holder.setContent(article)
        // onClick receives only the view, so this tag is the only link between a tap and its
        // article; the cast in onClick requires the stored value to be a Long.
        holder.itemView.tag = article.articleId
        holder.itemView.setOnClickListener(this)
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgLogo : ImageView? = itemView.findViewById(R.id.item_high_tech_article_img_logo)
        var tvName : TextView? = itemView.findViewById(R.id.item_high_tech_article_tv_name)
        var tvClTime : TextView? = itemView.findViewById(R.id.item_high_tech_article_tv_cl_time)

        fun setContent(item : Article){
            ImageLoaderUtil.display(item.articleImage, imgLogo, options)
            tvName!!.text = item.articleTitle
            tvClTime!!.text = item.publishedTime
        }
    }

    /**
     * This stays null until setOnHighTechArticleItemClickListener is called, and the safe call in
     * onClick drops any taps made before then.
     */
    private var mListener: OnHighTechArticleItemClickListener? = null

    override fun onClick(p0: View?) {
        mListener?.onHighTechArticleItemClick(p0!!.tag as Long)
    }

    /**
     * Only one listener is held, so calling this again replaces the previous one.
     */
    fun setOnHighTechArticleItemClickListener(listener: OnHighTechArticleItemClickListener) {
        mListener = listener
    }

    interface OnHighTechArticleItemClickListener {
        fun onHighTechArticleItemClick(articleId:Long)
    }
}
