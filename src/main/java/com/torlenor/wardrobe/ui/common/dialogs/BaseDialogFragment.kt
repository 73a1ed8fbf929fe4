/*
 * Base dialog fragment that inflates a view binding, runs setup hooks in a fixed order and sizes
 * its window from screen fractions. onCreateDialog styles the window with a transparent
 * background, no title, optional fullscreen and outside-touch cancelling. onCreateView stores the
 * binding, onViewCreated calls initView, initListeners and initData, and onStart sets the window
 * size. The binding is usable only between onCreateView and onDestroyView.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding

abstract class BaseDialogFragment<VB : ViewBinding> : DialogFragment() {

    private var _binding: VB? = null
    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView.
     */
    protected val binding get() = _binding!!

    protected abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    protected open fun getWidthRatio(): Float = 0.85f
    /**
     * The default is WRAP_CONTENT as a float (-2f), a sentinel that onStart treats as wrap content
     * rather than as a ratio.
     */
    protected open fun getHeightRatio(): Float = ViewGroup.LayoutParams.WRAP_CONTENT.toFloat()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = getViewBinding(inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are set up before listeners are attached and before data is loaded into them.
        initView()
        initListeners()
        initData()
    }

    protected open fun initListeners() {}
    protected abstract fun initView()
    protected abstract fun initData()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(0))
            // requestFeature must run before the window's content is set, so it belongs here and
            // not in onStart.
            requestFeature(Window.FEATURE_NO_TITLE)
            if (isFullScreen()) {
                setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }
        }
        // 设置点击外部是否可关闭
        dialog.setCanceledOnTouchOutside(isCancelableOnTouchOutside())
        return dialog
    }

    /**
     * 是否可通过点击外部关闭 Dialog
     */
    protected open fun isCancelableOnTouchOutside(): Boolean = true

    /**
     * 是否全屏显示 Dialog
     */
    protected open fun isFullScreen(): Boolean = false

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            val displayMetrics = resources.displayMetrics
            // On a screen 1080 px wide with the default 0.85 ratio, the width is 918 px.
            val width =
                if (isFullScreen()) ViewGroup.LayoutParams.MATCH_PARENT else (displayMetrics.widthPixels * getWidthRatio()).toInt()
            // 高度逻辑：
            // 1. 如果是全屏，匹配父容器
            // 2. 如果 getHeightRatio() 是 WRAP_CONTENT，则包裹内容
            // 3. 否则，按比例设置高度
            val height = if (isFullScreen()) {
                ViewGroup.LayoutParams.MATCH_PARENT
            } else if (getHeightRatio() == ViewGroup.LayoutParams.WRAP_CONTENT.toFloat()) {
                ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                (displayMetrics.heightPixels * getHeightRatio()).toInt()
            }
            // Runs on every onStart, so the size is recomputed each time the fragment starts
            // again.
            setLayout(width, height)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is cleared to avoid holding references
        // to destroyed views.
        _binding = null
    }

    /**
     * 显示加载中提示
     */
    protected open fun showLoading() {}

    /**
     * 隐藏加载中提示
     */
    protected open fun hideLoading() {}

    /**
     * 显示错误信息
     */
    protected open fun showError(message: String) {}

    /**
     * Each view gets its own listener that passes the clicked view on, so one lambda can serve
     * several views.
     */
    protected fun setOnClickListener(views: Array<View>, onClick: (v: View) -> Unit) {
        views.forEach { v ->
            v.setOnClickListener { clicked -> onClick(clicked) }
        }
    }
}
