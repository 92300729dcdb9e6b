/*
 * Sets up process-wide libraries when the application starts. It builds one OkHttp client whose
 * cookie jar is backed by shared preferences, and hands it to OkHttpUtils. It then configures the
 * global image loader and adds a pretty-print log adapter. onCreate runs these steps in a fixed
 * order after super.onCreate. The companion helpers are public, so other code can also call them
 * directly.
 */
package com.dallarel.common

import android.content.Context
import androidx.multidex.MultiDexApplication
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.QueueProcessingType
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.zhy.http.okhttp.OkHttpUtils
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

open class CMApplication : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()

        val builder = OkHttpClient.Builder()
        val persistentCookieJar = PersistentCookieJar(
            SetCookieCache(),
            SharedPrefsCookiePersistor(applicationContext)
        )
        // 10*1000 ms gives 10 seconds for both connect and read. Cookies held by
        // SharedPrefsCookiePersistor outlive the process, so sessions survive an app restart.
        val client = builder.cookieJar(persistentCookieJar)
                .connectTimeout(10*1000.toLong(), TimeUnit.MILLISECONDS)
                .readTimeout(10*1000.toLong(), TimeUnit.MILLISECONDS)
                .build()
        OkHttpUtils.initClient(client)

        initImageLoader(this)

        initLogger()
    }

    companion object {

        /**
         * initLogger reads TAG only when it builds its format strategy. Changing TAG afterwards
         * does not retag an adapter that was already added.
         */
        var TAG = "LOGGER"

        /**
         * 初始化图片缓存
         */
        fun initImageLoader(context: Context) {
            // LIFO loads the most recently requested images first. Disk cache files are named by
            // the MD5 of the image URI. Denying multiple sizes in memory keeps one decoded bitmap
            // per URI.
            val config = ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build()
            //全局初始化此配置
            ImageLoader.getInstance().init(config)
        }

        fun initLogger() {
            val formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(true) // Whether to show thread info or not
                .methodCount(1) // How many method lines to show
                .methodOffset(5) // Hides internal method calls up to offset
                .tag(TAG)   // Global tag for every log
                .build()
            // Each call appends one more adapter to Logger, so every call to initLogger adds
            // another output of each log line.
            Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))
        }
    }

}
