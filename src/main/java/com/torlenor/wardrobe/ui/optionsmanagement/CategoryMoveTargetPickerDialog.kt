/*
 * Bottom sheet that lists an upgrade-to-top-level row first, followed by one row per move target.
 * The caller builds it with newInstance, which stores a result key and parallel id and name lists
 * in the arguments. onCreate reads these arguments back into fields before onViewCreated builds
 * the rows from them. Tapping a row posts a fragment result under the result key to
 * parentFragmentManager and then dismisses the sheet, so the parent must listen on that same key.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.DialogCategoryMoveTargetPickerBinding
import com.torlenor.wardrobe.ui.common.dialogs.BottomSheetDialogBase
import com.torlenor.wardrobe.ui.common.dialogs.SelectionMode
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ViewUtils

/**
 * 分类移动的目标选择弹窗
 *
 * 展示"升级为一级分类"选项以及当前分类可移动到的目标分类列表。
 */
class CategoryMoveTargetPickerDialog : BottomSheetDialogBase<DialogCategoryMoveTargetPickerBinding>() {

    /**
     * Assigned in onCreate, so deliverResult relies on onCreate having run first.
     */
    private lateinit var resultKey: String
    /**
     * Parallel to targetNames: the name at index i labels the row that moves to the id at index i.
     */
    private var targetIds = longArrayOf()
    private var targetNames = listOf<String>()

    companion object {
        private const val ARG_RESULT_KEY = "result_key"
        private const val ARG_TARGET_IDS = "target_ids"
        private const val ARG_TARGET_NAMES = "target_names"

        // 结果携带的 Bundle 键名
        const val RESULT_ACTION = "category_move_action"
        // For ACTION_UPGRADE this key holds -1, because no target is involved.
        const val RESULT_TARGET_ID = "category_move_target_id"

        // 可能的动作值
        const val ACTION_UPGRADE = "upgrade"
        const val ACTION_MOVE = "move"

        // targetIds and targetNames must have the same order, and the lengths should match; see
        // the pairing in onViewCreated.
        fun newInstance(
            resultKey: String,
            targetIds: LongArray,
            targetNames: ArrayList<String>
        ): CategoryMoveTargetPickerDialog {
            return CategoryMoveTargetPickerDialog().apply {
                arguments = bundleOf(
                    ARG_RESULT_KEY to resultKey,
                    ARG_TARGET_IDS to targetIds,
                    ARG_TARGET_NAMES to targetNames
                )
            }
        }
    }

    /** 不需要确认按钮，只需要点击选项即可 */
    override fun showRightConfirmButton() = false

    override fun getContentViewBinding(inflater: LayoutInflater, container: ViewGroup?): DialogCategoryMoveTargetPickerBinding {
        return DialogCategoryMoveTargetPickerBinding.inflate(inflater, container, false)
    }

    override fun getDialogTitle(): String = getString(R.string.remaining_move_to)

    override fun getSelectionMode(): SelectionMode = SelectionMode.SINGLE

    override fun getAdaptiveMaxHeightRatio(): Float = 0.75f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        resultKey = args.getString(ARG_RESULT_KEY) ?: ""
        // If the arguments are missing, both lists fall back to empty, and only the upgrade row is
        // shown.
        targetIds = args.getLongArray(ARG_TARGET_IDS) ?: longArrayOf()
        targetNames = args.getStringArrayList(ARG_TARGET_NAMES) ?: emptyList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 第一项："升级为一级分类"，使用品牌色字体突出显示
        addOption(getString(R.string.category_move_upgrade_to_top_level), ColorManager.getAccentTextColor(requireContext())) {
            deliverResult(ACTION_UPGRADE)
        }
        // 之后是各目标分类
        targetNames.forEachIndexed { index, name ->
            val id = targetIds.getOrNull(index) ?: return@forEachIndexed
            addOption(name) { deliverResult(ACTION_MOVE, id) }
        }
    }

    /**
     * The default colour is evaluated on each call, so requireContext must succeed while the view
     * exists. Each row is 56dp tall with 24dp horizontal padding.
     */
    private fun addOption(title: String, textColor: Int = ColorManager.getTextColor(requireContext()), onClick: () -> Unit) {
        val container = contentBinding.llMoveTargets
        val textView = TextView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ViewUtils.dpToPx(requireContext(), 56f)
            )
            gravity = Gravity.CENTER_VERTICAL
            setPadding(ViewUtils.dpToPx(requireContext(), 24f), 0, ViewUtils.dpToPx(requireContext(), 24f), 0)
            text = title
            textSize = 18f
            setTextColor(textColor)
            setOnClickListener { onClick() }
        }
        // Rows are appended in call order, which keeps the upgrade row at the top.
        container.addView(textView)
    }

    /**
     * 通过 fragmentResult 把用户的选择（升级为一级分类 / 移入目标分类）回传给父弹窗。
     */
    private fun deliverResult(action: String, targetId: Long = -1L) {
        // Both keys are always present; the parent reads RESULT_ACTION to decide whether
        // RESULT_TARGET_ID matters.
        parentFragmentManager.setFragmentResult(resultKey, bundleOf(
            RESULT_ACTION to action,
            RESULT_TARGET_ID to targetId
        ))
        // The sheet closes right after the result is sent, so one tap ends the dialog.
        dismiss()
    }
}
