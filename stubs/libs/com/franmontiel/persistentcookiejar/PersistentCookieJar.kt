// Stand-in for the PersistentCookieJar library: only the members this app calls. An okhttp3
// CookieJar whose cookies are kept in memory and in SharedPreferences, so they survive a restart.
package com.franmontiel.persistentcookiejar

import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class PersistentCookieJar(
    private val mCache: SetCookieCache,
    private val mPersistor: SharedPrefsCookiePersistor
) : CookieJar {

    init {
        mCache.addAll(mPersistor.loadAll())
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        mCache.addAll(cookies)
        mPersistor.saveAll(cookies)
    }

    /** The cookies matching [url]; expired ones are dropped from memory and storage. */
    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        val expired = ArrayList<Cookie>()
        val matching = ArrayList<Cookie>()
        val it = mCache.iterator()
        while (it.hasNext()) {
            val cookie = it.next()
            if (cookie.expiresAt() < now) {
                expired.add(cookie)
                it.remove()
            } else if (cookie.matches(url)) {
                matching.add(cookie)
            }
        }
        mPersistor.removeAll(expired)
        return matching
    }
}
