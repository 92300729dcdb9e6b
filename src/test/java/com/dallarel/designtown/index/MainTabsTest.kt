package com.dallarel.designtown.index

import android.widget.RadioButton
import com.dallarel.designtown.R
import com.dallarel.designtown.TestSupport
import com.dallarel.designtown.activity.MainActivity
import com.dallarel.designtown.fragment.IndexFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Job 9: back on another tab returns to the index tab; back twice on the index tab exits. */
@RunWith(RobolectricTestRunner::class)
class MainTabsTest {

    @Before
    fun setUp() {
        TestSupport.useBackend()
    }

    private fun openMain() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun backOnAnotherTabReturnsToIndexThenBackTwiceExits() {
        val main = openMain()
        main.findViewById<RadioButton>(R.id.main_tab_service).performClick()
        TestSupport.idleFor(100)

        main.onBackPressed()
        TestSupport.idleFor(100)
        assertTrue(main.findViewById<RadioButton>(R.id.main_tab_index).isChecked)
        val shown = main.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass }
        assertEquals(listOf(IndexFragment::class.java), shown)
        assertFalse(main.isFinishing)

        main.onBackPressed()
        assertEquals("再按一次退出程序", TestSupport.lastToast())
        assertFalse(main.isFinishing)
        // The second press finishes at once; the process would end a second later, so the looper
        // is not run on past it.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun backAgainAfterTwoSecondsAsksAgain() {
        val main = openMain()
        main.onBackPressed()
        Thread.sleep(2300)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        assertEquals(2, ShadowToast.shownToastCount())
    }
}
