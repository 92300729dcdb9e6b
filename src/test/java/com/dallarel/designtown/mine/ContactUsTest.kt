/*
 * Checks the contact screen's phone row under Robolectric, in its two outcomes. With CALL_PHONE
 * already granted, a tap shows a confirm dialog, and its right button starts an ACTION_CALL
 * intent. Without the permission, the tap asks for it, and a refusal ends in a toast with no
 * dialog and no call. Each test builds its own activity, so one test's granted permission does not
 * reach the other.
 */
package com.dallarel.designtown.mine

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.dallarel.designtown.R
import com.dallarel.designtown.TestSupport
import com.dallarel.designtown.activity.ContactUsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ContactUsTest {

    @Test
    fun withTheCallPermissionTheConfirmDialogDialsTheNumber() {
        val screen = Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()
        // The grant must come before the click, because the click is where the screen chooses
        // between asking for the permission and showing the confirm dialog.
        shadowOf(screen).grantPermissions(Manifest.permission.CALL_PHONE)
        screen.findViewById<View>(R.id.contact_us_tv_phone).performClick()
        TestSupport.idleFor(100)
        val dialog = ShadowDialog.getLatestDialog()
        // The number shown here as 100-0000-0000 is dialled as tel:10000000000 (checked below), so
        // the dashes are dropped from the dialled data.
        assertEquals("拨打100-0000-0000？", dialog.findViewById<TextView>(R.id.common_alert_tv_message).text.toString())
        dialog.findViewById<View>(R.id.common_alert_btn_right).performClick()

        val call = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:10000000000", call.dataString)
    }

    @Test
    fun refusedTheMessageShowsAndNothingIsDialled() {
        val screen = Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.contact_us_tv_phone).performClick()
        TestSupport.idleFor(100)
        // the user refuses the system's request
        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CALL_PHONE), request.requestedPermissions.toList())
        // The request code and permission names are passed back as the screen sent them, so its
        // callback can match this denial to its own request.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        TestSupport.idleFor(100)

        assertEquals("拨打电话权限授权失败", TestSupport.lastToast())
        assertNull(ShadowDialog.getLatestDialog())
        // generateSequence stops at the first null, so this drains every recorded start; the
        // filter then shows that none of them is a call.
        val started = generateSequence { shadowOf(screen).nextStartedActivity }.toList()
        assertEquals(emptyList<String>(), started.map { it.action }.filter { it == Intent.ACTION_CALL })
    }
}
