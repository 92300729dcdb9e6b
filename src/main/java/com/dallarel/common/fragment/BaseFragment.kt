/*
 * Supplies a base fragment that inflates a subclass layout, calls the subclass init() once the
 * host activity is created, and listens for connectivity broadcasts from onCreate to onDestroy to
 * report changes through onNetworkStatusChanged. The helpers for toasts, dialogs, activity
 * launches, keyboard hiding and status bar height rely on mContext, which onAttach sets, so they
 * must be called while the fragment is attached.
 */
package com.dallarel.common.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

import com.dovar.dtoast.DToast
import com.dallarel.common.R
import com.dallarel.common.dialog.HintDialog
import com.dallarel.common.dialog.NewAlertDialog
import com.dallarel.common.dialog.OnHintListener
import com.dallarel.common.dialog.OnNewClickListener
import com.dallarel.common.util.NetworkUtil

abstract class BaseFragment : Fragment() {

    /**
     * Holds the view returned by onCreateView. findViewById force-unwraps it, so lookups work only
     * after onCreateView has run.
     */
    protected var mContentView: View? = null
    /**
     * Set in onAttach. Most helpers force-unwrap it, so calling them before attachment throws.
     */
    var mContext: Context? = null
        protected set
    protected var mSavedInstanceState: Bundle? = null

    /**
     * Last known state, starting as connected. The receiver compares each broadcast against it, so
     * subclasses hear only transitions and not every broadcast.
     */
    private var mCurrentNetworkConnected = true

    private var mReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Reads the live state through NetworkUtil rather than from the intent extras.
            val isCurrentNetworkConnected: Boolean = isNetworkConnected
            // Example: a stored true followed by a current false calls
            // onNetworkStatusChanged(false), while true followed by true calls nothing. Because
            // the stored value starts true, a first broadcast that finds no connection reports
            // false.
            if (mCurrentNetworkConnected) {
                if (!isCurrentNetworkConnected) {
                    onNetworkStatusChanged(false)
                }
            } else {
                if (isCurrentNetworkConnected) {
                    onNetworkStatusChanged(true)
                }
            }
            // Updated after the check, so the next broadcast is compared against this one.
            mCurrentNetworkConnected = isCurrentNetworkConnected
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSavedInstanceState = savedInstanceState
        // This registration is paired with unregisterReceiver in onDestroy. It needs mContext,
        // which onAttach has already set by this point in the lifecycle.
        registerReceiver()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        mContentView = inflater.inflate(getLayoutResID(), null)
        return mContentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init runs here rather than in onCreateView, so mContentView is already set and
        // subclasses can look up views.
        init()
    }

    protected abstract fun getLayoutResID(): Int
    protected abstract fun init()
    /**
     * Called by the receiver only when connectivity flips; the default does nothing.
     */
    open fun onNetworkStatusChanged(connected: Boolean) {}
    protected val isNetworkConnected: Boolean
        /**
         * 检查网络连接
         */
        get() = NetworkUtil.isNetworkConnected(mContext!!)

    protected fun findViewById(id: Int): View {
        return mContentView!!.findViewById(id)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver()
    }

    private fun registerReceiver() {
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver fires once at registration
        // with the current state.
        if (mReceiver != null) mContext!!.registerReceiver(mReceiver, filter)
    }

    private fun unregisterReceiver() {
        if (mReceiver != null) mContext!!.unregisterReceiver(mReceiver)
    }

    protected fun showToast(resId: Int) {
        // Builds a centered DToast from the center_toast layout and places the text into its
        // tips_msg view.
        DToast
            .make(mContext)
            .setView(View.inflate(mContext, R.layout.center_toast, null))
            .setText(R.id.tips_msg, getString(resId))
            .setGravity(Gravity.CENTER, 0, 0)
            .show()
    }

    fun showToast(msg: String) {
        DToast
            .make(mContext)
            .setView(View.inflate(mContext, R.layout.center_toast, null))
            .setText(R.id.tips_msg, msg)
            .setGravity(Gravity.CENTER, 0, 0)
            .show()
    }

    /**
     * Resolves the string resource and delegates to the text overload.
     */
    protected fun showHintDialog(resId: Int, l: OnHintListener) {
        val msg = getString(resId)
        showHintDialog(msg, l)
    }

    protected fun showHintDialog(text: String, l: OnHintListener) {
        val dialog = HintDialog(mContext)
        dialog.setMessage(text)
        dialog.setOnHintListener(l)
        dialog.show()
    }

    /**
     * 封装NewAlertDialog
     */
    protected fun showNewAlertDialog(msgId: Int, btnLeftId: Int, btnRightId: Int, l: OnNewClickListener) {
        // The message and both button labels are given as resource ids; the listener receives the
        // button clicks.
        val dialog = NewAlertDialog(mContext)
        dialog.setMessage(msgId)
        dialog.setLeftButton(btnLeftId)
        dialog.setRightButton(btnRightId)
        dialog.setOnNewClickListener(l)
        dialog.show()
    }

    fun showNewAlertDialog(msg: String, btnLeft: String, btnRight: String, l: OnNewClickListener) {
        val dialog = NewAlertDialog(mContext)
        dialog.setMessage(msg)
        dialog.setLeftButton(btnLeft)
        dialog.setRightButton(btnRight)
        dialog.setOnNewClickListener(l)
        dialog.show()
    }


    /**
     * 页面跳转
     */
    protected fun switchActivity(cls: Class<*>, extras: Bundle?) {
        val intent = Intent(mContext, cls)
        if (extras != null) intent.putExtras(extras)
        // Starts through the context rather than the fragment, so no request code or result is
        // involved.
        mContext!!.startActivity(intent)
    }

    /**
     * 页面跳转
     */
    protected fun switchActivity(cls: Class<*>, extras: Bundle?, flags: Int) {
        val intent = Intent(mContext, cls)
        if (extras != null) intent.putExtras(extras)
        intent.flags = flags
        // Starts through the fragment's own startActivity, and the given flags replace any flags
        // already on the intent.
        startActivity(intent)
    }

    /**
     * 页面跳转并关闭界面
     */
    protected fun switchActivityAndFinish(cls: Class<*>, extras: Bundle?) {
        switchActivity(cls, extras)
        // Finishes the host activity right after the launch, so the current screen is removed from
        // the back stack.
        activity!!.finish()
    }

    /**
     * 页面跳转并关闭界面
     */
    protected fun switchActivityAndFinish(cls: Class<*>, extras: Bundle?, flags: Int) {
        switchActivity(cls, extras, flags)
        activity!!.finish()
    }

    /**
     * 带返回结果的界面跳转
     */
    protected fun switchActivityForResult(cls: Class<*>, requestCode: Int, extras: Bundle?) {
        val intent = Intent(mContext, cls)
        if (extras != null) intent.putExtras(extras)
        // Launched through the fragment, so the result comes back to this fragment's
        // onActivityResult with requestCode.
        startActivityForResult(intent, requestCode)
    }

    protected fun hideSoftInput() {
        val inputManager: InputMethodManager =
            mContext!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // mContext must be an Activity; with no view holding focus there is no keyboard to hide.
        val focus: View = (mContext as Activity).getCurrentFocus() ?: return
        inputManager.hideSoftInputFromWindow(focus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * 获取状态栏高度
     */
    protected val statusBarHeight: Int
        protected get() {
            // Looks up the platform's status_bar_height dimension by name, then returns its size
            // in pixels.
            val resourceId: Int =
                resources.getIdentifier("status_bar_height", "dimen", "android")
            return resources.getDimensionPixelSize(resourceId)
        }
}
