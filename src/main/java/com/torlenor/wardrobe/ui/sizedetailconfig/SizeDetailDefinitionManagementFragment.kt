/*
 * Lists a wardrobe's size detail definitions and lets the user add custom ones, or rename and
 * disable existing custom ones, through dialogs. The view is built in code: a toolbar whose right
 * action opens the create dialog, and a RecyclerView whose adapter sends row taps to
 * handleRowClick. Each onResume reads the current wardrobe id and reloads the list, and each
 * successful repository change reloads it again. Rows refer back to the definitions field by
 * index, so the rows and that field must always be replaced together.
 */
package com.torlenor.wardrobe.ui.sizedetailconfig

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.SizeDetailConfigurationRepository
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.SizeDetailDefinition
import com.torlenor.wardrobe.utils.SizeDetailDefinitionSource
import com.torlenor.wardrobe.utils.SizeDetailsUtils
import com.torlenor.wardrobe.utils.ViewUtils
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Hilt fills the two injected fields when the fragment attaches, so they are set before
 * onCreateView or onResume use them.
 */
@AndroidEntryPoint(Fragment::class)
class SizeDetailDefinitionManagementFragment : Hilt_SizeDetailDefinitionManagementFragment() {

    @Inject
    lateinit var repository: SizeDetailConfigurationRepository

    @Inject
    lateinit var wardrobeManager: WardrobeManager

