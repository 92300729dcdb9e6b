/*
 * Shows the splash screen. The content view fades in, and when the fade-in ends the app moves on
 * to LoginActivity, with the back key disabled meanwhile.
 */
package com.dallarel.designtown.activity

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView

import com.dallarel.designtown.R

/**
 * @describe 启动引导界面
 */
class StartActivity : DataLoadActivity() {

    private var mContent: View? = null
    private var mImgLoading: ImageView? = null
    private var mFadeIn: Animation? = null

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        mContent = findViewById(R.id.start_page)
        mImgLoading = findViewById(R.id.start_img_loading)
        mFadeIn = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in)
        mContent!!.startAnimation(mFadeIn)
    }

    private fun setListener() {
        // The listener is attached right after startAnimation is called. The animation runs on
        // later frames, so its end still reaches this listener.
        mFadeIn!!.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationEnd(anim: Animation?) {
                switch2Next()
            }
            override fun onAnimationRepeat(p0: Animation?) {}
            override fun onAnimationStart(p0: Animation?) {}
        })
    }

    private fun switch2Next() {
        switchActivityAndFinish(LoginActivity::class.java, null)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_start
    }

    // 启动页屏蔽返回键
    override fun onBackPressed() {

    }
}
