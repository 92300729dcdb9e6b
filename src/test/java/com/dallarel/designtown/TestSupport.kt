package com.dallarel.designtown

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.zhy.http.okhttp.OkHttpUtils
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.net.URL
import java.net.URLEncoder
import java.nio.file.Files
import java.time.Duration

/**
 * Test helpers: the backend of stubs/backend started once per test JVM on a free port of this
 * machine (F.domain is pointed at it), and waiting on the main looper for answers.
 */
object TestSupport {
    private var backendUrl = ""
    private var dataDir = ""

    /** Starts the backend once, points the app at it and clears the session left by an earlier test. */
    fun useBackend(): String {
        if (backendUrl.isEmpty()) {
            val port = ServerSocket(0).use { it.localPort }
            val builder = ProcessBuilder("node", "stubs/backend/server.js").redirectErrorStream(true)
            builder.environment()["PORT"] = "$port"
            dataDir = Files.createTempDirectory("backend").toString()
            builder.environment()["DATA_DIR"] = dataDir
            val process = builder.start()
            Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
            val out = process.inputStream.bufferedReader()
            while (out.readLine()?.contains("listening") != true) {
                if (!process.isAlive) fail("backend did not start")
            }
            Thread { out.forEachLine { } }.apply { isDaemon = true }.start()
            backendUrl = "http://127.0.0.1:$port"
        }
        F.domain = backendUrl
        F.uploadPrefix = "$backendUrl/upload/"
        if (!F.isLogin) F.headers.clear()
        resetFileProvider()
        return backendUrl
    }

    /** Each test has its own external storage folder, but FileProvider keeps the first one it saw. */
    fun resetFileProvider() {
        val cache = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
        cache.isAccessible = true
        (cache.get(null) as HashMap<*, *>).clear()
    }

    /** What the backend holds: its saved state. */
    fun backendState() = JsonParser.parseString(File(dataDir, "state.json").readText()).asJsonObject

    /** The last code the backend's SMS / e-mail stand-in sent to this address. */
    fun lastCode(to: String): String {
        val body = URL("$backendUrl/test/last-code?to=" + URLEncoder.encode(to, "UTF-8")).readText()
        return JsonParser.parseString(body).asJsonObject.get("code").asString
    }

    /** An account made on the backend directly, for tests whose job starts logged out with an account. */
    fun registerByMobile(mobile: String, password: String) {
        URL("$backendUrl/api/pc/account/sendSmsCode?mobile=$mobile").readText()
        val form = "mobile=$mobile&code=${lastCode(mobile)}&password=$password&confirm_password=$password"
        val connection = URL("$backendUrl/api/pc/account/ordinaryMobileRegister").openConnection() as java.net.HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { it.write(form.toByteArray()) }
        val answer = connection.inputStream.bufferedReader().readText()
        if (!answer.contains("\"code\":1")) fail("register failed: $answer")
    }

    /** How many requests answering() has answered so far. */
    @Volatile var answered = 0

    /** Runs the block with the app's requests to paths ending in [path] answered by [body], not the backend (null: they fail). */
    fun <T> answering(path: String, body: String?, block: () -> T): T {
        OkHttpUtils.initClient(OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            if (request.url().encodedPath().endsWith(path)) answered++
            when {
                !request.url().encodedPath().endsWith(path) -> chain.proceed(request)
                body == null -> throw IOException("no answer")
                else -> Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), body)).build()
            }
        }.build())
        try {
            return block()
        } finally {
            OkHttpUtils.initClient(OkHttpClient())
        }
    }

    const val REQUEST_ERROR = "请求失败，请检查网络"

    /** Scrolls the list to its end with the next page's request failing, then up and to its end again with the backend answering. */
    fun loadMoreAfterAFailure(rv: RecyclerView, path: String) {
        val shown = ShadowToast.shownToastCount()
        answering(path, null) {
            rv.scrollToPosition(rv.adapter!!.itemCount - 1)
            waitFor("the failed page") { ShadowToast.shownToastCount() > shown && lastToast() == REQUEST_ERROR }
        }
        rv.scrollToPosition(0)
        idleFor(50)
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        idleFor(50)
    }

    /** Runs the main looper until the condition holds (requests answer on it), failing after 10 s. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Waits until the activity has started a screen of this class (permission requests are passed over). */
    fun waitForStarted(activity: Activity, cls: Class<*>): android.content.Intent {
        var found: android.content.Intent? = null
        waitFor(cls.simpleName) {
            while (found == null) {
                val next = shadowOf(activity).nextStartedActivity ?: break
                if (next.component?.className == cls.name) found = next
            }
            found != null
        }
        return found!!
    }

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Text of the last toast, whether a plain one or a DToast / MyToast view. */
    fun lastToast(): String? {
        val toast = ShadowToast.getLatestToast() ?: return null
        return ShadowToast.getTextOfLatestToast() ?: toast.view?.let { texts(it).joinToString(" ") }
    }

    /** Every visible text under a view, in layout order. */
    fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        if (view is TextView) return listOf(view.text.toString()).filter { it.isNotBlank() }
        if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        return emptyList()
    }

    fun screenTexts(activity: Activity) = texts(activity.window.decorView)

    /** A small JPEG file standing in for a photo that the camera or the gallery gives. */
    fun photoFile(dir: File, name: String): File {
        val bitmap = android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(android.graphics.Color.rgb(200, 120, 40))
        dir.mkdirs()
        val file = File(dir, name)
        file.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }
}
