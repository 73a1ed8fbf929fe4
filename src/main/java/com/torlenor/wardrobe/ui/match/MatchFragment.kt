/*
 * Shows the home outfit screen in one of two layouts: a vertical list of occasion cards, or a
 * swipeable pager of occasion pages with a horizontal tag strip kept in step with it.
 * MatchViewModel LiveData drives the screen: observers set up in onCreateView push occasions,
 * pages, options and the selection into the three adapters, and pager swipes and tag taps feed the
 * selection back through selectOccasion. Page sets that arrive mid-swipe wait in
 * pendingOccasionPages until the pager is idle. restoringPagerSelection stops page moves made by
 * the code from coming back as user selections. Per-occasion scroll states live in one map shared
 * with the pager adapter and go through the saved-instance bundle.
 */
package com.torlenor.wardrobe.ui.match

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.doOnNextLayout
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.OccasionStatistics
import com.torlenor.wardrobe.data.model.PinResultData
import com.torlenor.wardrobe.data.model.WardrobeModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.databinding.FragmentMatchBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.CurrencyManager
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.common.actionsheet.ActionSheetUtils
import com.torlenor.wardrobe.ui.common.dialogs.GeneralSortDialog
import com.torlenor.wardrobe.ui.common.dialogs.WardrobePickerDialog
import com.torlenor.wardrobe.ui.common.menu.GroupedActionMenu
import com.torlenor.wardrobe.ui.common.menu.GroupedActionMenuItem
import com.torlenor.wardrobe.ui.common.menu.GroupedActionMenuPopup
import com.torlenor.wardrobe.ui.common.menu.GroupedActionMenuSection
import com.torlenor.wardrobe.ui.common.widgets.DropdownButtonPosition
import com.torlenor.wardrobe.ui.common.widgets.NavigationBarStyle
import com.torlenor.wardrobe.ui.common.widgets.OccasionCardView
import com.torlenor.wardrobe.ui.match.adapter.MatchHomeOccasionPagerAdapter
import com.torlenor.wardrobe.ui.match.adapter.OccasionAdapter
import com.torlenor.wardrobe.ui.match.dialogs.MatchHomeDisplaySettingsDialog
import com.torlenor.wardrobe.ui.navigation.navigateFromCurrent
import com.torlenor.wardrobe.ui.pin.PinEditorActivity
import com.torlenor.wardrobe.ui.randommatch.RandomMatchRulesActivity
import com.torlenor.wardrobe.ui.wardrobe.HomeFilterChipOption
import com.torlenor.wardrobe.ui.wardrobe.adapter.HomeFilterChipAdapter
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImagePickerHelper
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.launch

/**
 * 首页搭配页面，支持卡片与双列两种布局。
 */
@AndroidEntryPoint(Fragment::class)
class MatchFragment : Hilt_MatchFragment(), OccasionCardView.OnOccasionCardListener {

    /**
     * Scoped to this fragment, so the ViewModel and its selection outlive view recreation, such as
     * returning from a destination this screen navigated to.
     */
    internal val matchViewModel: MatchViewModel by viewModels()

    @Inject
    lateinit var wardrobeManager: WardrobeManager

    @Inject
    lateinit var preferenceManager: PreferenceManager

    @Inject
    lateinit var refreshEventManager: RefreshEventManager

    private lateinit var occasionAdapter: OccasionAdapter
    private lateinit var occasionPagerAdapter: MatchHomeOccasionPagerAdapter
    /**
     * Holds the newest page list that arrived while the pager was dragging or settling. Only the
     * latest list is kept. It is applied once the scroll state returns to idle, and it is cleared
     * on a wardrobe switch and when the view is destroyed.
     */
    private var pendingOccasionPages: List<MatchHomeOccasionPage>? = null
    private lateinit var occasionFilterAdapter: HomeFilterChipAdapter
    private lateinit var occasionPageCallback: ViewPager2.OnPageChangeCallback
    private lateinit var pinEditorLauncher: ActivityResultLauncher<Intent>
    private lateinit var randomMatchRulesLauncher: ActivityResultLauncher<Intent>
    /**
     * True from submitting pages until the next posted frame. While it is set, onPageSelected
     * ignores position changes and the selection observer does not move the pager, so page shifts
     * caused by the adapter don't overwrite the ViewModel selection.
     */
    private var restoringPagerSelection = false
    /**
     * Mirrors the last scroll state the pager reported. It is reset to idle in onDestroyView so
     * that a new view applies pages at once instead of deferring them.
     */
    private var pagerScrollState = ViewPager2.SCROLL_STATE_IDLE
    /**
     * Keyed by occasion id. This same map instance is handed to the pager adapter, and it is a
     * fragment field, so it survives view destruction. onSaveInstanceState writes its non-null
     * entries to the bundle, and onCreate reads them back.
     */
    private val occasionPageScrollStates = mutableMapOf<Long, Parcelable?>()
    /**
     * Generation counter for tag centering. Each request increments it, and posted work runs only
     * if its id still matches, so only the latest request scrolls. onDestroyView also bumps it,
     * which invalidates anything still pending.
     */
    private var occasionTagCenterRequestId = 0L
    private var toolbarMenuPopup: GroupedActionMenuPopup? = null
    /**
     * Match count of the first occasion page only. This is the figure compared with
     * DOUBLE_LAYOUT_DISCOVERY_MIN_MATCH_COUNT.
     */
    private var currentMatchCount = 0
    private var doubleLayoutGuideDialog: AlertDialog? = null

