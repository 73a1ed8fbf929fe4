/*
 * Hosts a subclass's content inside a shared bottom sheet shell with a title, optional left
 * buttons, right confirm and clear buttons, a separator and a content container, and optionally
 * puts a batch-edit bar above the content. onViewCreated sets up selection, header, content,
 * colours, clicks and header dragging in that order, and onStart sizes the sheet. In adaptive mode
 * the root is measured at the sheet's exact width with no height limit and clamped between two
 * screen-height ratios. A layout listener repeats this whenever the measured height changes,
 * merging repeats into one posted refresh. Selection lives in one set whose mode is fixed at view
 * creation, and every change notifies a listener and a hook.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.DialogBottomSheetBaseBinding
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ViewUtils
import com.torlenor.wardrobe.utils.ViewUtils.dpToPx
import kotlin.math.max

/**
 * VB is the subclass's content binding. Both bindings exist only from onCreateView and
 * onViewCreated until onDestroyView.
 */
abstract class BottomSheetDialogBase<VB : ViewBinding> : BottomSheetDialogFragment() {

    private var _binding: DialogBottomSheetBaseBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView, because
     * _binding is null then.
     */
    protected val binding get() = _binding!!

    private var _contentBinding: VB? = null
    protected val contentBinding get() = _contentBinding!!

    /**
     * The JVM name is changed so this function does not clash with getContentBinding(), the getter
     * the contentBinding property already produces.
     */
    @JvmName("requireContentBinding")
    protected fun getContentBinding(): VB = contentBinding

    /**
     * Stays NONE until initializeSelection copies getSelectionMode() into it during onViewCreated.
     */
    private var _selectionMode = SelectionMode.NONE
    /**
     * A set, so adding an item that is already present (by equals/hashCode) changes nothing.
     */
    private val _selectedItems = mutableSetOf<Any>()
    private var _onSelectionChangedListener: ((Set<Any>) -> Unit)? = null

    private var batchNoChangeCallback: (() -> Unit)? = null
    private var batchClearCallback: (() -> Unit)? = null

    /**
     * Raw screen Y of the ACTION_DOWN that starts a header gesture. Later moves measure their
     * distance from it.
     */
    private var headerDragStartY = 0f
    private var isHeaderDragging = false
    /**
     * -1 means nothing has been measured yet. The scheduled flag lets only one refresh be posted
     * at a time.
     */
    private var lastAdaptiveMeasuredHeight = -1
    private var isAdaptiveRefreshScheduled = false

    /**
     * 获取选择模式，默认为无选择
     */
    protected open fun getSelectionMode(): SelectionMode {
        return SelectionMode.NONE
    }

    protected open fun getInitialSelectedItems(): Set<Any> {
        return emptySet()
    }

    /**
     * Hidden in SINGLE mode and shown in NONE and MULTIPLE. It works because setupHeader runs
     * after initializeSelection has set the mode.
     */
    protected open fun showRightConfirmButton(): Boolean {
        return _selectionMode != SelectionMode.SINGLE
    }

    /**
     * Shown at first in MULTIPLE mode even with no selection. updateClearButtonVisibility hides it
     * on the next selection change if the set is empty.
     */
    protected open fun showRightClearButton(): Boolean {
        return _selectionMode == SelectionMode.MULTIPLE
    }

    /**
     * With the defaults the adaptive sheet stays between 35% and 75% of the screen height.
     */
    protected open fun getAdaptiveMaxHeightRatio(): Float {
        return getHeightRatio()
    }

    protected open fun onRightConfirmClick() {
        dismiss()
    }

    protected open fun onRightClearClick() {
        clearAllSelections()
    }

    /**
     * Call this before the view is created, because setupHeader and setupContent read the
     * callbacks only once. Returns this so calls can be chained.
     */
    fun setBatchEditActions(
        onNoChange: () -> Unit,
        onClear: () -> Unit
    ): BottomSheetDialogBase<VB> {
        batchNoChangeCallback = onNoChange
        batchClearCallback = onClear
        return this
    }

    /**
     * Both callbacks are needed. With only one set, no bar is built and the header buttons are not
     * hidden.
     */
    protected fun hasBatchEditActions(): Boolean {
        return batchNoChangeCallback != null && batchClearCallback != null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme must be set before the dialog is built, so this happens in onCreate.
        setStyle(STYLE_NORMAL, getBottomSheetDialogTheme())
    }

