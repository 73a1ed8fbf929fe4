/*
 * Shows the wardrobe list with per-wardrobe statistics and lets the user switch the current
 * wardrobe, add, rename, drag-reorder and delete wardrobes. List data flows from the ViewModel's
 * LiveData into the adapter, and the add and edit result streams each show a toast, reload on
 * success and are then cleared. Deleting a wardrobe that has content goes through an action sheet:
 * it either moves the content via a picker dialog, whose result returns under a fragment result
 * key while the source wardrobe is held in fields saved to instance state, or trashes it. A
 * toolbar toggle switches edit mode, which changes what a row tap and the back button do.
 */
package com.torlenor.wardrobe.ui.wardrobemanagement

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.WardrobeStatistics
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.WardrobeDeleteContentAction
import com.torlenor.wardrobe.data.repository.WardrobeDeleteContentSummary
import com.torlenor.wardrobe.data.repository.WardrobeNameAlreadyExistsException
import com.torlenor.wardrobe.data.repository.membership.MembershipQuotaCheckResult
import com.torlenor.wardrobe.databinding.FragmentWardrobeManagementBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.common.actionsheet.ActionSheetOption
import com.torlenor.wardrobe.ui.common.actionsheet.ActionSheetUtils
import com.torlenor.wardrobe.ui.common.dialogs.WardrobePickerDialog
import com.torlenor.wardrobe.ui.member.MemberActivity
import com.torlenor.wardrobe.ui.wardrobemanagement.adapter.WardrobeManagementAdapter
import com.torlenor.wardrobe.utils.ColorManager
import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 衣橱管理 Fragment
 * - 切换当前衣橱由 WardrobeManager 处理
 * - 列表的加载、添加、编辑、删除、排序由 ViewModel 处理
 */