    /**
     * Non-null only between onCreateView and onDestroyView. Coroutine and posted callbacks read
     * _binding with safe calls, because the view may already be gone when they run.
     */
    private var _binding: FragmentMatchBinding? = null
    /**
     * Throws if read outside the view lifecycle, so use it only from code that runs while the view
     * exists.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keys are occasion ids written as strings by onSaveInstanceState, and toLong turns them
        // back into ids. Entries that read back as null are skipped. This runs before
        // onCreateView, so the pager adapter receives the restored map when it is built.
        savedInstanceState?.getBundle(STATE_OCCASION_PAGE_SCROLL_STATES)?.let { bundle ->
            bundle.keySet().forEach { key ->
                val state = bundle.getParcelable<Parcelable>(key) ?: return@forEach
                occasionPageScrollStates[key.toLong()] = state
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the adapter's scroll states only while a view exists. After onDestroyView the map
        // already holds the states saved there.
        if (::occasionPagerAdapter.isInitialized && _binding != null) {
            occasionPagerAdapter.saveScrollStates()
        }
        // Each non-null state goes under its id as text; for example, id 42 is stored under "42".
        // Null states are left out.
        Bundle().also { bundle ->
            occasionPageScrollStates.forEach { (id, state) -> state?.let { bundle.putParcelable(id.toString(), it) } }
            outState.putBundle(STATE_OCCASION_PAGE_SCROLL_STATES, bundle)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding must exist before the setup calls, and setupRecyclerView must run before
        // setupObservers, because the observers write into the adapters it creates.
        _binding = FragmentMatchBinding.inflate(inflater, container, false)
        setupActivityResultLaunchers()
        setupUI()
        setupRecyclerView()
        setupObservers()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered on parentFragmentManager with the key that onWardrobeSelectorClick gives the
        // picker. It is tied to viewLifecycleOwner, so it stops with the view. A result without a
        // wardrobe is ignored.
        parentFragmentManager.setFragmentResultListener(
            WARDROBE_PICKER_RESULT_KEY,
            viewLifecycleOwner
        ) { _, result ->
            val selectedWardrobe = WardrobePickerDialog.selectedWardrobe(result)
            if (selectedWardrobe != null) {
                onWardrobeSelected(selectedWardrobe)
            }
        }
        setupWindowInsets()
        setupToolbar()
        setupClickListeners()
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the empty-state colors on each resume. The guide check runs here because
        // showDoubleLayoutGuideIfNeeded does nothing before RESUMED.
        bindDoubleEmptyAppearance()
        matchViewModel.refreshSortTypeFromPreferences()
        showDoubleLayoutGuideIfNeeded()
    }

    private fun setupWindowInsets() {
        // Captured once, so repeated inset dispatches cannot pile up padding. Left and right take
        // the system-bar insets, the top keeps its value, and the bottom always returns to this
        // layout value.
        val initialBottomPadding = binding.rvOccasions.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.rvOccasions) { view, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(insets.left, view.paddingTop, insets.right, initialBottomPadding)
            // Returned unconsumed, so other views still receive the same insets.
            windowInsets
        }
    }

    private fun setupActivityResultLaunchers() {
        // Both launchers handle results the same way. Only RESULT_OK with a PinResultData under
        // "pin_result_data" leads to navigation; a cancelled result or missing data does nothing.
        pinEditorLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.getParcelableExtra<PinResultData>("pin_result_data")?.let { pinResultData ->
                    navigateToMatchContainer(pinResultData)
                }
            }
        }
        randomMatchRulesLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.getParcelableExtra<PinResultData>("pin_result_data")?.let { pinResultData ->
                    navigateToMatchContainer(pinResultData)
                }
            }
        }
    }

    private fun setupUI() {
        val context = requireContext()
        val pageBackground = ColorManager.getPageBackgroundColor(context)
        binding.root.setBackgroundColor(pageBackground)
        binding.swipeRefresh.setBackgroundColor(pageBackground)
        binding.rvOccasions.setBackgroundColor(pageBackground)
        binding.vpOccasionPages.setBackgroundColor(pageBackground)
        binding.swipeRefresh.setColorSchemeColors(ColorManager.getAccentTextColor(context))
        bindDoubleEmptyAppearance()
    }

    private fun setupRecyclerView() {
        occasionAdapter = OccasionAdapter(this)
        // The pager hands a null occasion id when no occasion applies, and the add flow then
        // starts without a preselected occasion.
        occasionPagerAdapter = MatchHomeOccasionPagerAdapter(
            ::onGridMatchClick,
            onCreateMatch = { occasionId ->
                if (occasionId == null) onAddMatchClick() else onAddMatchClick(occasionId)
            },
            scrollStates = occasionPageScrollStates
        )
        // A tap resolves the tag to its page index, and ids with no page are ignored. If the tag
        // is already selected, the selection does not change, so the tag is centered here
        // directly.
        occasionFilterAdapter = HomeFilterChipAdapter(
            onTagClick = { option ->
                // 即使目标已选中，也重新对齐并校正居中。
                val targetIndex = matchViewModel.occasionPages.value.orEmpty()
                    .indexOfFirst { it.option.id == option.id }
                if (targetIndex >= 0) {
                    val alreadySelected = matchViewModel.selectedOccasionId.value == option.id
                    // Moves the pager first, with animation. Its onPageSelected may then call
                    // selectOccasion with the same id.
                    binding.vpOccasionPages.setCurrentItem(targetIndex, true)
                    matchViewModel.selectOccasion(option.id)
                    if (alreadySelected) {
                        centerOccasionTag(option.id, animated = true)
                    }
                }
            },
            showSelectionIcon = true
        )
        binding.rvOccasions.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = occasionAdapter
        }
        binding.rvOccasionFilters.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = occasionFilterAdapter
        }
        binding.vpOccasionPages.adapter = occasionPagerAdapter
        occasionPageCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                pagerScrollState = state
                // When a drag or settle ends, the deferred page list is taken and cleared before
                // it is applied, so it is applied once.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    pendingOccasionPages?.let { pages ->
                        pendingOccasionPages = null
                        applyOccasionPages(pages)
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                // Skips page changes caused by submitPages or setCurrentItem while the pager is
                // being restored.
                if (restoringPagerSelection) return
                matchViewModel.occasionPages.value.orEmpty().getOrNull(position)?.let { page ->
                    matchViewModel.selectOccasion(page.option.id)
                }
            }
        }
        binding.vpOccasionPages.registerOnPageChangeCallback(occasionPageCallback)
    }

    private fun setupObservers() {
        matchViewModel.uiState.observe(viewLifecycleOwner) { state -> updateUIState(state) }
        matchViewModel.occasionsWithMatches.observe(viewLifecycleOwner) { occasions -> occasionAdapter.updateOccasions(occasions) }
        // Example: a first page with 5 matches sets the count to 5, which meets the threshold of
        // 4. With no pages the count is 0.
        matchViewModel.occasionPages.observe(viewLifecycleOwner) { pages ->
            currentMatchCount = pages.firstOrNull()?.matches?.size ?: 0
            updateDoubleLayoutDiscovery()
            // Replacing pages during a drag would disturb the gesture, so the list is deferred
            // until the pager is idle.
            if (pagerScrollState == ViewPager2.SCROLL_STATE_IDLE) {
                applyOccasionPages(pages)
            } else {
                pendingOccasionPages = pages
            }
        }
        // New options are submitted with the current selection and centered without animation. -1L
        // is used when nothing is selected, and centering then acts only if some option has that
        // id.
        matchViewModel.occasionOptions.observe(viewLifecycleOwner) { options ->
            occasionFilterAdapter.submitOptions(options, matchViewModel.selectedOccasionId.value ?: -1L)
            centerOccasionTag(matchViewModel.selectedOccasionId.value ?: -1L, animated = false)
        }
        // Resubmits the options so the highlight follows the selection. The pager jumps without
        // animation only when it is not restoring, the page exists and the pager is not already
        // there.
        matchViewModel.selectedOccasionId.observe(viewLifecycleOwner) { occasionId ->
            occasionFilterAdapter.submitOptions(matchViewModel.occasionOptions.value.orEmpty(), occasionId)
            val pageIndex = matchViewModel.occasionPages.value.orEmpty().indexOfFirst { it.option.id == occasionId }
            if (!restoringPagerSelection && pageIndex >= 0 && binding.vpOccasionPages.currentItem != pageIndex) {
                binding.vpOccasionPages.setCurrentItem(pageIndex, false)
            }
            centerOccasionTag(occasionId, animated = true)
        }
        // Entering DOUBLE marks the discovery as acknowledged; any other mode re-evaluates the red
        // dot. updateUIState is then run again because the visible container depends on the mode,
        // with LOADING used when no state has arrived yet.
        matchViewModel.layoutMode.observe(viewLifecycleOwner) { mode ->
            if (mode == MatchHomeLayoutMode.DOUBLE) {
                acknowledgeDoubleLayoutDiscovery()
            } else {
                updateDoubleLayoutDiscovery()
            }
            applyLayoutMode(mode)
            updateUIState(matchViewModel.uiState.value ?: MatchViewModel.UiState.LOADING)
        }
        matchViewModel.displayConfig.observe(viewLifecycleOwner) { config ->
            occasionPagerAdapter.updateDisplayConfig(config)
        }
        // A currency change only refreshes the displayed values; pages are not resubmitted.
        CurrencyManager.getInstance(requireContext()).currentCurrency.observe(viewLifecycleOwner) {
            occasionPagerAdapter.refreshDisplayValues()
        }
        matchViewModel.isRefreshing.observe(viewLifecycleOwner) { isRefreshing ->
            binding.swipeRefresh.isRefreshing = isRefreshing
        }
        matchViewModel.errorMessage.observe(viewLifecycleOwner) { message -> binding.tvErrorMessage.text = message }

        // Handles three trigger sources, and any other source is ignored. A wardrobe switch drops
        // the saved scroll states and the deferred pages, which were keyed to the previous
        // wardrobe's occasions, and refreshes the title before reloading.
        refreshEventManager.homeRefreshEvent.observe(viewLifecycleOwner) { event ->
            when (event.triggerSource) {
                "user_action" -> matchViewModel.refresh()
                "data_change" -> matchViewModel.refresh()
                "wardrobe_switch" -> {
                    occasionPagerAdapter.clearScrollStates()
                    pendingOccasionPages = null
                    updateToolbarTitle()
                    matchViewModel.refresh()
                }
            }
        }
    }

    private fun setupClickListeners() {
        binding.swipeRefresh.setOnRefreshListener { matchViewModel.refresh() }
        binding.fabAdd.setOnClickListener { onAddMatchClick() }
        binding.btnRefreshEmpty.setOnClickListener { matchViewModel.refresh() }
        binding.btnCreateMatchEmpty.setOnClickListener { onAddMatchClick() }
        binding.btnRetry.setOnClickListener { matchViewModel.retry() }
    }

    /**
     * Called from onViewCreated, after the observers exist. It ends by setting the red dot and
     * loading the title.
     */
    private fun setupToolbar() {
        binding.toolbar.apply {
            setNavigationStyle(NavigationBarStyle.PRIMARY)
            setDropdownButtonPosition(DropdownButtonPosition.CENTER)
            setShowDropdownArrow(true)
            setDropdownTitleColor(ColorManager.getNavigationTintColor(requireContext()))
            setDropdownButtonClickListener { onWardrobeSelectorClick() }
            setLeftButtonIcon(R.drawable.ic_overview)
            setLeftButtonClickListener { onOverviewButtonClick() }
            setRightButton1Icon(R.drawable.ic_search)
            setRightButton1ClickListener { onSearchClick() }
            setRightButton2Icon(R.drawable.ic_more_circle)
            setRightButton2ClickListener { showToolbarMenu() }
        }
        updateDoubleLayoutDiscovery()
        updateToolbarTitle()
    }

