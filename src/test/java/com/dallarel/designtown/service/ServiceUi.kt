package com.dallarel.designtown.service

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallarel.designtown.R
import com.dallarel.designtown.TestSupport
import com.dallarel.designtown.activity.LoginActivity
import com.dallarel.designtown.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Steps the service-tab tests share: the tab, screens, list rows, picker wheels and dialogs. */
internal object ServiceUi {

    /** MainActivity (as a guest) on its service tab, switched to the given sub-tab. */
    fun serviceTab(subTab: Int): MainActivity {
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.main_tab_service).performClick()
        TestSupport.idleFor(100)
        main.findViewById<View>(subTab).performClick()
        TestSupport.idleFor(300)
        return main
    }

    /** Builds the screen (lists load 150 ms after setup). */
    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { TestSupport.idleFor(200) }

    /** Builds the screen of this class that the activity started. */
    fun <T : Activity> opened(from: Activity, cls: Class<T>): T = open(cls, TestSupport.waitForStarted(from, cls))

    /** Logs a fresh account (139 + eight clock digits) in on this login screen. */
    fun logIn(loginIntent: Intent = Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java)) {
        Thread.sleep(2)
        val mobile = "139" + (System.currentTimeMillis() % 100_000_000).toString().padStart(8, '0')
        TestSupport.registerByMobile(mobile, "pass1234")
        val login = open(LoginActivity::class.java, loginIntent)
        login.findViewById<EditText>(R.id.login_et_account).setText(mobile)
        login.findViewById<EditText>(R.id.login_et_pwd).setText("pass1234")
        login.findViewById<View>(R.id.login_btn_login).performClick()
        TestSupport.waitForStarted(login, MainActivity::class.java)
    }

    fun rows(rv: RecyclerView) = rv.adapter!!.itemCount

    /** Waits for this many rows, lays them out and gives the texts shown. */
    fun waitRows(rv: RecyclerView, n: Int): String {
        TestSupport.waitFor("$n rows") { rows(rv) == n }
        TestSupport.idleFor(50)
        return texts(rv)
    }

    /** Scrolls to the last row, as a swipe does: an enabled load-more starts. */
    fun scrollToEnd(rv: RecyclerView) {
        rv.scrollToPosition(rows(rv) - 1)
        TestSupport.idleFor(50)
    }

    /** Taps the row at this adapter position. */
    fun clickRow(rv: RecyclerView, position: Int) {
        rv.scrollToPosition(position)
        TestSupport.idleFor(50)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** Turns the dialog's wheel down to this label and taps confirm. */
    fun pick(pickerId: Int, label: String, confirmId: Int) {
        TestSupport.idleFor(50)
        val dialog = ShadowDialog.getLatestDialog()
        val picker = dialog.findViewById<NumberPicker>(pickerId)
        assertTrue("wheel laid out", picker.height > 0)
        while (picker.displayedValues[picker.value] != label && picker.value < picker.maxValue) picker.scrollBy(0, -1)
        assertEquals(label, picker.displayedValues[picker.value])
        dialog.findViewById<View>(confirmId).performClick()
    }

    /** Taps a button of the last dialog shown. */
    fun tapDialog(buttonId: Int): Dialog {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(buttonId).performClick()
        TestSupport.idleFor(50)
        return dialog
    }

    /** Taps the view under root that shows this text (a tab title). */
    fun clickText(root: View, text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(root)!!.performClick()
        TestSupport.idleFor(200)
    }

    fun dialogTexts() = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    fun texts(view: View) = TestSupport.texts(view).joinToString(" ")

    fun screen(activity: Activity) = TestSupport.screenTexts(activity).joinToString(" ")
}