    private fun getBottomSheetDialogTheme(): Int {
        return R.style.ThemeOverlay_App_BottomSheetDialog
    }

    override fun onStart() {
        super.onStart()
        // By onStart the dialog and its design_bottom_sheet view exist, so their layout params can
        // be changed.
        refreshBottomSheetHeight()
    }

    /**
     * Adaptive and wrap-content modes both start at WRAP_CONTENT. Otherwise the height is fixed,
     * for example 2400 px screen × 0.75 = 1800 px. Returns quietly if the sheet view is not found.
     */
    protected fun refreshBottomSheetHeight() {
        (dialog as? BottomSheetDialog)?.let { dialog ->
            val bottomSheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return

            val layoutParams = bottomSheet.layoutParams

            if (useAdaptiveHeight()) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            } else if (isWrapContent()) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                layoutParams.height = (resources.displayMetrics.heightPixels * getHeightRatio()).toInt()
            }

            bottomSheet.layoutParams = layoutParams
            bottomSheet.requestLayout()
            configureBottomSheetBehavior(bottomSheet)

            // Posted so it runs after the pending layout. Example: on a 2000 px screen the bounds
            // are 700 and 1500 px, so a measured 400 becomes 700 and 1800 becomes 1500.
            if (useAdaptiveHeight()) {
                bottomSheet.post {
                    val screenHeight = resources.displayMetrics.heightPixels
                    val minRatio = getAdaptiveMinHeightRatio().coerceIn(0f, 1f)
                    // The max is raised to at least the min so coerceIn gets a valid range even if
                    // a subclass returns a max below the min.
                    val maxRatio = getAdaptiveMaxHeightRatio().coerceIn(minRatio, 1f)
                    val minHeight = (screenHeight * minRatio).toInt()
                    val maxHeight = (screenHeight * maxRatio).toInt()
                    lastAdaptiveMeasuredHeight = getMeasuredDialogHeight(bottomSheet)
                    val resolvedHeight = lastAdaptiveMeasuredHeight.coerceIn(minHeight, maxHeight)
                    val adaptiveLayoutParams = bottomSheet.layoutParams
                    // Params are set again only when the height differs, which saves an extra
                    // layout pass.
                    if (adaptiveLayoutParams.height != resolvedHeight) {
                        adaptiveLayoutParams.height = resolvedHeight
                        bottomSheet.layoutParams = adaptiveLayoutParams
                        bottomSheet.requestLayout()
                    }
                    // Applied again after the resize so the sheet stays expanded at its new
                    // height.
                    configureBottomSheetBehavior(bottomSheet)
                }
            }
        }
    }

    /**
     * Expanded with no collapsed state, and built-in dragging turned off. The only way to drag the
     * sheet away is the header touch handling below.
     */
    private fun configureBottomSheetBehavior(bottomSheet: View) {
        BottomSheetBehavior.from(bottomSheet).apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            skipCollapsed = true
            isFitToContents = true
            isDraggable = false
        }
    }

    /**
     * Uses the display width when the sheet has not been laid out yet (width 0). An UNSPECIFIED
     * height spec gives the content's natural height, not the sheet's current one.
     */
    private fun getMeasuredDialogHeight(bottomSheet: View): Int {
        val width = bottomSheet.width
            .takeIf { it > 0 }
            ?: resources.displayMetrics.widthPixels

        val widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        binding.root.measure(widthSpec, heightSpec)
        return binding.root.measuredHeight
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment attaches the returned root itself.
        _binding = DialogBottomSheetBaseBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initializeSelection must run before setupHeader, because the button visibility defaults
        // read _selectionMode.
        initializeSelection()
        setupHeader()
        setupContent()
        setupColors()
        setupClickListeners()
        setupHeaderDragToDismiss()
    }

    /**
     * 设置Header
     */
    private fun setupHeader() {
        binding.tvTitle.text = getDialogTitle()

        // Batch-edit actions replace the settings, colour-pick and clear buttons. Confirm is left
        // alone.
        binding.llLeftSettings.isVisible = showLeftSettingsButton() && !hasBatchEditActions()
        binding.ivLeftImageColorPick.isVisible = showLeftImageColorPickButton() && !hasBatchEditActions()
        binding.tvRightConfirm.isVisible = showRightConfirmButton()
        binding.tvRightClear.isVisible = showRightClearButton() && !hasBatchEditActions()
    }

    /**
     * 设置内容区域
     */
    private fun setupContent() {
        binding.llContentContainer.minimumHeight = ViewUtils.dpToPx(requireContext(), getContentMinHeightDp().toFloat())
        // The container is passed only as a layout parent. The returned root must not be attached
        // yet, or addView below throws IllegalStateException.
        _contentBinding = getContentViewBinding(layoutInflater, binding.llContentContainer)
        // The bar, if built, is added before the content root so it comes first in the container.
        createBatchEditActionBar()?.let(binding.llContentContainer::addView)
        binding.llContentContainer.addView(contentBinding.root)
        setupAdaptiveHeightObserver()
    }

    /**
     * Returns null unless both callbacks are set. Any other subclass hook is bypassed.
     */
    private fun createBatchEditActionBar(): View? {
        val noChangeCallback = batchNoChangeCallback ?: return null
        val clearCallback = batchClearCallback ?: return null
        val context = requireContext()
        val wrapper = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(
                dpToPx(context, 40f),
                dpToPx(context, 8f),
                dpToPx(context, 40f),
                dpToPx(context, 8f)
            )
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }

        // A 44dp rounded pill holding two equal-width labels split by a 1dp divider, which is
        // inset 10dp at top and bottom.
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            background = GradientDrawable().apply {
                setColor(ColorManager.getTagBgColor(context))
                cornerRadius = dpToPx(context, 10f).toFloat()
            }
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(context, 44f)
            )
        }

        // Each action runs its callback and then closes the dialog.
        val noChangeView = createBatchActionText(getString(R.string.remaining_no_change)) {
            noChangeCallback()
            dismiss()
        }
        val clearView = createBatchActionText(getString(R.string.remaining_clear_value)) {
            clearCallback()
            dismiss()
        }
        val divider = View(context).apply {
            setBackgroundColor(ColorManager.getSeparatorColor(context))
            layoutParams = LinearLayout.LayoutParams(
                dpToPx(context, 1f),
                LinearLayout.LayoutParams.MATCH_PARENT
            ).apply {
                topMargin = dpToPx(context, 10f)
                bottomMargin = dpToPx(context, 10f)
            }
        }

        container.addView(noChangeView)
        container.addView(divider)
        container.addView(clearView)
        wrapper.addView(container)
        return wrapper
    }

    private fun createBatchActionText(text: String, onClick: () -> Unit): TextView {
        return TextView(requireContext()).apply {
            this.text = text
            textSize = 16f
            gravity = Gravity.CENTER
            setTextColor(ColorManager.getAccentTextColor(context))
            setOnClickListener { onClick() }
            // Zero width with weight 1 gives both labels half of the pill.
            layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1f
            )
        }
    }

    /**
     * Root layout happens again when content changes size. Only a positive height that differs
     * from the last one schedules a refresh, so the layout caused by the refresh itself measures
     * the same height and stops the loop.
     */
    private fun setupAdaptiveHeightObserver() {
        if (!useAdaptiveHeight()) return

        binding.root.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            (dialog as? BottomSheetDialog)?.let { dialog ->
                dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let { bottomSheet ->
                    val measuredHeight = getMeasuredDialogHeight(bottomSheet)
                    if (measuredHeight > 0 && measuredHeight != lastAdaptiveMeasuredHeight) {
                        lastAdaptiveMeasuredHeight = measuredHeight
                        scheduleAdaptiveHeightRefresh()
                    }
                }
            }
        }
    }

    /**
     * Merges several changes within one frame into a single refresh. isAdded skips the refresh
     * when the fragment has been removed before the post runs.
     */
    private fun scheduleAdaptiveHeightRefresh() {
        if (isAdaptiveRefreshScheduled) return
        isAdaptiveRefreshScheduled = true
        binding.root.post {
            isAdaptiveRefreshScheduled = false
            if (isAdded) {
                refreshBottomSheetHeight()
            }
        }
    }

    /**
     * Only the drag handle and the title get this listener. Touches elsewhere are not intercepted.
     */
    private fun setupHeaderDragToDismiss() {
        val dragTouchListener = View.OnTouchListener { _, event ->
            handleHeaderDragTouch(event)
        }
        binding.viewHeaderDragHandle.setOnTouchListener(dragTouchListener)
        binding.tvTitle.setOnTouchListener(dragTouchListener)
    }

    /**
     * Returning true for DOWN keeps the rest of the gesture coming to this view.
     */
    private fun handleHeaderDragTouch(event: MotionEvent): Boolean {
        val bottomSheet = findBottomSheetView() ?: return false
        val touchSlop = ViewConfiguration.get(requireContext()).scaledTouchSlop.toFloat()

        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Stops a running snap-back or exit animation so the new gesture takes over the
                // sheet.
                bottomSheet.animate().cancel()
                headerDragStartY = event.rawY
                isHeaderDragging = false
                true
            }

            MotionEvent.ACTION_MOVE -> {
                // Upward movement is clamped to 0, so the sheet never rises above its resting
                // place. After the first move past the touch slop, the sheet follows every later
                // move, even small ones.
                val dragDistance = (event.rawY - headerDragStartY).coerceAtLeast(0f)
                if (dragDistance > touchSlop || isHeaderDragging) {
                    isHeaderDragging = true
                    bottomSheet.translationY = dragDistance
                }
                true
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                val dragDistance = (event.rawY - headerDragStartY).coerceAtLeast(0f)
                // The larger of 20% of the sheet height and 96dp. Example: a 1000 px sheet at
                // density 3 gives max(200, 288) = 288 px.
                val dismissThreshold = max(bottomSheet.height * 0.2f, dpToPx(requireContext(), 96f).toFloat())
                // A tap that never crossed the slop never dismisses. CANCEL is handled like UP, so
                // it can dismiss too.
                val shouldDismiss = isHeaderDragging && dragDistance >= dismissThreshold
                isHeaderDragging = false

                if (shouldDismiss) {
                    // Slides the sheet down by its full height in 180 ms, then dismisses only if
                    // the fragment is still added.
                    bottomSheet.animate()
                        .translationY(bottomSheet.height.toFloat())
                        .setDuration(180)
                        .withEndAction {
                            if (isAdded) {
                                dismiss()
                            }
                        }
                        .start()
                } else {
                    // Short drags spring back to the resting position.
                    bottomSheet.animate()
                        .translationY(0f)
                        .setDuration(180)
                        .start()
                }
                true
            }

            else -> false
        }
    }

    private fun findBottomSheetView(): View? {
        return (dialog as? BottomSheetDialog)?.findViewById(
            com.google.android.material.R.id.design_bottom_sheet
        )
    }

    /**
     * 设置颜色
     */
    private fun setupColors() {
        // Colours come from ColorManager at runtime and replace any colours from the layout.
        binding.tvTitle.setTextColor(ColorManager.getTextColor(requireContext()))
        binding.ivLeftSettings.setColorFilter(ColorManager.getTextColor(requireContext()))
        binding.tvLeftSettings.setTextColor(ColorManager.getTextColor(requireContext()))
        binding.tvRightConfirm.setTextColor(ColorManager.getAccentTextColor(requireContext()))
        binding.tvRightClear.setTextColor(ColorManager.getTextColor(requireContext()))
        binding.viewSeparator.setBackgroundColor(ColorManager.getSeparatorColor(requireContext()))
    }

    /**
     * 设置点击事件
     */
    private fun setupClickListeners() {
        binding.llLeftSettings.setOnClickListener {
            onLeftSettingsClick()
        }
        binding.ivLeftImageColorPick.setOnClickListener {
            onLeftImageColorPickClick()
        }
        binding.tvRightConfirm.setOnClickListener {
            onRightConfirmClick()
        }
        binding.tvRightClear.setOnClickListener {
            onRightClearClick()
        }
    }

    /**
     * 选择初始化
     */
    private fun initializeSelection() {
        // The mode is read once per view creation, and the starting items are copied into the set.
        _selectionMode = getSelectionMode()
        _selectedItems.clear()
        _selectedItems.addAll(getInitialSelectedItems())
    }

    /**
     * 选择项
     */
    protected fun selectItem(item: Any): Boolean {
        // SINGLE always notifies, even when the same item is chosen again. MULTIPLE notifies only
        // when a new item is added. NONE ignores the call and returns false.
        return when (_selectionMode) {
            SelectionMode.SINGLE -> {
                // 单选模式：清空已有选择，添加新选择
                _selectedItems.clear()
                _selectedItems.add(item)
                notifySelectionChanged()
                true
            }
            SelectionMode.MULTIPLE -> {
                // 多选模式：添加到选择集合
                val added = _selectedItems.add(item)
                if (added) {
                    notifySelectionChanged()
                }
                added
            }
            SelectionMode.NONE -> false
        }
    }

    /**
     * 取消选择项
     */
    protected fun deselectItem(item: Any): Boolean {
        // Works in every mode, so items selected at the start can be removed even in NONE mode.
        val removed = _selectedItems.remove(item)
        if (removed) {
            notifySelectionChanged()
        }
        return removed
    }

    /**
     * 切换选择项
     */
    protected fun toggleItem(item: Any): Boolean {
        // The return value shows which branch ran, not what selectItem returned.
        return if (isItemSelected(item)) {
            deselectItem(item)
            false
        } else {
            selectItem(item)
            true
        }
    }

    /**
     * 检查项是否被选择
     */
    protected fun isItemSelected(item: Any): Boolean {
        return _selectedItems.contains(item)
    }

    /**
     * 获取所有已选择的项
     */
    protected fun getSelectedItems(): Set<Any> {
        // Returns a copy so callers cannot change the internal set.
        return _selectedItems.toSet()
    }

    /**
     * 获取选择数量
     */
    protected fun getSelectedCount(): Int {
        return _selectedItems.size
    }

    /**
     * 清空所有选择
     */
    protected fun clearAllSelections() {
        // Does nothing when the set is already empty. onSelectionCleared runs only after the
        // change has been announced.
        if (_selectedItems.isNotEmpty()) {
            _selectedItems.clear()
            notifySelectionChanged()
            onSelectionCleared()
        }
    }

    /**
     * 设置选择变化监听器
     */
    protected fun setOnSelectionChangedListener(listener: (Set<Any>) -> Unit) {
        _onSelectionChangedListener = listener
    }

    /**
     * 通知选择变化并更新清除按钮可见性
     */
    private fun notifySelectionChanged() {
        // The listener runs before the overridable hook, and each gets its own copy.
        _onSelectionChangedListener?.invoke(getSelectedItems())
        onSelectionChanged(getSelectedItems())

        // 更新清除按钮可见性
        if (_selectionMode == SelectionMode.MULTIPLE) {
            updateClearButtonVisibility()
        }
    }

    /**
     * 更新清除按钮可见性（内部使用）
     */
    private fun updateClearButtonVisibility() {
        // Clear stays visible only while something is selected and no batch actions are set.
        if (_selectionMode == SelectionMode.MULTIPLE) {
            binding.tvRightClear.isVisible = !hasBatchEditActions() && _selectedItems.isNotEmpty()
        }
    }

    /**
     * 检查是否有任何选择
     */
    protected fun hasSelection(): Boolean {
        return _selectedItems.isNotEmpty()
    }

    /**
     * 获取当前选择模式
     */
    protected fun getCurrentSelectionMode(): SelectionMode {
        return _selectionMode
    }

    /**
     * 选择清空时的回调，子类可重写进行清理工作
     */
    protected open fun onSelectionCleared() {
        // 默认空实现，子类可重写
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Reset so a recreated view starts measuring from scratch. Nulling the bindings lets the
        // destroyed views be released.
        lastAdaptiveMeasuredHeight = -1
        isAdaptiveRefreshScheduled = false
        _contentBinding = null
        _binding = null
    }

    /**
     * 创建内容视图绑定，由子类实现
     */
    protected abstract fun getContentViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): VB

    protected open fun getContentMinHeightDp(): Int = 0
    protected abstract fun getDialogTitle(): String

    protected open fun showLeftSettingsButton(): Boolean = false
    protected open fun onLeftSettingsClick() {}

    protected open fun showLeftImageColorPickButton(): Boolean = false
    protected open fun onLeftImageColorPickClick() {}

    /**
     * Used for fixed height and as the default adaptive max. useAdaptiveHeight, true by default,
     * overrides isWrapContent in refreshBottomSheetHeight.
     */
    protected open fun getHeightRatio(): Float = 0.75f
    protected open fun isWrapContent(): Boolean = false
    protected open fun useAdaptiveHeight(): Boolean = true
    protected open fun getAdaptiveMinHeightRatio(): Float = 0.35f
    protected open fun onSelectionChanged(selectedItems: Set<Any>) {}
}