@AndroidEntryPoint(Fragment::class)
class WardrobeManagementFragment : Hilt_WardrobeManagementFragment() {
    /**
     * Keys for the picker result and for the saved-state entries that hold the pending move source
     * across recreation.
     */
    private companion object {
        // 删除流程中目标衣橱选择结果的请求 key。
        const val WARDROBE_PICKER_RESULT_KEY = "wardrobe_delete_target_picker_result"
        // 暂存“待迁移来源衣橱”，防止 Fragment 重建后丢失删除流程上下文。
        const val STATE_PENDING_MOVE_SOURCE_ID = "pending_move_source_id"
        /**
         * The raw name and the system key are stored alongside the id so the localized source name
         * can be rebuilt after recreation, when the item object is no longer available.
         */
        const val STATE_PENDING_MOVE_SOURCE_NAME = "pending_move_source_name"
        const val STATE_PENDING_MOVE_SOURCE_SYSTEM_KEY = "pending_move_source_system_key"
    }
    /**
     * Injected by Hilt; this class uses it only to change the current wardrobe.
     */
    @Inject
    lateinit var wardrobeManager: WardrobeManager

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws if it is
     * read outside that window.
     */
    private var _binding: FragmentWardrobeManagementBinding? = null
    private val binding get() = _binding!!
    private lateinit var viewModel: WardrobeManagementViewModel
    private lateinit var adapter: WardrobeManagementAdapter
    /**
     * Not written to instance state, so a recreated fragment always starts outside edit mode.
     */
    private var isEditMode = false
    /**
     * -1 marks that no move is pending; the picker listener ignores results while the id is zero
     * or below.
     */
    private var pendingMoveSourceId: Long = -1L
    private var pendingMoveSourceName: String = ""
    private var pendingMoveSourceSystemKey: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first creation savedInstanceState is null, so the fields fall back to -1, an empty
        // name and a null key.
        pendingMoveSourceId = savedInstanceState?.getLong(STATE_PENDING_MOVE_SOURCE_ID, -1L) ?: -1L
        pendingMoveSourceName = savedInstanceState?.getString(STATE_PENDING_MOVE_SOURCE_NAME).orEmpty()
        pendingMoveSourceSystemKey = savedInstanceState?.getString(STATE_PENDING_MOVE_SOURCE_SYSTEM_KEY)
    }

    /**
     * 管理页与通用衣橱弹窗通过同一个结果 key 连接。
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered on parentFragmentManager because the picker is shown through that same
        // manager. Tying it to viewLifecycleOwner removes the listener when the view is destroyed,
        // and FragmentManager holds a result until the owner is at least STARTED.
        parentFragmentManager.setFragmentResultListener(
            WARDROBE_PICKER_RESULT_KEY,
            viewLifecycleOwner
        ) { _, bundle ->
            val target = WardrobePickerDialog.selectedWardrobe(bundle) ?: return@setFragmentResultListener
            // Guards against a result with no recorded source, such as one arriving after the
            // pending source was already consumed.
            if (pendingMoveSourceId <= 0L) return@setFragmentResultListener

            // The source name is rebuilt from the stored system key and raw name, so built-in
            // wardrobes show their translated name.
            showMoveConfirmDialog(
                sourceWardrobeId = pendingMoveSourceId,
                sourceWardrobeName = localizedSystemName(
                    requireContext(),
                    pendingMoveSourceSystemKey,
                    pendingMoveSourceName
                ),
                targetWardrobeId = target.ID,
                targetWardrobeName = localizedSystemName(requireContext(), target)
            )
            // Cleared as soon as the confirm dialog is shown. If the user then cancels, they must
            // reopen the action sheet to pick a target again.
            clearPendingMoveSource()
        }
    }

    /**
     * Persists the pending source so a rotation or process recreation between opening the picker
     * and receiving its result does not drop the move.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong(STATE_PENDING_MOVE_SOURCE_ID, pendingMoveSourceId)
        outState.putString(STATE_PENDING_MOVE_SOURCE_NAME, pendingMoveSourceName)
        outState.putString(STATE_PENDING_MOVE_SOURCE_SYSTEM_KEY, pendingMoveSourceSystemKey)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must exist before the setup calls below because each of them reads it. The
        // adapter is built before setupObservers because the observers submit lists to it.
        _binding = FragmentWardrobeManagementBinding.inflate(inflater, container, false)
        setupUI()
        setupToolbar()
        setupFAB()
        setupRecyclerView()
        setupViewModel()
        setupObservers()
        return binding.root
    }

    private fun setupUI() {
        val bgColor = ColorManager.getBgColor(requireContext())
        binding.root.setBackgroundColor(bgColor)
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            setTitleText(getString(R.string.remaining_wardrobe_management))
            // Back first leaves edit mode and only navigates up when edit mode is already off.
            setBackClickListener {
                if (isEditMode) toggleEditMode()
                else findNavController().navigateUp()
            }
            // The right toolbar text serves as the Edit/Done toggle, and its label is updated in
            // toggleEditMode.
            setRightTextClickListener { toggleEditMode() }
            setRightButtonText(getString(R.string.remaining_edit))
        }
    }

    private fun setupFAB() {
        binding.fabAddWardrobe.setOnClickListener {
            showAddDialog()
        }
    }

    private fun setupRecyclerView() {
        adapter = WardrobeManagementAdapter(
            onItemClick = { item -> onItemClick(item) },
            onEditClick = { item -> onEditClick(item) },
            onDeleteClick = { item -> onDeleteClick(item) }
        )
        // The arrow is hidden here and again on every edit-mode toggle, so it stays hidden in both
        // modes.
        adapter.setShowArrow(false)

        binding.rvWardrobeManagement.layoutManager = LinearLayoutManager(requireContext())
        binding.rvWardrobeManagement.adapter = adapter

        enableDragSort()
    }

    private fun enableDragSort() {
        // The adapter reports the full list in its new order after a drag, and updateItemOrder
        // then persists that order.
        adapter.enableDragSort(binding.rvWardrobeManagement) { reorderedList ->
            updateItemOrder(reorderedList)
        }
    }

    private fun setupViewModel() {
        // ViewModelProvider(this) scopes the ViewModel to this fragment, so it survives
        // configuration changes. A reload is still requested each time the view is created.
        viewModel = ViewModelProvider(this)[WardrobeManagementViewModel::class.java]
        loadData()
    }

    private fun setupObservers() {
        // On Error the adapter keeps whatever list it last showed. Loading is ignored, so no
        // progress indicator is shown.
        viewModel.listData.observe(viewLifecycleOwner) { result ->
            when (result) {
                is DataResult.Success -> adapter.submitList(result.data)
                is DataResult.Error -> Toast.makeText(requireContext(), R.string.remaining_wardrobe_list_load_failed, Toast.LENGTH_SHORT).show()
                is DataResult.Loading -> { /* 加载状态 */ }
            }
        }

        // The null check skips the cleared state. Clearing after each result keeps one outcome
        // from being handled twice.
        viewModel.editResult.observe(viewLifecycleOwner) { result ->
            result ?: return@observe
            when (result) {
                is DataResult.Success -> {
                    Toast.makeText(requireContext(), R.string.remaining_edit_succeeded, Toast.LENGTH_SHORT).show()
                    loadData()
                }
                is DataResult.Error -> {
                    // An error message is chosen by exception type, so a duplicate name gets its
                    // own message.
                    Toast.makeText(requireContext(), wardrobeSaveErrorMessage(result.exception), Toast.LENGTH_SHORT).show()
                }
                is DataResult.Loading -> { }
            }
            viewModel.clearEditResult()
        }

        // Same handling as edits: toast, reload on success, then clear the result.
        viewModel.addResult.observe(viewLifecycleOwner) { result ->
            result ?: return@observe
            when (result) {
                is DataResult.Success -> {
                    Toast.makeText(requireContext(), R.string.remaining_add_succeeded, Toast.LENGTH_SHORT).show()
                    loadData()
                }
                is DataResult.Error -> {
                    Toast.makeText(requireContext(), wardrobeSaveErrorMessage(result.exception), Toast.LENGTH_SHORT).show()
                }
                is DataResult.Loading -> { }
            }
            viewModel.clearAddResult()
        }

        // Observes a ViewModel delete result. The delete dialogs in this class handle their
        // outcome inline in deleteWardrobe.
        viewModel.deleteResult.observe(viewLifecycleOwner) { result ->
            result ?: return@observe
            when (result) {
                is DataResult.Success -> {
                    Toast.makeText(requireContext(), R.string.remaining_delete_succeeded, Toast.LENGTH_SHORT).show()
                    loadData()
                }
                is DataResult.Error -> {
                    Toast.makeText(requireContext(), R.string.core_remaining_delete_failed, Toast.LENGTH_SHORT).show()
                }
                is DataResult.Loading -> { }
            }
            viewModel.clearDeleteResult()
        }
    }

    private fun toggleEditMode() {
        // Flips the mode, pushes it to the adapter, then swaps the toolbar label between Done and
        // Edit.
        isEditMode = !isEditMode
        adapter.setEditMode(isEditMode)
        adapter.setShowArrow(false)

        binding.toolbar.setRightButtonText(getString(
            if (isEditMode) R.string.remaining_done
            else R.string.remaining_edit
        ))
    }

    private fun loadData() {
        viewModel.loadManagementData()
    }

    private fun onItemClick(item: WardrobeStatistics) {
        // In edit mode a tap opens rename. Otherwise a tap switches to that wardrobe, and a tap on
        // the current wardrobe does nothing.
        if (isEditMode) onEditClick(item) else if (!item.isCurrent) switchToWardrobe(item)
    }

    private fun onEditClick(item: WardrobeStatistics) {
        showEditDialog(item.wardrobeId, item.localizedWardrobeName())
    }

    private fun onDeleteClick(item: WardrobeStatistics) {
        // The main wardrobe is rejected before any content summary is requested.
        if (item.isMain) {
            Toast.makeText(requireContext(), R.string.remaining_primary_wardrobe_cannot_delete, Toast.LENGTH_SHORT).show()
            return
        }

        lifecycleScope.launch {
            // The summary is fetched in lifecycleScope. Its hasContent flag picks between the
            // move-or-trash action sheet and the plain confirm dialog for an empty wardrobe.
            when (val result = viewModel.getDeleteContentSummary(item.wardrobeId)) {
                is DataResult.Success -> {
                    if (result.data.hasContent) {
                        showDeleteActionSheet(item, result.data)
                    } else {
                        showDeleteConfirmDialog(item.wardrobeId, item.localizedWardrobeName())
                    }
                }

                is DataResult.Error -> {
                    Toast.makeText(requireContext(), R.string.remaining_operation_failed, Toast.LENGTH_SHORT).show()
                }

                is DataResult.Loading -> {
                }
            }
        }
    }

    private fun switchToWardrobe(wardrobe: WardrobeStatistics) {
        lifecycleScope.launch {
            try {
                // After the current id changes, the list is reloaded so each row's isCurrent flag
                // reflects the switch. Any exception from the switch shows a generic failure toast
                // instead.
                wardrobeManager.setCurrentWardrobeID(wardrobe.wardrobeId)
                loadData()
                Toast.makeText(
                    requireContext(),
                    getString(
                        R.string.remaining_switched_to_wardrobe,
                        wardrobe.localizedWardrobeName()
                    ),
                    Toast.LENGTH_SHORT
                ).show()
            } catch (e: Exception) {
                Toast.makeText(requireContext(), R.string.remaining_switch_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun updateItemOrder(reorderedList: List<WardrobeStatistics>) {
        // The new order is shown at once, before it is saved. If saving reports an Error or
        // throws, a reload replaces it with the order from the ViewModel.
        adapter.submitList(reorderedList)

        lifecycleScope.launch {
            try {
                val result = viewModel.updateItemOrder(reorderedList)
                if (result is DataResult.Error) {
                    Toast.makeText(requireContext(), R.string.core_remaining_sort_save_failed, Toast.LENGTH_SHORT).show()
                    loadData()
                }
            } catch (e: Exception) {
                Toast.makeText(requireContext(), R.string.core_remaining_sort_save_failed, Toast.LENGTH_SHORT).show()
                loadData()
            }
        }
    }

    /**
     * Only WardrobeNameAlreadyExistsException maps to the name-exists text; every other failure
     * shows the generic save-failed text.
     */
    private fun wardrobeSaveErrorMessage(exception: Throwable): String {
        return getString(
            if (exception is WardrobeNameAlreadyExistsException) R.string.item_flow_name_exists
            else R.string.core_remaining_save_failed
        )
    }

    /** 显示添加对话框 */
    private fun showAddDialog() {
        val builder = AlertDialog.Builder(requireContext())
        val input = EditText(requireContext())
        input.hint = getString(R.string.remaining_wardrobe_name_hint)
        builder.setTitle(R.string.remaining_add_wardrobe)
            .setView(input)
            .setPositiveButton(R.string.remaining_confirm) { _, _ ->
                val name = input.text.toString().trim()
                // A name that is blank after trimming closes the dialog without adding anything or
                // showing feedback.
                if (name.isNotEmpty()) {
                    lifecycleScope.launch {
                        // The membership quota is checked before adding. When the limit is
                        // reached, a toast names the wardrobe quota and MemberActivity opens. A
                        // failed check shows the message carried by the result.
                        when (val allowance = viewModel.checkWardrobeCreationAllowance()) {
                            is MembershipQuotaCheckResult.Allowed -> viewModel.addNew(name)
                            is MembershipQuotaCheckResult.LimitReached -> {
                                Toast.makeText(
                                    requireContext(),
                                    getString(
                                        R.string.ui_free_quota_exhausted,
                                        getString(R.string.xml_wardrobe)
                                    ),
                                    Toast.LENGTH_SHORT
                                ).show()
                                startActivity(Intent(requireContext(), MemberActivity::class.java))
                            }
                            is MembershipQuotaCheckResult.CheckFailed -> {
                                Toast.makeText(requireContext(), allowance.message, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
            .setNegativeButton(R.string.remaining_cancel, null)
            .show()
    }

    /** 显示编辑对话框 */
    private fun showEditDialog(itemId: Long, currentName: String) {
        val builder = AlertDialog.Builder(requireContext())
        val input = EditText(requireContext())
        input.setText(currentName)
        // The existing name is preselected so typing replaces it.
        input.selectAll()
        builder.setTitle(R.string.remaining_edit_wardrobe_name)
            .setView(input)
            .setPositiveButton(R.string.remaining_confirm) { _, _ ->
                val newName = input.text.toString().trim()
                // The trimmed input is compared with the localized name that was shown. An empty
                // or unchanged entry sends no update.
                if (newName.isNotEmpty() && newName != currentName) {
                    viewModel.updateName(itemId, newName)
                }
            }
            .setNegativeButton(R.string.remaining_cancel, null)
            .show()
    }

    /** 显示删除确认对话框（空衣橱） */
    private fun showDeleteConfirmDialog(itemId: Long, itemName: String) {
        // Used only when the summary reports no content, so the DeleteEmpty action applies.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.remaining_delete_confirmation)
            .setMessage(getString(R.string.remaining_delete_empty_wardrobe, itemName))
            .setPositiveButton(R.string.remaining_delete) { _, _ ->
                deleteWardrobe(itemId, WardrobeDeleteContentAction.DeleteEmpty)
            }
            .setNegativeButton(R.string.remaining_cancel, null)
            .show()
    }

    /**
     * 非空衣橱删除统一入口。
     */
    private fun showDeleteActionSheet(
        item: WardrobeStatistics,
        summary: WardrobeDeleteContentSummary
    ) {
        // Both options close over the same item. Moving goes through the picker flow, and trashing
        // shows a second confirmation that reuses this summary.
        ActionSheetUtils.showCustomActionSheet(
            context = requireContext(),
            title = getString(
                R.string.review_wardrobe_delete_action_title,
                formatDeleteContentSummary(summary)
            ),
            options = listOf(
                ActionSheetOption(
                    iconResId = R.drawable.ic_wardrobe_item,
                    title = getString(R.string.review_move_to_other_wardrobe),
                    action = { showTargetWardrobePicker(item) }
                ),
                ActionSheetOption(
                    iconResId = R.drawable.ic_trashbin,
                    title = getString(R.string.review_trash_items_delete_other_content),
                    isDangerous = true,
                    action = { showTrashConfirmDialog(item, summary) }
                )
            )
        )
    }

    private fun formatDeleteContentSummary(summary: WardrobeDeleteContentSummary): String {
        // Only non-zero counts are included. For example, itemCount 3, matchCount 0 and
        // inspirationCount 2 give the items phrase and the inspirations phrase joined by the list
        // separator.
        val parts = buildList {
            if (summary.itemCount > 0) add(formatWardrobeItemCount(summary.itemCount))
            if (summary.matchCount > 0) add(formatWardrobeMatchCount(summary.matchCount))
            if (summary.inspirationCount > 0) {
                add(
                    resources.getQuantityString(
                        R.plurals.review_wardrobe_content_inspirations,
                        summary.inspirationCount,
                        summary.inspirationCount
                    )
                )
            }
        }
        // When every count is zero the joined string is empty, so ifBlank falls back to the
        // generic content label.
        return parts.joinToString(getString(R.string.item_flow_list_separator))
            .ifBlank { getString(R.string.remaining_content) }
    }

    private fun formatWardrobeItemCount(count: Int): String {
        // getQuantityString picks the plural form from count and also uses count as the format
        // argument.
        return resources.getQuantityString(
            R.plurals.review_wardrobe_content_items,
            count,
            count
        )
    }

    private fun formatWardrobeMatchCount(count: Int): String {
        return resources.getQuantityString(
            R.plurals.review_wardrobe_content_matches,
            count,
            count
        )
    }

    private fun showTargetWardrobePicker(item: WardrobeStatistics) {
        // The source is recorded before the picker opens so the fragment-result listener knows
        // which wardrobe to move from. These fields are saved in onSaveInstanceState.
        pendingMoveSourceId = item.wardrobeId
        pendingMoveSourceName = item.wardrobeName.orEmpty()
        pendingMoveSourceSystemKey = item.systemKey

        // The source wardrobe is passed as the picker's current wardrobe, and the dialog is told
        // to post its choice under the key this fragment listens on.
        WardrobePickerDialog.newInstanceForSingle(
            currentWardrobeId = item.wardrobeId,
            disabledWardrobeId = -1L,
            dialogTitle = getString(R.string.remaining_select_target_wardrobe)
        ).setResultRequestKey(WARDROBE_PICKER_RESULT_KEY)
            .show(parentFragmentManager, "WardrobeDeleteTargetPicker")
    }

    /**
     * 确认把来源衣橱的内容迁移到目标衣橱后删除来源衣橱。
     */
    private fun showMoveConfirmDialog(
        sourceWardrobeId: Long,
        sourceWardrobeName: String,
        targetWardrobeId: Long,
        targetWardrobeName: String
    ) {
        // Confirming runs MoveToWardrobe on the source with the chosen target id. Cancelling
        // discards the move, because the pending source was already cleared.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.review_move_and_delete_wardrobe_title)
            .setMessage(
                getString(
                    R.string.review_move_and_delete_wardrobe_message,
                    sourceWardrobeName,
                    targetWardrobeName
                )
            )
            .setPositiveButton(R.string.review_move_and_delete_wardrobe_action) { _, _ ->
                deleteWardrobe(
                    wardrobeId = sourceWardrobeId,
                    action = WardrobeDeleteContentAction.MoveToWardrobe,
                    targetWardrobeId = targetWardrobeId
                )
            }
            .setNegativeButton(R.string.remaining_cancel, null)
            .show()
    }

    private fun clearPendingMoveSource() {
        // Resets to the same sentinel values onCreate uses when no state was saved.
        pendingMoveSourceId = -1L
        pendingMoveSourceName = ""
        pendingMoveSourceSystemKey = null
    }

    private fun WardrobeStatistics.localizedWardrobeName(): String {
        // Calls requireContext, so it is only valid while the fragment is attached. A null
        // wardrobeName becomes an empty string before localization.
        return localizedSystemName(requireContext(), systemKey, wardrobeName.orEmpty())
    }

    /**
     * 确认删除非空衣橱：物品移入主衣橱回收站，搭配删除。
     */
    private fun showTrashConfirmDialog(
        item: WardrobeStatistics,
        summary: WardrobeDeleteContentSummary
    ) {
        // Unlike the action-sheet title, this message always includes both the item and match
        // counts, even when one of them is zero.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.review_delete_wardrobe_title)
            .setMessage(
                getString(
                    R.string.review_delete_wardrobe_message,
                    formatWardrobeItemCount(summary.itemCount),
                    formatWardrobeMatchCount(summary.matchCount)
                )
            )
            .setPositiveButton(R.string.remaining_delete) { _, _ ->
                deleteWardrobe(
                    wardrobeId = item.wardrobeId,
                    action = WardrobeDeleteContentAction.MoveItemsToMainTrashDeleteMatches
                )
            }
            .setNegativeButton(R.string.remaining_cancel, null)
            .show()
    }

    private fun deleteWardrobe(
        wardrobeId: Long,
        action: WardrobeDeleteContentAction,
        targetWardrobeId: Long? = null
    ) {
        // Calls the ViewModel's suspending delete directly and handles the result here. Success
        // reloads the list, and Error shows a generic failure toast.
        lifecycleScope.launch {
            when (val result = viewModel.deleteWardrobeSafely(wardrobeId, action, targetWardrobeId)) {
                is DataResult.Success -> {
                    Toast.makeText(requireContext(), R.string.remaining_delete_succeeded, Toast.LENGTH_SHORT).show()
                    loadData()
                }
                is DataResult.Error -> {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.ui_delete_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                is DataResult.Loading -> {}
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the destroyed view hierarchy be collected while the fragment
        // instance stays alive.
        _binding = null
    }
}
