/*
 * Checks three shared pieces under Robolectric: the account regexes, when the pull-to-refresh
 * frame asks for more rows, and the square file the crop screen writes. Each test builds its own
 * activity and reads only what that test makes.
 */
package com.dallarel.common

import android.app.Activity
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallarel.common.util.RegexUtil
import com.dallarel.common.view.cptr.PtrClassicFrameLayout
import com.dallarel.common.view.cptr.loadmore.OnLoadMoreListener
import com.dallarel.common.view.crop.Crop
import com.dallarel.common.view.crop.CropImageActivity
import com.dallarel.designtown.R
import com.dallarel.designtown.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonRulesTest {

    @Test
    fun accountRulesAcceptMobilesAndEmailsOnly() {
        // An 11-digit number starting with 1 passes, while a leading 2 or only 10 digits fails.
        assertTrue(RegexUtil.checkMobile("13800000000"))
        assertFalse(RegexUtil.checkMobile("23800000000"))
        assertFalse(RegexUtil.checkMobile("1380000000"))
        // An e-mail needs a domain after the @, and a bare mobile number is not taken as an
        // e-mail.
        assertTrue(RegexUtil.checkEmail("li.ming@park.example.cn"))
        assertFalse(RegexUtil.checkEmail("li.ming@"))
        assertFalse(RegexUtil.checkEmail("13800000000"))
    }

    @Test
    fun listLoadsMoreOnceAtItsEndUntilNoMoreIsLeft() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The declare-center layout supplies both the refresh frame and the list; the list gets 40
        // rows of 100 px, so it is taller than the screen.
        activity.setContentView(R.layout.activity_declare_center)
        val frame = activity.findViewById<PtrClassicFrameLayout>(R.id.ptr_frame_layout)
        val list = activity.findViewById<RecyclerView>(R.id.declare_center_rv_declare)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(parent.context).apply { height = 100 }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 40
        }
        var loads = 0
        frame.setLoadMoreEnable(true)
        frame.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() { loads++ }
        })
        // Idling before any scroll shows that a list resting at its top asks for nothing.
        TestSupport.idleFor(100)
        assertEquals(0, loads)

        list.scrollToPosition(39)
        // Two scrolls at the end give one load, so the listener is not called again while the
        // first load is still open.
        list.scrollBy(0, 10)
        list.scrollBy(0, 10)
        TestSupport.idleFor(100)
        assertEquals(1, loads)

        // Passing false means no more is left, so the scroll below must not start another load.
        frame.loadMoreComplete(false)
        list.scrollBy(0, 10)
        TestSupport.idleFor(100)
        assertEquals(1, loads)
    }

    @Test
    fun cropWritesTheCentredSquareOfThePhoto() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val source = TestSupport.photoFile(dir, "wide.jpg")
        val output = java.io.File(dir, "square.jpg")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Crop only starts CropImageActivity through the host; the test takes the started intent
        // and builds the crop screen from it.
        Crop.of(Uri.fromFile(source), Uri.fromFile(output)).asSquare().start(host)
        val intent = shadowOf(host).nextStartedActivity
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, intent).setup().get()
        crop.findViewById<View>(R.id.crop_btn_done).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // A bounds-only decode reads the saved size without loading the pixels.
        output.inputStream().use { BitmapFactory.decodeStream(it, null, options) }
        // The source photo is 300 by 200, so its centred square is 200 by 200.
        assertEquals(200, options.outWidth)
        assertEquals(200, options.outHeight)
    }
}
