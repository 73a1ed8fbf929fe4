/*
 * Lets the user pick matches from one wardrobe and returns the chosen ids to the caller. initView
 * reads the launch extras and then builds the toolbar, the lists, the bottom strip and the colors.
 * initData asks MatchSelectionViewModel to load, and the observers feed its LiveData into the
 * match grid, the occasion chips, the preview strip and the confirm button. When maxSelection is
 * 1, a tap on a match finishes at once; otherwise taps toggle selection in the view model and
 * Confirm returns viewModel.selectedMatchIds under EXTRA_SELECTED_MATCH_IDS. The show and hide
 * animations share isPreviewAnimating, so only one of them runs at a time.
 */
package com.torlenor.wardrobe.ui.match

import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.OccassionModel
import com.torlenor.wardrobe.databinding.ActivityMatchSelectionBinding
import com.torlenor.wardrobe.ui.base.BaseActivity
import com.torlenor.wardrobe.ui.common.adapters.OccasionFilterAdapter
import com.torlenor.wardrobe.ui.common.adapters.SelectedMatchesPreviewAdapter
import com.torlenor.wardrobe.ui.common.decoration.GridSpacingItemDecoration
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.AndroidEntryPoint

/**
 * 搭配选择 Activity
 */
@AndroidEntryPoint(BaseActivity::class)
class MatchSelectionActivity : Hilt_MatchSelectionActivity<ActivityMatchSelectionBinding>() {

    /**
     * The extra keys are public so callers can build the launching Intent and read the result;
     * EXTRA_SELECTED_MATCH_IDS is only written here, in finishWithResult.
     */
    companion object {
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_WARDROBE_ID = "extra_wardrobe_id"
        const val EXTRA_MAX_SELECTION = "extra_max_selection"
        const val EXTRA_PRE_SELECTED = "extra_pre_selected"
        const val EXTRA_SELECTED_MATCH_IDS = "extra_selected_match_ids"
        const val EXTRA_EXCLUDE_IDS = "extra_exclude_ids"
        const val EXTRA_ALLOW_EMPTY_SELECTION = "extra_allow_empty_selection"
        private const val DEFAULT_MAX_SELECTION = 50
        private const val PREVIEW_ANIMATION_DURATION = 300L
        private const val OVERLAY_ANIMATION_DURATION = 200L
    }

    private var activityTitle = ""
    private var wardrobeId = 0L
    /**
     * This class only compares the value with 1: 1 means single-select, and any other value,
     * including the default 50, means multi-select.
     */
    private var maxSelection = DEFAULT_MAX_SELECTION
    private var preSelectedMatchIds: LongArray = longArrayOf()
    private var excludeMatchIds: LongArray = longArrayOf()
    private var allowEmptySelection = false
    /**
     * Set to true when a show or hide animation starts and cleared in its onAnimationEnd; while it
     * is true, visibility requests for the preview strip are ignored.
     */
    private var isPreviewAnimating = false
    private var hasSetPreSelection = false
    private val viewModel: MatchSelectionViewModel by viewModels()
    private lateinit var matchAdapter: MatchSelectionAdapter
    private lateinit var occasionAdapter: OccasionFilterAdapter
    private lateinit var selectedMatchesAdapter: SelectedMatchesPreviewAdapter


    override fun getViewBinding(): ActivityMatchSelectionBinding {
        return ActivityMatchSelectionBinding.inflate(layoutInflater)
    }

    override fun initView() {
        // This must run first, because setupToolbar uses activityTitle and setupRecyclerViews
        // reads maxSelection when it creates the adapter.
        parseIntentExtras()          // 解析意图额外数据
        setupToolbar()               // 设置工具栏
        setupRecyclerViews()         // 设置RecyclerView
        setupBottomPreview()         // 设置底部预览区域
        setupColors()
    }

    override fun initData() {
        loadData()  // 加载数据
    }

    override fun initListeners() {
        setupClickListeners()        // 设置点击监听
        setupViewModelObservers()    // 设置ViewModel观察者
    }

