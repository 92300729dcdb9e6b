/*
 * Collects a feedback description, an optional contact and up to MAX_UPLOAD_SUM photos, uploads
 * the photos, then posts the feedback. mImagePathList holds the chosen paths plus a trailing
 * Key.IMAGE_ADD_URL add slot while below the limit, and the adapter draws that same list. On
 * submit, checkBeforeSubmit validates the input, copies the real photos into mPhotoList and
 * uploads each one. onFinishUpload gathers the returned URLs and, once their count matches, starts
 * API.FEEDBACK, whose parameters initParams fills. disposeResult then shows the server message and
 * closes the screen on success.
 */
package com.dallarel.designtown.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.common.view.MyToast
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.adapter.SelectPhotoAdapter
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.constants.RequestCode
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.Result
import com.dallarel.designtown.util.SpacesItemDecoration

class FillFeedbackActivity : UploadPhotoBaseActivity(), View.OnClickListener, SelectPhotoAdapter.OnSelectPhotoListener {

    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    /**
     * Read from the extras, with "" when absent. It is shown as the heading and sent as "title".
     */
    private var mTitle = ""
    /**
     * mQuestion and mContact are captured in checkBeforeSubmit and read later by initParams, after
     * the uploads finish.
     */
    private var mQuestion = ""
    private var mContact = ""
    private fun loadExtraData() {
        val bundle = intent.extras
        if (bundle != null) {
            mTitle = bundle.getString(Key.FEEDBACK_TITLE, "")
        }
    }

    private var mTvTitle: TextView? = null
    private var mEtQuestion: EditText? = null
    private var mTvTxtCnt: TextView? = null
    private var mRvPhoto: RecyclerView? = null
    private var mSelectPhotoAdapter: SelectPhotoAdapter? = null
    /**
     * The adapter is given this same list instance, so every change here appears after
     * notifyDataSetChanged. At most one IMAGE_ADD_URL entry is kept, always appended last.
     */
    private var mImagePathList: ArrayList<String> = ArrayList()
    private var mTvPhotoCnt: TextView? = null
    private var mEtContact: EditText? = null
    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mTvTitle = findViewById(R.id.fill_feedback_tv_title)
        mTvTitle!!.text = mTitle
        mEtQuestion = findViewById(R.id.fill_feedback_et_question)
        mTvTxtCnt = findViewById(R.id.fill_feedback_tv_txt_cnt)
        mRvPhoto = findViewById(R.id.fill_feedback_rv_photo)
        // One grid column per allowed photo lets all slots fit in a single row.
        mRvPhoto!!.layoutManager = GridLayoutManager(this, MAX_UPLOAD_SUM)
        val map = HashMap<String, Int>()
        val margins = resources.getDimensionPixelSize(R.dimen.x10)
        map[SpacesItemDecoration.TOP_DECORATION] = margins
        map[SpacesItemDecoration.BOTTOM_DECORATION] = margins
        map[SpacesItemDecoration.LEFT_DECORATION] = margins
        map[SpacesItemDecoration.RIGHT_DECORATION] = margins

        mRvPhoto!!.addItemDecoration(SpacesItemDecoration(map))
        // The list starts with only the add slot, so an empty selection still shows one tile to
        // tap.
        mImagePathList.add(Key.IMAGE_ADD_URL)
        mSelectPhotoAdapter = SelectPhotoAdapter(this, mImagePathList)
        mRvPhoto!!.adapter = mSelectPhotoAdapter
        mRvPhoto!!.isFocusable = false
        mTvPhotoCnt = findViewById(R.id.fill_feedback_tv_photo_cnt)

