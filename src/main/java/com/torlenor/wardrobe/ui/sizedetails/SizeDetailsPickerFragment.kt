/*
 * Shows a searchable list of size-detail definitions and returns the one the user picks to the
 * previous screen. The caller's arguments supply the selected keys, the recommended keys and the
 * wardrobe id. The view coroutine loads the enabled definitions and then calls reloadSections,
 * which builds the adapter's sections from definitions, selectedKeys, recommendedKeys and
 * searchText. An existing definition, or a custom one created through the add dialog, goes through
 * selectDefinition. That method posts the key and custom name under PICK_RESULT_KEY and pops the
 * back stack. onCreateView must create the adapter before the load finishes, because
 * reloadSections does nothing while the adapter is null.
 */
package com.torlenor.wardrobe.ui.sizedetails

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.SizeDetailConfigurationRepository
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.SizeDetailDefinition
import com.torlenor.wardrobe.utils.SizeDetailDefinitionSource
import com.torlenor.wardrobe.utils.SizeDetailsUtils
import com.torlenor.wardrobe.utils.ViewUtils
import kotlinx.coroutines.launch

/**
 * 尺寸项目选择页。
 */
class SizeDetailsPickerFragment : Fragment() {

    /**
     * Argument keys read in onCreate, plus the result keys; the two key lists are read with
     * getStringArrayList, so the caller must pass ArrayList<String> values.
     */
    companion object {
        const val ARG_RECOMMENDED_KEYS = "recommended_keys"
        const val ARG_SELECTED_KEYS = "selected_keys"
        const val ARG_WARDROBE_ID = "wardrobe_id"

        /**
         * The caller listens for this request key on the same parent fragment manager that
         * selectDefinition posts to.
         */
        const val PICK_RESULT_KEY = "size_details_pick_result"

        /** 选中回传字段。 */
        const val KEY_DEFINITION_KEY = "definition_key"
        /**
         * Carries definition.customName unchanged, so for a builtin definition it holds whatever
         * customName that definition has.
         */
        const val KEY_CUSTOM_NAME = "custom_name"
    }

