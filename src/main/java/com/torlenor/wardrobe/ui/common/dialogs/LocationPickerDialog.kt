/*
 * Shows a bottom sheet for walking one wardrobe's location tree and picking a single location,
 * several locations, or a parent to move under. Chained setters store the mode, ids and flags both
 * in fields and in the arguments Bundle, and onCreate reads them back through parseArguments, so a
 * recreated dialog keeps its setup while its lambda callbacks start out null. onViewCreated loads
 * the wardrobe's locations into a LocationTreeSnapshot, and renderCurrentLevel then rebuilds the
 * list and breadcrumb from the current level or the search text. Every selection change is written
 * back to the arguments, and each outcome goes out as a fragment result under resultRequestKey and
 * to the matching callback.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.location.LocationTreeSnapshot
import com.torlenor.wardrobe.data.model.ItemLocationModel
import com.torlenor.wardrobe.databinding.DialogLocationPickerBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.common.adapters.LocationDrilldownAdapter
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.Logger
import kotlinx.coroutines.launch

class LocationPickerDialog : BottomSheetDialogBase<DialogLocationPickerBinding>() {

    companion object {
        /**
         * Used when no key or a blank key is given; onLeftSettingsClick also treats this key, with
         * no settings callback, as the case for navigating straight to location management.
         */
        const val DEFAULT_RESULT_REQUEST_KEY = "location_picker_result"
        const val ARG_RESULT_REQUEST_KEY = "result_request_key"
        const val ARG_PICKER_MODE = "picker_mode"

        const val ARG_CURRENT_WARDROBE_ID = "current_wardrobe_id"
        const val ARG_CURRENT_SELECTED_ID = "current_selected_id"
        const val ARG_CURRENT_PARENT_ID = "current_parent_id"
        const val ARG_SELECTED_LOCATION_IDS = "selected_location_ids"
        const val ARG_EXCLUDED_LOCATION_IDS = "excluded_location_ids"
        const val ARG_CLEAR_ENABLED = "clear_enabled"
        const val ARG_BATCH_EDIT_ACTIONS_ENABLED = "batch_edit_actions_enabled"
        const val ACTION_LOCATION_SELECTED = "location_selected"
        const val ACTION_LOCATION_CLEARED = "location_cleared"
        const val ACTION_LOCATIONS_SELECTED = "locations_selected"
        const val ACTION_PARENT_LOCATION_SELECTED = "parent_location_selected"
        const val ACTION_SETTINGS = "settings"
        const val ACTION_BATCH_NO_CHANGE = "batch_no_change"
        const val ACTION_BATCH_CLEAR = "batch_clear"
        const val RESULT_ACTION = "action"
        const val RESULT_LOCATION = "location"
        const val RESULT_LOCATION_ID = "location_id"
        const val RESULT_LOCATION_PATH = "location_path"
        const val RESULT_LOCATION_IDS = "location_ids"
        /**
         * ID of the synthetic no-location row offered in multiple mode; it can end up in
         * RESULT_LOCATION_IDS alongside real ids. The same -1 also marks an empty single selection
         * in currentSelectedId.
         */
        private const val NO_LOCATION_ID = -1L
        
        /**
         * Starts in SINGLE mode; calling setMultipleSelection or setOnParentLocationSelected
         * afterwards overwrites the mode stored in the arguments.
         */
        fun newInstance(resultRequestKey: String = DEFAULT_RESULT_REQUEST_KEY): LocationPickerDialog {
            return LocationPickerDialog().apply {
                arguments = bundleOf(
                    ARG_RESULT_REQUEST_KEY to resultRequestKey,
                    ARG_PICKER_MODE to PickerMode.SINGLE.name
                )
            }
        }

        /**
         * Reads the location stored by a location_selected result; returns null when the bundle
         * has none or holds another type.
         */
        fun selectedLocation(result: Bundle): ItemLocationModel? = result.getSerializable(RESULT_LOCATION) as? ItemLocationModel

        /**
         * Empty when the result carries no id array, as for any action other than
         * locations_selected.
         */
        fun selectedLocationIds(result: Bundle): Set<Long> = result.getLongArray(RESULT_LOCATION_IDS)?.toSet().orEmpty()
        
    }

    /**
     * SINGLE returns one location and closes, MULTIPLE gathers ids until confirm, PARENT returns a
     * target id and adds a top-level row with ID 0.
     */
    private enum class PickerMode {
        SINGLE, MULTIPLE, PARENT
    }

    private val locationList = mutableListOf<ItemLocationModel>()
    private lateinit var adapter: LocationDrilldownAdapter
    /**
     * Null until loadLocationData finishes; renderCurrentLevel and toggleLocationSelection do
     * nothing before then, and displayPath returns an empty string.
     */
    internal var snapshot: LocationTreeSnapshot<ItemLocationModel>? = null
    /**
     * Ids left out of every list and ignored when deciding whether a row can be opened.
     */
    internal var excludedLocationIds = emptySet<Long>()
    private var currentWardrobeId: Long = -1L
    /**
     * -1 means nothing is selected; only values above 0 can show the clear button in single mode.
     */
    private var currentSelectedId = -1L
    /**
     * Level whose children are listed; 0 is the top of the tree.
     */
    private var currentParentId: Long = 0L
    /**
     * Multiple-mode selection, kept free of ids whose ancestor is also selected and possibly
     * holding NO_LOCATION_ID.
     */
    private val selectedLocationIds = mutableSetOf<Long>()
    /**
     * Set when currentParentId came from the arguments or has been written there, so
     * loadLocationData keeps that level instead of recomputing it.
     */
    private var hasPersistedParentState = false
    /**
     * None of these callbacks is written to the arguments; a recreated dialog reports only through
     * the fragment result.
     */
    private var onLocationSelected: ((ItemLocationModel) -> Unit)? = null
    private var onParentLocationSelected: ((Long) -> Unit)? = null
    private var onLocationsSelected: ((Set<Long>) -> Unit)? = null
    private var onLocationCleared: (() -> Unit)? = null
    private var onSettingsClick: (() -> Unit)? = null
    private var resultRequestKey: String = DEFAULT_RESULT_REQUEST_KEY
    private var pickerMode: PickerMode = PickerMode.SINGLE
    private var multipleSelectionEnabled = false
    private var clearEnabled = false
    private var batchEditActionsEnabled = false

    fun setOnLocationSelected(callback: (ItemLocationModel) -> Unit): LocationPickerDialog {
        onLocationSelected = callback
        return this
    }
    
    /**
     * Registering a clear callback also enables the clear button for single mode.
     */
    fun setOnLocationCleared(callback: () -> Unit): LocationPickerDialog {
        onLocationCleared = callback
        setClearEnabled(true)
        return this
    }

    fun setClearEnabled(enabled: Boolean): LocationPickerDialog {
        clearEnabled = enabled
        updateArguments { putBoolean(ARG_CLEAR_ENABLED, enabled) }
        return this
    }

    /**
     * Attaches the batch actions now and records the flag so onCreate can attach them again after
     * recreation.
     */
    fun setBatchEditResultActions(): LocationPickerDialog {
        batchEditActionsEnabled = true
        updateArguments { putBoolean(ARG_BATCH_EDIT_ACTIONS_ENABLED, true) }
        configureBatchEditResultActions()
        return this
    }

    /**
     * Switches to MULTIPLE mode, replaces the current selection with a copy of selectedIds and
     * stores both in the arguments.
     */
    fun setMultipleSelection(
        selectedIds: Set<Long>,
        callback: (Set<Long>) -> Unit
    ): LocationPickerDialog {
        pickerMode = PickerMode.MULTIPLE
        multipleSelectionEnabled = true
        selectedLocationIds.clear()
        selectedLocationIds.addAll(selectedIds)
        onLocationsSelected = callback
        updateArguments {
            putString(ARG_PICKER_MODE, PickerMode.MULTIPLE.name)
            putLongArray(ARG_SELECTED_LOCATION_IDS, selectedIds.toLongArray())
        }
        return this
    }

    /**
     * For callers that read only the fragment result; the callback does nothing.
     */
    fun setMultipleSelection(selectedIds: Set<Long>): LocationPickerDialog {
        return setMultipleSelection(selectedIds) { }
    }

    /**
     * Switches to PARENT mode; the excluded ids are hidden and never offered as targets.
     */
    fun setOnParentLocationSelected(
        excludedLocationIds: Set<Long>,
        callback: (Long) -> Unit
    ): LocationPickerDialog {
        pickerMode = PickerMode.PARENT
        multipleSelectionEnabled = false
        this.excludedLocationIds = excludedLocationIds
        onParentLocationSelected = callback
        updateArguments {
            putString(ARG_PICKER_MODE, PickerMode.PARENT.name)
            putLongArray(ARG_EXCLUDED_LOCATION_IDS, excludedLocationIds.toLongArray())
        }
        return this
    }

    /**
     * Same as above with a callback that does nothing.
     */
    fun setParentLocationSelection(excludedLocationIds: Set<Long>): LocationPickerDialog {
        return setOnParentLocationSelected(excludedLocationIds) { }
    }
    
    fun setOnSettingsClick(callback: () -> Unit): LocationPickerDialog {
        onSettingsClick = callback
        return this
    }
    
    /**
     * Stored for restore; loadLocationData uses it to open the level that contains this location.
     */
    fun setCurrentSelectedId(currentSelectedId: Long): LocationPickerDialog {
        this.currentSelectedId = currentSelectedId
        updateArguments {
            putLong(ARG_CURRENT_SELECTED_ID, currentSelectedId)
        }
        return this
    }
    
    fun setCurrentWardrobeId(wardrobeId: Long): LocationPickerDialog {
        currentWardrobeId = wardrobeId
        updateArguments { putLong(ARG_CURRENT_WARDROBE_ID, currentWardrobeId) }
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseArguments()
        // Batch actions are lambdas, not Bundle values, so they are reattached here from the
        // restored flag.
        if (batchEditActionsEnabled) configureBatchEditResultActions()
    }

    /**
     * Rebuilds every configured field from the arguments and keeps the defaults when there are
     * none.
     */
    private fun parseArguments() {
        val args = arguments ?: return
        resultRequestKey = args.getString(ARG_RESULT_REQUEST_KEY).orEmpty()
            .ifBlank { DEFAULT_RESULT_REQUEST_KEY }
        // valueOf throws on a missing or unknown name, which runCatching turns into SINGLE.
        pickerMode = runCatching { PickerMode.valueOf(args.getString(ARG_PICKER_MODE).orEmpty()) }
            .getOrDefault(PickerMode.SINGLE)
        multipleSelectionEnabled = pickerMode == PickerMode.MULTIPLE
        currentSelectedId = args.getLong(ARG_CURRENT_SELECTED_ID, -1L)
        currentWardrobeId = args.getLong(ARG_CURRENT_WARDROBE_ID, -1L)
        selectedLocationIds.clear()
        selectedLocationIds.addAll((args.getLongArray(ARG_SELECTED_LOCATION_IDS) ?: LongArray(0)).toList())
        excludedLocationIds = (args.getLongArray(ARG_EXCLUDED_LOCATION_IDS) ?: LongArray(0)).toSet()
        clearEnabled = args.getBoolean(ARG_CLEAR_ENABLED, false)
        batchEditActionsEnabled = args.getBoolean(ARG_BATCH_EDIT_ACTIONS_ENABLED, false)
        // containsKey tells a stored 0, meaning the top level, apart from a parent that was never
        // saved.
        hasPersistedParentState = args.containsKey(ARG_CURRENT_PARENT_ID)
        currentParentId = args.getLong(ARG_CURRENT_PARENT_ID, 0L)
    }

    /**
     * Creates an arguments Bundle on first use so the setters also work on an instance made
     * without newInstance.
     */
    private fun updateArguments(update: Bundle.() -> Unit) {
        (arguments ?: Bundle().also { arguments = it }).apply(update)
    }

    private fun configureBatchEditResultActions() {
        setBatchEditActions(
            onNoChange = { dispatchResult(ACTION_BATCH_NO_CHANGE) },
            onClear = { dispatchResult(ACTION_BATCH_CLEAR) }
        )
    }

    /**
     * Writes the selection and current level under the same keys parseArguments reads, so a
     * recreated dialog reopens where the user was.
     */
    private fun persistSelectionState() {
        updateArguments {
            putLocationPickerSelectionState(
                currentSelectedId = currentSelectedId,
                selectedLocationIds = selectedLocationIds,
                currentParentId = currentParentId
            )
        }
        hasPersistedParentState = true
    }

    /**
     * Empty until the snapshot has loaded.
     */
    fun displayPath(locationID: Long): String =
        snapshot?.let { localizedPath(it, locationID) }.orEmpty()
    
    override fun getContentViewBinding(inflater: LayoutInflater, container: ViewGroup?): DialogLocationPickerBinding {
        return DialogLocationPickerBinding.inflate(inflater, container, false)
    }
    
    override fun getDialogTitle(): String {
        return getString(
            if (pickerMode == PickerMode.PARENT) {
                R.string.remaining_move_to
            } else {
                R.string.remaining_select_location
            }
        )
    }
    
    override fun getSelectionMode(): SelectionMode {
        return if (multipleSelectionEnabled) SelectionMode.MULTIPLE else SelectionMode.SINGLE
    }
    
    override fun showLeftSettingsButton(): Boolean {
        return pickerMode != PickerMode.PARENT
    }
    
    override fun showRightConfirmButton(): Boolean {
        return multipleSelectionEnabled
    }
    
    /**
     * Multiple mode can always clear its set; single mode only when a real location is selected
     * and clearing was enabled; PARENT mode never.
     */
    override fun showRightClearButton(): Boolean {
        return multipleSelectionEnabled ||
            (pickerMode != PickerMode.PARENT && currentSelectedId > 0 && clearEnabled)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        observeKeyboardVisibility()
        loadLocationData()
    }
    
    private fun setupRecyclerView() {
        adapter = LocationDrilldownAdapter(
            onSelect = { location ->
                if (multipleSelectionEnabled) {
                    // Multiple mode stays open. When a query is present, clearing it fires
                    // afterTextChanged, which renders, so each branch renders exactly once.
                    toggleLocationSelection(location.ID)
                    if (contentBinding.etLocationSearch.text.isNullOrEmpty()) {
                        renderCurrentLevel()
                    } else {
                        clearSearchIfNeeded()
                    }
                } else {
                    // Single and PARENT modes save the choice, report it and close.
                    currentSelectedId = location.ID
                    clearSearchIfNeeded()
                    persistSelectionState()
                    if (pickerMode == PickerMode.PARENT) {
                        // Choosing the top-level row reports ID 0 here.
                        dispatchResult(ACTION_PARENT_LOCATION_SELECTED) {
                            putLong(RESULT_LOCATION_ID, location.ID)
                        }
                        onParentLocationSelected?.invoke(location.ID)
                    } else {
                        dispatchResult(ACTION_LOCATION_SELECTED) {
                            putSerializable(RESULT_LOCATION, location)
                            putLong(RESULT_LOCATION_ID, location.ID)
                            // Empty when the snapshot is null.
                            putString(RESULT_LOCATION_PATH, snapshot?.let { localizedPath(it, location.ID) }.orEmpty())
                        }
                        onLocationSelected?.invoke(location)
                    }
                    dismiss()
                }
            },
            onOpenChildren = { location ->
                openLevel(location.ID)
            }
        )
        contentBinding.rvLocationList.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@LocationPickerDialog.adapter
            itemAnimator = null
        }

        // Every edit, including setText("") from clearSearchIfNeeded and openLevel, re-renders the
        // list.
        contentBinding.etLocationSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                renderCurrentLevel()
            }
        })
    }

    private var wasImeVisible: Boolean? = null

    /**
     * wasImeVisible starts null so the first insets pass only records the state; a later change
     * from visible to hidden clears the query.
     */
    private fun observeKeyboardVisibility() {
        val searchView = contentBinding.etLocationSearch
        wasImeVisible = null
        // Clear the search query once the keyboard gets hidden.
        ViewCompat.setOnApplyWindowInsetsListener(searchView) { _, insets ->
            val isImeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
            if (wasImeVisible == true && !isImeVisible) {
                clearSearchIfNeeded()
            }
            wasImeVisible = isImeVisible
            insets
        }
        // Requests an insets pass right away so the starting keyboard state is recorded.
        ViewCompat.requestApplyInsets(searchView)
    }

    private fun clearSearchIfNeeded() {
        if (!contentBinding.etLocationSearch.text.isNullOrEmpty()) {
            contentBinding.etLocationSearch.setText("")
        }
    }

    /**
     * Runs on the lifecycle scope; a wardrobe id of 0 or below skips the query and builds an empty
     * snapshot. Any exception is printed and the list may stay empty.
     */
    private fun loadLocationData() {
        lifecycleScope.launch {
            try {
                val database = WardrobeDatabase.getInstance(requireContext())
                val items = if (currentWardrobeId <= 0L) emptyList()
                else database.itemLocationDao().getByWardrobeID(currentWardrobeId)
                
                locationList.clear()
                locationList.addAll(items)
                snapshot = LocationTreeSnapshot(items, currentWardrobeId)
                if (multipleSelectionEnabled) {
                    // Drops ids that are no longer in the tree but keeps the no-location sentinel,
                    // then removes ids covered by a selected ancestor.
                    val reachableIds = snapshot?.reachableLocationIDs().orEmpty()
                    selectedLocationIds.retainAll(reachableIds + NO_LOCATION_ID)
                    normalizeMultipleSelection()
                    if (!hasPersistedParentState) currentParentId = 0L
                } else if (!hasPersistedParentState) {
                    // Opens the parent of the selected location: if pathTo gives A(3), B(7), C(12)
                    // for 12, dropping the last leaves B and the parent is 7; a top-level
                    // selection leaves nothing and falls back to 0.
                    currentParentId = snapshot?.pathTo(currentSelectedId)?.dropLast(1)?.lastOrNull()?.ID ?: 0L
                }
                // A restored parent that no longer exists resets to the top level.
                if (currentParentId > 0L && snapshot?.locationWithID(currentParentId) == null) {
                    currentParentId = 0L
                }
                // Saving here marks the level as persisted, so a later load keeps it.
                persistSelectionState()
                renderCurrentLevel()
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    /**
     * Lists search matches from the whole tree when the trimmed query is not empty, otherwise the
     * children of currentParentId.
     */
    private fun renderCurrentLevel() {
        val currentSnapshot = snapshot ?: return
        val query = contentBinding.etLocationSearch.text?.toString()?.trim().orEmpty()
        val isSearching = query.isNotEmpty()
        var displayed = if (isSearching) currentSnapshot.locationsMatching(query)
        else currentSnapshot.childrenOf(currentParentId)
        displayed = displayed.filterNot { it.ID in excludedLocationIds }
        // Prepends synthetic rows: in multiple mode the no-location row at the top level, or
        // during search only if its name contains the query ignoring case; in PARENT mode the
        // top-level target at the top level when not searching.
        displayed = when {
            multipleSelectionEnabled && isSearching -> {
                val noLocation = noLocationOption()
                if (noLocation.name.orEmpty().contains(query, true)) listOf(noLocation) + displayed
                else displayed
            }
            multipleSelectionEnabled && currentParentId == 0L -> listOf(noLocationOption()) + displayed
            pickerMode == PickerMode.PARENT && !isSearching && currentParentId == 0L ->
                listOf(topLevelTarget()) + displayed
            else -> displayed
        }
        // Single and PARENT modes highlight just currentSelectedId.
        val selected = if (multipleSelectionEnabled) selectedLocationIds else setOf(currentSelectedId)
        // Locations lying under a selected ancestor count as selected too.
        val inherited = if (multipleSelectionEnabled) {
            displayed.filter { location ->
                location.ID > 0L &&
                    selectedLocationIds.any { selectedId ->
                        selectedId > 0L && currentSnapshot.isDescendant(location.ID, selectedId)
                    }
            }.map { it.ID }.toSet()
        } else emptySet()
        adapter.submit(
            items = displayed,
            selectedIDs = selected,
            inheritedSelectedIDs = inherited,
            searching = isSearching,
            displayName = { location ->
                when {
                    location.ID == 0L -> getString(R.string.location_top_level)
                    location.ID == NO_LOCATION_ID -> getString(R.string.i18n_filter_no_location)
                    // Search rows show the full path, since matches can come from any level.
                    isSearching -> localizedPath(currentSnapshot, location.ID)
                    else -> requireContext().localizedSystemName(location)
                }
            },
            hasChildren = { location ->
                location.ID > 0L &&
                    currentSnapshot.childrenOf(location.ID).any { it.ID !in excludedLocationIds }
            }
        )
        renderBreadcrumb(currentSnapshot)
    }

    /**
     * Saves the level first; if a query is present, clearing it renders through the text watcher,
     * otherwise it renders directly.
     */
    private fun openLevel(parentID: Long) {
        currentParentId = parentID
        persistSelectionState()
        if (contentBinding.etLocationSearch.text.isNullOrEmpty()) renderCurrentLevel()
        else contentBinding.etLocationSearch.setText("")
    }

    /**
     * Needs the snapshot to judge ancestry, so taps before loading are ignored.
     */
    private fun toggleLocationSelection(locationID: Long) {
        val currentSnapshot = snapshot ?: return
        // The no-location row toggles on its own and never interacts with tree ids.
        if (locationID == NO_LOCATION_ID) {
            if (!selectedLocationIds.remove(locationID)) selectedLocationIds += locationID
            persistSelectionState()
            return
        }
        val hasSelectedAncestor = selectedLocationIds.any { selectedId ->
            selectedId > 0L && currentSnapshot.isDescendant(locationID, selectedId)
        }
        // A location already covered by a selected ancestor cannot be toggled on its own; the
        // ancestor must be cleared first.
        if (hasSelectedAncestor) return
        // Selecting a location replaces any of its already selected descendants.
        if (!selectedLocationIds.remove(locationID)) {
            // For example, with 5 under 3 and {5} selected, tapping 3 leaves {3}; tapping 5
            // afterwards is then ignored.
            selectedLocationIds += locationID
            selectedLocationIds.removeAll(
                currentSnapshot.descendantLocationIDs(locationID, includeSelf = false).toSet()
            )
        }
        persistSelectionState()
    }

    /**
     * Keeps only the highest selected ids: with 5 under 3, {3, 5, 12} becomes {3, 12}. Each id is
     * checked against every other, so the cost grows with the square of the selection.
     */
    private fun normalizeMultipleSelection() {
        val currentSnapshot = snapshot ?: return
        val redundant = selectedLocationIds.filter { selectedId ->
            selectedId > 0L && selectedLocationIds.any { ancestorId ->
                ancestorId > 0L && ancestorId != selectedId &&
                    currentSnapshot.isDescendant(selectedId, ancestorId)
            }
        }
        selectedLocationIds.removeAll(redundant.toSet())
    }

    /**
     * Joins the localized names of the root-to-location path with slashes, for example A/B/C.
     */
    internal fun localizedPath(currentSnapshot: LocationTreeSnapshot<ItemLocationModel>, locationID: Long): String =
        currentSnapshot.pathTo(locationID).joinToString("/") { location -> requireContext().localizedSystemName(location) }

    /**
     * During a search only a results label is shown; otherwise an all-locations crumb with ID 0
     * comes first, then one crumb per level separated by ›.
     */
    private fun renderBreadcrumb(currentSnapshot: LocationTreeSnapshot<ItemLocationModel>) {
        contentBinding.llLocationBreadcrumb.removeAllViews()
        if (contentBinding.etLocationSearch.text?.toString()?.trim().orEmpty().isNotEmpty()) {
            contentBinding.llLocationBreadcrumb.addView(
                TextView(requireContext()).apply {
                    text = getString(R.string.core_remaining_search_results)
                    textSize = 15f
                    setTextColor(ColorManager.getDetailTextColor(requireContext()))
                    setPadding(8, 0, 8, 0)
                }
            )
            return
        }
        val path = currentSnapshot.pathTo(currentParentId)
        addBreadcrumbButton(
            title = getString(R.string.location_all_locations),
            parentID = 0L,
            isCurrent = path.isEmpty()
        )
        path.forEachIndexed { index, location ->
            contentBinding.llLocationBreadcrumb.addView(
                TextView(requireContext()).apply {
                    text = "›"
                    setTextColor(ColorManager.getDetailTextColor(requireContext()))
                    textSize = 15f
                    setPadding(6, 0, 6, 0)
                }
            )
            addBreadcrumbButton(
                title = requireContext().localizedSystemName(location),
                parentID = location.ID,
                isCurrent = index == path.lastIndex
            )
        }
        // Posted so the scroll runs after the new crumbs are laid out, keeping the deepest level
        // in view.
        contentBinding.svLocationBreadcrumb.post {
            contentBinding.svLocationBreadcrumb.fullScroll(View.FOCUS_RIGHT)
        }
    }

    /**
     * The crumb for the shown level uses the accent color; tapping any crumb opens that level.
     */
    private fun addBreadcrumbButton(title: String, parentID: Long, isCurrent: Boolean) {
        contentBinding.llLocationBreadcrumb.addView(
            TextView(requireContext()).apply {
                text = title
                textSize = 15f
                setTextColor(
                    if (isCurrent) ColorManager.getAccentTextColor(requireContext())
                    else ColorManager.getDetailTextColor(requireContext())
                )
                setPadding(8, 0, 8, 0)
                setOnClickListener { openLevel(parentID) }
            }
        )
    }

    /**
     * Row with ID 0 that lets PARENT mode move to the top level; hasChildren treats it as a leaf.
     */
    private fun topLevelTarget(): ItemLocationModel = ItemLocationModel().apply {
        ID = 0L
        wardrobeID = currentWardrobeId
        name = getString(R.string.location_top_level)
    }

    /**
     * Row with ID NO_LOCATION_ID; only renderCurrentLevel in multiple mode adds it.
     */
    private fun noLocationOption(): ItemLocationModel = ItemLocationModel().apply {
        ID = NO_LOCATION_ID
        wardrobeID = currentWardrobeId
        name = getString(R.string.i18n_filter_no_location)
    }
    
    /**
     * With the default key and no settings callback, navigates to location management directly; if
     * that fails the error is logged and the dialog closes. Otherwise it reports ACTION_SETTINGS,
     * runs the callback and closes.
     */
    override fun onLeftSettingsClick() {
        if (resultRequestKey == DEFAULT_RESULT_REQUEST_KEY && onSettingsClick == null) {
            try {
                findNavController().navigate(R.id.action_options_management_to_location_management)
                dismiss()
                return
            } catch (e: Exception) {
                Logger.e("LocationPickerDialog", "导航到收纳位置管理页面失败", e)
                onSettingsClick?.invoke()
                dismiss()
                return
            }
        }
        dispatchResult(ACTION_SETTINGS)
        onSettingsClick?.invoke()
        dismiss()
    }
    
    /**
     * Ids are sent as they are, including NO_LOCATION_ID when that row is checked; outside
     * multiple mode this only closes.
     */
    override fun onRightConfirmClick() {
        if (multipleSelectionEnabled) {
            dispatchResult(ACTION_LOCATIONS_SELECTED) {
                putLongArray(RESULT_LOCATION_IDS, selectedLocationIds.toLongArray())
            }
            onLocationsSelected?.invoke(selectedLocationIds.toSet())
        }
        dismiss()
    }
    
    /**
     * Multiple mode empties the set and stays open; single mode reports the clear and closes.
     */
    override fun onRightClearClick() {
        if (multipleSelectionEnabled) {
            selectedLocationIds.clear()
            persistSelectionState()
            renderCurrentLevel()
        } else {
            currentSelectedId = -1L
            persistSelectionState()
            dispatchResult(ACTION_LOCATION_CLEARED)
            onLocationCleared?.invoke()
            dismiss()
        }
    }

    /**
     * Each result carries RESULT_ACTION first, then any extras, and goes to the parent fragment
     * manager under resultRequestKey.
     */
    private fun dispatchResult(action: String, extras: Bundle.() -> Unit = {}) {
        parentFragmentManager.setFragmentResult(
            resultRequestKey,
            Bundle().apply {
                putString(RESULT_ACTION, action)
                extras()
            }
        )
    }
    
    override fun onSelectionChanged(selectedItems: Set<Any>) {
        super.onSelectionChanged(selectedItems)
    }
    
    /**
     * The sheet uses a fixed 0.6 height ratio instead of adaptive or wrap-content sizing.
     */
    override fun useAdaptiveHeight(): Boolean = false
    
    override fun getHeightRatio(): Float = 0.6f
    
    override fun isWrapContent(): Boolean {
        return false
    }
}

/**
 * 将位置选择器的当前选中状态写入 Bundle。
 *
 * @param currentSelectedId 当前已选中的位置 ID。
 * @param selectedLocationIds 多选模式下已勾选的位置集合。
 * @param currentParentId 当前展示的父节点 ID。
 */
fun Bundle.putLocationPickerSelectionState(
    currentSelectedId: Long,
    selectedLocationIds: Set<Long>,
    currentParentId: Long
) {
    // These literals must match ARG_CURRENT_SELECTED_ID, ARG_SELECTED_LOCATION_IDS and
    // ARG_CURRENT_PARENT_ID, or parseArguments will not find the saved state.
    putLong("current_selected_id", currentSelectedId)
    putLongArray("selected_location_ids", selectedLocationIds.toLongArray())
    putLong("current_parent_id", currentParentId)
}
