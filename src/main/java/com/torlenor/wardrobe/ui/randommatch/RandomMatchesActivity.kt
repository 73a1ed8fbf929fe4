/*
 * Shows one random-match rule and the outfit candidates generated from it, loading the rule
 * through the view model by the id passed in the launching intent. Observers on the view model's
 * LiveData fill in the header (item thumbnails, a divider and category tokens) and the result
 * list. Loading state and result count together decide which of the progress bar, list or empty
 * view is shown. Tapping a candidate opens the pin editor with that candidate's items, while a
 * toolbar button opens the rule editor, whose result either closes this screen or reloads the
 * rule. currentRuleId is set in initData and read by both the editor launch and the reload after
 * editing.
 */
package com.torlenor.wardrobe.ui.randommatch

import com.torlenor.wardrobe.ui.base.BaseActivity
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.card.MaterialCardView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.repository.ResolvedMatchRule
import com.torlenor.wardrobe.databinding.ActivityRandomMatchesBinding
import com.torlenor.wardrobe.ui.pin.PinEditorActivity
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImageUtils
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseActivity::class)
class RandomMatchesActivity : Hilt_RandomMatchesActivity<ActivityRandomMatchesBinding>() {

    companion object {
        /**
         * Key for the Long rule id that this screen reads from its intent and also passes on to
         * RandomMatchRuleEditActivity.
         */
        const val EXTRA_RULE_ID = "extra_rule_id"
    }

    private val viewModel: RandomMatchesViewModel by viewModels()

    private lateinit var adapter: RandomMatchResultsAdapter
    /**
     * Zero means no valid rule: initData closes the screen for any value at or below zero, and
     * both the editor launch and the post-edit reload skip in that case.
     */
    private var currentRuleId = 0L

