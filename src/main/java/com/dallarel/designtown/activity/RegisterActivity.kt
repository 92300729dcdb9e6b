/*
 * Lets the user choose between personal and enterprise sign-up and opens the matching registration
 * screen. It also listens on EventBus from onCreate to onDestroy. When a RegisterSuccessEvent is
 * posted, it closes itself, so after a completed sign-up this chooser does not remain in the back
 * stack.
 */
package com.dallarel.designtown.activity

import android.os.Bundle
import android.view.View

import com.dallarel.common.util.statusbar.StatusBarCompat
import com.dallarel.designtown.R
import com.dallarel.designtown.model.RegisterSuccessEvent

import de.greenrobot.event.EventBus

class RegisterActivity : DataLoadActivity(), View.OnClickListener {
    override fun getLayoutResID(): Int {
        return R.layout.activity_register
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.ab_bg), 0)
        StatusBarCompat.changeToLightStatusBar(this)
    }

    private fun setListener() {
        val ids = intArrayOf(
            R.id.btn_back,
            R.id.register_btn_personal,
            R.id.register_btn_enterprise
        )
        for (id in ids) {
            // All three buttons share the one onClick handler, which tells them apart by view id.
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when(v!!.id) {
            R.id.btn_back -> finish()
            R.id.register_btn_personal -> switchActivity(RegisterPersonalActivity::class.java, null)
            R.id.register_btn_enterprise -> switchActivity(RegisterEnterpriseActivity::class.java, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Any RegisterSuccessEvent finishes this screen, whatever its content. EventBus delivers it on
     * the main thread because of the method's name.
     */
    fun onEventMainThread(event: RegisterSuccessEvent) {
        finish()
    }
}
