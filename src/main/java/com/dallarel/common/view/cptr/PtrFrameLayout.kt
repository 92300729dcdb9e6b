// Stand-in for the pull-to-refresh library: only the members this app calls.
package com.dallarel.common.view.cptr

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallarel.common.view.cptr.loadmore.OnLoadMoreListener
import kotlin.math.abs
import kotlin.math.max

/**
 * Wraps one content view (normally a RecyclerView). Dragging down while the content is at its top
 * moves the content and a header down; releasing past the header height starts a refresh.
 * Scrolling a RecyclerView content to its last item starts a load-more when it is enabled.
 */
open class PtrFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val mHeaderHeight = (60 * resources.displayMetrics.density).toInt()

    private var mHeader: View? = null
    private var mContent: View? = null
    private var mOnLoadMoreListener: OnLoadMoreListener? = null
    private var mAnimator: ValueAnimator? = null

    private var mOffset = 0f
    private var mDownX = 0f
    private var mDownY = 0f
    private var mPullStartY = 0f
    private var mPulling = false
    private var mRefreshing = false
    private var mLoadingMore = false

    var ptrHandler: PtrHandler? = null
        @JvmName("setPtrHandlerProp") set

    var loadMoreEnable = false
        @JvmName("setLoadMoreEnableProp") set

    fun setPtrHandler(handler: PtrHandler?) {
        ptrHandler = handler
    }

    fun setLoadMoreEnable(enable: Boolean) {
        loadMoreEnable = enable
    }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener?) {
        mOnLoadMoreListener = listener
    }

    /** The header sits above the top edge and slides in with the content. */
    protected fun setHeaderView(header: View) {
        mHeader = header
        addView(header, LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight))
        header.translationY = -mHeaderHeight.toFloat()
    }

    /** Subclasses show the state in their header. */
    protected open fun onStateChanged(state: Int) {
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mContent = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !== mHeader }
        mHeader?.bringToFront()
        (mContent as? RecyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy >= 0) checkLoadMore(recyclerView)
            }
        })
    }

    private fun checkLoadMore(rv: RecyclerView) {
        if (!loadMoreEnable || mLoadingMore || mRefreshing || mOnLoadMoreListener == null) return
        val lm = rv.layoutManager as? LinearLayoutManager ?: return
        val count = rv.adapter?.itemCount ?: 0
        if (count > 0 && lm.findLastVisibleItemPosition() == count - 1) {
            mLoadingMore = true
            mOnLoadMoreListener!!.loadMore()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val content = mContent ?: return super.dispatchTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mDownX = ev.x
                mDownY = ev.y
                mPulling = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - mDownY
                if (!mPulling && !mRefreshing && dy > mTouchSlop && dy > abs(ev.x - mDownX)
                    && ptrHandler?.checkCanDoRefresh(this, content, mHeader) == true) {
                    // The pull takes the gesture over: the content gets a cancel.
                    mPulling = true
                    mPullStartY = ev.y
                    mAnimator?.cancel()
                    val cancel = MotionEvent.obtain(ev)
                    cancel.action = MotionEvent.ACTION_CANCEL
                    super.dispatchTouchEvent(cancel)
                    cancel.recycle()
                }
                if (mPulling) {
                    // Half the finger distance, so the pull feels resisted.
                    moveTo(max(0f, (ev.y - mPullStartY) / 2))
                    onStateChanged(if (mOffset >= mHeaderHeight) STATE_RELEASE else STATE_PULL)
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (mPulling) {
                mPulling = false
                if (mOffset >= mHeaderHeight) startRefresh() else animateTo(0f)
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /** Shows the refreshing header and calls onRefreshBegin, as a released pull does. */
    fun autoRefresh() {
        if (mRefreshing) return
        startRefresh()
    }

    private fun startRefresh() {
        mRefreshing = true
        onStateChanged(STATE_REFRESHING)
        animateTo(mHeaderHeight.toFloat())
        ptrHandler?.onRefreshBegin(this)
    }

    fun refreshComplete() {
        if (!mRefreshing) return
        mRefreshing = false
        onStateChanged(STATE_COMPLETE)
        animateTo(0f)
    }

    /** Ends a load-more; hasMore says whether another one may start. */
    fun loadMoreComplete(hasMore: Boolean) {
        mLoadingMore = false
        loadMoreEnable = hasMore
    }

    private fun moveTo(offset: Float) {
        mOffset = offset
        mContent?.translationY = offset
        mHeader?.translationY = offset - mHeaderHeight
    }

    private fun animateTo(target: Float) {
        mAnimator?.cancel()
        mAnimator = ValueAnimator.ofFloat(mOffset, target).apply {
            duration = 200
            addUpdateListener { moveTo(it.animatedValue as Float) }
            start()
        }
    }

    companion object {
        const val STATE_PULL = 1
        const val STATE_RELEASE = 2
        const val STATE_REFRESHING = 3
        const val STATE_COMPLETE = 4
    }
}
