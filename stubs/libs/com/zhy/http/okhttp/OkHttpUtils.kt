// Stand-in for the okhttputils library: only the members this app calls, handing on to okhttp3.
package com.zhy.http.okhttp

import android.os.Handler
import android.os.Looper
import com.zhy.http.okhttp.callback.StringCallback
import java.io.File
import java.io.IOException
import java.net.URLConnection
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * Builds okhttp3 requests through fluent builders and sends them, answering a StringCallback on
 * the main thread. get(), post() and postString() each return a fresh builder, and build() wraps
 * the finished Request in a RequestCall. Its execute() enqueues the request on the client given to
 * initClient, or on a plain OkHttpClient made on first use. A 2xx body goes to onResponse, while a
 * network failure, a non-2xx code or a body-read error goes to onError; the response is closed in
 * every case. The id argument passed to the callback is always 0.
 */
object OkHttpUtils {

    private var mClient: OkHttpClient? = null
    private val mMainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun initClient(client: OkHttpClient) {
        mClient = client
    }

    @JvmStatic
    fun get() = GetBuilder()

    @JvmStatic
    fun post() = PostFormBuilder()

    @JvmStatic
    fun postString() = PostStringBuilder()

    internal fun execute(request: Request, callback: StringCallback) {
        val client = mClient ?: OkHttpClient().also { mClient = it }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mMainHandler.post { callback.onError(call, e, 0) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val body = response.body()?.string() ?: ""
                    if (response.isSuccessful) {
                        mMainHandler.post { callback.onResponse(body, 0) }
                    } else {
                        val e = IOException("request failed with code ${response.code()}")
                        mMainHandler.post { callback.onError(call, e, 0) }
                    }
                } catch (e: IOException) {
                    mMainHandler.post { callback.onError(call, e, 0) }
                } finally {
                    response.close()
                }
            }
        })
    }
}

/** The built request; execute() sends it and answers on the main thread. */
class RequestCall(private val mRequest: Request) {
    fun execute(callback: StringCallback) = OkHttpUtils.execute(mRequest, callback)
}

@Suppress("UNCHECKED_CAST")
abstract class OkHttpRequestBuilder<T : OkHttpRequestBuilder<T>> {
    protected var mUrl: String = ""
    protected val mHeaders = LinkedHashMap<String, String>()

    fun url(url: String): T {
        mUrl = url
        return this as T
    }

    fun headers(headers: Map<String, String>?): T {
        if (headers != null) mHeaders.putAll(headers)
        return this as T
    }

    protected fun requestBuilder(): Request.Builder {
        val builder = Request.Builder()
        mHeaders.forEach { (k, v) -> builder.header(k, v) }
        return builder
    }

    abstract fun build(): RequestCall
}

/** GET: the params go into the query string. */
class GetBuilder : OkHttpRequestBuilder<GetBuilder>() {
    private val mParams = LinkedHashMap<String, String>()

    fun params(params: Map<String, String>?): GetBuilder {
        if (params != null) mParams.putAll(params)
        return this
    }

    override fun build(): RequestCall {
        val url = HttpUrl.get(mUrl).newBuilder()
        mParams.forEach { (k, v) -> url.addQueryParameter(k, v) }
        return RequestCall(requestBuilder().url(url.build()).get().build())
    }
}

/** POST: the params as a form body, or a multipart body when files are added. */
class PostFormBuilder : OkHttpRequestBuilder<PostFormBuilder>() {
    private val mParams = LinkedHashMap<String, String>()
    private val mFiles = ArrayList<Pair<String, File>>()

    fun params(params: Map<String, String>?): PostFormBuilder {
        if (params != null) mParams.putAll(params)
        return this
    }

    /** Every file of the map goes under the form field [name]. */
    fun files(name: String, files: Map<String, File>): PostFormBuilder {
        files.values.forEach { mFiles.add(name to it) }
        return this
    }

    override fun build(): RequestCall {
        val body: RequestBody
        if (mFiles.isEmpty()) {
            val form = FormBody.Builder()
            mParams.forEach { (k, v) -> form.add(k, v) }
            body = form.build()
        } else {
            val multipart = MultipartBody.Builder().setType(MultipartBody.FORM)
            mParams.forEach { (k, v) -> multipart.addFormDataPart(k, v) }
            for ((name, file) in mFiles) {
                val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
                multipart.addFormDataPart(name, file.name, RequestBody.create(MediaType.parse(type), file))
            }
            body = multipart.build()
        }
        return RequestCall(requestBuilder().url(mUrl).post(body).build())
    }
}

/** POST of a string body (e.g. JSON) with the given media type. */
class PostStringBuilder : OkHttpRequestBuilder<PostStringBuilder>() {
    private var mContent = ""
    private var mMediaType: MediaType? = MediaType.parse("text/plain;charset=utf-8")

    fun content(content: String): PostStringBuilder {
        mContent = content
        return this
    }

    fun mediaType(mediaType: MediaType?): PostStringBuilder {
        mMediaType = mediaType
        return this
    }

    override fun build(): RequestCall =
        RequestCall(requestBuilder().url(mUrl).post(RequestBody.create(mMediaType, mContent)).build())
}
