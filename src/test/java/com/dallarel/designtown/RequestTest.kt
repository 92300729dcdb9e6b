/*
 * Checks request building and result parsing without any network. MParam turns an API path into a
 * URL under F.domain and stores every value as text. Gson fills Result, which is then classed by
 * its code.
 */
package com.dallarel.designtown

import com.dallarel.designtown.constants.API
import com.dallarel.designtown.model.MParam
import com.dallarel.designtown.result.Result
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequestTest {

    @Test
    fun paramBuildsUrlUnderApiAndSendsValuesAsText() {
        val p = MParam(API.LOGIN, true)
        p.addParam("page", 2)
        p.addParams(mapOf("account" to "a@b.cn", "flag" to true))
        assertEquals(F.domain + "/api/pc/account/login", p.requestUrl)
        // The Int 2 and the Boolean true are stored as "2" and "true".
        assertEquals(mapOf("page" to "2", "account" to "a@b.cn", "flag" to "true"), p.params)

        // setParams keeps the caller's map, so later additions show in both
        val shared = hashMapOf<String, Any>("a" to 1)
        p.setParams(shared)
        p.addParam("b", 2)
        // "b" was added through p, yet it shows up in the caller's map.
        assertEquals(setOf("a", "b"), shared.keys)
    }

    @Test
    fun resultTellsSuccessLoginInvalidAndOtherCodes() {
        val gson = Gson()
        // Code 1 is success, 401 is an invalid login, and 0 is neither; msg keeps the server's
        // text.
        val ok = gson.fromJson("""{"code":1,"msg":"ok"}""", Result::class.java)
        assertTrue(ok.isSuccess)
        assertFalse(ok.isLoginInvalid)
        val expired = gson.fromJson("""{"code":401,"msg":"x"}""", Result::class.java)
        assertTrue(expired.isLoginInvalid)
        assertFalse(expired.isSuccess)
        val failed = gson.fromJson("""{"code":0,"msg":"密码错误"}""", Result::class.java)
        assertFalse(failed.isSuccess || failed.isLoginInvalid)
        assertEquals("密码错误", failed.msg)
    }
}
