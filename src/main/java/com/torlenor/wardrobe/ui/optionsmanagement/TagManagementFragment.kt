/*
 * Shows the tags of one tag type with their statistics and lets the user add one or many tags,
 * rename, delete and drag-reorder them. onCreateView reads the tag type from the arguments, then
 * builds the toolbar, list, view model and observers in that order; the observers use both the
 * adapter and the view model, so both must exist first. User actions go to TagManagementViewModel,
 * and its LiveData results come back to the observers. Those show a toast and, on success, reload
 * the list for the same tag type and current wardrobe. tagTypeId is shared state: every load and
 * add is skipped unless it is above zero.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.TagStatistics
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.databinding.FragmentTagManagementBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.common.actionsheet.ActionSheetUtils
import com.torlenor.wardrobe.ui.optionsmanagement.adapter.TagManagementStatisticsAdapter
import com.torlenor.wardrobe.ui.optionsmanagement.batch.BatchOptionAddDialogFragment
import com.torlenor.wardrobe.utils.ColorManager
import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class TagManagementFragment : Hilt_TagManagementFragment() {

    /**
     * Read on each getCurrentWardrobeId call, so each load or add uses whatever wardrobe is
     * current at that moment.
     */
    @Inject lateinit var wardrobeManager: WardrobeManager

    private var _binding: FragmentTagManagementBinding? = null
    /**
     * Throws if used while no view exists, that is before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    private lateinit var viewModel: TagManagementViewModel
    /**
     * Zero means no usable tag type, so with a missing argument nothing loads and adds do nothing.
     */
    private var tagTypeId: Long = 0L
    private var tagTypeName: String = ""
    private var isEditMode = false

    /**
     * Last successfully loaded list, used only to give the batch dialog the existing names; it
     * stays empty until the first Success arrives.
     */
    private var currentTags: List<TagStatistics> = emptyList()

    private lateinit var adapter: TagManagementStatisticsAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTagManagementBinding.inflate(inflater, container, false)
        // With no arguments, the defaults stay: id 0 and an empty name, which falls back to the
        // default title.
        arguments?.let {
            tagTypeId = it.getLong("tagTypeId", 0L)
            tagTypeName = it.getString("tagTypeName", "")
        }
        // setupRecyclerView must run before setupObservers, because the observers submit lists to
        // the adapter it creates.
        setupUI()
        setupToolbar()
        setupRecyclerView()
        setupViewModel()
        setupObservers()
        return binding.root
    }

    private fun setupUI() {
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
        binding.fabAddTag.setOnClickListener {
            showAddModeDialog()
        }
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            setTitleText(tagTypeName.ifEmpty { getString(R.string.leftovers_tag_management) })
            // If the helper returns false, the back press is passed on to the activity's back
            // dispatcher.
            setBackClickListener { if (!this@TagManagementFragment.tryNavigateUpOrDismissOptionsDialog()) requireActivity().onBackPressedDispatcher.onBackPressed() }
            setRightTextClickListener { toggleEditMode() }
        }
    }

    private fun setupViewModel() {
        // Scoped to this fragment, yet the load below is still requested each time the view is
        // created.
        viewModel = ViewModelProvider(this)[TagManagementViewModel::class.java]
        if (tagTypeId > 0) {
            viewModel.loadTagManagementData(tagTypeId, getCurrentWardrobeId())
        }
    }

    private fun setupRecyclerView() {
        adapter = TagManagementStatisticsAdapter(
            null,
            { tagStatistics ->
                // Show edit dialog
                showEditTagDialog(tagStatistics.tagId, localizedSystemName(requireContext(), tagStatistics.systemKey, tagStatistics.tagName))
            },
            { tagStatistics ->
                showDeleteConfirmDialog(tagStatistics)
            }
        )

        binding.rvTagManagement.layoutManager = LinearLayoutManager(requireContext())
        binding.rvTagManagement.adapter = adapter
        adapter.setShowArrow(false)
        // The adapter shows the new order at once and the view model gets the ids in that order;
        // currentTags is not updated here and keeps its older order until the next load.
        adapter.enableDragSort(binding.rvTagManagement) { reorderedList ->
            adapter.submitList(reorderedList)
            viewModel.updateTagOrder(reorderedList.map { it.tagId })
        }
    }

    private fun toggleEditMode() {
        // Kept only in this field; the toolbar text and the adapter are both updated from it.
        isEditMode = !isEditMode
        adapter.setEditMode(isEditMode)

        // Update toolbar button text
        binding.toolbar.setRightButtonText(if (isEditMode) getString(R.string.complete) else getString(R.string.leftovers_edit_action))
    }

    private fun setupObservers() {
        // Loading is ignored, and on Error the list already shown stays as it was.
        viewModel.tagStatistics.observe(viewLifecycleOwner) { result ->
            when (result) {
                is DataResult.Loading -> {
                }
                is DataResult.Success -> {
                    currentTags = result.data
                    adapter.submitList(result.data)
                }
                is DataResult.Error -> {
                    Toast.makeText(requireContext(), getString(R.string.ui_load_failed), Toast.LENGTH_SHORT).show()
                }
            }
        }

        // After handling, the result is cleared so that a re-attached observer does not get the
        // same value again and repeat the toast or reload.
        viewModel.editResult.observe(viewLifecycleOwner) { result ->
            result?.let {
                when (it) {
                    is DataResult.Success -> {
                        Toast.makeText(requireContext(), getString(R.string.leftovers_operation_successful), Toast.LENGTH_SHORT).show()
                        // Reload data
                        if (tagTypeId > 0) {
                            viewModel.loadTagManagementData(tagTypeId, getCurrentWardrobeId())
                        }
                    }
                    is DataResult.Error -> {
                        Toast.makeText(requireContext(), getString(R.string.remaining_operation_failed), Toast.LENGTH_SHORT).show()
                    }
                    else -> {}
                }
                viewModel.clearEditResult()
            }
        }

        viewModel.deleteResult.observe(viewLifecycleOwner) { result ->
            result?.let {
                when (it) {
                    is DataResult.Success -> {
                        Toast.makeText(requireContext(), getString(R.string.remaining_delete_succeeded), Toast.LENGTH_SHORT).show()
                        if (tagTypeId > 0) {
                            viewModel.loadTagManagementData(tagTypeId, getCurrentWardrobeId())
                        }
                    }
                    is DataResult.Error -> {
                        Toast.makeText(requireContext(), getString(R.string.ui_delete_failed), Toast.LENGTH_SHORT).show()
                    }
                    else -> {}
                }
                viewModel.clearDeleteResult()
            }
        }

        viewModel.batchAddResult.observe(viewLifecycleOwner) { result ->
            result?.let {
                when (it) {
                    is DataResult.Success -> {
                        val summary = it.data
                        // For example, 3 successes, 0 failures and 2 skipped give the plain
                        // summary with 3 and 2. Any failure picks the variant with three counts.
                        // No successes and no failures give the "nothing to add" text, however
                        // many were skipped.
                        val msg = when {
                            summary.successNames.isEmpty() && summary.failedItems.isEmpty() ->
                                getString(R.string.leftovers_no_options_to_add)
                            summary.failedItems.isNotEmpty() ->
                                getString(R.string.remaining_batch_add_summary_with_failures, summary.successNames.size, summary.failedItems.size, summary.skippedNames.size)
                            else ->
                                getString(R.string.remaining_batch_add_summary, summary.successNames.size, summary.skippedNames.size)
                        }
                        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
                        // The list is reloaded only when at least one tag was added.
                        if (summary.successNames.isNotEmpty() && tagTypeId > 0) {
                            viewModel.loadTagManagementData(tagTypeId, getCurrentWardrobeId())
                        }
                    }
                    is DataResult.Error -> {
                        Toast.makeText(requireContext(), getString(R.string.remaining_save_failed), Toast.LENGTH_SHORT).show()
                    }
                    else -> {}
                }
                viewModel.clearBatchAddResult()
            }
        }
    }

    private fun showEditTagDialog(tagId: Long, currentName: String) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(requireContext())
        val editText = android.widget.EditText(requireContext()).apply {
            setText(currentName)
            selectAll()
        }

        builder.setTitle(getString(R.string.leftovers_edit_tag_name))
            .setView(editText)
            .setPositiveButton(getString(R.string.confirm)) { _, _ ->
                val newName = editText.text.toString().trim()
                // The comparison is with the localized display name passed in, so confirming an
                // unchanged or blank name sends nothing.
                if (newName.isNotEmpty() && newName != currentName) {
                    viewModel.updateTagName(tagId, newName)
                }
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    private fun showAddModeDialog() {
        ActionSheetUtils.showAddModeActionSheet(
            requireContext(),
            getString(R.string.leftovers_tag),
            { showAddTagDialog() },
            { showBatchAddTagDialog() },
            false
        )
    }

    private fun showAddTagDialog() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(requireContext())
        val editText = android.widget.EditText(requireContext()).apply {
            hint = getString(R.string.leftovers_tag_name_hint)
        }

        builder.setTitle(getString(R.string.leftovers_add_tag))
            .setView(editText)
            .setPositiveButton(getString(R.string.confirm)) { _, _ ->
                val name = editText.text.toString().trim()
                // A blank name shows a toast; a valid name is still dropped without a message when
                // tagTypeId is not set.
                if (name.isNotEmpty()) {
                    if (tagTypeId > 0) {
                        viewModel.addNewTag(name, getCurrentWardrobeId(), tagTypeId)
                    }
                } else {
                    Toast.makeText(requireContext(), getString(R.string.leftovers_tag_name_empty), Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()

        editText.requestFocus()
        // The keyboard request is posted to the view's queue so it runs after the dialog has been
        // shown and the field has focus.
        editText.post {
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun showBatchAddTagDialog() {
        // Stored tag names are passed, not localized ones.
        val dialog = BatchOptionAddDialogFragment.newInstance(getString(R.string.leftovers_tag), currentTags.map { it.tagName })
        // The skipped names are passed on with the valid ones, so the view model has them for the
        // summary counts.
        dialog.onConfirm = { validNames, skippedNames ->
            if (tagTypeId > 0) {
                viewModel.batchAddTags(validNames, skippedNames, getCurrentWardrobeId(), tagTypeId)
            }
        }
        // Shown through childFragmentManager, so the dialog belongs to this fragment.
        dialog.show(childFragmentManager, "BatchAddTag")
    }

    private fun showDeleteConfirmDialog(tagStatistics: TagStatistics) {
        val tagName = localizedSystemName(requireContext(), tagStatistics.systemKey, tagStatistics.tagName)
        // For a tag linked to 4 items, the message includes that count; with 0 items, the shorter
        // message is used.
        val message = if (tagStatistics.itemCount > 0) {
            getString(R.string.tag_management_delete_linked_confirm_message, tagStatistics.itemCount, tagName)
        } else {
            getString(R.string.leftovers_delete_named_tag_confirm, tagName)
        }

        // The dialog returns at once; deleteTag runs only on the positive button, and its result
        // comes back through the deleteResult observer.
        androidx.appcompat.app.AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.leftovers_delete_confirm))
            .setMessage(message)
            .setPositiveButton(getString(R.string.leftovers_delete_action)) { _, _ ->
                viewModel.deleteTag(tagStatistics.tagId)
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    /**
     * Read at call time, not cached, so a change of wardrobe applies to the next request.
     */
    private fun getCurrentWardrobeId() = wardrobeManager.currentWardrobeID

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view binding so the fragment holds no reference to a destroyed view; the
        // binding accessor throws from here on.
        _binding = null
    }
}
