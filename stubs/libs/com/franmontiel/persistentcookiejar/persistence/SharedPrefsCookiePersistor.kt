// Stand-in for the PersistentCookieJar library's SharedPrefsCookiePersistor: only the members this
// app calls. Each cookie is stored in SharedPreferences in its Set-Cookie form.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import okhttp3.Cookie
import okhttp3.HttpUrl

class SharedPrefsCookiePersistor(context: Context) {

    private val mPrefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    /** The stored cookies that have not expired. */
    fun loadAll(): List<Cookie> {
        val now = System.currentTimeMillis()
        return mPrefs.all.mapNotNull { (key, value) ->
            val url = HttpUrl.parse(key.substringBefore('|'))
            if (url == null || value !is String) null else Cookie.parse(url, value)
        }.filter { it.expiresAt() >= now }
    }

    fun saveAll(cookies: Collection<Cookie>) {
        val editor = mPrefs.edit()
        cookies.forEach { editor.putString(key(it), it.toString()) }
        editor.apply()
    }

    fun removeAll(cookies: Collection<Cookie>) {
        if (cookies.isEmpty()) return
        val editor = mPrefs.edit()
        cookies.forEach { editor.remove(key(it)) }
        editor.apply()
    }

    // The part before '|' is a URL the cookie can be parsed back against.
    private fun key(c: Cookie) = "https://${c.domain()}${c.path()}|${c.name()}|${c.secure()}|${c.hostOnly()}"
}
