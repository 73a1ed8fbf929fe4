/*
 * Shows a bottom-sheet color picker that loads one wardrobe's colors from the database, lets the
 * user pick one or several, and can store a picked hex as a new color and select it. onCreate
 * copies the factory arguments into fields. onViewCreated then builds the picker-result row and
 * the adapter, and starts a database load that fills colors and refreshes the adapter.
 * selectedColorIds is the shared selection state: adapter clicks, clear, syncSelectedColorIds and
 * setSelectedColors change it, then push it to the adapter and to the base class selection.
 * Callers register listeners before the dialog is shown. Results go out through
 * onColorsSelectedListener on confirm, or right away on a single-mode pick.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.ColorModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.databinding.LayoutColorPickerContentBinding
import com.torlenor.wardrobe.ui.common.adapters.ColorPickerAdapter
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.TimeUtils
import com.torlenor.wardrobe.utils.color.HexColorUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * 选色底部弹窗（[BottomSheetDialogBase] 子类）。
 *
 * 展示当前衣橱的颜色列表，支持单选 / 多选；可显示取色结果并将其添加为新颜色后选中。
 *
 * - 右侧清空按钮: 由 [showClearButton] 控制;
 * - 左侧设置按钮: 由 [showSettingsButton] 控制;
 * - 左侧取色按钮: 设置了 [onImageColorPickClickListener] 时显示;
 * - 单选语义经 [singleSelectionMode] 驱动。
 */
class ColorPickerDialog : BottomSheetDialogBase<LayoutColorPickerContentBinding>() {
    
    /**
     * Zero or negative ids are replaced by wardrobe 1 when querying and inserting.
     */
    private var wardrobeId: Long = 0
    /**
     * The displayed list, already without excluded ids. It is replaced on each load and extended
     * when a picked color is added.
     */
    private var colors: List<ColorModel> = emptyList()
    /**
     * This same set instance is handed to ColorPickerAdapter on construction and is updated in
     * place rather than reassigned.
     */
    private val selectedColorIds = mutableSetOf<Long>()
    private var showClearButton = true
    private var singleSelectionMode = false
    private var excludedColorIds = setOf<Long>()
    private var showSettingsButton = true
    private var titleResId: Int = R.string.remaining_select_color

    private var colorAdapter: ColorPickerAdapter? = null
    private var onColorsSelectedListener: ((List<Long>, List<String>) -> Unit)? = null
    private var onClearColorsListener: (() -> Unit)? = null
    private var onSettingsClickListener: (() -> Unit)? = null
    private var onImageColorPickClickListener: (() -> Unit)? = null
    /**
     * Normalized hex from showPickerResult. Null or blank hides the result row, and it is reset to
     * null after the color is added.
     */
    private var pickedResultHex: String? = null
    
