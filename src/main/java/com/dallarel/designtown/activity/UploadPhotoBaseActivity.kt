/*
 * Lets a subclass take a photo with the camera or pick photos through MediaPickerActivity, then
 * compress each photo and upload it to the common upload API. showUploadMenuDialog opens the menu,
 * and the menu's takePicture or fromGallery callbacks start the camera or the picker for a result.
 * This class does not override onActivityResult, so subclasses pass the chosen paths into
 * compressPhoto, which hands each compressed file to uploadFile, which in turn calls
 * onFinishUpload. In a batch, the loading dialog opens at index 0 and closes at the last index or
 * on the first error. All captured and compressed files live in F.imagesFolder, and that folder is
 * emptied in onDestroy.
 */
package com.dallarel.designtown.activity

import android.Manifest
import android.content.Intent
import android.provider.MediaStore
import android.view.Gravity
import androidx.core.content.FileProvider
import com.dallarel.common.util.ImageTools
import com.dallarel.common.util.L
import com.dallarel.common.util.compressor.Compressor
import com.dallarel.designtown.F
import com.dallarel.designtown.constants.API
import com.dallarel.designtown.constants.RequestCode
import com.dallarel.designtown.dialog.OnUploadMenuSelectListener
import com.dallarel.designtown.dialog.UploadMenuDialog
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.ResultUpload
import com.dallarel.designtown.view.mediapicker.activity.MediaPickerActivity
import com.tbruyelle.rxpermissions.RxPermissions
import com.tencent.bugly.crashreport.CrashReport
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import java.io.File
import okhttp3.Call
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * desc   : 上传单张图片Activity，继承此类
 */

abstract class UploadPhotoBaseActivity:DataLoadActivity(),OnUploadMenuSelectListener{

    /**
     * Set in takePicture before the camera starts, so it names the file the camera writes into; it
     * stays empty until the first capture.
     */
    protected var mCapturePhotoPath = ""   //调用系统相机拍照返回的图片文件地址

    /**
     * 选择上传图片的菜单弹窗
     */
    protected fun showUploadMenuDialog(){
        val dialog = UploadMenuDialog(this)
        dialog.setOnUploadMenuSelectListener(this)

        // The window width becomes the full screen width and the gravity becomes bottom, so the
        // menu is anchored along the bottom edge.
        val dialogParams = dialog.window.attributes
        dialogParams.width = F.mDisplayWidth
        dialog.window.attributes = dialogParams
        dialog.window.setGravity(Gravity.BOTTOM)

        dialog.show()
    }

    /**
     * 选择上传图片的菜单弹窗->调用系统相机拍照
     */
    override fun takePicture() {
        // The lambda receives whether the CAMERA permission was granted; on refusal only a toast
        // is shown.
        RxPermissions(this).request(Manifest.permission.CAMERA).subscribe{granted->
            if(granted){
                // A millisecond timestamp gives each capture a new file name inside the images
                // folder.
                val imageFile = File(F.imagesFolder,"${System.currentTimeMillis()}.jpg")
                mCapturePhotoPath = imageFile.absolutePath
                val takePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // FileProvider resolves this authority against the provider declared in the
                // manifest, so the two strings must match.
                val imageUri = FileProvider.getUriForFile(this,"$packageName.FileProvider",imageFile)
                //设置系统相机拍照后图片保存路径，此代码要写在startActivityForResult前
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                startActivityForResult(takePhotoIntent, RequestCode.CAPTURE_PHOTO)
            }else
                showToast("相机权限授权失败，请到设置里开启权限")
        }
    }

    /**
     * 选择上传图片的菜单弹窗->从手机相册选取
     */
    override fun fromGallery() {
        // With several permissions, RxPermissions emits true only when all of them are granted;
        // one refusal leads to the toast.
        RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE).subscribe{granted->
            if(granted){
                val pickIntent = Intent(this,MediaPickerActivity::class.java)
                // The picker limit comes from maxUploadSum, so a subclass can allow
                // multi-selection by overriding that method.
                pickIntent.putExtra("maxSum",maxUploadSum())
                pickIntent.putExtra("type",1)
                startActivityForResult(pickIntent,RequestCode.SELECT_MEDIA,null)
            }else
                showToast("手机存储权限授权失败，请到设置里开启权限")
        }
    }

    /**
     * Defaults to single-photo selection; override it to return a larger count.
     */
    open protected fun maxUploadSum(): Int =1

    /**
     * 图片文件压缩
     *
     * 列表多张图片上传时会用到index变量
     */
    protected fun compressPhoto(photo:String,index:Int,total:Int){
        // Only the first item of a batch opens the dialog; indexes run from 0 to total-1.
        if(index == 0)
            showLoadingDialog()
        val compressor = Compressor.Builder(this)
                .setDestinationDirectoryPath(F.imagesFolder)
                .build()
        // Compression runs on the IO scheduler and results are delivered on the main thread, so
        // uploadFile and the toasts run on the UI thread.
        compressor.compressToFileAsObservable(File(photo)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ file->
                    uploadFile(file!!.path,index,total)
                },{e->
                    dismissLoadingDialog()
                    showToast("${e.message}")
                })
    }

    /**
     * 上传图片文件
     *
     * 列表多张图片上传时会用到参数index变量
     */
    protected fun uploadFile(filePath: String,index:Int,total:Int){
        // Repeats the index-0 check so a direct call without compression still shows the dialog.
        if(index == 0)
            showLoadingDialog()
        val param = MParam(API.COMMON_UPLOAD,false)
        val files = HashMap<String, File>()
        // The single file is keyed by its path and posted under the form field "file".
        files[filePath] = File(filePath)
        val postFile = OkHttpUtils.post().files("file", files).url(param.requestUrl).build()
        postFile.execute(object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                if (response != null) {
                    L.json(response)
                    val result = fromJson(response,ResultUpload::class.java)
                    showToast(result.msg)
                    // The server message is shown either way. A failed result skips onFinishUpload
                    // and closes the dialog.
                    if(!result.isSuccess) {
                        dismissLoadingDialog()
                        return
                    }
                    onFinishUpload("${result.data!!.url}","${result.data!!.filename}")
                    // With total = 3, only the response for index 2 closes the dialog; indexes 0
                    // and 1 leave it open.
                    if(index == total-1){
                        dismissLoadingDialog()
                    }
                }
            }
            override fun onError(call: Call?, e: Exception?, id: Int) {
                e!!.printStackTrace()
                // Sends the exception to Bugly, then shows its message and closes the dialog.
                CrashReport.postCatchedException(e)
                showToast("${e.message}")
                dismissLoadingDialog()
            }
        })
    }

    /**
     * 文件上传成功后的回调
     *
     * @param imgUrl            上传到服务器的图片绝对地址, 用于图片回显
     * @param fileName          上传到服务器的文件名
     */
    protected abstract fun onFinishUpload(imgUrl:String, fileName:String)

    override fun onDestroy() {
        // Deletes captured photos and compressed copies together, because both are written to
        // F.imagesFolder.
        ImageTools.deleteAllPhoto(F.imagesFolder)
        super.onDestroy()
    }
}