    /**
     * 设置工具栏
     */
    private fun setupToolbar() {
        binding.toolbar.apply {
            setTitleText(activityTitle)
            // Back navigation returns RESULT_CANCELED with no data, just like the Cancel button.
            setNavigationOnClickListener {
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }

    /**
     * 设置 RecyclerView
     */
    private fun setupRecyclerViews() {
        // 设置搭配列表

        matchAdapter = MatchSelectionAdapter(maxSelection != 1) { match, isSelected ->
            if (maxSelection == 1) {
                // 单选模式：直接返回结果
                finishWithResult(longArrayOf(match.ID))
            } else {
                // 多选模式：更新选中状态
                viewModel.toggleMatchSelection(match, isSelected)
            }
        }
        // matchAdapter gets maxSelection != 1 as its flag. In single mode its callback finishes
        // with only the tapped id; otherwise it toggles the match in the view model. The grid has
        // 4 columns, and the spacing decoration repeats that span count, so the two must change
        // together.
        binding.rvMatches.apply {
            layoutManager = GridLayoutManager(this@MatchSelectionActivity, 4)
            adapter = matchAdapter
            addItemDecoration(
                GridSpacingItemDecoration(4, resources.getDimensionPixelSize(R.dimen.grid_item_spacing), true)
            )
        }

        // 设置场合过滤
        occasionAdapter = OccasionFilterAdapter { occasion ->
            viewModel.filterByOccasion(occasion)
        }
        // A tapped chip only asks the view model to filter; which chip is highlighted follows the
        // currentOccasion observer.
        binding.rvOccasions.apply {
            layoutManager = LinearLayoutManager(this@MatchSelectionActivity, RecyclerView.HORIZONTAL, false)
            adapter = occasionAdapter
        }

        // 设置已选择搭配预览
        selectedMatchesAdapter = SelectedMatchesPreviewAdapter { match ->
            viewModel.toggleMatchSelection(match, false)
        }
        // Removing a match here calls toggleMatchSelection(match, false), and the change comes
        // back through selectedMatches to this strip and the button.
        binding.rvSelectedMatches.apply {
            layoutManager = LinearLayoutManager(this@MatchSelectionActivity, RecyclerView.HORIZONTAL, false)
            adapter = selectedMatchesAdapter
        }
    }

    /**
     * 设置底部预览区域
     */
    private fun setupBottomPreview() {
        // 初始不显示底部区域，由数据变化驱动显示/隐藏
        binding.layoutBottomPreview.visibility = View.GONE
        // Starts at zero selected, so the button is disabled and dimmed unless allowEmptySelection
        // is true, which parseIntentExtras has already read.
        updateConfirmButton(0)
    }

    /**
     * 解析意图额外数据
     */
    private fun parseIntentExtras() {
        // Uses the string resource when the caller passes no title.
        activityTitle = intent.getStringExtra(EXTRA_TITLE)
            ?: getString(R.string.review_select_matches)
        wardrobeId = intent.getLongExtra(EXTRA_WARDROBE_ID, 0L)
        maxSelection = intent.getIntExtra(EXTRA_MAX_SELECTION, DEFAULT_MAX_SELECTION)
        preSelectedMatchIds = intent.getLongArrayExtra(EXTRA_PRE_SELECTED) ?: longArrayOf()
        excludeMatchIds = intent.getLongArrayExtra(EXTRA_EXCLUDE_IDS) ?: longArrayOf()
        allowEmptySelection = intent.getBooleanExtra(EXTRA_ALLOW_EMPTY_SELECTION, false)

        // 0 is also the value when the extra is missing. finish() does not return early, so the
        // rest of initView still runs on the finishing activity.
        if (wardrobeId == 0L) {
            Logger.e("MatchSelectionActivity", "WardrobeId不能为0")
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    /**
     * 加载数据
     */
    private fun loadData() {
        // The pre-selected and excluded ids are handed to the view model as lists.
        viewModel.loadMatches(wardrobeId, preSelectedMatchIds.toList(), excludeMatchIds.toList())
    }

    /**
     * 设置点击监听
     */
    private fun setupClickListeners() {
        binding.btnCancel.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }

        // Calls the method with its default argument, so the ids come from
        // viewModel.selectedMatchIds at the moment of the click.
        binding.btnConfirm.setOnClickListener {
            finishWithResult()
        }
    }

    private fun setupViewModelObservers() {
        viewModel.matchesWithSelection.observe(this) { matches ->
            matchAdapter.updateMatches(matches)
            // An empty list hides the grid; updateEmptyState decides whether the empty layout
            // shows.
            updateEmptyState(matches.isEmpty())
        }

        viewModel.selectedMatches.observe(this) { selectedMatches ->
            selectedMatchesAdapter.updateMatches(selectedMatches)
            // The count sets both the button label and whether the button is enabled.
            updateConfirmButton(selectedMatches.size)

            // 非单选模式且有已选项时显示底部栏
            val shouldShowPreview = maxSelection != 1 && selectedMatches.isNotEmpty()
            // In single mode the strip never shows; for example, maxSelection 1 with 3
            // pre-selected matches keeps it hidden.
            animatePreviewVisibility(shouldShowPreview)
        }

        viewModel.occasions.observe(this) { occasions ->
            val occasionList = mutableListOf<OccassionModel?>()
            // A null entry goes ahead of the real occasions, so the adapter's first chip carries
            // no occasion.
            occasionList.add(null)
            occasionList.addAll(occasions)
            occasionAdapter.updateOccasions(occasionList)
        }

        viewModel.currentOccasion.observe(this) { occasion ->
            occasionAdapter.setSelectedOccasion(occasion)
        }

        viewModel.isLoading.observe(this) { loading ->
            binding.layoutLoading.visibility = if (loading) View.VISIBLE else View.GONE
        }

        viewModel.errorMessage.observe(this) { errorMessage ->
            if (!errorMessage.isNullOrEmpty()) {
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
                viewModel.clearError()
            }
        }
    }

    /**
     * 更新空状态显示
     */
    private fun updateEmptyState(isEmpty: Boolean) {
        // isLoading is only read when the match list arrives, and a null loading value counts as
        // not loading.
        binding.layoutEmpty.visibility = if (isEmpty && viewModel.isLoading.value != true) View.VISIBLE else View.GONE
        binding.rvMatches.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    /**
     * 更新确认按钮
     */
    private fun updateConfirmButton(selectedCount: Int) {
        // For example, 3 selected formats review_done_count with 3; 0 uses the plain review_done
        // label.
        binding.btnConfirm.text = if (selectedCount > 0) {
            getString(R.string.review_done_count, selectedCount)
        } else {
            getString(R.string.review_done)
        }
        // With 0 selected and allowEmptySelection false, the button is disabled at alpha 0.6; any
        // selection enables it at full alpha.
        binding.btnConfirm.isEnabled = selectedCount > 0 || allowEmptySelection
        binding.btnConfirm.alpha = if (binding.btnConfirm.isEnabled) 1f else 0.6f
    }

    /**
     * 动画显示/隐藏底部预览
     */
    private fun animatePreviewVisibility(shouldShow: Boolean) {
        // A request that arrives during an animation is dropped, not queued, until the next
        // selectedMatches change checks the state again.
        if (isPreviewAnimating || shouldShow == (binding.layoutBottomPreview.visibility == View.VISIBLE)) {
            return // 避免重复动画或状态未变化
        }

        if (shouldShow) {
            showBottomPreview()
        } else {
            hideBottomPreview()
        }
    }

    /**
     * 显示底部预览
     */
    private fun showBottomPreview() {
        // The guard is repeated so that a direct call cannot restart a running slide or show an
        // already visible strip.
        if (isPreviewAnimating || binding.layoutBottomPreview.visibility == View.VISIBLE) return

        isPreviewAnimating = true
        binding.layoutBottomPreview.visibility = View.VISIBLE

        // 确保视图已测量
        binding.layoutBottomPreview.measure(
            View.MeasureSpec.makeMeasureSpec(binding.root.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // The strip was GONE and has no laid-out height yet, so it is measured at the root width
        // with no height limit. For example, a measured height of 120 starts it at translationY
        // 120, just below its final place.
        val targetHeight = binding.layoutBottomPreview.measuredHeight

        // 只使用translationY动画，从底部滑入
        binding.layoutBottomPreview.translationY = targetHeight.toFloat()
        // Slides up to its resting position; the listener clears isPreviewAnimating when the
        // animation ends.
        binding.layoutBottomPreview
            .animate()
            .translationY(0f)
            .setDuration(PREVIEW_ANIMATION_DURATION)
            .setInterpolator(android.view.animation.AccelerateDecelerateInterpolator())
            .setListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    isPreviewAnimating = false
                }
            })
            .start()
    }

    /**
     * 隐藏底部预览
     */
    private fun hideBottomPreview() {
        if (isPreviewAnimating || binding.layoutBottomPreview.visibility != View.VISIBLE) return

        isPreviewAnimating = true
        // The strip is visible here, so its laid-out height is the distance needed to slide it
        // fully out.
        val targetHeight = binding.layoutBottomPreview.height

        // 只使用translationY动画，高度保持不变
        binding.layoutBottomPreview
            .animate()
            .translationY(targetHeight.toFloat())
            .setDuration(PREVIEW_ANIMATION_DURATION)
            .setInterpolator(android.view.animation.AccelerateDecelerateInterpolator())
            .setListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    // After sliding out, the strip is set to GONE and its translation is reset, so
                    // the layout holds no offset view while hidden.
                    binding.layoutBottomPreview.visibility = View.GONE
                    // 隐藏后重置translationY为0，为下次显示做准备
                    binding.layoutBottomPreview.translationY = 0f
                    isPreviewAnimating = false
                }
            })
            .start()
    }