        mEtContact = findViewById(R.id.fill_feedback_et_contact)
    }

    private fun setListener() {
        //获得焦点
        val ids = intArrayOf(R.id.fill_feedback_et_question, R.id.fill_feedback_et_contact)
        for (id in ids) {
            // The edit texts become focusable only once touched. Returning false lets the touch
            // still reach the view's normal handling.
            findViewById<View>(id).setOnTouchListener { view, _ ->
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                false
            }
        }

        mEtQuestion!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // The counter shows the current length over a fixed 300, e.g. 42 characters gives
                // "42/300".
                mTvTxtCnt!!.text = "${p0!!.toString().length}/300"
            }

        })

        val clickIds = intArrayOf(R.id.btn_back, R.id.fill_feedback_btn_submit)
        for (id in clickIds) {
            findViewById<View>(id).setOnClickListener(this)
        }
        mSelectPhotoAdapter!!.setOnSelectPhotoListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_back -> finish()
            R.id.fill_feedback_btn_submit -> checkBeforeSubmit()
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_fill_feedback
    }

    override fun onAddPhoto() {
        showUploadMenuDialog()
    }

    /**
     * The add slot is re-added after a removal that drops the list below the limit. Example: 5
     * photos and no slot, deleting index 2 leaves 4 photos, the slot is appended, and the counter
     * reads "4/5".
     */
    override fun onSelectPhotoDelete(position: Int) {
        mImagePathList.removeAt(position)
        if (mImagePathList.size < MAX_UPLOAD_SUM && !mImagePathList.contains(Key.IMAGE_ADD_URL)) {
            mImagePathList.add(Key.IMAGE_ADD_URL)
        }
        mSelectPhotoAdapter!!.notifyDataSetChanged()
        // The counter excludes the add slot, so 2 photos plus the slot (size 3) shows "2/5".
        val num = if (mImagePathList.contains(Key.IMAGE_ADD_URL)) mImagePathList.size - 1 else mImagePathList.size
        mTvPhotoCnt!!.text = "$num/$MAX_UPLOAD_SUM"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results change the list. The counter is refreshed after either request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCode.CAPTURE_PHOTO) {
                addCapturePhoto()
            } else if (requestCode == RequestCode.SELECT_MEDIA) {
                addSelectPhoto(data!!)
            }
            val num = if (mImagePathList.contains(Key.IMAGE_ADD_URL)) mImagePathList.size - 1 else mImagePathList.size
            mTvPhotoCnt!!.text = "$num/$MAX_UPLOAD_SUM"
        }
    }

    /** The chosen photos of this submit and the URLs of those uploaded so far. */
    private var mPhotoList: List<String> = ArrayList()
    private val mUrlList = ArrayList<String>()

    override fun onFinishUpload(imgUrl: String, fileName: String) {
        mUrlList.add(imgUrl)
        // The feedback is sent once the last photo's URL is in.
        if (mUrlList.size == mPhotoList.size) {
            loadData(API.FEEDBACK, true)
        }
    }

    /**
     * The add slot is removed first so the captured photo goes before it. It is put back only if
     * the list is still under the limit.
     */
    private fun addCapturePhoto() {
        if (mImagePathList.contains(Key.IMAGE_ADD_URL)) {
            mImagePathList.remove(Key.IMAGE_ADD_URL)
        }
        mImagePathList.add(mCapturePhotoPath)
        if (mImagePathList.size < MAX_UPLOAD_SUM && !mImagePathList.contains(Key.IMAGE_ADD_URL)) {
            mImagePathList.add(Key.IMAGE_ADD_URL)
        }
        mSelectPhotoAdapter!!.notifyDataSetChanged()
    }

    private fun addSelectPhoto(data: Intent) {
        // Only code 100 is handled. Any other value, including -1 when the extra is missing,
        // leaves the list unchanged.
        when (data.getIntExtra(Key.SELECT_PHOTO_CODE, -1)) {
            100 -> {
                if (mImagePathList.contains(Key.IMAGE_ADD_URL)) {
                    mImagePathList.remove(Key.IMAGE_ADD_URL)
                }
                val pathList = data.getStringArrayListExtra(Key.SELECT_PHOTO_PATH)
                var isAdd = false
                // Paths already in the list are skipped. Example: 3 photos, slot removed, and 4
                // new paths returned gives 2 added, then the toast and a stop at 5, with no slot
                // re-added.
                for (path in pathList!!) {
                    if (!mImagePathList.contains(path)) {
                        if (mImagePathList.size == MAX_UPLOAD_SUM) {
                            showToast("最多可添加${MAX_UPLOAD_SUM}张图片/视频")
                            break
                        }
                        mImagePathList.add(path)
                        isAdd = true
                    }
                }
                if (mImagePathList.size < MAX_UPLOAD_SUM && !mImagePathList.contains(Key.IMAGE_ADD_URL)) {
                    mImagePathList.add(Key.IMAGE_ADD_URL)
                }
                // When nothing new is added, the list ends as it began, since the slot is put back
                // under the same size condition it was removed under.
                if (isAdd) {
                    mSelectPhotoAdapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * This one value sets the grid columns, the add-slot rule, both counters and maxUploadSum.
     */
    private val MAX_UPLOAD_SUM = 5
    /**
     * Returns the number of slots left: 5 minus the real photos. For example, 2 photos plus the
     * slot (size 3) gives 5 - 2 = 3.
     */
    override fun maxUploadSum(): Int {
        return MAX_UPLOAD_SUM - if (mImagePathList.contains(Key.IMAGE_ADD_URL)) mImagePathList.size - 1 else mImagePathList.size
    }

    private fun checkBeforeSubmit() {
        mQuestion = mEtQuestion!!.text.toString()
        mContact = mEtContact!!.text.toString()
        if (TextUtils.isEmpty(mQuestion)) {
            showToast("请填写问题描述")
            return
        }
        // A size of 1 means only the add slot is present, because with a limit of 5 one real photo
        // would still leave the slot, giving size 2.
        if (mImagePathList.size == 1) {
            showToast("请上传相应的问题截图")
            return
        }
        // This snapshot excludes the add slot, and its size is the count that onFinishUpload waits
        // for.
        mPhotoList = mImagePathList.filter { it != Key.IMAGE_ADD_URL }
        // Clearing the URLs means a repeated submit does not count uploads from an earlier attempt
        // toward the new total.
        mUrlList.clear()
        // Each path is uploaded with its index and the total. The results arrive through
        // onFinishUpload.
        mPhotoList.forEachIndexed { index, path -> uploadFile(path, index, mPhotoList.size) }
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.FEEDBACK -> {
                param.addParam("title", mTitle)
                param.addParam("content", mQuestion)
                param.addParam("contact", mContact)
                // mUrlList is complete here, since API.FEEDBACK is only started once every photo's
                // URL has been added.
                param.addParam("images", F.toJson(mUrlList))
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, res: Result?, response: String?) {
        // A null response only shows the error toast and keeps the screen open, so the user can
        // submit again.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
            return
        }
        when (api) {
            API.FEEDBACK -> {
                // The server's message is shown either way; the screen closes only on success.
                showToast(res!!.msg)
                if (res.isSuccess) finish()
            }
            else -> {}
        }
    }
}
