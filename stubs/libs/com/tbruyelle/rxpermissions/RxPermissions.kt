// Stand-in for the RxPermissions library: only the members this app calls. Asks for runtime
// permissions through a headless fragment and answers with an RxJava 1 Observable.
package com.tbruyelle.rxpermissions

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import rx.Observable
import rx.subjects.AsyncSubject

class RxPermissions(private val mActivity: FragmentActivity) {

    /** Emits true once when every permission is granted, false otherwise; asks for the missing ones. */
    fun request(vararg permissions: String): Observable<Boolean> {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(mActivity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return Observable.just(true)

        val fm = mActivity.supportFragmentManager
        var fragment = fm.findFragmentByTag(TAG) as RxPermissionsFragment?
        if (fragment == null) {
            fragment = RxPermissionsFragment()
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
        }
        return fragment.ask(missing.toTypedArray())
    }

    companion object {
        private const val TAG = "RxPermissions"
    }
}

/** Headless fragment that makes the system request and hands the result to the waiting subject. */
class RxPermissionsFragment : Fragment() {

    private val mPending = HashMap<Int, AsyncSubject<Boolean>>()
    private var mNextCode = 1

    internal fun ask(permissions: Array<String>): Observable<Boolean> {
        val subject = AsyncSubject.create<Boolean>()
        val code = mNextCode++
        mPending[code] = subject
        @Suppress("DEPRECATION")
        requestPermissions(permissions, code)
        return subject
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val subject = mPending.remove(requestCode) ?: return
        // An empty result means the request was interrupted: treat it as denied.
        subject.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        subject.onCompleted()
    }
}