    /**
     * The default is evaluated at each call; the single-select path passes an array with only the
     * tapped id.
     */
    private fun finishWithResult(selectedMatchIds: LongArray = viewModel.selectedMatchIds) {
        val resultIntent = android.content.Intent().apply {
            putExtra(EXTRA_SELECTED_MATCH_IDS, selectedMatchIds)
        }
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * The status bar, toolbar, occasion area and preview strip share the white background color,
     * while the main content uses ColorManager's general background color.
     */
    private fun setupColors() {
        // 获取主要颜色
        val whiteBgColor = ColorManager.getWhiteBgColor(this)

        // 设置状态栏颜色
        window.statusBarColor = whiteBgColor

        // 设置主界面背景色
        binding.layoutMainContent.setBackgroundColor(ColorManager.getBgColor(this))

        // 设置工具栏背景色
        binding.toolbar.setBarBackgroundColor(whiteBgColor)

        // 设置场合过滤区域背景色
        binding.layoutOccasionFilters.setBackgroundColor(whiteBgColor)
        binding.rvOccasions.setBackgroundColor(whiteBgColor)

        // 设置底部预览区域背景色
        binding.layoutBottomPreview.setBackgroundColor(whiteBgColor)


        // 设置取消按钮文字颜色
        binding.btnCancel.setTextColor(ColorManager.getTextColor(this))
    }

}