    /**
     * Keys the caller already has; they are left out of the browse sections and rejected on pick,
     * and the adapter reads this same set live through selectedKeysProvider.
     */
    private val selectedKeys = mutableSetOf<String>()
    private val recommendedKeys = mutableSetOf<String>()
    /**
     * Stays 0 when the argument is missing, and then ensureBaseData is skipped.
     */
    private var wardrobeId: Long = 0L
    /**
     * Empty until the load coroutine assigns it; addCustomDefinition later appends to it.
     */
    private var definitions: List<SizeDetailDefinition> = emptyList()
    private var adapter: SizeDetailsPickerAdapter? = null
    /**
     * Updated on every edit of the search field; it drives filtering and also pre-fills the add
     * dialog.
     */
    private var searchText: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectedKeys.addAll(arguments?.getStringArrayList(ARG_SELECTED_KEYS) ?: emptyList())
        recommendedKeys.addAll(arguments?.getStringArrayList(ARG_RECOMMENDED_KEYS) ?: emptyList())
        // getLong returns 0 for a missing key, and the elvis operator covers null arguments.
        wardrobeId = arguments?.getLong(ARG_WARDROBE_ID) ?: 0L
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ColorManager.getBgColor(ctx))

            addView(
                WardrobeToolbar(ctx).apply {
                    configureAsSecondaryPage(
                        ctx.localizedString(R.string.core_remaining_select_size_item),
                        ctx.localizedString(R.string.core_remaining_add)
                    )
                    // Going back posts no fragment result, so the caller receives nothing.
                    setBackClickListener { findNavController().popBackStack() }
                    setRightTextClickListener {
                        showAddCustomDialog(searchText)
                    }
                }
            )

            addView(
                EditText(ctx).apply {
                    hint = ctx.localizedString(R.string.core_remaining_search_size_items)
                    textSize = 17f
                    isSingleLine = true
                    setTextColor(ColorManager.getTextColor(ctx))
                    setHintTextColor(ColorManager.getDetailTextColor(ctx))
                    background = SizeDetailsUiStyle.searchBackground(ctx)
                    setPadding(dp(14), 0, dp(14), 0)
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0)
                    compoundDrawablePadding = dp(8)
                    compoundDrawableTintList = ColorStateList.valueOf(
                        ColorManager.getGray999Color(ctx)
                    )
                    addTextChangedListener(
                        object : TextWatcher {
                            override fun beforeTextChanged(
                                s: CharSequence?,
                                start: Int,
                                count: Int,
                                after: Int
                            ) {
                            }

                            override fun onTextChanged(
                                s: CharSequence?,
                                start: Int,
                                before: Int,
                                count: Int
                            ) {
                            }

                            override fun afterTextChanged(s: Editable?) {
                                // Each keystroke rebuilds all sections from the untrimmed text;
                                // reloadSections trims it itself.
                                searchText = s?.toString().orEmpty()
                                reloadSections()
                            }
                        }
                    )
                },
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(44)).apply {
                    setMargins(dp(16), dp(8), dp(16), dp(14))
                }
            )

            val recyclerView = RecyclerView(ctx).apply {
                layoutManager = LinearLayoutManager(ctx)
                itemAnimator = null
                // Inside this apply block, a plain adapter refers to RecyclerView.adapter, so the
                // fragment's own field is set through the qualified this in also.
                adapter = SizeDetailsPickerAdapter(
                    selectedKeysProvider = { selectedKeys },
                    onDefinitionClick = ::selectDefinition,
                    onAddSearchClick = { showAddCustomDialog(searchText) }
                ).also { this@SizeDetailsPickerFragment.adapter = it }
                setPadding(0, 0, 0, dp(32))
                clipToPadding = false
            }
            // Zero height with weight 1 makes the list fill the space left under the toolbar and
            // search field.
            addView(recyclerView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view lifecycle, so the load is cancelled if the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            val repository = sizeDetailRepository()
            if (wardrobeId > 0L) repository.ensureBaseData(wardrobeId)
            // Both Loading and Error fall back to the builtin definitions, so the picker still
            // shows something when the query fails.
            definitions = when (val result = repository.getEnabledDefinitions(wardrobeId)) {
                is DataResult.Success -> result.data
                DataResult.Loading,
                is DataResult.Error -> SizeDetailsUtils.getBuiltinDefinitions()
            }
            reloadSections()
        }
    }

    /**
     * Search mode shows every matching definition, including selected and recommended ones; browse
     * mode shows recommended items, then remaining custom items, then builtin items by category.
     */
    private fun reloadSections() {
        val localAdapter = adapter ?: return
        val query = searchText.trim()
        if (query.isNotBlank()) {
            val ctx = requireContext()
            val result = definitions
                .filter {
                    // A match on the localized name, the custom name or the raw key counts,
                    // ignoring case; for example, "WAI" matches a key "waist".
                    SizeDetailsUtils.definitionName(ctx, it).contains(query, ignoreCase = true) ||
                        it.customName.contains(query, ignoreCase = true) ||
                        it.key.contains(query, ignoreCase = true)
                }
            localAdapter.submitSections(
                if (result.isEmpty()) {
                    // The empty state carries the trimmed query so the adapter can offer to add
                    // it, which leads to onAddSearchClick.
                    listOf(SizeDetailsPickerSection.Empty(query))
                } else {
                    listOf(SizeDetailsPickerSection.Items(getString(R.string.core_remaining_search_results), result))
                }
            )
            return
        }

        val sections = mutableListOf<SizeDetailsPickerSection>()
        // Recommended keys are collected so that the custom and category sections below do not
        // repeat items already shown under recommended.
        val usedDefinitionKeys = recommendedItems().map { it.key }.toSet()
        val recommended = recommendedItems()
        if (recommended.isNotEmpty()) {
            sections.add(
                SizeDetailsPickerSection.Items(
                    getString(R.string.core_remaining_recommended_size_items),
                    recommended
                )
            )
        }

        // Unselected, unrecommended definitions whose source is CUSTOM, in the order of
        // definitions.
        val remainingCustom = definitions
            .filter { !selectedKeys.contains(it.key) && it.key !in usedDefinitionKeys }
            .filter { it.source == SizeDetailDefinitionSource.CUSTOM }
        if (remainingCustom.isNotEmpty()) {
            sections.add(
                SizeDetailsPickerSection.Items(
                    getString(R.string.core_remaining_custom_size_items),
                    remainingCustom
                )
            )
        }

        // Fixed category order; a builtin definition whose category is not in this list appears
        // only in search results.
        listOf(
            "general",
            "tops",
            "bottoms",
            "dresses",
            "shoes",
            "bags",
            "accessories"
        ).forEach { category ->
            val items = definitions
                .filter { !selectedKeys.contains(it.key) && it.key !in usedDefinitionKeys }
                .filter { it.source == SizeDetailDefinitionSource.BUILTIN && it.category == category }
            if (items.isNotEmpty()) {
                val ctx = requireContext()
                sections.add(SizeDetailsPickerSection.Items(SizeDetailsUtils.categoryTitle(ctx, category), items))
            }
        }

        // With nothing left to offer, an Empty section with a blank query is shown instead of an
        // empty list.
        localAdapter.submitSections(sections.ifEmpty { listOf(SizeDetailsPickerSection.Empty("")) })
    }

    /**
     * Pre-fills the input with the trimmed search text so a failed search can become a new item in
     * one step.
     */
    private fun showAddCustomDialog(defaultName: String) {
        val input = EditText(requireContext()).apply {
            hint = requireContext().localizedString(R.string.core_remaining_enter_size_name)
            setText(defaultName.trim())
            isSingleLine = true
        }
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.core_remaining_add_size_item)
            .setView(input)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.confirm, null)
            .create()
        // The click handler is attached after show, replacing the default one that would dismiss
        // the dialog, so a blank name only shows a toast and leaves the dialog open.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val name = input.text?.toString()?.trim().orEmpty()
                if (name.isBlank()) {
                    Toast.makeText(requireContext(), R.string.core_remaining_enter_size_name, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                dialog.dismiss()
                addCustomDefinition(name)
            }
        }
        dialog.show()
    }

    private fun addCustomDefinition(name: String) {
        // Reuses a definition whose localized or custom name equals the entered name, ignoring
        // case, instead of creating a duplicate; a match that is already selected still triggers
        // the already-added toast.
        val existing = definitions.firstOrNull {
            SizeDetailsUtils.definitionName(requireContext(), it).equals(name, ignoreCase = true) ||
                it.customName.equals(name, ignoreCase = true)
        }
        if (existing != null) {
            selectDefinition(existing)
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // wardrobeId may be 0 here when the argument was missing.
            when (val result = sizeDetailRepository().createCustomDefinition(wardrobeId, name)) {
                is DataResult.Success -> {
                    // The new definition is appended before selecting it, although
                    // selectDefinition then leaves the screen.
                    definitions = definitions + result.data
                    selectDefinition(result.data)
                }
                is DataResult.Error -> Toast.makeText(requireContext(), R.string.remaining_save_failed, Toast.LENGTH_SHORT).show()
                // Loading shows no message.
                DataResult.Loading -> Unit
            }
        }
    }

    private fun selectDefinition(definition: SizeDetailDefinition) {
        // An already chosen key keeps the picker open and only shows a toast.
        if (selectedKeys.contains(definition.key)) {
            Toast.makeText(requireContext(), R.string.core_remaining_size_item_already_added, Toast.LENGTH_SHORT).show()
            return
        }
        parentFragmentManager.setFragmentResult(
            PICK_RESULT_KEY,
            bundleOf(
                KEY_DEFINITION_KEY to definition.key,
                KEY_CUSTOM_NAME to definition.customName
            )
        )
        // The result is set before popping, so the caller can read it once it resumes.
        findNavController().popBackStack()
    }

    private fun dp(value: Int): Int = ViewUtils.dpToPx(requireContext(), value)

    /** 创建尺寸字典仓库。 */
    private fun sizeDetailRepository(): SizeDetailConfigurationRepository {
        // Builds a new repository on each call, over the shared database instance and the
        // application context.
        val db = WardrobeDatabase.getInstance(requireContext())
        return SizeDetailConfigurationRepository(
            definitionDao = db.sizeDetailDefinitionDao(),
            configDao = db.sizeDetailCategoryConfigDao(),
            classDao = db.classDao(),
            subClassDao = db.subClassDao(),
            appSettingsDao = db.appSettingsDao(),
            context = requireContext().applicationContext
        )
    }

    private fun recommendedItems(): List<SizeDetailDefinition> {
        // Keeps the order of definitions, not the order of recommendedKeys, and leaves out keys
        // that are already selected.
        return definitions.filter { it.key in recommendedKeys && it.key !in selectedKeys }
    }
}