    private fun updateToolbarTitle() {
        // Runs in the fragment's lifecycleScope rather than the view's, so the view may be gone
        // when the result returns, hence _binding with safe calls. Success with null data, an
        // Error or an exception sets the default title; any other result leaves the title
        // unchanged.
        lifecycleScope.launch {
            try {
                when (val result = wardrobeManager.getCurrentWardrobe()) {
                    is DataResult.Success -> {
                        result.data?.let { wardrobe ->
                            val displayName = localizedSystemName(requireContext(), wardrobe)
                            _binding?.toolbar?.setTitleText(displayName)
                        } ?: _binding?.toolbar?.setTitleText(getString(R.string.builtin_wardrobe_default))
                    }
                    is DataResult.Error -> {
                        _binding?.toolbar?.setTitleText(getString(R.string.builtin_wardrobe_default))
                    }
                    else -> Unit
                }
            } catch (e: Exception) {
                Logger.e(TAG, "更新工具栏标题失败", e)
                _binding?.toolbar?.setTitleText(getString(R.string.builtin_wardrobe_default))
            }
        }
    }

    /**
     * An empty list shows a toast and no dialog. The chosen wardrobe comes back through the
     * fragment-result listener registered in onViewCreated. CancellationException is rethrown so
     * that cancelling the coroutine is not reported as a failure.
     */
    private fun onWardrobeSelectorClick() {
        lifecycleScope.launch {
            try {
                when (val result = wardrobeManager.getAllWardrobes()) {
                    is DataResult.Success -> {
                        val wardrobes = result.data
                        if (wardrobes.isEmpty()) {
                            Toast.makeText(requireContext(), R.string.remaining_no_available_wardrobe, Toast.LENGTH_SHORT).show()
                            return@launch
                        }
                        val wardrobeID = wardrobeManager.getCurrentWardrobeID()
                        WardrobePickerDialog.newInstance()
                            .setResultRequestKey(WARDROBE_PICKER_RESULT_KEY)
                            .setWardrobeList(wardrobes)
                            .setCurrentSelectedId(wardrobeID)
                            .show(parentFragmentManager, "WardrobeSwitchDialog")
                    }
                    is DataResult.Error -> {
                        Logger.e(TAG, "获取衣橱列表失败", result.exception)
                        Toast.makeText(requireContext(), R.string.remaining_wardrobe_list_load_failed, Toast.LENGTH_SHORT).show()
                    }
                    else -> Unit
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger.e(TAG, "显示衣橱切换弹窗失败", e)
                Toast.makeText(requireContext(), R.string.remaining_operation_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * navigateFromMatch can throw; here that is logged and shown as a toast.
     */
    private fun onOccasionManagementClick() {
        try {
            navigateFromMatch(
                actionId = R.id.action_match_to_occasion_management,
                skippedMessage = "跳转场合管理取消"
            )
        } catch (e: Exception) {
            Logger.e(TAG, "导航到场合管理页面失败", e)
            Toast.makeText(requireContext(), R.string.remaining_navigation_to_management_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opening the menu counts as seeing the new layout, so the red dot clears and stays cleared.
     * Sections: the layout choice, display settings in DOUBLE only, then occasion management and
     * sort. Any earlier popup is dismissed first, so at most one is open.
     */
    private fun showToolbarMenu() {
        acknowledgeDoubleLayoutDiscovery()
        val anchor = binding.toolbar.getRightButton2View()
        val layoutMode = matchViewModel.layoutMode.value ?: MatchHomeLayoutMode.CARD
        val sections = mutableListOf(
            GroupedActionMenuSection(
                listOf(
                    GroupedActionMenuItem(
                        title = getString(MatchHomeLayoutMode.CARD.labelRes),
                        isChecked = layoutMode == MatchHomeLayoutMode.CARD,
                        onClick = { matchViewModel.setLayoutMode(MatchHomeLayoutMode.CARD) }
                    ),
                    GroupedActionMenuItem(
                        title = getString(MatchHomeLayoutMode.DOUBLE.labelRes),
                        isChecked = layoutMode == MatchHomeLayoutMode.DOUBLE,
                        onClick = { matchViewModel.setLayoutMode(MatchHomeLayoutMode.DOUBLE) }
                    )
                )
            )
        )
        if (layoutMode == MatchHomeLayoutMode.DOUBLE) {
            sections += GroupedActionMenuSection(
                listOf(
                    GroupedActionMenuItem(
                        title = getString(R.string.remaining_display_settings),
                        onClick = { showDisplaySettingsDialog() }
                    )
                )
            )
        }
        sections += GroupedActionMenuSection(
            listOf(
                GroupedActionMenuItem(getString(R.string.xml_manage_occasions)) { onOccasionManagementClick() },
                GroupedActionMenuItem(getString(R.string.xml_change_sort_order)) { showSortOptionsDialog() }
            )
        )
        toolbarMenuPopup?.dismiss()
        toolbarMenuPopup = GroupedActionMenu.show(anchorView = anchor, sections = sections)
    }

    /**
     * True only in CARD mode with enough matches and a stored acknowledged version below the
     * current one. Example: CARD, 4 matches and a stored version of 1 gives true; 3 matches gives
     * false.
     */
    private fun shouldShowDoubleLayoutDiscovery(): Boolean {
        val hasUnacknowledgedDoubleLayout =
            preferenceManager.matchDoubleLayoutAcknowledgedVersion < DOUBLE_LAYOUT_DISCOVERY_VERSION
        return matchViewModel.layoutMode.value == MatchHomeLayoutMode.CARD &&
            currentMatchCount >= DOUBLE_LAYOUT_DISCOVERY_MIN_MATCH_COUNT &&
            hasUnacknowledgedDoubleLayout
    }

    /**
     * Returns early when no view exists. The red dot tracks the check, and a true result may also
     * bring up the guide dialog.
     */
    private fun updateDoubleLayoutDiscovery() {
        if (_binding == null) return
        val shouldShow = shouldShowDoubleLayoutDiscovery()
        binding.toolbar.setRightButton2RedDotVisible(shouldShow)
        if (shouldShow) showDoubleLayoutGuideIfNeeded()
    }

    /**
     * Only raises the stored version, never lowers it. The red dot is hidden even when the version
     * was already current.
     */
    private fun acknowledgeDoubleLayoutDiscovery() {
        if (preferenceManager.matchDoubleLayoutAcknowledgedVersion < DOUBLE_LAYOUT_DISCOVERY_VERSION) {
            preferenceManager.matchDoubleLayoutAcknowledgedVersion = DOUBLE_LAYOUT_DISCOVERY_VERSION
        }
        _binding?.toolbar?.setRightButton2RedDotVisible(false)
    }

    /**
     * Needs an attached fragment, a live view and the RESUMED state. The guide has its own stored
     * version, separate from the acknowledged one, so choosing "later" still ends the dialog for
     * this version while the red dot stays.
     */
    private fun showDoubleLayoutGuideIfNeeded() {
        if (!isAdded || _binding == null || !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        }
        if (!shouldShowDoubleLayoutDiscovery() ||
            preferenceManager.matchDoubleLayoutGuideVersion >= DOUBLE_LAYOUT_DISCOVERY_VERSION ||
            doubleLayoutGuideDialog != null
        ) {
            return
        }

        // 记录已提示的版本，同一版本只弹出一次。
        preferenceManager.matchDoubleLayoutGuideVersion = DOUBLE_LAYOUT_DISCOVERY_VERSION
        // The version is stored before showing, so the guide does not return for this version even
        // if the dialog is never answered.
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.match_double_layout_discovery_title)
            .setMessage(R.string.match_double_layout_discovery_message)
            .setNegativeButton(R.string.match_double_layout_discovery_later, null)
            .setPositiveButton(R.string.match_double_layout_discovery_try_now) { _, _ ->
                acknowledgeDoubleLayoutDiscovery()
                matchViewModel.setLayoutMode(MatchHomeLayoutMode.DOUBLE)
            }
            .create()
        // The identity check keeps the dismissal of an older dialog from clearing the reference to
        // a newer one.
        dialog.setOnDismissListener {
            if (doubleLayoutGuideDialog === dialog) doubleLayoutGuideDialog = null
        }
        doubleLayoutGuideDialog = dialog
        dialog.show()
    }

    private fun showDisplaySettingsDialog() {
        // The dialog's callback writes straight into the ViewModel, and the displayConfig observer
        // then passes the new config to the pager adapter.
        MatchHomeDisplaySettingsDialog.newInstance(
            config = matchViewModel.displayConfig.value ?: MatchHomeDisplayConfig.DEFAULT,
            callback = matchViewModel::updateDisplayConfig
        ).show(childFragmentManager, "MatchHomeDisplaySettingsDialog")
    }

    private fun showSortOptionsDialog() {
        // Falls back to RECENT_ADDED when no sort type is set yet.
        GeneralSortDialog.newInstanceForMatches(matchViewModel.currentSortType.value ?: SortType.RECENT_ADDED) { selectedType ->
            matchViewModel.setSortType(selectedType)
        }.show(childFragmentManager, "MatchSortOptions")
    }

    private fun onWardrobeSelected(selectedWardrobe: WardrobeModel) {
        lifecycleScope.launch {
            try {
                when (val result = wardrobeManager.switchToWardrobe(selectedWardrobe.id)) {
                    is DataResult.Success -> {
                        // After a successful switch only the title is refreshed here. An Error or
                        // exception shows the switch-failed toast and leaves the title as it was.
                        updateToolbarTitle()
                        Toast.makeText(requireContext(), getString(R.string.remaining_switched_to_wardrobe, localizedSystemName(requireContext(), selectedWardrobe)), Toast.LENGTH_SHORT).show()
                    }
                    is DataResult.Error -> {
                        Logger.e(TAG, "切换衣橱失败", result.exception)
                        Toast.makeText(requireContext(), getString(R.string.remaining_switch_failed), Toast.LENGTH_SHORT).show()
                    }
                    else -> Unit
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger.e(TAG, "切换衣橱时发生异常", e)
                Toast.makeText(requireContext(), R.string.remaining_switch_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun onOverviewButtonClick() {
        try {
            navigateFromMatch(
                actionId = R.id.action_match_to_match_overview,
                skippedMessage = "跳转搭配总览取消"
            )
        } catch (e: Exception) {
            Logger.e(TAG, "导航到搭配总览页面失败", e)
            Toast.makeText(requireContext(), R.string.remaining_page_navigation_failed, Toast.LENGTH_SHORT).show()
        }
    }

    private fun onSearchClick() {
        val args = bundleOf("defaultTab" to 1)
        try {
            navigateFromMatch(
                actionId = R.id.action_match_to_wardrobe_search,
                args = args,
                skippedMessage = "跳转搜索取消"
            )
        } catch (e: Exception) {
            Logger.e(TAG, "导航到搜索页面失败", e)
            Toast.makeText(requireContext(), R.string.remaining_page_navigation_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Hides every content container first, then shows the one that matches the state. The filter
     * strip depends only on the layout mode and shows in DOUBLE even while loading or in error.
     */
    private fun updateUIState(state: MatchViewModel.UiState) {
        binding.apply {
            val isDoubleLayout = matchViewModel.layoutMode.value == MatchHomeLayoutMode.DOUBLE
            rvOccasionFilters.visibility = if (isDoubleLayout) View.VISIBLE else View.GONE
            rvOccasions.visibility = View.GONE
            vpOccasionPages.visibility = View.GONE
            layoutLoading.visibility = View.GONE
            layoutEmpty.visibility = View.GONE
            layoutError.visibility = View.GONE
            when (state) {
                MatchViewModel.UiState.LOADING -> layoutLoading.visibility = View.VISIBLE
                // SUCCESS shows the pager in DOUBLE and the card list otherwise.
                MatchViewModel.UiState.SUCCESS -> if (isDoubleLayout) vpOccasionPages.visibility = View.VISIBLE else rvOccasions.visibility = View.VISIBLE
                // The two empty layouts share one container. Card mode also sets its title and
                // description text each time.
                MatchViewModel.UiState.EMPTY -> {
                    layoutEmpty.visibility = View.VISIBLE
                    if (isDoubleLayout) {
                        layoutCardEmptyContent.visibility = View.GONE
                        layoutDoubleEmptyContent.visibility = View.VISIBLE
                        bindDoubleEmptyAppearance()
                    } else {
                        layoutCardEmptyContent.visibility = View.VISIBLE
                        layoutDoubleEmptyContent.visibility = View.GONE
                        tvEmptyTitle.setText(R.string.xml_no_occasion_data_yet)
                        tvEmptyDesc.setText(R.string.xml_add_an_occasion_in_option_management_before_creating_an_outfit)
                    }
                }
                MatchViewModel.UiState.ERROR -> layoutError.visibility = View.VISIBLE
            }
            // The FAB rule needs the same mode flag, so it is computed once and passed on.
            updateFabVisibility(state, isDoubleLayout)
        }
    }

    private fun updateFabVisibility(
        state: MatchViewModel.UiState,
        isDoubleLayout: Boolean
    ) {
        val selectedOccasionId = matchViewModel.selectedOccasionId.value ?: -1L
        val selectedPage = matchViewModel.occasionPages.value.orEmpty()
            .firstOrNull { it.option.id == selectedOccasionId }
        // Example: DOUBLE with SUCCESS and a selected page of 0 matches hides the FAB. If the
        // selected page is not found, the null comparison is false and the FAB stays visible. In
        // card mode the FAB is always visible.
        val currentOccasionEmpty =
            state == MatchViewModel.UiState.EMPTY ||
                (state == MatchViewModel.UiState.SUCCESS && selectedPage?.matches?.isEmpty() == true)
        // 双列布局下整体为空或当前场合没有搭配时隐藏 FAB。
        binding.fabAdd.visibility = if (isDoubleLayout && currentOccasionEmpty) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Tints the double-layout empty illustration, its text and the create button with the current
     * ColorManager colors. It runs on setup, on resume and on each double-layout empty state.
     */
    private fun bindDoubleEmptyAppearance() {
        val context = requireContext()
        ImageViewCompat.setImageTintList(
            binding.ivMatchDoubleEmptyIllustration,
            ColorStateList.valueOf(ColorManager.getAccentTextColor(context))
        )
        binding.tvMatchDoubleEmptyTitle.setTextColor(ColorManager.getTextColor(context))
        binding.tvMatchDoubleEmptyDesc.setTextColor(ColorManager.getDetailTextColor(context))
        binding.btnCreateMatchEmpty.backgroundTintList = ColorStateList.valueOf(
            ColorManager.getAccentFillColor(context)
        )
        binding.btnCreateMatchEmpty.setTextColor(ColorManager.getOnAccentColor(context))
    }

    /**
     * Card mode returns the list to the top; double mode centers the selected tag without
     * animation.
     */
    private fun applyLayoutMode(mode: MatchHomeLayoutMode) {
        if (mode == MatchHomeLayoutMode.CARD) {
            binding.rvOccasions.scrollToPosition(0)
        } else {
            centerOccasionTag(matchViewModel.selectedOccasionId.value ?: -1L, animated = false)
        }
    }

    /**
     * Restoring stays on across submitPages and the jump to the selected page. Example: if the
     * selected id sits at index 2, the pager goes to 2; if it is missing, indexOfFirst gives -1
     * and coerceAtLeast turns that into page 0.
     */
    private fun applyOccasionPages(pages: List<MatchHomeOccasionPage>) {
        val binding = _binding ?: return
        val pager = binding.vpOccasionPages
        restoringPagerSelection = true
        occasionPagerAdapter.submitPages(pages)
        val selectedIndex = pages.indexOfFirst {
            it.option.id == (matchViewModel.selectedOccasionId.value ?: -1L)
        }.coerceAtLeast(0)
        // Skips the jump for an empty list or when the pager is already on the page.
        if (pages.isNotEmpty() && pager.currentItem != selectedIndex) {
            pager.setCurrentItem(selectedIndex, false)
        }
        // Clearing waits one frame so that page callbacks fired by this update still see the flag.
        // If the view was replaced meanwhile, the flag is left alone, because onDestroyView
        // already reset it.
        pager.post {
            if (_binding?.vpOccasionPages !== pager) return@post
            restoringPagerSelection = false
        }
    }

    /** 将选中场合的标签滚动到可视区域中央。 */
    private fun centerOccasionTag(occasionId: Long, animated: Boolean) {
        val binding = _binding ?: return
        val tagList = binding.rvOccasionFilters
        // Taking a new id makes any earlier posted or layout-waiting request for this list stop
        // doing work.
        val requestId = ++occasionTagCenterRequestId
        // Posted so that it runs after the pending layout of newly submitted options.
        tagList.post {
            if (!isCurrentOccasionTagCenterRequest(tagList, requestId)) return@post
            val targetIndex = matchViewModel.occasionOptions.value.orEmpty()
                .indexOfFirst { it.id == occasionId }
            val layoutManager = tagList.layoutManager as? LinearLayoutManager ?: return@post
            if (targetIndex < 0) return@post
            if (animated) {
                val smoothScroller = object : LinearSmoothScroller(tagList.context) {
                    // The smooth scroller moves the tag by the gap between the viewport center and
                    // the tag center. Example: a viewport center of 180 and a tag spanning 300 to
                    // 380 (center 340) gives -160, which moves the tag 160 pixels left.
                    override fun calculateDxToMakeVisible(view: View, snapPreference: Int): Int {
                        val targetCenter = (
                            layoutManager.getDecoratedLeft(view) +
                                layoutManager.getDecoratedRight(view)
                            ) / 2
                        return tagList.occasionTagViewportCenter() - targetCenter
                    }
                }
                smoothScroller.targetPosition = targetIndex
                layoutManager.startSmoothScroll(smoothScroller)
                return@post
            }
            // Without animation: any fling is stopped; a tag that is already laid out is centered
            // at once; otherwise the list scrolls to bring it in, and centering waits for the next
            // layout and checks the request id again.
            tagList.stopScroll()
            val targetView = layoutManager.findViewByPosition(targetIndex)
            if (targetView != null) {
                tagList.scrollOccasionTagToFeasibleCenter(targetView, layoutManager)
                return@post
            }
            layoutManager.scrollToPosition(targetIndex)
            tagList.doOnNextLayout {
                if (!isCurrentOccasionTagCenterRequest(tagList, requestId)) return@doOnNextLayout
                layoutManager.findViewByPosition(targetIndex)?.let { tagList.scrollOccasionTagToFeasibleCenter(it, layoutManager) }
            }
        }
    }

    /**
     * A request is current only if no newer request was made and the same tag list is still bound.
     */
    internal fun isCurrentOccasionTagCenterRequest(tagList: RecyclerView, requestId: Long): Boolean {
        return occasionTagCenterRequestId == requestId && _binding?.rvOccasionFilters === tagList
    }

    /** 把目标标签的中心滚动到列表可视区域的中心。 */
    internal fun RecyclerView.scrollOccasionTagToFeasibleCenter(
        targetView: View,
        layoutManager: LinearLayoutManager
    ) {
        // Example: a tag center of 340 and a viewport center of 180 give scrollBy(160).
        // RecyclerView limits scrollBy at the ends of the list, so tags near an edge may stop
        // short of the center.
        val targetCenter = (
            layoutManager.getDecoratedLeft(targetView) +
                layoutManager.getDecoratedRight(targetView)
            ) / 2
        scrollBy(targetCenter - occasionTagViewportCenter(), 0)
    }

    internal fun RecyclerView.occasionTagViewportCenter(): Int {
        // Center of the padded content area. Example: width 360 with 16 padding on each side gives
        // (16 + 360 - 16) / 2 = 180.
        return (paddingLeft + width - paddingRight) / 2
    }

    /**
     * An empty list does nothing. The container receives the ids of the whole list together with
     * the tapped id, and it opens in view mode for a single match.
     */
    internal fun onGridMatchClick(match: MatchItemModel, matches: List<MatchItemModel>) {
        if (matches.isEmpty()) return
        val bundle = Bundle().apply {
            putSerializable("matchIds", ArrayList(matches.map { it.ID }))
            putLong("currentMatchId", match.ID)
            putBoolean("isAddNew", false)
            putBoolean("isMulti", false)
        }
        try {
            navigateFromMatch(
                actionId = R.id.action_match_to_match_container,
                args = bundle,
                skippedMessage = "跳转双列搭配详情取消"
            )
        } catch (e: Exception) {
            Logger.e(TAG, "跳转双列搭配详情失败", e)
            Toast.makeText(requireContext(), R.string.remaining_navigation_failed_retry, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Card-layout callback. The add sheet opens with this occasion preselected.
     */
    override fun onAddMatchClick(occasionId: Long) {
        showAddMatchActionSheet(occasionId)
    }

    /**
     * Only shows a toast; no action is taken.
     */
    override fun onMoreClick(occasionId: Long) {
        Toast.makeText(requireContext(), R.string.review_occasion_management_coming_soon, Toast.LENGTH_SHORT).show()
    }

    /**
     * 搭配卡片点击回调
     */
    override fun onMatchClick(match: MatchItemModel, occasion: OccasionStatistics) {
        lifecycleScope.launch {
            navigateToMatchDetail(occasion, match)
        }
    }

    /**
     * 场合标题点击回调，导航到场合搭配总览页面
     */
    override fun onOccasionTitleClick(occasion: OccasionStatistics) {
        val args = Bundle().apply {
            putLong("occasion_id", occasion.occasionId)
            putString("occasion_name", occasion.occasionName)
        }
        try {
            navigateFromMatch(
                actionId = R.id.action_match_to_match_overview,
                args = args,
                skippedMessage = "跳转场合搭配总览取消"
            )
        } catch (e: Exception) {
            Logger.e(TAG, "导航到场合搭配总览失败", e)
            Toast.makeText(requireContext(), R.string.remaining_page_navigation_failed, Toast.LENGTH_SHORT).show()
        }
    }

    private fun onAddMatchClick() {
        showAddMatchActionSheet()
    }

    /**
     * A null occasionId means the pin editor intent gets no INITIAL_OCCASION_ID extra and the
     * photo flows receive null.
     */
    private fun showAddMatchActionSheet(occasionId: Long? = null) {
        val context = requireContext()

        // 显示Match动作菜单
        ActionSheetUtils.showAddMatchActionSheet(
            context = context,
            onPinEditorClick = {
                // 创建新的Intent来启动PinEditorActivity
                val intent = Intent(requireContext(), PinEditorActivity::class.java)

                // 如果有场合ID，传递给PinEditorActivity
                occasionId?.let {
                    // Passed as a Long extra under INITIAL_OCCASION_ID.
                    intent.putExtra("INITIAL_OCCASION_ID", it)
                }

                // 使用ActivityResultLauncher启动PIN编辑器
                pinEditorLauncher.launch(intent)
            },
            onRandomComboClick = ::launchRandomComboFlow,
            onPhotoAnnotationClick = { launchPhotoAnnotationFlow(occasionId) },
            onBatchPhotoImportClick = { launchBatchPhotoImportFlow(occasionId) }
        )
    }

    /**
     * The result returns through randomMatchRulesLauncher and is handled like a pin editor result.
     */
    private fun launchRandomComboFlow() {
        try {
            Intent(requireContext(), RandomMatchRulesActivity::class.java).also { intent ->
                randomMatchRulesLauncher.launch(intent)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "启动随机组合规则页失败", e)
            Toast.makeText(
                requireContext(),
                R.string.review_open_random_match_failed,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Bottom navigation is disabled while the picker is open. It is enabled again on an empty or
     * blank pick and on a launch failure. A valid pick navigates only once the fragment is
     * resumed, and navigateToAnnotationMatchContainer enables the bar again in its finally.
     */
    private fun launchPhotoAnnotationFlow(occasionId: Long? = null) {
        setBottomNavigationInteractionEnabled(false)

        try {
            ImagePickerHelper.launchSingleImagePickerNew(this) { uri ->
                val resolvedPath = uri?.toString()?.takeIf { it.isNotBlank() }
                if (resolvedPath == null) {
                    setBottomNavigationInteractionEnabled(true)
                    return@launchSingleImagePickerNew
                }
                lifecycleScope.launchWhenResumed {
                    navigatePhotoAnnotation(resolvedPath, occasionId)
                }
            }
        } catch (e: Exception) {
            setBottomNavigationInteractionEnabled(true)
            Logger.e(TAG, "启动照片选择失败", e)
            Toast.makeText(requireContext(), R.string.remaining_open_image_picker_failed, Toast.LENGTH_SHORT).show()
        }
    }

    private fun launchBatchPhotoImportFlow(occasionId: Long? = null) {
        setBottomNavigationInteractionEnabled(false)
        try {
            // Allows at most 30 images. Blank paths are dropped, and if none remain the bar is
            // enabled again and nothing else happens.
            ImagePickerHelper.launchMultipleImagePickerNew(this, maxCount = 30) { imagePaths ->
                val validPaths = imagePaths.filter { it.isNotBlank() }
                if (validPaths.isEmpty()) {
                    setBottomNavigationInteractionEnabled(true)
                    return@launchMultipleImagePickerNew
                }
                lifecycleScope.launchWhenResumed {
                    navigateBatchPhotoImport(validPaths, occasionId)
                }
            }
        } catch (e: Exception) {
            setBottomNavigationInteractionEnabled(true)
            Logger.e(TAG, "启动批量照片选择失败", e)
            Toast.makeText(requireContext(), R.string.remaining_open_image_picker_failed, Toast.LENGTH_SHORT).show()
        }
    }

    internal fun navigateToAnnotationMatchContainer(
        imagePaths: List<String>,
        initialOccasionId: Long? = null,
        forceBatchMode: Boolean = false
    ) {
        try {
            // Occasion ids of zero or below are treated as absent and left out of the bundle.
            val occasionId = initialOccasionId?.takeIf { it > 0L }
            val pathList = ArrayList(imagePaths)
            val pathString = pathList.joinToString(",")
            val bundle = Bundle().apply {
                putBoolean("isAddNew", true)
                // Example: three paths give isMulti true and the joined string "a,b,c". Each path
                // list is passed both as a list and as a comma-joined string, under both the
                // original and the processed keys.
                putBoolean("isMulti", forceBatchMode || pathList.size > 1)
                putStringArrayList("originalImagePathList", ArrayList(pathList))
                putStringArrayList("processedImagePathList", ArrayList(pathList))
                putString("originalImagePaths", pathString)
                putString("processedImagePaths", pathString)
                occasionId?.let { putLong("initialOccasionId", it) }
            }
            navigateFromMatch(
                actionId = R.id.action_match_to_match_container,
                args = bundle,
                skippedMessage = "跳转照片加标注搭配取消"
            )
        } catch (e: Exception) {
            Logger.e(TAG, "导航到照片加标注搭配失败", e)
            Toast.makeText(requireContext(), R.string.ui_navigation_failed, Toast.LENGTH_SHORT).show()
        } finally {
            // Runs whether navigation succeeds, is skipped or throws, so bottom navigation is
            // never left disabled by this path.
            setBottomNavigationInteractionEnabled(true)
        }
    }

    /**
     * 导航到Match容器页面
     */
    private fun navigateToMatchContainer(pinResultData: PinResultData) {
        try {
            // 验证图片名称
            if (pinResultData.matchModel.imgName.isNullOrEmpty()) {
                // An empty image name is only logged; navigation still proceeds.
                Logger.w(TAG, "⚠️ 警告: 搭配模型的图片名称为空")
            }

            // 创建导航参数
            val bundle = Bundle().apply {
                putBoolean("isPinMode", true)
                putBoolean("isAddNew", true)
                putBoolean("isMulti", false)

                putParcelable("pinResultData", pinResultData)

                // 传递搭配数据
                val matchList = arrayListOf(pinResultData.matchModel)
                putSerializable("matchModels", matchList)
            }

            // 导航到容器页面
            navigateFromMatch(
                actionId = R.id.action_match_to_match_container,
                args = bundle,
                skippedMessage = "跳转拼图搭配取消"
            )

        } catch (e: Exception) {
            Logger.e(TAG, "导航到搭配容器页面失败", e)
            Toast.makeText(requireContext(), R.string.remaining_navigation_failed_retry, Toast.LENGTH_SHORT).show()
        }
    }

    internal fun navigateFromMatch(
        actionId: Int,
        args: Bundle? = null,
        skippedMessage: String
    ): Boolean {
        // Always expects the match destination as the source, so a navigation requested after
        // leaving it calls onSkipped and logs the given message. Callers in this class ignore the
        // returned Boolean.
        return findNavController().navigateFromCurrent(
            expectedSourceDestinationId = R.id.navigation_match,
            actionId = actionId,
            args = args,
            onSkipped = { Logger.w(TAG, skippedMessage) }
        )
    }

    private fun setBottomNavigationInteractionEnabled(enabled: Boolean) {
        (activity as? MainActivity)?.setBottomNavigationInteractionEnabled(enabled)
    }

    override fun onDestroyView() {
        // Saves scroll states while the binding still exists.
        if (::occasionPagerAdapter.isInitialized) occasionPagerAdapter.saveScrollStates()
        // Bumping the counter cancels any posted or layout-waiting tag centering.
        occasionTagCenterRequestId += 1L
        binding.rvOccasionFilters.stopScroll()
        // Resets the pager bookkeeping so that the next view starts idle, with nothing deferred
        // and no restore in progress.
        pagerScrollState = ViewPager2.SCROLL_STATE_IDLE
        pendingOccasionPages = null
        restoringPagerSelection = false
        binding.toolbar.setRightButton2RedDotVisible(false)
        doubleLayoutGuideDialog?.dismiss()
        doubleLayoutGuideDialog = null
        toolbarMenuPopup?.dismiss()
        toolbarMenuPopup = null
        // The callback is unregistered before the binding is dropped.
        if (::occasionPageCallback.isInitialized) {
            binding.vpOccasionPages.unregisterOnPageChangeCallback(occasionPageCallback)
        }
        super.onDestroyView()
        // Enables bottom navigation again in case a picker flow disabled it and never returned.
        setBottomNavigationInteractionEnabled(true)
        // Cleared last, because the steps above still read the binding.
        _binding = null
    }

    companion object {
        private const val TAG = "MatchFragment"
        private const val WARDROBE_PICKER_RESULT_KEY = "match_wardrobe_picker_result"
        private const val STATE_OCCASION_PAGE_SCROLL_STATES = "occasion_page_scroll_states"
        /**
         * Compared with both stored preference versions. Raising it makes the red dot and guide
         * appear again for users who acknowledged an older version.
         */
        private const val DOUBLE_LAYOUT_DISCOVERY_VERSION = 2
        /**
         * Minimum number of matches on the first occasion page before double-layout discovery is
         * offered.
         */
        private const val DOUBLE_LAYOUT_DISCOVERY_MIN_MATCH_COUNT = 4
    }
}
