/*
 * Provides a reusable list screen for managing named options. A subclass supplies the binding,
 * adapter, view model, toolbar, recycler view and item accessors, and onCreateView wires them
 * together in a fixed order. User actions (tap, edit, delete, single add, batch add and drag
 * reorder) pass through dialogs into view model calls. The view model's LiveData results return to
 * observers that show a toast, reload through loadData and clear the consumed result. One
 * edit-mode flag is shared by the toolbar button, back handling and the adapter's arrow and edit
 * display.
 */
package com.torlenor.wardrobe.ui.optionsmanagement.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.SystemKeyedDisplay
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.common.actionsheet.ActionSheetUtils
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar
import com.torlenor.wardrobe.ui.optionsmanagement.OptionsManagementBackHandler
import com.torlenor.wardrobe.ui.optionsmanagement.batch.BatchOptionAddDialogFragment
import com.torlenor.wardrobe.ui.optionsmanagement.tryNavigateUpOrDismissOptionsDialog
import com.torlenor.wardrobe.utils.ColorManager

import javax.inject.Inject

/**
 * T is the item type, and the view model and adapter must use the same T so list results from the
 * view model can be submitted straight to the adapter.
 */
abstract class BaseManagementFragment<T, VM : BaseManagementViewModel<T>, VB : ViewBinding, A : BaseManagementAdapter<T>>
    : Fragment(), OptionsManagementBackHandler {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    protected var _binding: VB? = null
    protected val binding get() = _binding!!

    /**
     * Changed only by toggleEditMode; while true, item taps no longer open the edit dialog and
     * toolbar back leaves edit mode instead of navigating.
     */
    protected var isEditMode = false

    /**
     * Assigned in setupRecyclerView; the toolbar and FAB listeners set up earlier only touch it
     * when clicked, by which time it exists.
     */
    protected lateinit var adapter: A

    /**
     * Read here only by getCurrentWardrobeId.
     */
    @Inject
    lateinit var wardrobeManager: WardrobeManager

    /**
     * Assigned in setupViewModel, after the adapter's drag callback is registered; that callback
     * only reaches it on a user drag.
     */
    protected lateinit var viewModel: VM

    // 缓存当前列表数据
    protected var currentItems: List<T> = emptyList()

    // 抽象方法
    abstract fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToParent: Boolean
    ): VB

    abstract fun createAdapter(): A

    abstract fun createViewModel(): VM

    abstract fun getPageTitle(): String

    abstract fun getRecyclerView(): RecyclerView

    abstract fun getFab(): View?

    abstract fun getToolbar(): WardrobeToolbar

    // 数据加载方法
    abstract fun loadData()

    // 获取项目ID和名称
    abstract fun getItemId(item: T): Long
    /**
     * Raw stored name; getExistingOptionNames uses it as is, while the edit and delete dialogs
     * pass it through getLocalizedItemName first.
     */
    abstract fun getItemName(item: T): String

    // 配置项（子类可重写）
    protected open val hasEditMode: Boolean = true
    /**
     * When false, setupFAB is skipped, so any FAB in the layout gets no click listener.
     */
    protected open val hasFabButton: Boolean = true
    /**
     * Combined with the edit-mode flag, so the arrow is hidden whenever edit mode is on.
     */
    protected open val hasArrow: Boolean = false

    // 可选的参数提取方法
    protected open fun extractArguments() {
        // 默认不处理参数
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment returns the root view and the framework
        // attaches it.
        _binding = createBinding(inflater, container, false)

        // Runs before every other step, so values a subclass reads from arguments are available to
        // getPageTitle, createAdapter, createViewModel and loadData.
        extractArguments()
        setupUI()
        setupToolbar()
        if (hasFabButton) {
            setupFAB()
        }
        setupRecyclerView()
        setupViewModel()
        // The first load starts before observers are registered; LiveData delivers its latest
        // value when observation begins, so a result that arrives early is still shown.
        setupObservers()

        return binding.root
    }

    // 默认点击事件
    protected open fun onItemClick(item: T) {
        // In edit mode a tap does nothing by default.
        if (!isEditMode) {
            onEditClick(item)
        }
    }

    // 排序更新回调
    protected open fun updateItemOrder(reorderedList: List<T>) {
        // The adapter gets the new order first so the screen matches the drag at once, then the
        // view model persists it.
        adapter.submitList(reorderedList)
        viewModel.updateOrder(reorderedList)
    }

    // 编辑按钮点击事件
    open fun onEditClick(item: T) {
        showEditDialog(getItemId(item), getLocalizedItemName(item))
    }

    // 删除按钮点击事件
    open fun onDeleteClick(item: T) {
        showDeleteConfirmDialog(getItemId(item), getLocalizedItemName(item))
    }

    // 系统预置项显示本地化名称
    private fun getLocalizedItemName(item: T): String {
        val itemName = getItemName(item)
        // Only system-keyed items are localized; the stored name is passed as the fallback.
        if (item is SystemKeyedDisplay) {
            return localizedSystemName(requireContext(), item.systemKey, itemName)
        }
        return itemName
    }

    private fun setupUI() {
        // 设置背景色
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
    }

    private fun setupToolbar() {
        getToolbar().apply {
            setTitleText(getPageTitle())
            setBackClickListener {
                // 依次尝试：退出编辑模式/子类处理、导航返回或关闭对话框、系统返回
                if (!handleOptionsManagementBack() &&
                    !this@BaseManagementFragment.tryNavigateUpOrDismissOptionsDialog()
                ) {
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }

            // When hasEditMode is false the right button gets neither a listener nor text.
            if (hasEditMode) {
                setRightTextClickListener {
                    toggleEditMode()
                }
                setRightButtonText(getString(R.string.remaining_edit))
            }
        }
    }

    /**
     * Final, so leaving edit mode always takes precedence; subclasses customise back handling
     * through handleNavigateUp instead.
     */
    final override fun handleOptionsManagementBack(): Boolean {
        if (isEditMode && hasEditMode) {
            toggleEditMode()
            return true
        }
        return handleNavigateUp()
    }

    /**
     * The default false lets the toolbar fall through to tryNavigateUpOrDismissOptionsDialog and
     * then to the system back.
     */
    protected open fun handleNavigateUp(): Boolean = false

    private fun setupFAB() {
        getFab()?.setOnClickListener {
            showAddModeDialog()
        }
    }

    private fun setupRecyclerView() {
        // 初始化adapter
        adapter = createAdapter()
        // Same expression that toggleEditMode recomputes, so the arrow state stays consistent on
        // both paths.
        adapter.setShowArrow(hasArrow && !isEditMode)

        getRecyclerView().apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@BaseManagementFragment.adapter
        }

        // Enabled after the adapter is attached to the list; each reorder is routed to
        // updateItemOrder.
        enableDragSort()
    }

    private fun enableDragSort() {
        adapter.enableDragSort(getRecyclerView()) { reorderedList ->
            updateItemOrder(reorderedList)
        }
    }

    private fun setupViewModel() {
        viewModel = createViewModel()
        loadData()
    }

    private fun setupObservers() {
        // 观察列表数据
        viewModel.listData.observe(viewLifecycleOwner) { result ->
            when (result) {
                is DataResult.Success -> {
                    // The list is cached so getExistingOptionNames can offer it to the batch
                    // dialog.
                    @Suppress("UNCHECKED_CAST")
                    currentItems = result.data
                    adapter.submitList(result.data)
                }

                is DataResult.Error -> {
                    // On error the adapter and currentItems keep the last good list; Loading is
                    // ignored.
                    Toast.makeText(requireContext(), getString(R.string.ui_load_failed), Toast.LENGTH_SHORT)
                        .show()
                }

                is DataResult.Loading -> {}
            }
        }

        // 观察操作结果（使用专门的成功/失败消息）
        viewModel.editResult.observe(viewLifecycleOwner) { result ->
            result?.let {
                when (it) {
                    is DataResult.Success -> {
                        Toast.makeText(requireContext(), getString(R.string.remaining_edit_succeeded), Toast.LENGTH_SHORT)
                            .show()
                        loadData() // 重新加载数据
                    }

                    is DataResult.Error -> {
                        Toast.makeText(requireContext(), getString(R.string.remaining_operation_failed), Toast.LENGTH_SHORT)
                            .show()
                    }

                    else -> {}
                }
                // Clearing after handling keeps the same result from producing a second toast and
                // reload when observers register again on a recreated view.
                viewModel.clearEditResult()
            }
        }

        viewModel.addResult.observe(viewLifecycleOwner) { result ->
            result?.let {
                when (it) {
                    is DataResult.Success -> {
                        Toast.makeText(requireContext(), getString(R.string.remaining_add_succeeded), Toast.LENGTH_SHORT)
                            .show()
                        loadData() // 重新加载数据
                    }

                    is DataResult.Error -> {
                        Toast.makeText(requireContext(), getString(R.string.remaining_save_failed), Toast.LENGTH_SHORT)
                            .show()
                    }

                    else -> {}
                }
                viewModel.clearAddResult()
            }
        }

        viewModel.batchAddResult.observe(viewLifecycleOwner) { result ->
            result?.let {
                when (it) {
                    is DataResult.Success -> {
                        val data = it.data
                        // Example: 3 added, 0 failed, 2 skipped uses the plain summary with 3 and
                        // 2; any failure picks the failure summary; nothing added and nothing
                        // failed shows the no-options message even if some were skipped.
                        val message = when {
                            data.successNames.isEmpty() && data.failedItems.isEmpty() -> {
                                getString(R.string.remaining_no_options_to_add)
                            }

                            data.failedItems.isNotEmpty() -> {
                                getString(
                                    R.string.remaining_batch_add_summary_with_failures,
                                    data.successNames.size,
                                    data.failedItems.size,
                                    data.skippedNames.size
                                )
                            }

                            else -> {
                                getString(
                                    R.string.remaining_batch_add_summary,
                                    data.successNames.size,
                                    data.skippedNames.size
                                )
                            }
                        }
                        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                        // Reloads only when at least one name was actually added.
                        if (data.successNames.isNotEmpty()) {
                            loadData()
                        }
                    }

                    is DataResult.Error -> {
                        Toast.makeText(requireContext(), getString(R.string.remaining_save_failed), Toast.LENGTH_SHORT)
                            .show()
                    }

                    else -> {}
                }
                viewModel.clearBatchAddResult()
            }
        }

        viewModel.deleteResult.observe(viewLifecycleOwner) { result ->
            result?.let {
                when (it) {
                    is DataResult.Success -> {
                        Toast.makeText(requireContext(), getString(R.string.remaining_delete_succeeded), Toast.LENGTH_SHORT)
                            .show()
                        loadData() // 重新加载数据
                    }

                    is DataResult.Error -> {
                        Toast.makeText(requireContext(), getString(R.string.ui_delete_failed), Toast.LENGTH_SHORT)
                            .show()
                    }

                    else -> {}
                }
                viewModel.clearDeleteResult()
            }
        }
    }

    private fun toggleEditMode() {
        // Makes the toggle a no-op for subclasses that disable edit mode, whichever caller
        // triggers it.
        if (!hasEditMode) return

        isEditMode = !isEditMode
        adapter.setEditMode(isEditMode)
        adapter.setShowArrow(hasArrow && !isEditMode)

        // 更新工具栏按钮文本
        getToolbar().setRightButtonText(
            if (isEditMode) getString(R.string.remaining_done) else getString(R.string.remaining_edit)
        )
    }

    // 添加模式选择对话框
    protected open fun showAddModeDialog() {
        ActionSheetUtils.showAddModeActionSheet(
            requireContext(),
            getItemTypeName(),
            { showAddDialog() },
            { showBatchAddDialog() },
            false
        )
    }

    // 获取项目类型名称，子类可重写
    protected open fun getItemTypeName(): String {
        return getString(R.string.remaining_item_generic)
    }

    /**
     * Int.MAX_VALUE means no limit by default; subclasses that cap the count usually override
     * getBatchAddCapacityLimitMessage too.
     */
    protected open fun getBatchAddRemainingCapacity(): Int = Int.MAX_VALUE

    // 添加新项目对话框
    protected open fun showAddDialog() {
        val builder = AlertDialog.Builder(requireContext())
        val input = EditText(requireContext())

        builder.setTitle(getString(R.string.remaining_add_named_item, getItemTypeName()))
            .setView(input.apply {
                hint = getString(R.string.remaining_input_named_item, getItemTypeName())
            })
            .setPositiveButton(getString(R.string.remaining_confirm)) { _, _ ->
                val newItemName = input.text.toString().trim()
                // After trimming, blank or whitespace-only input is dropped without any message.
                if (newItemName.isNotEmpty()) {
                    onAddNew(newItemName)
                }
            }
            .setNegativeButton(getString(R.string.remaining_cancel), null)
            .show()
    }

    // 批量添加对话框
    protected open fun showBatchAddDialog() {
        // Existing names come from the last successful load, so the list is empty before the first
        // load succeeds.
        val dialog = BatchOptionAddDialogFragment.newInstance(
            itemTypeName = getItemTypeName(),
            existingNames = getExistingOptionNames(),
            remainingCapacity = getBatchAddRemainingCapacity(),
            capacityLimitMessage = getBatchAddCapacityLimitMessage()
        )
        // Skipped names are passed along so the batch result can report them in its summary.
        dialog.setOnConfirm { names, skippedNames -> onBatchAdd(names, skippedNames) }
        dialog.show(childFragmentManager, "BatchAdd${getItemTypeName()}")
    }

    // 编辑项目对话框
    protected open fun showEditDialog(itemId: Long, currentName: String) {
        val builder = AlertDialog.Builder(requireContext())
        val input = EditText(requireContext())

        // Prefilled with the display name and fully selected, so typing replaces it.
        input.setText(currentName)
        input.selectAll()

        builder.setTitle(getString(R.string.remaining_edit_named_item, getItemTypeName()))
            .setView(input)
            .setPositiveButton(getString(R.string.remaining_confirm)) { _, _ ->
                val newName = input.text.toString().trim()
                // Example: currentName "Shirts" with input " Shirts " trims to an equal name, so
                // no update is sent.
                if (newName.isNotEmpty() && newName != currentName) {
                    viewModel.updateName(itemId, newName)
                }
            }
            .setNegativeButton(getString(R.string.remaining_cancel), null)
            .show()
    }

    // 显示删除确认对话框
    protected open fun showDeleteConfirmDialog(itemId: Long, itemName: String) {
        // Deletion runs only on the positive button; its outcome returns through the deleteResult
        // observer.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.remaining_delete_confirmation)
            .setMessage(
                getString(
                    R.string.remaining_delete_named_item_message,
                    getItemTypeName(),
                    itemName,
                )
            )
            .setPositiveButton(R.string.remaining_delete) { _, _ ->
                viewModel.delete(itemId)
            }
            .setNegativeButton(R.string.remaining_cancel, null)
            .show()
    }

    // 添加新项目（子类可重写）
    protected open fun onAddNew(name: String) {
        viewModel.addNew(name)
    }

    // 批量添加项目（子类可重写）
    protected open fun onBatchAdd(names: List<String>, skippedNames: List<String>) {
        viewModel.batchAddNew(names, skippedNames)
    }

    protected open fun getExistingOptionNames(): List<String> = currentItems.map { getItemName(it) }

    protected open fun getBatchAddCapacityLimitMessage(): String {
        return getString(R.string.remaining_capacity_reached)
    }

    /**
     * Reads the current wardrobe from the manager on each call rather than caching it.
     */
    protected open fun getCurrentWardrobeId(): Long = wardrobeManager.getCurrentWardrobeID()

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is released here.
        _binding = null
    }
}
