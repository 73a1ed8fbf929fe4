/*
 * Overlays a centered progress spinner and a message on a background-colored FrameLayout to show
 * loading, empty and error states, and starts hidden. The show methods and hide all go through
 * setState, which sets, for each State, the visibility of the whole view, the spinner and the
 * message, and whether the view takes clicks. The retry callback is attached as the view's own
 * click listener, and setState changes isClickable only in its error and success branches.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.extensions.gone
import com.torlenor.wardrobe.extensions.visible
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 通用加载状态UI组件，用于显示加载、空和错误状态。
 * 可放置在屏幕或列表中。
 */
class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // UI状态
    enum class State {
        /**
         * SUCCESS has no screen of its own; it means the content is ready, so the view hides
         * itself.
         */
        LOADING, EMPTY, ERROR, SUCCESS
    }

    // 创建进度条
    private val progressBar: ProgressBar = ProgressBar(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }
    }

    // 创建消息文本
    private val messageTextView: TextView = TextView(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
            // Both children are centered in the frame, so this margin moves the message down from
            // the exact center, below the spinner, which has no margin.
            topMargin = context.resources.getDimensionPixelSize(R.dimen.dp_16)
        }
        textSize = 14f
        setTextColor(ColorManager.getDetailTextColor(context))
        // This gravity centers the text lines inside the TextView, while the layout gravity above
        // centers the TextView in the frame.
        gravity = Gravity.CENTER
    }

    init {
        // 添加到FrameLayout
        addView(progressBar)
        // The message is added after the spinner, so it is drawn on top wherever the two overlap.
        addView(messageTextView)

        // 设置背景
        setBackgroundColor(ColorManager.getBgColor(context))

        // 默认隐藏
        gone()
    }

    /**
     * 显示加载状态
     */
    fun showLoading(message: String = "加载中...") {
        setState(State.LOADING, message)
    }

    /**
     * 显示空状态
     */
    fun showEmpty(message: String = "暂无数据") {
        setState(State.EMPTY, message)
    }

    /**
     * 显示错误状态
     */
    fun showError(message: String = "加载失败，点击重试") {
        setState(State.ERROR, message)
    }

    /**
     * 隐藏
     */
    fun hide() {
        setState(State.SUCCESS)
    }

    /**
     * 设置状态
     */
    private fun setState(state: State, message: String = "") {
        // Each visible branch sets the text again, so a message from an earlier state is always
        // replaced; SUCCESS only hides the view and keeps the old text.
        when (state) {
            State.LOADING -> {
                visible()
                progressBar.visible()
                messageTextView.visible()
                messageTextView.text = message
            }

            State.EMPTY -> {
                visible()
                progressBar.gone()
                messageTextView.visible()
                messageTextView.text = message
            }

            State.ERROR -> {
                visible()
                progressBar.gone()
                messageTextView.visible()
                messageTextView.text = message
                // Only the error state turns clicks on, so a tap on the error message reaches the
                // retry listener; LOADING and EMPTY leave isClickable as it was.
                isClickable = true
            }

            State.SUCCESS -> {
                gone()
                // Turning clicks off here means a later showLoading or showEmpty starts with
                // clicks off, because neither of them touches isClickable.
                isClickable = false
            }
        }
    }

    /**
     * 设置重试点击监听器
     */
    fun setOnRetryListener(listener: () -> Unit) {
        // The whole view is the tap target, and the listener is wrapped so that callers pass a
        // lambda with no View argument.
        setOnClickListener { listener.invoke() }
    }
}
