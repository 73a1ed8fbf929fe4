/*
 * Edits the list of size-detail entries for one item and sends changes back as fragment results.
 * The list starts from a JSON string passed in the arguments. One mutable entries list is shared
 * with the adapter. Edits reported by the adapter are debounced, then published as an update
 * result whenever their JSON differs from lastCommittedJson. A picker, reached from the add
 * button, returns a chosen key through a fragment result that appends an entry. Recommendations
 * and definitions load in the view's coroutine scope, and entriesLoaded blocks commits, picking
 * and clearing until that load finishes.
 */
package com.torlenor.wardrobe.ui.sizedetails

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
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
import com.torlenor.wardrobe.utils.SizeDetailEntry
import com.torlenor.wardrobe.utils.SizeDetailsUtils
import com.torlenor.wardrobe.utils.ViewUtils
import kotlinx.coroutines.launch

class SizeDetailsEditorFragment : Fragment() {
    /**
     * Bound to the main looper, so the debounced runnable runs on the UI thread, the same thread
     * that mutates entries.
     */
    private val dynamicCommitHandler = Handler(Looper.getMainLooper())

    private var wardrobeId: Long = 0L
    private var classId: Long = 0L
    private var subClassId: Long = 0L
    private var initialJson: String = ""
    /**
     * Baseline for change detection: each outgoing result compares serialized entries against it,
     * and it moves forward when an update result is emitted or the list is cleared.
     */
    private var lastCommittedJson: String = ""
    private var adapter: SizeDetailsEditorAdapter? = null

    /**
     * The adapter is handed this same list instance, so position-based replacements in
     * onEntryChanged and in-place rebuilds in loadEntries are visible to both sides.
     */
    private val entries = mutableListOf<SizeDetailEntry>()
    private var recommendationKeys: List<String> = emptyList()
    private var allDefinitions: List<SizeDetailDefinition> = emptyList()
    private var entriesLoaded = false

