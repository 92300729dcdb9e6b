/*
 * Shows selected photo paths as thumbnails with delete buttons, and draws an entry equal to
 * Key.IMAGE_ADD_URL as an add tile instead. The adapter is the click listener for every row's
 * buttons and keeps each row's position in the button tags. It passes clicks on to the
 * OnSelectPhotoListener given to setOnSelectPhotoListener.
 */
package com.dallarel.designtown.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.util.AlxImageLoader

class SelectPhotoAdapter(private val mContext: Context, private val mPhotos: ArrayList<String>) : RecyclerView.Adapter<SelectPhotoAdapter.MyHolder>(), View.OnClickListener {

    private var mListener: OnSelectPhotoListener? = null
    /**
     * All rows share one loader, which is created from the adapter's context when the adapter is
     * built.
     */
    private var alxImageLoader: AlxImageLoader = AlxImageLoader(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_select_photo, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int = mPhotos.size

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val photo = mPhotos[position]
        holder.setContent(photo)
        // onClick reads the position back from this tag. Rows are recycled, so the tag is written
        // again on every bind to match the row's current position.
        holder.btnDelete!!.tag = position
        holder.btnDelete!!.setOnClickListener(this)
        holder.imgAdd!!.tag = position
        holder.imgAdd!!.setOnClickListener(this)
    }

    /**
     * Clicks are ignored until a listener is set. A delete click passes the tapped row's position,
     * and an add click passes no argument.
     */
    override fun onClick(v: View?) {
        val position = v!!.tag as Int
        val id = v.id
        if (id == R.id.item_select_photo_btn_delete) {
            mListener?.onSelectPhotoDelete(position)
        } else if (id == R.id.item_select_photo_img_add) {
            mListener?.onAddPhoto()
        }
    }

    fun setOnSelectPhotoListener(listener: OnSelectPhotoListener) {
        mListener = listener
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgContainer: View? = itemView.findViewById(R.id.item_select_photo_img_container)
        var imageView: ImageView? = itemView.findViewById(R.id.item_select_photo_img)
        var btnDelete: ImageView? = itemView.findViewById(R.id.item_select_photo_btn_delete)
        var imgAdd: ImageView? = itemView.findViewById(R.id.item_select_photo_img_add)

        fun setContent(item: String) {
            // The placeholder entry hides the thumbnail container and shows only the add icon. Any
            // other path does the reverse.
            if (item == Key.IMAGE_ADD_URL) {
                imgContainer!!.visibility = View.GONE
                imgAdd!!.visibility = View.VISIBLE
            } else {
                imgContainer!!.visibility = View.VISIBLE
                imgAdd!!.visibility = View.GONE
                // Loads the picture from its local path off the main thread. The target size is
                // one fifth of F.mDisplayWidth, so a width of 1080 gives 216.
                alxImageLoader.setAsyncBitmapFromSD(item, imageView, F.mDisplayWidth / 5, false, true, true)
            }
        }
    }

    interface OnSelectPhotoListener {
        fun onSelectPhotoDelete(position: Int)
        fun onAddPhoto()
    }
}
