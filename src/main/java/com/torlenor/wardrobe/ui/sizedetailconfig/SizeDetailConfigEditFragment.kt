/*
 * Edits which size-detail keys a wardrobe class shows, and in what order, or does this for a
 * subclass when a positive subclass id is passed, where the subclass may instead follow its parent
 * class's list. onCreate fixes that scope from the arguments, and loadState fills definitions,
 * parentKeys and selectedKeys from the repository. Every user action (picker result, inherit
 * switch, clear, delete, drag) changes selectedKeys or inheritParent, calls render to push the
 * state to the toolbar and adapter, and then calls saveConfig. Drag reordering works only in edit
 * mode and is saved through pendingSortSave: once per drag gesture, or when edit mode is left.
 */
package com.torlenor.wardrobe.ui.sizedetailconfig

import androidx.fragment.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.SizeDetailCategoryConfigPersistence
import com.torlenor.wardrobe.data.repository.SizeDetailConfigurationRepository
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.SizeDetailDefinition
import com.torlenor.wardrobe.utils.SizeDetailsUtils
import com.torlenor.wardrobe.utils.ViewUtils
import dagger.hilt.android.AndroidEntryPoint
import java.util.Collections
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint(Fragment::class)
class SizeDetailConfigEditFragment : Hilt_SizeDetailConfigEditFragment() {
    /**
     * Argument keys read in onCreate; ARG_WARDROBE_ID is also forwarded to the picker destination.
     */
    companion object {
        const val ARG_WARDROBE_ID = "wardrobe_id"
        const val ARG_CLASS_ID = "class_id"
        const val ARG_SUBCLASS_ID = "subclass_id"
        const val ARG_TITLE = "title"
    }

    @Inject
    lateinit var repository: SizeDetailConfigurationRepository

    private lateinit var adapter: SizeDetailConfigEditAdapter
    /**
     * A missing argument leaves each id at 0; a subClassId of 0 makes this a class-level
     * configuration.
     */
    private var wardrobeId = 0L
    private var classId = 0L
    private var subClassId = 0L
    private var pageTitle = ""
    /**
     * Only meaningful for subclasses; while true, parentKeys are displayed and adding, clearing
     * and dragging are all refused.
     */
    private var inheritParent = false
    private var isEditMode = false
    /**
     * Set by onMove and cleared once the reorder is saved or discarded.
     */
    private var pendingSortSave = false
    private var definitions = emptyList<SizeDetailDefinition>()
    /**
     * The list that is edited and saved; its order is the displayed and persisted order.
     */
    private val selectedKeys = mutableListOf<String>()
    /**
     * Keys of the class-level config, fetched with subclass id 0; empty if that read fails.
     */
    private val parentKeys = mutableListOf<String>()
    private lateinit var toolbar: WardrobeToolbar

