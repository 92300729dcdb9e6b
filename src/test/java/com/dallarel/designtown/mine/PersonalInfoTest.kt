/*
 * Edits every field of the personal info screen and checks that the saved profile appears again
 * after the screen is reopened. A fresh mobile is registered and logged in through MineSupport,
 * which returns the main screen's controller; the info screen is opened from it. The fields are
 * filled by typing, a gender dialog and date wheels, then submitted and confirmed. Pausing and
 * resuming the main screen is followed by a wait on F.mUser before the info screen is opened a
 * second time and read.
 */
package com.dallarel.designtown.mine

import com.dallarel.designtown.F
import com.dallarel.designtown.R
import com.dallarel.designtown.TestSupport
import com.dallarel.designtown.activity.PersonalInfoActivity
import com.dallarel.designtown.mine.MineSupport.click
import com.dallarel.designtown.mine.MineSupport.clickInDialog
import com.dallarel.designtown.mine.MineSupport.dialogWheel
import com.dallarel.designtown.mine.MineSupport.text
import com.dallarel.designtown.mine.MineSupport.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PersonalInfoTest {

    /**
     * The fields are read in this order at the end, so the order must match the expected list in
     * the last assertion.
     */
    private val fields = intArrayOf(R.id.personal_info_et_nickname, R.id.personal_info_et_username, R.id.personal_info_tv_gender,
        R.id.personal_info_tv_birthday, R.id.personal_info_et_company_name, R.id.personal_info_et_job)

    @Before
    fun setUp() {
        TestSupport.useBackend()
    }

    @Test
    fun editedProfileIsSavedAndShownWhenTheScreenReopens() {
        val mobile = MineSupport.newMobile()
        TestSupport.registerByMobile(mobile, "pw1234")
        val main = MineSupport.loginToMine(mobile, "pw1234")
        var info = MineSupport.open(main.get(), R.id.mine_ll_personal_info, PersonalInfoActivity::class.java).get()
        // A newly registered account is expected to show a default gender text before any edit.
        assertEquals("男", text(info, R.id.personal_info_tv_gender))

        type(info, R.id.personal_info_et_nickname, "小王")
        type(info, R.id.personal_info_et_username, "王五")
        click(info, R.id.personal_info_ll_gender)
        clickInDialog(R.id.gender_select_btn_female)
        click(info, R.id.personal_info_ll_birthday)
        // The wheels are set year, then month, then day. The pick 1990, 5, 17 is later expected as
        // 1990-05-17, with month and day zero-padded.
        dialogWheel(R.id.custom_date_picker_pv_year, 1990)
        dialogWheel(R.id.custom_date_picker_pv_month, 5)
        dialogWheel(R.id.custom_date_picker_pv_day, 17)
        clickInDialog(R.id.custom_date_picker_tv_select)
        type(info, R.id.personal_info_et_company_name, "某公司")
        type(info, R.id.personal_info_et_job, "工程师")
        click(info, R.id.personal_info_btn_submit)
        // Submitting first opens a confirmation alert, and its right button confirms the save.
        clickInDialog(R.id.common_alert_btn_right)
        MineSupport.confirmHint("资料修改成功")
        // A successful save is expected to leave the screen finishing.
        assertTrue(info.isFinishing)

        // back on Mine the profile is reloaded, and the screen shows it again
        main.pause().resume()
        // The wait is on F.mUser so the screen is not reopened before the reloaded nickname has
        // arrived.
        TestSupport.waitFor("profile reload") { F.mUser.nickname == "小王" }
        info = MineSupport.open(main.get(), R.id.mine_ll_personal_info, PersonalInfoActivity::class.java).get()
        assertEquals(listOf("小王", "王五", "女", "1990-05-17", "某公司", "工程师"), fields.map { text(info, it) })
    }
}
