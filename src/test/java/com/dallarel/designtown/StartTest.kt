/*
 * Drives the launch flow and opens every screen the manifest declares. Before each test, setUp
 * points the app at the local backend. The first test lets StartActivity hand over to
 * LoginActivity, skips the login into MainActivity and clicks each bottom tab. The second test
 * builds each declared activity from its own intent. It collects every failure, so one run reports
 * all broken screens.
 */
package com.dallarel.designtown

import android.content.pm.PackageManager
import android.widget.RadioButton
import androidx.fragment.app.FragmentActivity
import com.dallarel.designtown.activity.LoginActivity
import com.dallarel.designtown.constants.Key
import com.dallarel.designtown.model.ActivitiesDetail
import com.dallarel.designtown.activity.MainActivity
import com.dallarel.designtown.activity.StartActivity
import com.dallarel.designtown.fragment.IndexFragment
import com.dallarel.designtown.fragment.MineFragment
import com.dallarel.designtown.fragment.PolicyFragment
import com.dallarel.designtown.fragment.ServiceFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() {
        TestSupport.useBackend()
    }

    @Test
    fun startLeadsToLoginSkipOpensMainAndEachTabShowsItsFragment() {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // Idling 2.5 s lets the start screen's timed hand-off run; the start screen must have
        // started login and be finishing.
        TestSupport.idleFor(2500)
        val toLogin = shadowOf(start).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, toLogin.component!!.className)
        assertTrue(start.isFinishing)

        val login = Robolectric.buildActivity(LoginActivity::class.java, toLogin).setup().get()
        login.findViewById<android.view.View>(R.id.login_btn_skip).performClick()
        val toMain = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        // mapOf keeps insertion order, so the tabs are clicked policy, service, mine, then index.
        val tabs = mapOf(
            R.id.main_tab_policy to PolicyFragment::class.java,
            R.id.main_tab_service to ServiceFragment::class.java,
            R.id.main_tab_mine to MineFragment::class.java,
            R.id.main_tab_index to IndexFragment::class.java)
        for ((tab, fragment) in tabs) {
            main.findViewById<RadioButton>(tab).performClick()
            TestSupport.idleFor(100)
            val shown = main.supportFragmentManager.fragments.filter { it.isVisible }
            // Comparing whole lists also fails if an earlier tab's fragment is still visible
            // beside the new one.
            assertEquals(listOf(fragment), shown.map { it.javaClass })
        }
    }

    @Test
    fun everyRegisteredScreenOpensFromItsOwnIntent() {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES)
        val failed = mutableListOf<String>()
        for (activity in info.activities) {
            val cls = Class.forName(activity.name).asSubclass(android.app.Activity::class.java)
            try {
                val intent = android.content.Intent(app, cls)
                // the sign-up screen is opened with the activity it signs up for
                intent.putExtra(Key.ACTIVITY_DETAIL, ActivitiesDetail(1, "t", 0, "", "", "", "", "", "", "", "", ""))
                // setup runs create, start and resume, and the idle lets posted work run before
                // teardown.
                val controller = Robolectric.buildActivity(cls, intent).setup()
                TestSupport.idleFor(300)
                // Pausing, stopping and destroying each screen also tests its teardown path.
                controller.pause().stop().destroy()
            } catch (e: Throwable) {
                // Catching Throwable records errors as well as exceptions and lets the loop go on;
                // the note names the first stack frame in the app's own packages.
                failed += activity.name + ": " + e + " @ " + e.stackTrace.firstOrNull { it.className.startsWith("com.dallarel") }
            }
        }
        // Comparing with an empty string puts every collected failure into the assertion message.
        assertEquals("", failed.joinToString("\n"))
    }
}