    /**
     * Stays 0 until the first onResume replaces it with the current wardrobe id, and every
     * repository call reads it.
     */
    private var wardrobeId: Long = 0L
    /**
     * Holds the last loaded list, which row extraId values index into; the coroutine that submits
     * the rows also replaces it.
     */
    private var definitions: List<SizeDetailDefinition> = emptyList()
    /**
     * Assigned inside onCreateView, so loadDefinitions must only run after the view exists.
     */
    private lateinit var adapter: SizeDetailConfigRowsAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ColorManager.getBgColor(context))
        }

        val toolbar = WardrobeToolbar(context).apply {
            configureAsSecondaryPage(getString(R.string.review_size_definition_management), getString(R.string.review_add))
            setBackClickListener { findNavController().navigateUp() }
            setRightTextClickListener { showCreateDialog() }
        }
        root.addView(toolbar)

        val recyclerView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            // Turns off item animations, so a reload swaps the rows without change animations.
            itemAnimator = null
            // Also stores the adapter in the fragment field, so loadDefinitions can submit rows to
            // it later.
            adapter = SizeDetailConfigRowsAdapter { row -> handleRowClick(row) }.also { this@SizeDetailDefinitionManagementFragment.adapter = it }
            // The bottom padding with clipToPadding off leaves a 24dp gap below the last row
            // without clipping rows that scroll through it.
            setPadding(0, 0, 0, dp(24))
            clipToPadding = false
        }
        // A height of 0 with weight 1 makes the list take all the height left below the toolbar.
        root.addView(
            recyclerView,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f
            )
        )
        return root
    }

    override fun onResume() {
        super.onResume()
        // Reading the id on every resume means that a wardrobe switched elsewhere shows its own
        // definitions on return.
        wardrobeId = wardrobeManager.getCurrentWardrobeID()
        loadDefinitions()
    }

    private fun loadDefinitions() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Any result other than Success, including Error and Loading, falls back to the
            // built-in definitions, so a failed load shows the built-in set instead of the stored
            // one.
            definitions = when (val result = repository.getAllDefinitions(wardrobeId)) {
                is DataResult.Success -> result.data
                else -> SizeDetailsUtils.getBuiltinDefinitions()
            }
            // Each row's extraId holds the index of its definition in the list
            val rows = definitions.mapIndexed { index, definition ->
                SizeDetailConfigRow(
                    id = index.toLong(),
                    title = SizeDetailsUtils.definitionName(requireContext(), definition),
                    detail = when {
                        // Built-in is checked first, so a built-in definition gets the built-in
                        // label whatever its enabled flag is, and only custom ones are split by
                        // enabled.
                        definition.source == SizeDetailDefinitionSource.BUILTIN -> getString(R.string.review_builtin_item)
                        definition.enabled -> getString(R.string.review_custom_item)
                        else -> getString(R.string.review_custom_item_disabled)
                    },
                    extraId = index.toLong(),
                    showsChevron = definition.source == SizeDetailDefinitionSource.CUSTOM
                )
            }
            adapter.submitRows(rows)
        }
    }

    private fun handleRowClick(row: SizeDetailConfigRow) {
        // An index outside the current list does nothing. For example, extraId 5 with three
        // definitions makes getOrNull return null.
        val definition = definitions.getOrNull(row.extraId.toInt()) ?: return
        if (definition.source == SizeDetailDefinitionSource.BUILTIN) {
            Toast.makeText(requireContext(), R.string.item_flow_builtin_not_editable, Toast.LENGTH_SHORT).show()
            return
        }
        // Item positions map to actions: 0 is rename and any other position is disable.
        AlertDialog.Builder(requireContext())
            .setTitle(SizeDetailsUtils.definitionName(requireContext(), definition))
            .setItems(
                arrayOf(
                    getString(R.string.review_rename),
                    getString(R.string.review_disable)
                )
            ) { _, which ->
                when (which) {
                    0 -> showRenameDialog(definition)
                    else -> disableDefinition(definition)
                }
            }
            .show()
    }

    private fun showCreateDialog() {
        val input = EditText(requireContext()).apply {
            hint = getString(R.string.item_flow_enter_size_name)
            isSingleLine = true
        }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.item_flow_new_size_item)
            .setView(input)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.confirm) { _, _ ->
                val name = input.text?.toString()?.trim().orEmpty()
                // The name is trimmed first, so a name of only spaces is rejected. The dialog has
                // already closed, so the user must open it again.
                if (name.isBlank()) {
                    Toast.makeText(requireContext(), R.string.item_flow_enter_size_name, Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // Runs in the view's lifecycle scope, so the call is cancelled if the view is
                // destroyed first.
                viewLifecycleOwner.lifecycleScope.launch {
                    when (val result = repository.createCustomDefinition(wardrobeId, name)) {
                        is DataResult.Success -> loadDefinitions()
                        is DataResult.Error -> Toast.makeText(requireContext(), getString(R.string.remaining_save_failed), Toast.LENGTH_SHORT).show()
                        // A Loading result changes nothing on screen.
                        DataResult.Loading -> Unit
                    }
                }
            }
            .show()
    }

    private fun showRenameDialog(definition: SizeDetailDefinition) {
        val input = EditText(requireContext()).apply {
            // The field starts with the current display name, so saving it unchanged still sends a
            // rename.
            setText(SizeDetailsUtils.definitionName(requireContext(), definition))
            isSingleLine = true
        }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.item_flow_rename_size_item)
            .setView(input)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ui_save) { _, _ ->
                val name = input.text?.toString()?.trim().orEmpty()
                if (name.isBlank()) {
                    Toast.makeText(requireContext(), R.string.item_flow_enter_size_name, Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                viewLifecycleOwner.lifecycleScope.launch {
                    // Renames by the key of the definition captured when the row was tapped, not
                    // by the current list position.
                    when (val result = repository.renameCustomDefinition(wardrobeId, definition.key, name)) {
                        is DataResult.Success -> loadDefinitions()
                        is DataResult.Error -> Toast.makeText(requireContext(), getString(R.string.remaining_save_failed), Toast.LENGTH_SHORT).show()
                        DataResult.Loading -> Unit
                    }
                }
            }
            .show()
    }

    private fun disableDefinition(definition: SizeDetailDefinition) {
        viewLifecycleOwner.lifecycleScope.launch {
            // After success, the reload shows the definition with the disabled custom label, if
            // the repository still returns it.
            when (val result = repository.disableCustomDefinition(wardrobeId, definition.key)) {
                is DataResult.Success -> loadDefinitions()
                is DataResult.Error -> Toast.makeText(requireContext(), getString(R.string.remaining_operation_failed), Toast.LENGTH_SHORT).show()
                DataResult.Loading -> Unit
            }
        }
    }

    /**
     * Needs an attached fragment, because requireContext throws otherwise.
     */
    private fun dp(value: Int): Int {
        return ViewUtils.dpToPx(requireContext(), value)
    }
}
