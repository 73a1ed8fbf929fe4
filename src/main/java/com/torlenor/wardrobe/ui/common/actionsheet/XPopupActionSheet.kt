/*
 * Shows a bottom sheet that lists selectable options, with an optional title and a cancel row. The
 * base popup calls initPopupContent, which looks up the views, fills the list and wires the
 * clicks, then sizes the bottom spacer from the navigation-bar inset and applies theme colours.
 * The four lateinit view fields are set only there, so the inset listener and applyTheme depend on
 * running after those lookups. Picking an option runs its action and then closes the sheet.
 */
package com.torlenor.wardrobe.ui.common.actionsheet

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.core.BottomPopupView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 底部操作菜单弹窗
 * 基于 XPopup 的 BottomPopupView 实现
 */
class XPopupActionSheet(
    context: Context,
    private val title: String? = null,
    private val options: List<ActionSheetOption>
) : BottomPopupView(context) {

    /**
     * Assigned only in initPopupContent; reading any of these before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var tvCancel: TextView
    private lateinit var bottomSafeArea: View
    private lateinit var tvTitle: TextView

    override fun getImplLayoutId(): Int = R.layout.popup_bottom_action_sheet

    /**
     * For example, a 2000 px tall screen gives a cap of 1700 px.
     */
    override fun getMaxHeight(): Int {
        // 最大高度为屏幕高度的 85%
        return (resources.displayMetrics.heightPixels * 0.85).toInt()
    }

    override fun initPopupContent() {
        super.initPopupContent()

        recyclerView = findViewById(R.id.recycler_view)
        tvCancel = findViewById(R.id.tv_cancel)
        bottomSafeArea = findViewById(R.id.bottom_safe_area)
        tvTitle = findViewById(R.id.tv_title)

        // 设置标题
        if (title != null && title.isNotEmpty()) {
            // The title row is shown only for a non-null, non-empty title; otherwise GONE removes
            // its space.
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = title
        } else {
            tvTitle.visibility = View.GONE
        }

        // 设置 RecyclerView - 简单的垂直布局
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The action runs before dismiss, and an option with a null action just closes the sheet.
        recyclerView.adapter = ActionSheetAdapter(options) { _, option ->
            // 执行选项动作
            option.action?.invoke()
            // 关闭弹窗
            dismiss()
        }

        tvCancel.setOnClickListener { dismiss() }

        // 使用 WindowInsets 处理底部安全区域
        setupBottomInsets()

        // 应用主题色
        applyTheme()
    }
    
    /**
     * 设置底部 WindowInsets 处理，获取导航栏高度
     */
    private fun setupBottomInsets() {
        // The listener is set on the popup view itself, and the spacer is hidden when the
        // navigation bar has no bottom inset.
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            // 根据导航栏高度更新 bottomSafeArea 的高度
            bottomSafeArea.visibility = if (systemBarsInsets.bottom > 0) View.VISIBLE else View.GONE
            val layoutParams = bottomSafeArea.layoutParams
            // If the spacer has no layout params yet, its height is left as it is and only the
            // visibility changes.
            layoutParams?.height = systemBarsInsets.bottom
            bottomSafeArea.requestLayout()
            // The insets are passed on as received, so child views still get them.
            insets
        }
        // 请求应用 WindowInsets
        ViewCompat.requestApplyInsets(this)
    }

    /**
     * 动态应用主题色
     */
    private fun applyTheme() {
        // Colours are read once during content setup, so later theme changes are not picked up by
        // an already built sheet.
        tvTitle.setTextColor(ColorManager.getDetailTextColor(context))
        tvCancel.setTextColor(ColorManager.getTextColor(context))
        // 使用 ColorManager 设置背景色
        bottomSafeArea.setBackgroundColor(ColorManager.getWhiteBgColor(context))
    }
}
