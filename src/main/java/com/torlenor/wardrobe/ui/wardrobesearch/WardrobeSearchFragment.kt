/*
 * Runs a search screen where a text field drives a shared view model and a two-tab segmented
 * control picks whether one grid shows matching items or matching outfits. Typed text goes to the
 * view model through updateSearchQuery. Each LiveData it exposes (results, loading, per-tab
 * errors, query, tab) comes back through an observer, and every observer ends by calling
 * updateUIState. That method re-reads all the values and shows exactly one of progress bar, list,
 * error panel or empty panel. The binding and both adapters are created in onCreateView before the
 * observers are registered. onViewCreated then applies the argument tab, copies the stored query
 * into the field and focuses it.
 */
package com.torlenor.wardrobe.ui.wardrobesearch

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.databinding.FragmentWardrobeSearchBinding
import com.torlenor.wardrobe.ui.common.adapter.ItemGridAdapter
import com.torlenor.wardrobe.ui.common.decoration.GridSpacingItemDecoration
import com.torlenor.wardrobe.ui.matchoverview.MatchOverviewDisplayConfig
import com.torlenor.wardrobe.ui.matchoverview.MatchOverviewDisplayMode
import com.torlenor.wardrobe.ui.matchoverview.MatchOverviewFixedProperty
import com.torlenor.wardrobe.ui.matchoverview.adapter.MatchOverviewGridAdapter
import com.torlenor.wardrobe.utils.ColorManager
import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint

/**
 * The explicit base-class form of the Hilt annotation requires extending the generated
 * Hilt_WardrobeSearchFragment, which in turn extends Fragment.
 */
@AndroidEntryPoint(Fragment::class)
class WardrobeSearchFragment : Hilt_WardrobeSearchFragment() {

    private var _binding: FragmentWardrobeSearchBinding? = null
    /**
     * Non-null accessor that throws if used before onCreateView or after onDestroyView has cleared
     * _binding.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to this fragment, so results, query and tab survive configuration changes while the
     * view is rebuilt.
     */
    private val viewModel: WardrobeSearchViewModel by viewModels()

    /**
     * Both adapters are created in setupRecyclerView and swapped onto the same RecyclerView by the
     * selectedTab observer.
     */
    private lateinit var itemAdapter: ItemGridAdapter
    private lateinit var matchAdapter: MatchOverviewGridAdapter

    companion object {
        private const val GRID_SPAN_COUNT = 3
        private const val GRID_SPACING_DP = 16
        /**
         * Argument key read in onViewCreated; 0 selects the items tab and any other value is
         * handed to the view model unchanged.
         */
        const val ARG_DEFAULT_TAB = "defaultTab"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentWardrobeSearchBinding.inflate(inflater, container, false)

        // Observers submit lists to the adapters, so setupRecyclerView must run before
        // setupObservers.
        setupUI()
        setupSearchBar()
        setupSegmentControl()
        setupRecyclerView()
        setupClickListeners()
        setupObservers()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 处理传入的默认标签
        val defaultTab = arguments?.getInt(ARG_DEFAULT_TAB, 0) ?: 0
        // Missing arguments or a missing key both fall back to tab 0.
        viewModel.initializeDefaultTab(defaultTab)
        // Refills the field from the view model, for example after recreation, when the new
        // EditText starts empty.
        restoreSearchQuery()
        focusSearchInput()
    }

    private fun setupUI() {
        // 设置背景颜色
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
        binding.layoutTopContainer.setBackgroundColor(
            ColorManager.getBgColor(requireContext())
        )
        applySearchBarTheme()

        // 处理顶部容器的状态栏inset
        val originalTopPadding = binding.layoutTopContainer.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(binding.layoutTopContainer) { view, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            view.setPadding(
                view.paddingLeft,
                originalTopPadding + insets.top,
                view.paddingRight,
                view.paddingBottom
            )
            // Returning the insets unconsumed lets the sibling listeners on rvItems and the state
            // layouts receive them too.
            windowInsets
        }

        // 处理RecyclerView的底部导航栏inset
        val originalBottomPadding = binding.rvItems.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.rvItems) { view, windowInsets ->
            val navInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime())

