// Stand-in for the PersistentCookieJar library's SetCookieCache: only the members this app calls.
// The in-memory cookies; a cookie replaces an earlier one with the same name, domain and path.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

class SetCookieCache : MutableIterable<Cookie> {

    private val mCookies = LinkedHashMap<String, Cookie>()

    fun addAll(cookies: Collection<Cookie>) {
        cookies.forEach { mCookies[key(it)] = it }
    }

    override fun iterator(): MutableIterator<Cookie> = mCookies.values.iterator()

    private fun key(c: Cookie) = "${c.name()}|${c.domain()}|${c.path()}|${c.secure()}|${c.hostOnly()}"
}
