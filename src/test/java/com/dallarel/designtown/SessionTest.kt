/*
 * Checks the session kept in F. Login stores the user and sets the header "Basic " plus the token.
 * F.init rebuilds both from the saved copy once memory is wiped. Logout clears both the memory and
 * the saved copy. Both tests work on F's shared static state.
 */
package com.dallarel.designtown

import org.robolectric.RuntimeEnvironment
import com.dallarel.designtown.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest {

    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun loginSetsHeaderAndSurvivesRestartLogoutClearsIt() {
        val user = User("nick", "", 0, "", com.dallarel.designtown.model.JobInfo())
        user.token = "tok-1"
        user.role = 2
        F.login(context, user)
        assertTrue(F.isLogin)
        assertEquals("Basic tok-1", F.headers["Authorization"])

        // a restart reads the saved user back and restores the header
        F.headers.clear()
        // Clearing the headers and replacing mUser mimics a new process, so anything init restores
        // can only come from storage.
        F.mUser = User()
        F.init(context)
        assertTrue(F.isLogin)
        assertEquals(2, F.mUser.role)
        assertEquals("Basic tok-1", F.headers["Authorization"])

        F.logout(context)
        assertFalse(F.isLogin)
        assertNull(F.headers["Authorization"])
        // Running init a second time shows that logout also removed the saved user.
        F.init(context)
        assertFalse(F.isLogin)
        assertNull(F.headers["Authorization"])
    }

    @Test
    fun loginKeepsProfileFieldsOfTheSavedUser() {
        // A nickname set before login is kept, while the token comes from the new user.
        F.mUser.nickname = "kept"
        val user = User("other", "", 1, "", com.dallarel.designtown.model.JobInfo())
        user.token = "tok-2"
        F.login(context, user)
        // update() copies only the session fields
        assertEquals("kept", F.mUser.nickname)
        assertEquals("tok-2", F.mUser.token)
    }
}