    private val dynamicCommitRunnable = Runnable {
        emitChangedResultIfNeeded()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wardrobeId = arguments?.getLong("wardrobe_id") ?: 0L
        classId = arguments?.getLong("class_id") ?: 0L
        subClassId = arguments?.getLong("subclass_id") ?: 0L
        initialJson = arguments?.getString("initial_size_details").orEmpty()
        // The baseline is stored normalized because it is later compared as a plain string with
        // toJson output.
        lastCommittedJson = SizeDetailsUtils.normalizeJson(initialJson)

        // Blank keys and keys already in the list are ignored. A new entry takes the current size
        // as its order, so with three entries it gets order 3.
        parentFragmentManager.setFragmentResultListener("size_details_pick_result", this) { _, bundle ->
            val key = bundle.getString("definition_key").orEmpty()
            if (key.isNotBlank() && entries.none { it.key == key }) {
                entries.add(
                    SizeDetailEntry(
                        key = key,
                        customName = bundle.getString("custom_name").orEmpty(),
                        order = entries.size
                    )
                )
                // Adding a pick schedules no dynamic commit, so the new entry only reaches a
                // result through a later edit, the back commit or buildChangedResultBundle.
                adapter?.submitEntries(entries)
                adapter?.scrollToLast()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ColorManager.getBgColor(context))

            addView(
                WardrobeToolbar(context).apply {
                    configureAsSecondaryPage(localizedString(context, R.string.core_remaining_detailed_size))
                    setBackClickListener {
                        commitAndRequestDismiss()
                    }
                }
            )

            addView(
                RecyclerView(context).apply {
                    id = View.generateViewId()
                    layoutManager = LinearLayoutManager(context)
                    itemAnimator = null
                    adapter = SizeDetailsEditorAdapter(
                        entries = entries,
                        onEntryChanged = { position, entry ->
                            if (position in entries.indices) {
                                entries[position] = entry
                                scheduleDynamicCommit()
                            }
                        },
                        onAddClick = { showPicker() },
                        onClearClick = { confirmClear() }
                    ).also { this@SizeDetailsEditorFragment.adapter = it }
                    setPadding(0, ViewUtils.dpToPx(context, 24f), 0, ViewUtils.dpToPx(context, 32f))
                    // With clipToPadding off, rows scroll through the top and bottom padding
                    // instead of being cut off at it.
                    clipToPadding = false
                },
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    1f
                )
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Launched in the view's lifecycle scope, so the load is cancelled if the view is
        // destroyed before it completes.
        viewLifecycleOwner.lifecycleScope.launch {
            loadEntriesFromConfiguration()
        }
    }

    /**
     * Publishes the final state on the child result key, with changed true only when it differs
     * from the baseline. Before loading finishes it sends the baseline itself, so changed is
     * false. Pending debounced work is cancelled, and the baseline is left unchanged.
     */
    fun commitAndRequestDismiss() {
        hideKeyboard()
        dynamicCommitHandler.removeCallbacks(dynamicCommitRunnable)
        val finalJson = if (entriesLoaded) {
            SizeDetailsUtils.toJson(entries)
        } else {
            lastCommittedJson
        }
        val changedResult = Bundle().apply {
            putBoolean("changed", finalJson != lastCommittedJson)
            putString("size_details", finalJson)
        }
        dialogResultManager().setFragmentResult("size_details_editor_child_result", changedResult)
    }

    /**
     * Returns null when loading is unfinished or nothing differs from the baseline. Otherwise it
     * returns the serialized list. It neither cancels the debounce nor moves the baseline, so
     * calling it has no side effects.
     */
    fun buildChangedResultBundle(): Bundle? {
        if (!entriesLoaded) return null
        val finalJson = SizeDetailsUtils.toJson(entries)
        if (finalJson == lastCommittedJson) return null
        return Bundle().apply {
            putBoolean("changed", true)
            putString("size_details", finalJson)
        }
    }

    private suspend fun loadEntriesFromConfiguration() {
        val context = requireContext()
        val database = WardrobeDatabase.getInstance(context)
        val repository = SizeDetailConfigurationRepository(
            definitionDao = database.sizeDetailDefinitionDao(),
            configDao = database.sizeDetailCategoryConfigDao(),
            classDao = database.classDao(),
            subClassDao = database.subClassDao(),
            appSettingsDao = database.appSettingsDao(),
            context = requireContext().applicationContext
        )

        // Base data is only ensured for a positive wardrobe id; with 0 the queries below still run
        // using that id.
        if (wardrobeId > 0L) {
            repository.ensureBaseData(wardrobeId)
        }

        // A failed or still-loading result means no recommendations, while definitions fall back
        // to the built-in set below.
        recommendationKeys = when (val result = repository.getRecommendationKeys(wardrobeId, classId, subClassId)) {
            is DataResult.Success -> result.data
            is DataResult.Error,
            DataResult.Loading -> emptyList()
        }
        allDefinitions = when (val result = repository.getAllDefinitions(wardrobeId)) {
            is DataResult.Success -> result.data
            is DataResult.Error,
            DataResult.Loading -> SizeDetailsUtils.getBuiltinDefinitions()
        }

        // The flag is set only after entries are rebuilt, so commits and the picker never act on a
        // half-loaded list.
        // When the view is recreated after the first load, the current entries are kept as they are.
        if (!entriesLoaded) {
            loadEntries(initialJson, recommendationKeys, allDefinitions)
            entriesLoaded = true
        }
        adapter?.submitEntries(entries)
    }

    private fun loadEntries(
        sizeDetails: String,
        recommendedKeys: List<String>,
        definitions: List<SizeDetailDefinition>
    ) {
        // The list is cleared and refilled in place rather than reassigned, so the adapter's
        // reference to it stays valid.
        entries.clear()
        entries.addAll(
            SizeDetailsUtils.entriesForRecommendations(
                sizeDetails = sizeDetails,
                recommendedKeys = recommendedKeys,
                definitions = definitions
            )
        )
    }

    private fun showPicker() {
        if (!entriesLoaded) {
            Toast.makeText(
                requireContext(),
                R.string.core_remaining_size_items_loading,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // Cancelling here means edits still waiting on the debounce are not published before
        // navigating. They go out with the next edit or the final commit.
        dynamicCommitHandler.removeCallbacks(dynamicCommitRunnable)
        findNavController().navigate(
            R.id.action_size_details_editor_to_picker,
            bundleOf(
                "selected_keys" to ArrayList(entries.map { it.key }),
                "recommended_keys" to ArrayList(recommendationKeys),
                "wardrobe_id" to wardrobeId
            )
        )
    }

    private fun confirmClear() {
        if (!entriesLoaded) {
            Toast.makeText(
                requireContext(),
                R.string.core_remaining_size_items_loading,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.core_remaining_clear_size)
            .setMessage(R.string.core_remaining_clear_size_confirmation)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.core_remaining_clear) { _, _ ->
                dynamicCommitHandler.removeCallbacks(dynamicCommitRunnable)
                // Clearing resets the baseline to empty, and the entries are rebuilt from empty
                // JSON plus the current recommendations and definitions. The update result always
                // reports changed with an empty string, whatever the list held.
                lastCommittedJson = ""
                loadEntries("", recommendationKeys, allDefinitions)
                adapter?.submitEntries(entries)
                dialogResultManager().setFragmentResult(
                    "size_details_editor_update_result",
                    Bundle().apply {
                        putBoolean("changed", true)
                        putString("size_details", "")
                    }
                )
            }
            .show()
    }

    // Debounces edits so an update result is only published after typing pauses.
    private fun scheduleDynamicCommit() {
        dynamicCommitHandler.removeCallbacks(dynamicCommitRunnable)
        // Each edit restarts the 450 ms timer. Edits at 0, 200 and 400 ms therefore produce a
        // single emit at about 850 ms.
        dynamicCommitHandler.postDelayed(dynamicCommitRunnable, 450L)
    }

    private fun emitChangedResultIfNeeded() {
        // The baseline is advanced before publishing, so an identical later state is not sent
        // again. This key differs from the child result key used when dismissing.
        val finalJson = SizeDetailsUtils.toJson(entries)
        if (finalJson == lastCommittedJson) return
        lastCommittedJson = finalJson
        val updateResult = Bundle().apply {
            putBoolean("changed", true)
            putString("size_details", finalJson)
        }
        dialogResultManager().setFragmentResult("size_details_editor_update_result", updateResult)
    }

    // Results go to the hosting dialog's manager when nested, otherwise to our own parent manager.
    private fun dialogResultManager(): FragmentManager = parentFragment?.parentFragmentManager ?: parentFragmentManager

    override fun onDestroyView() {
        // Pending callbacks are removed so the runnable cannot fire after the view is gone. The
        // entries list and handler outlive the view.
        dynamicCommitHandler.removeCallbacks(dynamicCommitRunnable)
        super.onDestroyView()
    }

    private fun hideKeyboard() {
        // Without a focused view there is nothing to hide. Focus is cleared first, then the
        // keyboard is hidden using the focused view's window token. A missing service fails the
        // cast, and hiding is then skipped.
        val currentFocus = view?.findFocus() ?: return
        currentFocus.clearFocus()
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(currentFocus.windowToken, 0)
    }
}