    companion object {

        private const val ARG_WARDROBE_ID = "wardrobe_id"
        private const val ARG_INITIAL_SELECTED_IDS = "initial_selected_ids"
        private const val ARG_SHOW_CLEAR_BUTTON = "show_clear_button"
        private const val ARG_SINGLE_SELECTION_MODE = "single_selection_mode"
        private const val ARG_EXCLUDED_COLOR_IDS = "excluded_color_ids"
        private const val ARG_SHOW_SETTINGS_BUTTON = "show_settings_button"
        private const val ARG_TITLE_RES_ID = "title_res_id"
        
        /**
         * Leaves the single-selection, excluded-ids, settings and title keys unset, so onCreate
         * falls back to multi-select, no exclusions, a visible settings button and the default
         * title.
         */
        fun newInstance(
            wardrobeId: Long, 
            initialSelectedIds: List<Long> = emptyList(),
            showClearButton: Boolean = true
        ): ColorPickerDialog {
            return ColorPickerDialog().apply {
                arguments = Bundle().apply {
                    putLong(ARG_WARDROBE_ID, wardrobeId)
                    // An empty list becomes an empty array, so nothing starts selected.
                    putLongArray(ARG_INITIAL_SELECTED_IDS, initialSelectedIds.toLongArray())
                    putBoolean(ARG_SHOW_CLEAR_BUTTON, showClearButton)
                }
            }
        }
        
        /**
         * 创建单选模式的选色对话框（不显示清空按钮），用于指定分类界面
         * @param wardrobeId 衣橱ID
         * @param excludedColorIds 需要排除的颜色ID列表（已指定的颜色）
         * @param titleResId 标题文本资源ID，默认使用 R.string.remaining_select_color
         * @return ColorPickerDialog实例
         */
        fun newInstanceForSingle(
            wardrobeId: Long, 
            excludedColorIds: List<Long> = emptyList(),
            titleResId: Int = R.string.remaining_select_color
        ): ColorPickerDialog {
            return ColorPickerDialog().apply {
                arguments = Bundle().apply {
                    putLong(ARG_WARDROBE_ID, wardrobeId)
                    putBoolean(ARG_SHOW_CLEAR_BUTTON, false) // 单选模式不显示清空按钮
                    putBoolean(ARG_SINGLE_SELECTION_MODE, true)
                    putLongArray(ARG_EXCLUDED_COLOR_IDS, excludedColorIds.toLongArray())
                    putBoolean(ARG_SHOW_SETTINGS_BUTTON, false) // 指定分类界面不显示设置按钮
                    putInt(ARG_TITLE_RES_ID, titleResId)
                }
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Without arguments every field keeps its initializer. The fallback values repeat those
        // initializers, so a missing key behaves like the default.
        arguments?.let { args ->
            wardrobeId = args.getLong(ARG_WARDROBE_ID, 0)
            showClearButton = args.getBoolean(ARG_SHOW_CLEAR_BUTTON, true)
            singleSelectionMode = args.getBoolean(ARG_SINGLE_SELECTION_MODE, false)
            excludedColorIds = args.getLongArray(ARG_EXCLUDED_COLOR_IDS)?.toSet() ?: emptySet()
            showSettingsButton = args.getBoolean(ARG_SHOW_SETTINGS_BUTTON, true)
            titleResId = args.getInt(ARG_TITLE_RES_ID, R.string.remaining_select_color)

            val initialIds = args.getLongArray(ARG_INITIAL_SELECTED_IDS)?.toList()
            if (initialIds != null) {
                // excludedColorIds is read first, so it is set before this filter runs. Excluded
                // colors therefore never start selected.
                selectedColorIds.addAll(initialIds.filter { it !in excludedColorIds })
            }
        }
    }
    
    override fun getContentViewBinding(inflater: LayoutInflater, container: ViewGroup?): LayoutColorPickerContentBinding {
        return LayoutColorPickerContentBinding.inflate(inflater, container, false)
    }
    
    override fun getDialogTitle(): String = getString(titleResId)

    override fun getSelectionMode(): SelectionMode {
        return if (singleSelectionMode) SelectionMode.SINGLE else SelectionMode.MULTIPLE
    }

    /**
     * toSet hands the base class a snapshot rather than the mutable field.
     */
    override fun getInitialSelectedItems(): Set<Any> = selectedColorIds.toSet()

    override fun showLeftSettingsButton(): Boolean = showSettingsButton

    /**
     * The color-pick button appears only if its listener was set before the base class asks.
     */
    override fun showLeftImageColorPickButton(): Boolean = onImageColorPickClickListener != null

    /**
     * onSelectionChanged re-applies this rule whenever the selection changes.
     */
    override fun showRightClearButton(): Boolean = showClearButton && selectedColorIds.isNotEmpty()

    override fun onLeftImageColorPickClick() {
        onImageColorPickClickListener?.invoke()
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 检查Fragment状态，避免在Fragment未正确初始化时访问资源
        if (!isAdded || isDetached) return
        // The adapter must exist before the load starts, because the load only pushes its results
        // into an existing adapter.
        setupPickerResultViews()
        setupRecyclerView()
        loadColorsFromDatabase()
    }

    private fun setupPickerResultViews() {
        contentBinding.tvPickerResultHex.setTextColor(ColorManager.getTextColor(requireContext()))
        contentBinding.tvPickerResultLabel.setTextColor(ColorManager.getDetailTextColor(requireContext()))
        contentBinding.tvAddPickerResult.setTextColor(ColorManager.getAccentTextColor(requireContext()))
        contentBinding.tvAddPickerResult.setOnClickListener { addPickedColorAndUse() }
        renderPickerResult()
    }

    private fun setupRecyclerView() { 
        if (!isAdded || context == null) return
        
        // The adapter starts with the current, possibly empty, list, and the database load
        // replaces it. In single mode a deselect falls through to the removal branch.
        colorAdapter = ColorPickerAdapter(requireContext(), colors, selectedColorIds) { color, isSelected ->
            // 检查Fragment状态
            if (!isAdded || isDetached) return@ColorPickerAdapter
            
            if (singleSelectionMode && isSelected) {
                syncSelectedColorIds(setOf(color.ID))
                dismiss()
                // The selection is synced before dismissing, and only then reported. A null hex
                // becomes an empty string so both lists keep the same length and order.
                onColorsSelectedListener?.invoke(listOf(color.ID), listOf(color.hex ?: ""))
            } else if (isSelected) {
                selectedColorIds.add(color.ID)
                selectItem(color.ID)
            } else {
                selectedColorIds.remove(color.ID)
                deselectItem(color.ID)
            }
        }
        
        contentBinding.recyclerColors.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = colorAdapter
        }
    }
    
    private fun loadColorsFromDatabase() {
        // 检查Fragment状态，避免在无效状态下执行协程
        if (!isAdded || isDetached || activity == null) return
        
        lifecycleScope.launch {
            // 再次检查状态，防止在协程启动时Fragment已被销毁
            if (!isAdded || isDetached) return@launch
            val context = context ?: return@launch
            
            try {
                val db = WardrobeDatabase.getInstance(context)
                // For example, a wardrobeId of 0 from a missing argument queries wardrobe 1.
                val effectiveWardrobeId = if (wardrobeId > 0L) wardrobeId else 1L
                
                // The coroutine may resume after the dialog is gone, so the state is checked again
                // before touching fields or views.
                val allColors = db.colorDao().getByWardrobeID(effectiveWardrobeId)
                
                // 检查Fragment是否仍然存在，避免在dismiss后更新UI
                if (!isAdded || isDetached) return@launch
                
                // 过滤掉 excludedColorIds 中的颜色
                colors = if (excludedColorIds.isNotEmpty()) {
                    allColors.filter { it.ID !in excludedColorIds }
                } else {
                    allColors
                }
                
                // 更新适配器
                colorAdapter?.let { adapter ->
                    adapter.updateColors(colors)
                    
                    // 确保适配器也更新选中状态
                    adapter.updateSelectedColors(selectedColorIds)
                }
                
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onLeftSettingsClick() {
        try {
            // Because invoke on a null listener yields null, navigation runs only when no settings
            // listener is set. The dialog is dismissed on success and on failure.
            onSettingsClickListener?.invoke() ?: run {
                findNavController().navigate(R.id.action_options_management_to_color_management)
            }
            dismiss()
        } catch (e: Exception) {
            Logger.e("ColorPickerDialog", "导航到颜色管理页面失败", e)
            dismiss()
        }
    }

    override fun onRightConfirmClick() {
        try {
            // If the view was never set up, the dialog closes without reporting anything.
            val adapter = colorAdapter ?: run {
                dismiss()
                return
            }
            
            val selectedColors = adapter.getSelectedColors()
            
            // This local shadows the field. The result comes from the adapter's own selection, not
            // from selectedColorIds.
            val selectedColorIds = selectedColors.map { it.ID }
            val selectedColorHexs = selectedColors.map { it.hex ?: "" }
            onColorsSelectedListener?.invoke(selectedColorIds, selectedColorHexs)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The dialog is dismissed even if the listener throws.
            dismiss()
        }
    }

    override fun onRightClearClick() {
        try {
            // The field, the adapter and the base class marks are all cleared before the clear
            // listener is notified.
            selectedColorIds.clear()
            colorAdapter?.updateSelectedColors(emptySet())
            clearAllSelections()
            onClearColorsListener?.invoke()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSelectionChanged(selectedItems: Set<Any>) {
        super.onSelectionChanged(selectedItems)
        // Uses the same rule as showRightClearButton, so the button hides once the last color is
        // deselected.
        binding.tvRightClear.visibility =
            if (showClearButton && selectedColorIds.isNotEmpty()) View.VISIBLE else View.GONE
    }

    fun setOnColorsSelectedListener(listener: (List<Long>, List<String>) -> Unit) {
        onColorsSelectedListener = listener
    }

    fun setOnSettingsClickListener(listener: () -> Unit) {
        onSettingsClickListener = listener
    }

    fun setOnImageColorPickClickListener(listener: () -> Unit) {
        onImageColorPickClickListener = listener
    }

    /** 显示取色结果；规范化后为空则收起结果行。 */
    fun showPickerResult(pickedHex: String) {
        // The value is stored even before the view exists, and setupPickerResultViews renders it
        // later.
        pickedResultHex = HexColorUtils.normalize(pickedHex)
        if (isAdded && !isDetached && view != null) renderPickerResult()
    }

    private fun renderPickerResult() {
        val hex = pickedResultHex
        if (hex.isNullOrBlank()) {
            contentBinding.layoutPickerResult.visibility = View.GONE
            return
        }
        contentBinding.layoutPickerResult.visibility = View.VISIBLE
        contentBinding.tvPickerResultHex.text = hex
        contentBinding.viewPickerResultColor.background = createColorCircle(hex)
    }

    private fun addPickedColorAndUse() {
        // The first tap only shows a tip and sets the preference. The color is added on a later
        // tap.
        val hex = pickedResultHex ?: return
        val prefs = PreferenceManager(requireContext())
        if (!prefs.colorPickAddTipShown) {
            prefs.colorPickAddTipShown = true
            Toast.makeText(requireContext(), getString(R.string.remaining_color_picker_tip), Toast.LENGTH_SHORT).show()
            return
        }
        lifecycleScope.launch {
            try {
                val context = context ?: return@launch
                val db = WardrobeDatabase.getInstance(context)
                val normalizedHex = HexColorUtils.normalize(hex) ?: return@launch
                val effectiveWardrobeId = if (wardrobeId > 0L) wardrobeId else 1L
                val colorDao = db.colorDao()
                // A hex already stored in this wardrobe is selected and scrolled to instead of
                // inserted again.
                val existingColor = colorDao.getByHex(normalizedHex, effectiveWardrobeId)
                if (existingColor != null) {
                    syncSelectedColorIds(setOf(existingColor.ID))
                    scrollToColor(existingColor.ID)
                    Toast.makeText(context, R.string.remaining_duplicate_color, Toast.LENGTH_SHORT).show()
                    return@launch
                }

                // The new index is one past the largest. For example, a maximum of 7 gives 8, and
                // an empty wardrobe (null) gives 1.
                val maxIndex = colorDao.getMaxIndex(effectiveWardrobeId)
                val newColor = ColorModel(normalizedHex, (maxIndex ?: 0L) + 1)
                newColor.name = normalizedHex
                newColor.wardrobeID = effectiveWardrobeId
                newColor.createDate = TimeUtils.getCurrentTimestampMillis()
                val newColorId = colorDao.insert(newColor)
                // Storing the generated id lets the selection sync and the scroll find the new
                // row.
                newColor.ID = newColorId

                // The color is appended locally so the scroll can find it at once.
                // loadColorsFromDatabase later re-reads and filters the full list.
                colors = colors + newColor
                syncSelectedColorIds(setOf(newColorId))
                pickedResultHex = null
                colorAdapter?.let {
                    it.updateColors(colors)
                    scrollToColor(newColorId)
                }
                loadColorsFromDatabase()
                renderPickerResult()
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine still cancels instead of being
                // reported as a failed add.
                if (e is CancellationException) throw e
                Logger.e("ColorPickerDialog", "添加取色结果失败", e)
                // The coroutine can fail after the fragment is detached, in which case
                // no toast is shown.
                Toast.makeText(context ?: return@launch, R.string.remaining_add_color_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun scrollToColor(colorId: Long) {
        // The index refers to colors, which matches the adapter's list once updateColors has run.
        val index = colors.indexOfFirst { it.ID == colorId }
        if (index < 0) return
        // Posting delays the scroll until after the layout pass that the list update starts.
        contentBinding.recyclerColors.post {
            contentBinding.recyclerColors.smoothScrollToPosition(index)
        }
    }

    /**
     * Replaces the whole selection in the field, the base class marks and the adapter. Used for a
     * single-mode pick and for adding a picked color.
     */
    private fun syncSelectedColorIds(colorIds: Set<Long>) {
        selectedColorIds.clear()
        selectedColorIds.addAll(colorIds)
        clearAllSelections()
        selectedColorIds.forEach { selectItem(it) }
        colorAdapter?.updateSelectedColors(selectedColorIds)
    }

    private fun createColorCircle(hex: String): GradientDrawable {
        // A hex that cannot be parsed is drawn gray.
        val color = HexColorUtils.parse(hex) ?: Color.GRAY
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
            // 接近白色时加描边，避免与背景融为一体
            if (Color.red(color) >= 240 && Color.green(color) >= 240 && Color.blue(color) >= 240) {
                setStroke((resources.displayMetrics.density * 1).toInt(), ColorManager.getGrayE8Color(requireContext()))
            }
        }
    }
    
    /**
     * 设置清空颜色回调
     */
    fun setOnClearColorsListener(listener: () -> Unit) {
        onClearColorsListener = listener
    }
    
    /**
     * 设置已选颜色
     */
    fun setSelectedColors(colorIds: List<Long>) {
        // The ids are stored before the attached check, so values set before showing are kept.
        // Only the adapter is updated, not the base class marks.
        selectedColorIds.clear()
        selectedColorIds.addAll(colorIds)
        if (!isAdded || isDetached) return

        colorAdapter?.let { adapter ->
            try {
                adapter.updateSelectedColors(selectedColorIds)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    
    /**
     * 获取已选择的颜色ID列表
     */
    fun getSelectedColorIds(): List<Long> {
        // Returns a copy, so callers cannot change the live selection.
        return selectedColorIds.toList()
    }
    
    /**
     * 获取已选择的颜色Hex列表
     */
    fun getSelectedColorHexs(): List<String> {
        return try {
            // Read from the adapter. The result is empty when no adapter exists yet.
            colorAdapter?.getSelectedColors()?.map { it.hex ?: "" } ?: emptyList()
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }
}
