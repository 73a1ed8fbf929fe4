/*
 * Shows the available accent themes from ColorManager in a bottom sheet, as a vertical list with
 * the current theme marked, and scrolls that theme into view once the list is laid out. Tapping a
 * theme always closes the sheet. If the tapped theme differs from the current one, its identifier
 * is held until onDismiss, which then sends it to the parent fragment manager under REQUEST_KEY as
 * RESULT_THEME_IDENTIFIER. Tapping the current theme, or closing the sheet any other way, sends no
 * result.
 */
package com.torlenor.wardrobe.ui.profile

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.DialogThemeColorContentBinding
import com.torlenor.wardrobe.ui.common.dialogs.BottomSheetDialogBase
import com.torlenor.wardrobe.utils.AccentTheme
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 主题颜色选择对话框
 * 支持主题颜色选择
 * 基于 BottomSheetDialogBase + ContentBinding
 */
class ThemeColorPickerDialog : BottomSheetDialogBase<DialogThemeColorContentBinding>() {

    companion object {
        /** 结果请求 key */
        const val REQUEST_KEY = "theme_color_picker_result"

        /** 结果数据 key - 主题标识符 */
        const val RESULT_THEME_IDENTIFIER = "theme_identifier"
    }

    /**
     * Set only by selectTheme, and only for a theme other than the current one; while it stays
     * null, onDismiss sends nothing.
     */
    private var pendingThemeIdentifier: String? = null

    // ========== BottomSheetDialogBase 实现 ==========

    override fun getDialogTitle(): String = getString(R.string.theme_color_title)

    override fun getContentViewBinding(inflater: LayoutInflater, container: ViewGroup?): DialogThemeColorContentBinding {
        return DialogThemeColorContentBinding.inflate(inflater, container, false)
    }

    override fun showRightConfirmButton(): Boolean = false

    override fun getAdaptiveMaxHeightRatio(): Float = 0.75f

    override fun getAdaptiveMinHeightRatio(): Float = 0.35f

    // ========== 视图初始化 ==========

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        contentBinding.rvThemeColors.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = ThemeColorAdapter(
                themes = ColorManager.getAvailableThemes(),
                selectedTheme = ColorManager.getCurrentTheme(),
                onThemeSelected = ::selectTheme
            )
        }

        // Runs after the adapter is attached, so the index it computes matches the adapter's list.
        scrollToCurrentTheme()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // 对话框关闭时再返回 fragment result
        pendingThemeIdentifier?.let { identifier ->
            parentFragmentManager.setFragmentResult(REQUEST_KEY, bundleOf(
                RESULT_THEME_IDENTIFIER to identifier
            ))
        }
    }

    private fun selectTheme(theme: AccentTheme) {
        // Re-selecting the active theme just closes the sheet, so listeners never receive an
        // unchanged theme.
        if (theme == ColorManager.getCurrentTheme()) {
            dismiss()
            return
        }

        pendingThemeIdentifier = theme.identifier
        dismiss()
    }

    private fun scrollToCurrentTheme() {
        val currentThemeIndex = ColorManager.getAvailableThemes().indexOf(ColorManager.getCurrentTheme())
        if (currentThemeIndex >= 0) {
            // Posting waits until the list has laid out its items before scrolling. If the current
            // theme is third in the list, the index is 2. An index of -1, meaning the theme is not
            // in the list, skips the scroll.
            contentBinding.rvThemeColors.post {
                contentBinding.rvThemeColors.scrollToPosition(currentThemeIndex)
            }
        }
    }
}
