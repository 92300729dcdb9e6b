// Stand-in for the media picker library: only the members this app calls.
package com.dallarel.designtown.view.mediapicker.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallarel.designtown.R
import com.dallarel.designtown.constants.Key
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * A grid of the device's images, newest first. Up to the "maxSum" extra (default 1) can be ticked;
 * 完成 returns them as file paths under Key.SELECT_PHOTO_PATH with Key.SELECT_PHOTO_CODE = 100.
 */
class MediaPickerActivity : Activity() {

    private val mPaths = ArrayList<String>()
    /**
     * Keeps paths in tap order, which sets the numbers shown on the cells and the order of the
     * returned list.
     */
    private val mSelected = ArrayList<String>()
    private var mMaxSum = 1
    private var mTvDone: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.media_picker_activity)
        // A missing maxSum gives 1, and values below 1 are raised to 1.
        mMaxSum = intent.getIntExtra("maxSum", 1).coerceAtLeast(1)
        mTvDone = findViewById(R.id.media_picker_btn_done)
        // Images load synchronously before the adapter is set, so the empty label is decided from
        // the full list.
        loadImages()

        val rv = findViewById<RecyclerView>(R.id.media_picker_rv)
        rv.layoutManager = GridLayoutManager(this, SPAN)
        rv.adapter = PickerAdapter()
        findViewById<View>(R.id.media_picker_tv_empty).visibility = if (mPaths.isEmpty()) View.VISIBLE else View.GONE
        findViewById<View>(R.id.media_picker_btn_back).setOnClickListener { finish() }
        mTvDone!!.setOnClickListener { done() }
        updateDone()
    }

    private fun loadImages() {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val order = MediaStore.Images.Media.DATE_ADDED + " DESC"
        // A null cursor leaves the list empty, so the empty label shows; rows with a null or empty
        // DATA value are skipped.
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, order)?.use {
            val column = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            while (it.moveToNext()) {
                val path = it.getString(column)
                if (!path.isNullOrEmpty()) mPaths.add(path)
            }
        }
    }

    private fun toggle(path: String) {
        // A tap on an image that is already picked unpicks it, so the limit blocks only new picks:
        // with maxSum 2 and two picked, a third image shows the toast, while a picked one frees a
        // slot.
        if (mSelected.remove(path)) return
        if (mSelected.size >= mMaxSum) {
            Toast.makeText(this, "最多只能选择${mMaxSum}张图片", Toast.LENGTH_SHORT).show()
            return
        }
        mSelected.add(path)
    }

    private fun updateDone() {
        mTvDone!!.text = "完成(${mSelected.size}/$mMaxSum)"
        // With nothing picked the button is disabled, so done is reached only with at least one
        // path.
        mTvDone!!.isEnabled = mSelected.isNotEmpty()
    }

    private fun done() {
        val data = Intent()
        data.putExtra(Key.SELECT_PHOTO_CODE, 100)
        // Passes a copy of mSelected instead of the live list.
        data.putStringArrayListExtra(Key.SELECT_PHOTO_PATH, ArrayList(mSelected))
        setResult(RESULT_OK, data)
        finish()
    }

    private inner class PickerAdapter : RecyclerView.Adapter<PickerAdapter.MyHolder>() {

        override fun getItemCount() = mPaths.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.media_picker_item, parent, false)
            // Square cells: the height is the column width.
            view.layoutParams.height = parent.width / SPAN
            return MyHolder(view)
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            val path = mPaths[position]
            ImageLoader.getInstance().displayImage("file://$path", holder.mImg)
            // indexOf gives the pick position or -1, which showChecked turns into the number or a
            // blank.
            holder.showChecked(mSelected.indexOf(path))
            holder.itemView.setOnClickListener {
                toggle(path)
                // The whole grid is rebound because unpicking one image renumbers every later
                // pick.
                notifyDataSetChanged()
                updateDone()
            }
        }

        inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
            val mImg: ImageView = view.findViewById(R.id.media_picker_item_img)
            private val mTvCheck: TextView = view.findViewById(R.id.media_picker_item_check)

            /** Shows the pick order (1, 2, ...) on a picked image; index -1 means not picked. */
            fun showChecked(index: Int) {
                mTvCheck.text = if (index >= 0) (index + 1).toString() else ""
                // A picked cell gets an opaque orange badge; an unpicked one gets a translucent
                // dark badge.
                mTvCheck.setBackgroundColor(if (index >= 0) 0xFFF08A24.toInt() else 0x66000000)
            }
        }
    }

    companion object {
        private const val SPAN = 3
    }
}
