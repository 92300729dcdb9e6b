/*
 * Checks the Mine tab against the test backend for two kinds of account. A mobile-registered
 * account gets the masked default nickname and no badge. Its profile reloads when the tab resumes,
 * its rows open their screens, and enterprise authentication is refused. An enterprise account has
 * role 2, shows the badge and opens enterprise authentication. Each test logs in through the app
 * with a fresh number from MineSupport.
 */
package com.dallarel.designtown.mine

import android.view.View
import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.TestSupport
import com.dallarel.designtown.activity.AccountSettingActivity
import com.dallarel.designtown.activity.EnterpriseAuthActivity
import com.dallarel.designtown.activity.MyActivitiesActivity
import com.dallarel.designtown.activity.MyQuestionActivity
import com.dallarel.designtown.activity.PersonalInfoActivity
import com.dallarel.designtown.mine.MineSupport.click
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MineTest {

    @Before
    fun setUp() {
        TestSupport.useBackend()
    }

    @Test
    fun profileReloadsOnResumeAndLoginRowsOpenTheirScreens() {
        val mobile = MineSupport.newMobile()
        TestSupport.registerByMobile(mobile, "pw1234")
        val controller = MineSupport.loginToMine(mobile, "pw1234")
        val main = controller.get()
        // The default nickname masks the middle of the number: 13920012345 gives take(3) "139" and
        // drop(7) "2345", so the nickname is "139****2345".
        TestSupport.waitFor("profile") { F.mUser.nickname == mobile.take(3) + "****" + mobile.drop(7) }
        // An account registered by mobile is not an enterprise, so the badge stays hidden.
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.mine_img_auth).visibility)

        // the profile changed elsewhere is loaded when the tab comes back
        MineSupport.call("wechat/user/saveInfo", mapOf("nickname" to "新昵称", "job" to "工程师"))
        // Pausing and resuming is what makes the tab fetch the profile again.
        controller.pause().resume()
        TestSupport.waitFor("profile reload") { F.mUser.nickname == "新昵称" && F.mUser.jobInfo.job == "工程师" }

        val rows = mapOf(R.id.mine_ll_personal_info to PersonalInfoActivity::class.java,
            R.id.mine_ll_account_setting to AccountSettingActivity::class.java,
            R.id.mine_ll_my_activities to MyActivitiesActivity::class.java,
            R.id.mine_ll_my_questions to MyQuestionActivity::class.java)
        for ((row, screen) in rows) {
            click(main, row)
            // nextStartedActivity consumes each intent, so every row is checked against the start
            // its own click made.
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        click(main, R.id.mine_ll_enterprise_auth)
        // The refusal is a toast, and no screen is started for this row.
        assertEquals("您非企业用户", TestSupport.lastToast())
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun enterpriseAccountShowsTheBadgeAndOpensEnterpriseAuth() {
        val mobile = MineSupport.newMobile()
        MineSupport.registerEnterprise(mobile, "pw1234")
        val main = MineSupport.loginToMine(mobile, "pw1234").get()
        // The account made by registerEnterprise logs in with role 2, which is what shows the
        // badge below.
        assertEquals(2, F.mUser.role)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.mine_img_auth).visibility)
        click(main, R.id.mine_ll_enterprise_auth)
        assertEquals(EnterpriseAuthActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