    // Closes this screen if the rule was deleted in the editor, otherwise reloads it
    private val editRuleLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK && result.data?.getBooleanExtra("extra_rule_deleted", false) == true) {
                finish()
                // Without this return, a rule that was just deleted would be requested again after
                // finish.
                return@registerForActivityResult
            }
            // Every other result, including a cancelled editor, reloads the rule, so changes saved
            // before returning still show up.
            if (currentRuleId > 0L) {
                viewModel.loadRule(currentRuleId)
            }
        }

    /**
     * Passes the pin editor's result intent back unchanged to this screen's caller, but only when
     * it is RESULT_OK and carries "pin_result_data". Otherwise the user stays on the results.
     */
    private val pinEditorLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                if (result.data?.hasExtra("pin_result_data") == true) {
                    setResult(RESULT_OK, result.data)
                    finish()
                }
            }
        }

    override fun getViewBinding(): ActivityRandomMatchesBinding {
        return ActivityRandomMatchesBinding.inflate(layoutInflater)
    }

    override fun initView() {
        val bgColor = ColorManager.getBgColor(this)
        binding.root.setBackgroundColor(bgColor)
        binding.toolbar.setBackgroundColor(bgColor)
        window.statusBarColor = bgColor

        setupToolbar()
        setupRecyclerView()
    }

    override fun initData() {
        currentRuleId = intent.getLongExtra(EXTRA_RULE_ID, 0L)
        if (currentRuleId <= 0L) {
            Toast.makeText(this, R.string.remaining_rule_parameters_invalid, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        viewModel.loadRule(currentRuleId)
    }

    override fun initListeners() {
        binding.btnReloadEmpty.setOnClickListener {
            viewModel.refreshMatches()
        }
        binding.btnEditRule.setOnClickListener {
            openRuleEditor()
        }
        setupObservers()
    }

    private fun setupToolbar() {
        binding.toolbar.configureAsSecondaryPage(getString(R.string.remaining_random_matches))
        binding.toolbar.setBackClickListener { finish() }
        binding.toolbar.setRightButton1Icon(R.drawable.ic_refresh)
        binding.toolbar.setRightButton1ClickListener {
            viewModel.refreshMatches()
        }
        binding.toolbar.hideRightButton2()
        binding.toolbar.hideRightTextButton()
    }

    private fun setupRecyclerView() {
        // Each tapped candidate's items are copied into a new ArrayList for the parcelable list
        // extra, and CREATE_MATCH_TYPE is always sent as 0.
        adapter = RandomMatchResultsAdapter { candidate ->
            val intent = Intent(this, PinEditorActivity::class.java).apply {
                putParcelableArrayListExtra(
                    "INITIAL_ITEMS",
                    ArrayList(candidate.items)
                )
                putExtra(
                    "CREATE_MATCH_TYPE",
                    0
                )
            }
            pinEditorLauncher.launch(intent)
        }
        binding.rvResults.layoutManager = LinearLayoutManager(this)
        binding.rvResults.adapter = adapter
    }

    private fun setupObservers() {
        viewModel.rule.observe(this) { rule ->
            bindRuleHeader(rule)
        }
        // Updates the section title with the new count, e.g. three candidates gives the count
        // argument 3.
        viewModel.matches.observe(this) { matches ->
            adapter.submitList(matches)
            binding.tvMatchesSectionTitle.text =
                getString(R.string.remaining_matches_count, matches.size)
            // This observer and the isLoading observer each read the other LiveData's current
            // value, so the final visibility is the same whichever of the two changes last. A null
            // matches value counts as no results.
            val loading = viewModel.isLoading.value == true
            updateContentState(
                isLoading = loading,
                hasResults = matches.isNotEmpty()
            )
        }
        viewModel.isLoading.observe(this) { isLoading ->
            val hasResults = viewModel.matches.value?.isNotEmpty() == true
            updateContentState(isLoading = isLoading, hasResults = hasResults)
        }
        viewModel.errorMessage.observe(this) { message ->
            if (!message.isNullOrBlank()) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun openRuleEditor() {
        if (currentRuleId <= 0L) return
        val intent = Intent(this, RandomMatchRuleEditActivity::class.java).apply {
            putExtra(EXTRA_RULE_ID, currentRuleId)
        }
        editRuleLauncher.launch(intent)
    }

    private fun bindRuleHeader(resolved: ResolvedMatchRule?) {
        // A null rule hides the whole header, leaving only the results area.
        if (resolved == null) {
            binding.layoutRuleHeader.visibility = View.GONE
            return
        }

        binding.layoutRuleHeader.visibility = View.VISIBLE

        // A null or whitespace-only name becomes empty, which hides the name view and also drops
        // the tokens' top margin so no gap is left above them.
        val ruleName = resolved.rule.name?.trim().orEmpty()
        binding.tvRuleName.isVisible = ruleName.isNotEmpty()
        binding.tvRuleName.text = ruleName
        updateRuleHeaderContentTopSpacing(ruleName.isNotEmpty())
        // Clears the tokens left by earlier emissions; without this, every reload of the rule
        // would append a second set.
        binding.layoutRuleTokens.removeAllViews()

        resolved.fixedItems.forEach { item ->
            binding.layoutRuleTokens.addView(createItemPreview(item))
        }

        val categoryLabels = localizedCategoryLabels(resolved)
        // The divider is added only when both groups are present, so it always sits between the
        // thumbnails and the category tokens.
        if (resolved.fixedItems.isNotEmpty() && categoryLabels.isNotEmpty()) {
            binding.layoutRuleTokens.addView(createTokenDivider())
        }

        categoryLabels.forEach { label ->
            binding.layoutRuleTokens.addView(createCategoryToken(label))
        }
    }

    private fun updateRuleHeaderContentTopSpacing(hasRuleName: Boolean) {
        val layoutParams =
            binding.layoutRuleTokens.layoutParams as ViewGroup.MarginLayoutParams
        // For example, at density 2.0 the 10dp margin becomes 20px.
        layoutParams.topMargin = if (hasRuleName) dpToPx(10) else 0
        binding.layoutRuleTokens.layoutParams = layoutParams
    }

    private fun createItemPreview(item: ItemModel): View {
        return MaterialCardView(this).apply {
            radius = dpToPx(8).toFloat()
            cardElevation = 0f
            strokeWidth = 0
            setCardBackgroundColor(ColorManager.getTagBgColor(context))
            layoutParams = ViewGroup.MarginLayoutParams(dpToPx(32), dpToPx(32))
            addView(
                AppCompatImageView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setPadding(dpToPx(3), dpToPx(3), dpToPx(3), dpToPx(3))
                    // Uses a generic label when the item has no name, so the thumbnail still has a
                    // content description.
                    contentDescription = item.name ?: getString(R.string.remaining_rule_item)
                    // Blank or null image names show the placeholder drawable instead of
                    // attempting a thumbnail load.
                    if (!item.imgName.isNullOrBlank()) {
                        ImageUtils.loadItemThumbnail(this, item.imgName)
                    } else {
                        setImageResource(R.drawable.ic_placeholder)
                    }
                }
            )
        }
    }

    private fun createTokenDivider(): View {
        return FrameLayout(this).apply {
            // The outer frame is 1dp wide and 32dp tall to match the token height, and the centred
            // inner line is 18dp tall.
            layoutParams = ViewGroup.MarginLayoutParams(dpToPx(1), dpToPx(32))
            addView(
                View(context).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        dpToPx(1),
                        dpToPx(18),
                        Gravity.CENTER
                    )
                    setBackgroundColor(ColorManager.getSeparatorColor(context))
                }
            )
        }
    }

    private fun createCategoryToken(label: String): View {
        return TextView(this).apply {
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                dpToPx(32)
            )
            background = ContextCompat.getDrawable(context, R.drawable.bg_random_match_token)
            gravity = Gravity.CENTER
            // The minimum width keeps very short labels at least 44dp wide, and the horizontal
            // padding applies to longer labels.
            minWidth = dpToPx(44)
            setPadding(dpToPx(12), 0, dpToPx(12), 0)
            text = label
            textSize = 14f
            setTextColor(ColorManager.getTextColor(context))
        }
    }

    /**
     * Exactly one of the progress bar, list or empty layout is visible. While loading, the scroll
     * content is hidden too; afterwards the list shows if there are results and the empty layout
     * if not.
     */
    private fun updateContentState(isLoading: Boolean, hasResults: Boolean) {
        binding.progressBar.isVisible = isLoading
        binding.scrollContent.isVisible = !isLoading
        binding.rvResults.isVisible = !isLoading && hasResults
        binding.layoutEmpty.isVisible = !isLoading && !hasResults
    }

    private fun dpToPx(dp: Int): Int {
        // The conversion truncates toward zero, e.g. 3dp at density 1.5 gives 4.5, which becomes
        // 4px.
        return (dp * resources.displayMetrics.density).toInt()
    }
}
