/*
 * Shows a wardrobe's measurement fields as a list and lets the user add, rename, delete, reorder
 * and edit their values, under two field types picked from a toolbar segment. onCreateView wires
 * the toolbar, list adapter, add button, view model and observers. onViewCreated then seeds
 * default data and loads the list for the current wardrobe id. Dialogs and adapter callbacks call
 * view-model methods, and the add, edit and delete results come back through LiveData, where a
 * success shows a toast and reloads the list. A layout listener clears focus from all text fields
 * when the window grows back after the soft keyboard.
 */
package com.torlenor.wardrobe.ui.bodydata

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.databinding.FragmentBodyDataBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class BodyDataFragment : Hilt_BodyDataFragment() {

    private var _binding: FragmentBodyDataBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, since _binding is set to null in
     * onDestroyView and the !! then throws.
     */
    private val binding get() = _binding!!

    private lateinit var viewModel: BodyDataViewModel
    private lateinit var adapter: BodyDataAdapter
    /**
     * While true, the toolbar back action leaves edit mode instead of navigating up.
     */
    private var isEditMode: Boolean = false
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Last seen root view height; it is 0 until the first layout callback, so that first callback
     * can never clear focus.
     */
    private var rootViewHeight: Int = 0

    @Inject
    lateinit var wardrobeManager: WardrobeManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentBodyDataBinding.inflate(inflater, container, false)

        setupUI()
        setupToolbar()
        setupRecyclerView()
        setupFAB()
        // Must run before setupObservers, which reads the lateinit viewModel; the adapter
        // callbacks only touch viewModel when invoked, so they can be built first.
        setupViewModel()
        setupObservers()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupKeyboardListener()
        // Defaults are seeded before the first load so that the load can include them.
        viewModel.initializeDefaultDataIfNeeded()
        viewModel.loadManagementData(getCurrentWardrobeId())
    }

    private fun setupUI() {
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            setTitleText(getString(R.string.item_flow_body_data))
            setBackClickListener {
                if (isEditMode) {
                    toggleEditMode()
                } else {
                    findNavController().navigateUp()
                }
            }
            setRightTextClickListener {
                toggleEditMode()
            }
            // Segment positions 0 and 1 become the view-model type directly, and any other
            // position is ignored; after each switch, defaults are seeded again for the new type.
            setSegmentSelectionListener { position ->
                when (position) {
                    0 -> {
                        viewModel.switchType(0)
                        viewModel.initializeDefaultDataIfNeeded()
                    }
                    1 -> {
                        viewModel.switchType(1)
                        viewModel.initializeDefaultDataIfNeeded()
                    }
                }
            }
        }
    }

    private fun setupRecyclerView() {
        adapter = BodyDataAdapter(
            null,
            onEditClick = { bodyData ->
                showEditDialog(bodyData.ID, localizedSystemName(requireContext(), bodyData))
            },
            onDeleteClick = { bodyData ->
                showDeleteConfirmDialog(bodyData.ID, localizedSystemName(requireContext(), bodyData))
            },
            onValueChange = { bodyData, newValue ->
                viewModel.updateValue(bodyData.ID, newValue)
            }
        )

        binding.rvBodyData.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@BodyDataFragment.adapter
        }

        // After a drag, the adapter reports the whole reordered list, and the view model receives
        // it as one update.
        adapter.enableDragSort(binding.rvBodyData) { reorderedList ->
            viewModel.updateOrder(reorderedList)
        }
    }

    private fun setupFAB() {
        binding.fabAddBodyData.setOnClickListener {
            showAddDialog()
        }
    }

    private fun setupViewModel() {
        viewModel = ViewModelProvider(this)[BodyDataViewModel::class.java]
        // The id is read once here; later reloads read it again through getCurrentWardrobeId.
        viewModel.setCurrentWardrobeId(getCurrentWardrobeId())
    }

    private fun setupObservers() {
        viewModel.listData.observe(viewLifecycleOwner) { result ->
            when (result) {
                is DataResult.Loading -> Unit
                is DataResult.Success -> {
                    adapter.submitList(result.data)
                }
                is DataResult.Error -> {
                    showResultError(R.string.ui_load_failed, result.exception)
                }
            }
        }

        viewModel.currentType.observe(viewLifecycleOwner) { type ->
            val selectedIndex = if (type == 0) 0 else 1
            binding.toolbar.setSegmentSelectedIndex(selectedIndex)
        }

        // Null values are skipped. After any non-null result, whether success or error,
        // clearEditResult is called; only a success reloads the list.
        viewModel.editResult.observe(viewLifecycleOwner) { result ->
            result?.let {
                when (it) {
                    is DataResult.Success -> {
                        Toast.makeText(requireContext(), R.string.ui_edit_succeeded, Toast.LENGTH_SHORT).show()
                        viewModel.loadManagementData(getCurrentWardrobeId())
                    }
                    is DataResult.Error -> {
                        showResultError(R.string.ui_update_failed, it.exception)
                    }
                    else -> {}
                }
                viewModel.clearEditResult()
            }
        }

        // Handled the same way as edit results, with add-specific messages, followed by
        // clearAddResult.
        viewModel.addResult.observe(viewLifecycleOwner) { result ->
            result?.let {
                when (it) {
                    is DataResult.Success -> {
                        Toast.makeText(requireContext(), R.string.ui_add_succeeded, Toast.LENGTH_SHORT).show()
                        viewModel.loadManagementData(getCurrentWardrobeId())
                    }
                    is DataResult.Error -> {
                        showResultError(R.string.ui_add_failed, it.exception)
                    }
                    else -> {}
                }
                viewModel.clearAddResult()
            }
        }

        // Handled the same way as edit results, with delete-specific messages, followed by
        // clearDeleteResult.
        viewModel.deleteResult.observe(viewLifecycleOwner) { result ->
            result?.let {
                when (it) {
                    is DataResult.Success -> {
                        Toast.makeText(requireContext(), R.string.ui_delete_succeeded, Toast.LENGTH_SHORT).show()
                        viewModel.loadManagementData(getCurrentWardrobeId())
                    }
                    is DataResult.Error -> {
                        showResultError(R.string.ui_delete_failed, it.exception)
                    }
                    else -> {}
                }
                viewModel.clearDeleteResult()
            }
        }
    }

    private fun setupKeyboardListener() {
        keyboardListener = ViewTreeObserver.OnGlobalLayoutListener {
            // Returns early if the view was destroyed before a pending layout callback ran.
            val binding = _binding ?: return@OnGlobalLayoutListener
            // With a root view of 2400 and a fragment root of 2350, heightDiff is 50. If the
            // previous rootViewHeight was 1500, then 50 <= 200 and 1500 < 2400, so focus is
            // cleared.
            val heightDiff = binding.root.rootView.height - binding.root.height
            if (heightDiff <= 200 && rootViewHeight != 0 && rootViewHeight < binding.root.rootView.height) {
                clearAllEditTextFocus()
            }
            // Saved on every callback, including those that clear nothing, so the next callback
            // compares against the latest height.
            rootViewHeight = binding.root.rootView.height
        }
        binding.root.viewTreeObserver.addOnGlobalLayoutListener(keyboardListener)
    }

    /**
     * Clears the activity's focused view and the adapter's focus, then hides the soft keyboard
     * using the fragment root's window token.
     */
    private fun clearAllEditTextFocus() {
        val binding = _binding ?: return
        activity?.currentFocus?.clearFocus()
        // The guard keeps a call made before setupRecyclerView from throwing on the uninitialized
        // adapter.
        if (::adapter.isInitialized) {
            adapter.clearAllFocus()
        }
        (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(binding.root.windowToken, 0)
    }

    private fun toggleEditMode() {
        // Focus is dropped and the keyboard hidden before the adapter switches mode.
        clearAllEditTextFocus()
        isEditMode = !isEditMode
        adapter.setEditMode(isEditMode)
        // The right button reads the done label in edit mode and the edit label otherwise.
        binding.toolbar.setRightButtonText(getString(if (isEditMode) R.string.item_flow_done else R.string.ui_edit))
    }

    private fun showAddDialog() {
        val builder = AlertDialog.Builder(requireContext())
        val input = EditText(requireContext())
        // Parsed as (value ?: 0) == 0, so a null type counts as type 0.
        val fieldType = if (viewModel.currentType.value ?: 0 == 0) {
            getString(R.string.item_flow_body_data)
        } else {
            getString(R.string.xml_common_sizes)
        }
        input.hint = getString(R.string.item_flow_enter_field_name, fieldType)

        builder.setTitle(getString(R.string.item_flow_add_field, fieldType))
            .setView(input)
            .setPositiveButton(R.string.confirm) { _, _ ->
                val newName = input.text.toString().trim()
                // A name that is empty after trimming is ignored, and the dialog closes without
                // adding anything.
                if (newName.isNotEmpty()) {
                    viewModel.addNew(newName)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun showEditDialog(itemId: Long, currentName: String) {
        val builder = AlertDialog.Builder(requireContext())
        val input = EditText(requireContext())
        input.setText(currentName)
        input.selectAll()

        val fieldType = if (viewModel.currentType.value ?: 0 == 0) {
            getString(R.string.item_flow_body_data)
        } else {
            getString(R.string.xml_common_sizes)
        }

        builder.setTitle(getString(R.string.item_flow_edit_field_name, fieldType))
            .setView(input)
            .setPositiveButton(R.string.confirm) { _, _ ->
                val newName = input.text.toString().trim()
                // The update is skipped for blank names and for names equal to the shown localized
                // name.
                if (newName.isNotEmpty() && newName != currentName) {
                    viewModel.updateName(itemId, newName)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun showDeleteConfirmDialog(itemId: Long, itemName: String) {
        val builder = AlertDialog.Builder(requireContext())

        val fieldType = if (viewModel.currentType.value ?: 0 == 0) {
            getString(R.string.item_flow_body_data)
        } else {
            getString(R.string.xml_common_sizes)
        }

        builder.setTitle(R.string.ui_delete_confirmation)
            .setMessage(getString(R.string.item_flow_delete_field_message, fieldType, itemName))
            .setPositiveButton(R.string.ui_delete) { _, _ ->
                viewModel.delete(itemId)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun getCurrentWardrobeId(): Long {
        // Read on every call, so each reload uses the manager's current id.
        return wardrobeManager.currentWardrobeID
    }

    private fun showResultError(
        fallbackRes: Int,
        throwable: Throwable?
    ) {
        // An exception of type LocalizedError supplies its own text. Any other exception, or a
        // null one, falls back to fallbackRes.
        val localized = throwable as? BodyDataViewModel.LocalizedError
        val message = localized?.uiText?.resolve(requireContext())
            ?: getString(fallbackRes)
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener is removed before _binding is cleared, because removing it needs the root
        // view's observer.
        keyboardListener?.let {
            _binding?.root?.viewTreeObserver?.removeOnGlobalLayoutListener(it)
        }
        keyboardListener = null
        _binding = null
    }
}