            // Uses the larger of navigation bar and keyboard rather than their sum; with nav 48px
            // and keyboard 300px the extra bottom padding is 300px, and with the keyboard hidden
            // it is 48px.
            view.setPadding(
                view.paddingLeft,
                view.paddingTop,
                view.paddingRight,
                originalBottomPadding + maxOf(navInsets.bottom, imeInsets.bottom)
            )
            windowInsets
        }

        applyCenteredStateInsets(binding.layoutEmpty)
        applyCenteredStateInsets(binding.layoutError)
    }

    private fun setupSearchBar() {
        // 设置搜索框提示文本
        binding.etSearch.hint = getString(R.string.leftovers_search_hint)

        // 设置软键盘动作
        binding.etSearch.imeOptions = EditorInfo.IME_ACTION_SEARCH

        // 搜索文本监听
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Fires on every edit, including programmatic setText; a null Editable becomes an
                // empty query.
                viewModel.updateSearchQuery(s?.toString().orEmpty())
            }
        })

        // 搜索按钮点击
        binding.etSearch.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    // Unlike the text watcher, this path passes immediate = true.
                    viewModel.updateSearchQuery(binding.etSearch.text?.toString().orEmpty(), immediate = true)
                    hideKeyboard()
                    // Returning true consumes the search action; any other action returns false so
                    // the default editor handling still applies.
                    true
                }
                else -> false
            }
        }
    }

    private fun setupSegmentControl() {
        // 设置标签文本
        binding.segmentedControl.setTexts(
            getString(R.string.leftovers_items),
            getString(R.string.leftovers_matches)
        )

        // 设置初始选中索引
        binding.segmentedControl.setSelectedIndex(0) // 默认选中第一个标签

        // 设置标签切换监听
        binding.segmentedControl.setOnSelectionChangedListener { index ->
            viewModel.selectTab(index)
        }
    }

    private fun setupRecyclerView() {
        // 创建物品适配器
        itemAdapter = ItemGridAdapter(
            onItemClick = { item -> navigateToItemDetail(item) },
            onItemSelectionToggle = { }
        )

        // 创建搭配适配器
        matchAdapter = MatchOverviewGridAdapter(
            onItemClick = { match -> navigateToMatchDetail(match) }
        ).apply {
            // Outfit cards show the suitable-temperature property in fixed mode, with recent-added
            // as the sort type.
            updateDisplayConfig(
                MatchOverviewDisplayConfig(
                    mode = MatchOverviewDisplayMode.FIXED,
                    fixedProperty = MatchOverviewFixedProperty.SUITABLE_TEMPERATURE
                ),
                SortType.RECENT_ADDED
            )
        }

        binding.rvItems.apply {
            layoutManager = GridLayoutManager(requireContext(), GRID_SPAN_COUNT)
            // The items adapter is the initial one; the tab observer replaces it as needed.
            adapter = itemAdapter
            // 禁用 RecyclerView 的项目动画
            itemAnimator = null

            // 优化性能
            setHasFixedSize(true)

            // 添加网格间距
            if (itemDecorationCount == 0) {
                addItemDecoration(
                    GridSpacingItemDecoration(
                        spanCount = GRID_SPAN_COUNT,
                        spacingPx = (GRID_SPACING_DP * resources.displayMetrics.density).toInt(),
                        includeEdge = false
                    )
                )
            }
        }
    }

    private fun setupClickListeners() {
        // 取消按钮
        binding.tvCancel.setOnClickListener {
            hideKeyboard()
            findNavController().navigateUp()
        }

        // 清空搜索按钮
        binding.ivClearSearch.setOnClickListener {
            // Clearing the text triggers the watcher, which sends an empty query to the view
            // model.
            binding.etSearch.setText("")
            binding.etSearch.requestFocus()
            // requestFocus alone does not open the keyboard; focusSearchInput also asks the input
            // method to show it.
            focusSearchInput()
        }

        // 重试按钮
        binding.btnRetry.setOnClickListener {
            viewModel.retrySearch()
        }
    }

    private fun setupObservers() {
        // 观察物品搜索结果
        viewModel.itemResults.observe(viewLifecycleOwner) { items ->
            itemAdapter.submitList(items)
            // Every observer calls updateUIState because that method reads all LiveData values
            // itself, so whichever value changes last still yields a consistent screen.
            updateUIState()
        }

        // 观察搭配搜索结果
        viewModel.matchResults.observe(viewLifecycleOwner) { matches ->
            matchAdapter.submitList(matches)
            updateUIState()
        }

        // 观察加载状态
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            updateUIState()
        }

        // 观察物品错误状态
        viewModel.itemErrorMessage.observe(viewLifecycleOwner) { errorMessage ->
            updateUIState()
        }

        // 观察搭配错误状态
        viewModel.matchErrorMessage.observe(viewLifecycleOwner) { errorMessage ->
            updateUIState()
        }

        // 观察搜索关键词变化，更新清空按钮可见性
        viewModel.searchQuery.observe(viewLifecycleOwner) { query ->
            restoreSearchQuery()
            updateClearButtonVisibility(query)
            updateSearchState(query)
            updateUIState()
        }

        // 观察选中标签变化，更新列表显示
        viewModel.selectedTab.observe(viewLifecycleOwner) { tabIndex ->
            // 同步 segment 控件选中索引，防止外部（如初始化）更新未反映到 UI
            if (binding.segmentedControl.selectedIndex != tabIndex) {
                binding.segmentedControl.setSelectedIndex(tabIndex)
            }
            // 根据选中的标签切换适配器
            binding.rvItems.adapter = if (tabIndex == 0) {
                itemAdapter // 显示物品适配器
            } else {
                matchAdapter // 显示搭配适配器
            }
            // 切换tab后更新空状态文本，避免旧tab文案残留
            updateSearchState(viewModel.searchQuery.value.orEmpty())
            // 更新UI状态以确保正确显示
            updateUIState()
        }
    }

    private fun restoreSearchQuery() {
        val query = viewModel.searchQuery.value.orEmpty()
        // Without this check, setText would fire afterTextChanged, update the query, re-emit it
        // and reach this method again.
        if (binding.etSearch.text?.toString() != query) {
            binding.etSearch.setText(query)
            // Puts the cursor at the end, for example at position 5 for "shirt".
            binding.etSearch.setSelection(query.length)
        }
    }

    private fun updateSearchState(query: String) {
        // A null tab value counts as not the items tab here, so it takes the outfit wording.
        val isItemsTab = viewModel.selectedTab.value == 0
        // A blank query, including whitespace only, shows the search prompt instead of the
        // not-found wording.
        if (query.isBlank()) {
            binding.tvEmptyTitle.text = getString(R.string.leftovers_search)
            binding.tvEmptySubtitle.text = getString(R.string.leftovers_search_description)
            return
        }

        binding.tvEmptyTitle.text = if (isItemsTab) {
            getString(R.string.leftovers_no_items_found)
        } else {
            getString(R.string.leftovers_no_matches_found)
        }
        binding.tvEmptySubtitle.text = getString(R.string.leftovers_try_other_keywords)
    }

    private fun updateUIState() {
        val query = viewModel.searchQuery.value.orEmpty()
        val selectedTab = viewModel.selectedTab.value ?: 0
        val items = viewModel.itemResults.value ?: emptyList()
        val matches = viewModel.matchResults.value ?: emptyList()
        val isLoading = viewModel.isLoading.value ?: false
        // The error is taken per tab, so an item search failure does not hide outfit results on
        // the outfit tab.
        val errorMessage = when (selectedTab) {
            0 -> viewModel.itemErrorMessage.value.orEmpty()
            else -> viewModel.matchErrorMessage.value.orEmpty()
        }
        val hasData = if (selectedTab == 0) items.isNotEmpty() else matches.isNotEmpty()

        // Branch order sets priority: loading beats error, error beats data, and empty is the
        // fallback; with loading true and an error set, only the progress bar shows.
        when {
            isLoading -> {
                binding.progressBar.visibility = View.VISIBLE
                binding.rvItems.visibility = View.GONE
                binding.layoutEmpty.visibility = View.GONE
                binding.layoutError.visibility = View.GONE
            }
            errorMessage.isNotBlank() -> {
                binding.progressBar.visibility = View.GONE
                binding.rvItems.visibility = View.GONE
                binding.layoutEmpty.visibility = View.GONE
                binding.layoutError.visibility = View.VISIBLE
                binding.tvErrorMessage.text = errorMessage
            }
            hasData -> {
                binding.progressBar.visibility = View.GONE
                binding.rvItems.visibility = View.VISIBLE
                binding.layoutEmpty.visibility = View.GONE
                binding.layoutError.visibility = View.GONE
            }
            else -> {
                binding.progressBar.visibility = View.GONE
                binding.rvItems.visibility = View.GONE
                binding.layoutEmpty.visibility = View.VISIBLE
                binding.layoutError.visibility = View.GONE
            }
        }
    }

    private fun updateClearButtonVisibility(query: String) {
        // Hidden for blank text, so "   " also hides the clear button.
        binding.ivClearSearch.visibility = if (query.isBlank()) View.GONE else View.VISIBLE
    }

    private fun navigateToItemDetail(item: ItemModel) {
        // Passes the full current result list plus the clicked ID, copied into an ArrayList as the
        // Bundle requires.
        val action = bundleOf(
            "itemModels" to ArrayList(viewModel.getCurrentItemResults()),
            "currentItemId" to item.ID
        )

        findNavController().navigate(R.id.action_wardrobe_search_to_item_container, action)
    }

    private fun navigateToMatchDetail(match: MatchItemModel) {
        // Outfits are passed as an ID list with the clicked ID rather than as full models.
        val matches = viewModel.getCurrentMatchResults()

        val action = bundleOf(
            "matchIds" to ArrayList(matches.map { it.ID }),
            "currentMatchId" to match.ID
        )

        findNavController().navigate(R.id.action_wardrobe_search_to_match_container, action)
    }

    private fun applySearchBarTheme() {
        // 搜索框圆角背景
        val background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // Produces a 12dp rounded rectangle with a 1dp separator-coloured outline and a
            // white-background fill.
            cornerRadius = dpToPx(12).toFloat()
            setColor(ColorManager.getWhiteBgColor(requireContext()))
            setStroke(dpToPx(1), ColorManager.getSeparatorColor(requireContext()))
        }
        binding.layoutSearchContainer.background = background

        // 设置搜索图标颜色
        binding.ivSearch.setColorFilter(ColorManager.getSecondaryTextColor(requireContext()))
        binding.etSearch.setTextColor(ColorManager.getTextColor(requireContext()))
        binding.etSearch.setHintTextColor(ColorManager.getSecondaryTextColor(requireContext()))
        binding.tvCancel.setTextColor(ColorManager.getTextColor(requireContext()))
        binding.tvEmptyTitle.setTextColor(ColorManager.getTextColor(requireContext()))
        binding.tvEmptySubtitle.setTextColor(ColorManager.getSecondaryTextColor(requireContext()))
        binding.tvErrorMessage.setTextColor(ColorManager.getSecondaryTextColor(requireContext()))
        binding.ivEmpty.setColorFilter(ColorManager.getSecondaryTextColor(requireContext()))
        binding.ivError.setColorFilter(ColorManager.getSecondaryTextColor(requireContext()))
    }

    private fun applyCenteredStateInsets(target: View) {
        // All four paddings are captured before any inset pass, so each pass starts from the
        // layout values and never from previously padded ones.
        val originalLeft = target.paddingLeft
        val originalTop = target.paddingTop
        val originalRight = target.paddingRight
        val originalBottom = target.paddingBottom

        ViewCompat.setOnApplyWindowInsetsListener(target) { view, windowInsets ->
            val navInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime())

            view.setPadding(
                originalLeft,
                originalTop,
                originalRight,
                originalBottom + maxOf(navInsets.bottom, imeInsets.bottom)
            )
            windowInsets
        }
    }

    private fun focusSearchInput() {
        // Posting defers the focus and keyboard request until the view is attached; a null
        // InputMethodManager leaves the keyboard closed.
        binding.etSearch.post {
            binding.etSearch.requestFocus()
            val imm = ContextCompat.getSystemService(requireContext(), InputMethodManager::class.java)
            imm?.showSoftInput(binding.etSearch, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun hideKeyboard() {
        val imm = ContextCompat.getSystemService(requireContext(), InputMethodManager::class.java)
        // Uses the field's window token, so it works whichever view currently holds focus in that
        // window.
        imm?.hideSoftInputFromWindow(binding.etSearch.windowToken, 0)
    }

    private fun dpToPx(dp: Int): Int {
        // Truncates toward zero; 12dp at density 2.625 gives 31.5, stored as 31px.
        return (dp * resources.displayMetrics.density).toInt()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, any binding access throws, including from a still-pending post callback.
        _binding = null
    }
}
