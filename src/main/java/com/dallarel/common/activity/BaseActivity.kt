/*
 * Serves as the base for screens. onCreate inflates the subclass layout, registers a connectivity
 * receiver and then calls init; onDestroy unregisters the receiver. The receiver compares live
 * connectivity with the last state it stored and calls onNetworkStatusChanged only when that state
 * flips. The remaining helpers show centered toasts and dialogs, start activities with optional
 * extras, flags or request codes, replace fragments, open URLs, hide the keyboard and read the
 * status bar height.
 */
package com.dallarel.common.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dovar.dtoast.DToast
import com.dallarel.common.R
import com.dallarel.common.dialog.HintDialog
import com.dallarel.common.dialog.NewAlertDialog
import com.dallarel.common.dialog.OnHintListener
import com.dallarel.common.dialog.OnNewClickListener
import com.dallarel.common.util.NetworkUtil

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Holds the last connectivity state the receiver stored. It starts as true, so a first
     * broadcast reporting "connected" fires no callback, while one reporting "disconnected" fires
     * onNetworkStatusChanged(false).
     */
    private var mCurrentNetworkConnected: Boolean = true

    /**
     * Queried fresh from NetworkUtil on every read, unlike mCurrentNetworkConnected, which changes
     * only inside the receiver.
     */
    protected val isNetworkConnected: Boolean
        get() = NetworkUtil.isNetworkConnected(this)

    protected abstract fun getLayoutResID(): Int

    protected abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before init so subclasses can look up views there. The receiver is
        // registered first, so broadcasts can arrive while init runs.
        setContentView(getLayoutResID())
        registerReceiver()
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver()
    }

    private fun registerReceiver() {
        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        if (mReceiver != null)
            registerReceiver(mReceiver, filter)
    }

    private fun unregisterReceiver() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver)
        }
    }

    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val networkConnected = isNetworkConnected

            // Trace: stored true and now false calls onNetworkStatusChanged(false); stored false
            // and now true calls it with true. An unchanged state calls nothing. Either way the
            // new value is stored below.
            if (mCurrentNetworkConnected) {
                if (!networkConnected) {
                    onNetworkStatusChanged(false)
                }
            } else {
                if (networkConnected) {
                    onNetworkStatusChanged(true)
                }
            }
            mCurrentNetworkConnected = networkConnected
        }
    }

    /**
     * Does nothing by default; subclasses override it to react. It runs from onReceive, which is
     * on the main thread for a receiver registered without a handler.
     */
    open fun onNetworkStatusChanged(connected: Boolean) {
    }


    /**
     * 显示Toast
     */
    protected fun showToast(resId: Int) {
        // Inflates a fresh center_toast view on every call and puts the text into its tips_msg
        // view. Placement is centered with zero x and y offset.
        DToast.make(this)
                .setView(View.inflate(this, R.layout.center_toast, null))
                .setText(R.id.tips_msg, getString(resId))
                .setGravity(Gravity.CENTER, 0, 0)
                .show()
    }

    /**
     * 显示Toast
     */
    fun showToast(msg: String) {
        DToast.make(this)
                .setView(View.inflate(this, R.layout.center_toast, null))
                .setText(R.id.tips_msg, msg)
                .setGravity(Gravity.CENTER, 0, 0)
                .show()
    }

    /**
     * Show hint dialog
     */
    protected fun showHintDialog(resId: Int, l: OnHintListener) {
        // Resolves the resource and delegates to the String overload, so both paths build the
        // dialog the same way.
        val message = getString(resId)
        showHintDialog(message, l)
    }

    /**
     * Show hint dialog
     */
    protected fun showHintDialog(text: String, l: OnHintListener) {
        val dialog = HintDialog(this)
        dialog.setMessage(text)
        dialog.setOnHintListener(l)
        dialog.show()
    }


    /**
     * Show Alter Dialog
     */
    protected fun showNewAlertDialog(msgId: Int, btnLeftId: Int, btnRightId: Int,
                                     l: OnNewClickListener) {
        val dialog = NewAlertDialog(this)
        dialog.setMessage(msgId)
        dialog.setLeftButton(btnLeftId)
        dialog.setRightButton(btnRightId)
        dialog.setOnNewClickListener(l)
        dialog.show()
    }

    /**
     * Show Alter Dialog
     */
    fun showNewAlertDialog(msg: String, btnLeft: String, btnRight: String,
                           l: OnNewClickListener) {
        val dialog = NewAlertDialog(this)
        dialog.setMessage(msg)
        dialog.setLeftButton(btnLeft)
        dialog.setRightButton(btnRight)
        dialog.setOnNewClickListener(l)
        dialog.show()
    }

    /**
     * 跳转activity
     */
    protected fun switchActivity(cls: Class<*>, extras: Bundle?) {
        val intent = Intent(this, cls)
        if (extras != null) {
            intent.putExtras(extras)
        }
        startActivity(intent)
    }

    /**
     * 跳转activity
     */
    protected fun switchActivity(cls: Class<*>, extras: Bundle?, flags: Int) {
        val intent = Intent(this, cls)
        if (extras != null) {
            intent.putExtras(extras)
        }
        // Assigning flags replaces any flags already on the intent, unlike addFlags in the reorder
        // helpers below.
        intent.flags = flags
        startActivity(intent)
    }

    /**
     * 跳转activity并finish
     */
    protected fun switchActivityAndFinish(cls: Class<*>, extras: Bundle?) {
        switchActivity(cls, extras)
        // finish comes after startActivity, so this screen is removed only once the new one has
        // been launched.
        finish()
    }

    /**
     * 跳转activity并finish
     */
    protected fun switchActivityAndFinish(cls: Class<*>, extras: Bundle?, flags: Int) {
        switchActivity(cls, extras, flags)
        finish()
    }

    /**
     * 跳转activity
     */
    protected fun switchActivityForResult(cls: Class<*>, requestCode: Int, extras: Bundle?) {
        val intent = Intent(this, cls)
        if (extras != null) {
            intent.putExtras(extras)
        }
        // requestCode comes back in this activity's onActivityResult with the started activity's
        // result.
        startActivityForResult(intent, requestCode)
    }

    /**
     * 跳转activity
     */
    protected fun switchActivityForResult(cls: Class<*>, requestCode: Int, extras: Bundle?, flags: Int) {
        val intent = Intent(this, cls)
        if (extras != null) {
            intent.putExtras(extras)
        }
        intent.flags = flags
        startActivityForResult(intent, requestCode)
    }

    @SuppressWarnings("deprecation")
    protected fun switchActivityReorder2Front(cls: Class<*>) {
        val intent = Intent(this@BaseActivity, cls)
        // REORDER_TO_FRONT moves an existing instance of cls in the task to the top instead of
        // creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
    }

    @SuppressWarnings("deprecation")
    protected fun switchActivityReorder2Front(cls: Class<*>, requestCode: Int) {
        val intent = Intent(this@BaseActivity, cls)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivityForResult(intent, requestCode)
    }

    protected fun switchFragment(fragment: Fragment, resId: Int,
                                 extras: Bundle?) {
        if (extras != null) {
            // Arguments are set only when extras is non-null, so a null leaves the fragment's
            // existing arguments untouched.
            fragment.arguments = extras
        }
        // replace removes whatever fragments sit in container resId. commit runs asynchronously,
        // so the fragment is not attached when this method returns.
        supportFragmentManager.beginTransaction()
                .replace(resId, fragment).commit()
    }

    protected fun viewLinkInBrowser(url: Int) {
        val linkUrl = getString(url)
        viewLinkInBrowser(linkUrl)
    }

    protected fun viewLinkInBrowser(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * 退出键盘
     */
    protected fun hideSoftInput() {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no focused view there is no window token, so the method returns without hiding
        // anything.
        val focus = currentFocus ?: return
        manager.hideSoftInputFromWindow(focus.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS)
    }

    protected val statusBarHeight: Int
        get() {
            // Looks up the platform dimen by name. If it is absent, resourceId is 0 and
            // getDimensionPixelSize throws Resources.NotFoundException.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            return resources.getDimensionPixelSize(resourceId)
        }
}