    private val isSubClassConfig: Boolean get() = subClassId > 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wardrobeId = arguments?.getLong(ARG_WARDROBE_ID) ?: 0L
        classId = arguments?.getLong(ARG_CLASS_ID) ?: 0L
        subClassId = arguments?.getLong(ARG_SUBCLASS_ID) ?: 0L
        // A missing or blank title falls back to the string resource.
        pageTitle = arguments?.getString(ARG_TITLE).orEmpty().ifBlank { getString(R.string.review_edit_recommendations) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ColorManager.getBgColor(context))
        }
        toolbar = WardrobeToolbar(context).apply {
            configureAsSecondaryPage(pageTitle)
            // Back first leaves edit mode, saving any pending reorder, and navigates up only when
            // edit mode was not active.
            setBackClickListener { if (!exitEditMode()) findNavController().navigateUp() }
            setRightTextClickListener { handleEditClick() }
        }
        root.addView(toolbar)
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = null
            adapter = SizeDetailConfigEditAdapter(
                context = context,
                onClick = ::handleRowClick,
                onDeleteClick = ::confirmRemove
            ).also { this@SizeDetailConfigEditFragment.adapter = it }
            // Drag reordering is driven by EditMoveCallback, which reads and swaps selectedKeys.
            ItemTouchHelper(EditMoveCallback()).attachToRecyclerView(this)
            setPadding(0, 0, 0, dp(32))
            clipToPadding = false
        }
        // Width -1 is MATCH_PARENT; height 0 with weight 1 lets the list fill the space below the
        // toolbar.
        root.addView(list, LinearLayout.LayoutParams(-1, 0, 1f))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is registered before the asynchronous load and is tied to the view
        // lifecycle.
        setupPickerResultListener()
        loadState()
    }

    private fun setupPickerResultListener() {
        parentFragmentManager.setFragmentResultListener(
            "size_details_pick_result",
            viewLifecycleOwner
        ) { _, bundle ->
            val key = bundle.getString("definition_key").orEmpty()
            // Blank keys and keys already selected are ignored, so a repeated pick causes no save.
            if (key.isNotBlank() && key !in selectedKeys) {
                // Picking while following the parent switches to a custom list; with no own keys,
                // the parent list is copied first, e.g. parent [a, b] plus pick c gives [a, b, c].
                if (isSubClassConfig && inheritParent) {
                    inheritParent = false
                    if (selectedKeys.isEmpty()) selectedKeys.addAll(parentKeys)
                }
                selectedKeys.add(key)
                stopEditMode()
                render()
                saveConfig()
            }
        }
    }

    private fun loadState() {
        viewLifecycleOwner.lifecycleScope.launch {
            val result = repository.getAllDefinitions(wardrobeId)
            // Any non-success result falls back to the built-in definitions instead of an empty
            // list.
            definitions = if (result is DataResult.Success) result.data else SizeDetailsUtils.getBuiltinDefinitions()
            val parentConfig = (repository.getConfig(wardrobeId, classId, 0L) as? DataResult.Success)?.data
            parentKeys.clear()
            parentKeys.addAll(parentConfig?.keys().orEmpty())

            // For a class-level page subClassId is 0, so this reads the same config as the parent
            // read above.
            val config = (repository.getConfig(wardrobeId, classId, subClassId) as? DataResult.Success)?.data
            // A subclass with no readable stored config starts out following its parent;
            // class-level pages never inherit.
            inheritParent = isSubClassConfig && (config == null || config.inheritParent)
            selectedKeys.clear()
            val initialKeys = if (isSubClassConfig) {
                SizeDetailCategoryConfigPersistence.preservedKeysForSubClass(
                    inheritParent = inheritParent,
                    keys = config?.keys().orEmpty(),
                    parentKeys = parentKeys
                )
            } else {
                // At class level the parent config is the page's own config.
                parentKeys
            }
            selectedKeys.addAll(initialKeys)
            render()
        }
    }

    private fun render() {
        val displayKeys = displayKeys()
        // Edit mode reaches the adapter only when the list is editable.
        val canEdit = !(isSubClassConfig && inheritParent)
        updateToolbar(displayKeys)
        adapter.submit(isSubClassConfig, inheritParent, displayKeys, selectedKeys, canEdit, canEdit && isEditMode, definitions)
    }

    private fun updateToolbar(displayKeys: List<String>) {
        // With nothing to show, or while inheriting, the button text is empty, edit mode is reset
        // and any pending reorder save is dropped.
        val showButton = displayKeys.isNotEmpty() && !(isSubClassConfig && inheritParent)
        if (!showButton) {
            isEditMode = false
            pendingSortSave = false
        }
        toolbar.setRightButtonText(if (showButton) getString(if (isEditMode) R.string.review_done else R.string.review_edit) else "")
    }

    /**
     * Returns the live list, not a copy.
     */
    private fun displayKeys(): List<String> = if (isSubClassConfig && inheritParent) parentKeys else selectedKeys

    private fun handleRowClick(row: SizeDetailEditRow) {
        when (row) {
            is SizeDetailEditRow.InheritSwitch -> setInheritParent(row.checked)
            is SizeDetailEditRow.Definition,
            is SizeDetailEditRow.PreservedConfig,
            SizeDetailEditRow.Empty,
            is SizeDetailEditRow.Header -> Unit
            is SizeDetailEditRow.Action -> when (row.action) {
                EditAction.ADD -> showPicker()
                EditAction.CLEAR -> clearCurrentKeys()
            }
        }
    }

    private fun setInheritParent(checked: Boolean) {
        if (!isSubClassConfig || inheritParent == checked) return
        inheritParent = checked
        if (checked) {
            // Switching to inherit replaces the own keys with whatever preservedKeysForSubClass
            // keeps from them and the parent keys, and that result is what gets saved.
            val preservedKeys = SizeDetailCategoryConfigPersistence.preservedKeysForSubClass(
                inheritParent = true,
                keys = selectedKeys,
                parentKeys = parentKeys
            )
            selectedKeys.clear()
            selectedKeys.addAll(preservedKeys)
        } else if (selectedKeys.isEmpty()) {
            // 从跟随父级切到自定义时先用父级配置作为默认值。
            selectedKeys.addAll(parentKeys)
        }
        stopEditMode()
        render()
        saveConfig()
    }

    private fun showPicker() {
        if (isSubClassConfig && inheritParent) return
        // A subclass is offered its parent's keys as recommendations; a class is offered its
        // current selection.
        val recommended = if (isSubClassConfig) parentKeys else selectedKeys
        findNavController().navigate(
            R.id.action_size_detail_config_edit_to_picker,
            bundleOf(
                ARG_WARDROBE_ID to wardrobeId,
                "selected_keys" to ArrayList(displayKeys()),
                "recommended_keys" to ArrayList(recommended)
            )
        )
    }

    private fun clearCurrentKeys() {
        // && binds tighter than ||, so this returns while inheriting or when there is nothing to
        // clear.
        if (isSubClassConfig && inheritParent || selectedKeys.isEmpty()) return
        selectedKeys.clear()
        stopEditMode()
        render()
        saveConfig()
    }

    private fun confirmRemove(key: String) {
        val name = displayName(key)
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.ui_delete_confirmation)
            .setMessage(getString(R.string.item_flow_delete_size_message, name))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ui_delete) { _, _ ->
                selectedKeys.remove(key)
                // The pending flag is dropped because the save below already writes the swapped
                // order held in selectedKeys.
                pendingSortSave = false
                render()
                saveConfig()
            }
            .show()
    }

    private fun handleEditClick() {
        // Same precedence as in clearCurrentKeys: nothing happens while inheriting or with an
        // empty list.
        if (displayKeys().isEmpty() || isSubClassConfig && inheritParent) return
        if (isEditMode) exitEditMode() else {
            isEditMode = true
            render()
        }
    }

    /** 返回键和编辑按钮共用的清理入口，保证完成编辑时也会持久化拖动结果。 */
    private fun exitEditMode(): Boolean {
        // The return value tells the back handler whether the press was consumed.
        if (!isEditMode) return false
        isEditMode = false
        render()
        if (pendingSortSave) {
            pendingSortSave = false
            saveConfig()
        }
        return true
    }

    private fun stopEditMode() {
        isEditMode = false
        pendingSortSave = false
    }

    /**
     * The current selectedKeys list is passed on each save; on an error only a toast is shown and
     * the in-memory state is not rolled back.
     */
    private fun saveConfig() {
        viewLifecycleOwner.lifecycleScope.launch {
            val result = if (isSubClassConfig) {
                // The subclass save also stores the inheritParent flag, so switching back and
                // forth is persisted.
                repository.saveSubClassConfig(wardrobeId, classId, subClassId, inheritParent, selectedKeys)
            } else {
                repository.saveParentConfig(wardrobeId, classId, selectedKeys)
            }
            if (result is DataResult.Error) {
                Toast.makeText(requireContext(), getString(R.string.remaining_save_failed), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun displayName(key: String): String {
        // A key without a matching definition falls back to the key-based display name with an
        // empty third argument.
        val definition = definitions.firstOrNull { it.key == key }
        return definition?.let { SizeDetailsUtils.definitionName(requireContext(), it) }
            ?: SizeDetailsUtils.displayName(requireContext(), key, "")
    }

    private fun dp(value: Int): Int = ViewUtils.dpToPx(requireContext(), value)

    private inner class EditMoveCallback : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP or ItemTouchHelper.DOWN,
        0
    ) {
        // Long-press drag is active only in edit mode on an editable list.
        override fun isLongPressDragEnabled(): Boolean = isEditMode && !(isSubClassConfig && inheritParent)

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            if (!isLongPressDragEnabled()) return 0
            // Rows that map to no definition key (switch, header, action and empty rows) get no
            // movement flags, so they cannot be dragged.
            if (adapter.definitionKeyForAdapterPosition(viewHolder.bindingAdapterPosition) == null) return 0
            return super.getMovementFlags(recyclerView, viewHolder)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            if (!isLongPressDragEnabled()) return false
            // 按尺码 key 定位需要交换的位置。
            val moved = adapter.definitionKeyForAdapterPosition(viewHolder.bindingAdapterPosition) ?: return false
            val targetKey = adapter.definitionKeyForAdapterPosition(target.bindingAdapterPosition) ?: return false
            // E.g. selectedKeys [a, b] and dragging b's row onto a's gives from 1, to 0, and the
            // swap yields [b, a].
            val from = selectedKeys.indexOf(moved)
            val to = selectedKeys.indexOf(targetKey)
            // indexOf returns -1 for a key not in selectedKeys, and that case rejects the move.
            if (from !in selectedKeys.indices || to !in selectedKeys.indices) return false
            Collections.swap(selectedKeys, from, to)
            adapter.moveRow(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
            pendingSortSave = true
            return true
        }

        /** 每轮长按拖动只落库一次，持续拖动过程中不频繁触发异步写入。 */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            // This runs when the drag ends, so the whole gesture is written with a single save.
            super.clearView(recyclerView, viewHolder)
            if (pendingSortSave) {
                pendingSortSave = false
                saveConfig()
            }
        }

        // The swipe directions are 0, so swipes never occur and this is a no-op.
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit
    }
}
