/*
 * Runs the screen for creating or editing one random-match rule: its name, a row of fixed items
 * and a list of category chips. The view model holds all rule state. The activity observes its
 * LiveData, rebuilds the item and category views on each emission, and sends every edit back
 * through view-model calls. Item picking goes through an activity result and category picking
 * through a dialog; both hand back a complete selection that replaces the old one. Saving and
 * deleting end when the view model emits a finish event, which sets this activity's result and
 * closes it.
 */
package com.torlenor.wardrobe.ui.randommatch

import com.torlenor.wardrobe.ui.base.BaseActivity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.databinding.ActivityRandomMatchRuleEditBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.common.dialogs.CategoryPickerDialog
import com.torlenor.wardrobe.ui.itemselection.ItemSelectionActivity
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImageUtils
import dagger.hilt.android.AndroidEntryPoint

/**
 * The annotation names BaseActivity as the real superclass, while the Hilt_ class in between gives
 * viewModels() its injected factory.
 */
@AndroidEntryPoint(BaseActivity::class)
class RandomMatchRuleEditActivity : Hilt_RandomMatchRuleEditActivity<ActivityRandomMatchRuleEditBinding>() {
    
    companion object {
        /**
         * Read on launch to pick the rule to edit, and written back into the result intent after a
         * save.
         */
        const val EXTRA_RULE_ID = "extra_rule_id"
        /**
         * Set to true in the result intent only after a delete, so the caller can tell a delete
         * from a save.
         */
        const val EXTRA_RULE_DELETED = "extra_rule_deleted"
    }
    
    private val viewModel: RandomMatchRuleEditViewModel by viewModels()
    /**
     * False until the first ruleName emission has been written into the text field, so that first
     * value is always shown even if the field already matches it.
     */
    private var hasBoundInitialName = false
    
    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started. Any result code other than RESULT_OK, such as a cancel, leaves the
     * current selection unchanged.
     */
    private val itemSelectionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != RESULT_OK) return@registerForActivityResult
        @Suppress("DEPRECATION")
        val selectedItems = result.data?.getParcelableArrayListExtra<ItemModel>("selected_items").orEmpty()
        viewModel.replaceSelectedItems(selectedItems)
    }
    
    override fun getViewBinding(): ActivityRandomMatchRuleEditBinding {
        return ActivityRandomMatchRuleEditBinding.inflate(layoutInflater)
    }
    
    override fun initView() {
        val bgColor = ColorManager.getBgColor(this)
        binding.root.setBackgroundColor(bgColor)
        binding.toolbar.setBackgroundColor(bgColor)
        window.statusBarColor = bgColor
        setupToolbar()
    }
    
    override fun initData() {
        // A missing extra reads as 0, and 0 or any negative id becomes null, so load receives null
        // for a rule that is not stored yet.
        val ruleId = intent.getLongExtra(EXTRA_RULE_ID, 0L).takeIf { it > 0L }
        viewModel.load(ruleId)
    }
    
    override fun initListeners() {
        // Every keystroke pushes the full current text to the view model, and a null Editable is
        // sent as an empty string.
        binding.etRuleName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                viewModel.updateRuleName(s?.toString().orEmpty())
            }
        })
        binding.btnSelectCategories.setOnClickListener { openCategorySelection() }
        setupObservers()
    }
    
    private fun setupToolbar() {
        updateToolbar()
    }
    
    private fun setupObservers() {
        viewModel.screenTitle.observe(this) { title ->
            updateToolbar(title = title)
        }
        viewModel.ruleName.observe(this) { ruleName ->
            if (!hasBoundInitialName || binding.etRuleName.text?.toString() != ruleName) {
                hasBoundInitialName = true
                binding.etRuleName.setText(ruleName)
                // Moves the cursor to the end of the new text. A null text places it at 0.
                binding.etRuleName.setSelection(binding.etRuleName.text?.length ?: 0)
            }
        }
        viewModel.selectedItems.observe(this) { items ->
            binding.tvItemsSectionTitle.text = getString(R.string.remaining_items_count, items.size)
            bindSelectedItems(items)
        }
        viewModel.categoryChips.observe(this) { chips ->
            binding.tvCategoriesSectionTitle.text = getString(R.string.remaining_categories_count, chips.size)
            bindCategoryRows(chips)
        }
        viewModel.canDelete.observe(this) { canDelete ->
            updateToolbar(canDelete = canDelete)
        }
        viewModel.isLoading.observe(this) { isLoading ->
            binding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        }
        viewModel.errorMessage.observe(this) { message ->
            if (!message.isNullOrBlank()) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
        }
        // Saved and Deleted each set a result and finish. Any other value, including the cleared
        // state after consumeFinishEvent, does nothing.
        viewModel.finishEvent.observe(this) { event ->
            when (event) {
                is RuleEditFinishEvent.Saved -> {
                    setResult(RESULT_OK, Intent().putExtra(EXTRA_RULE_ID, event.ruleId))
                    // The event is cleared before finishing so that a later observer does not
                    // receive it again.
                    viewModel.consumeFinishEvent()
                    finish()
                }
                RuleEditFinishEvent.Deleted -> {
                    setResult(RESULT_OK, Intent().putExtra(EXTRA_RULE_DELETED, true))
                    viewModel.consumeFinishEvent()
                    finish()
                }
                else -> Unit
            }
        }
    }
    
    /**
     * The defaults read the latest LiveData values, so the title observer and the canDelete
     * observer can each pass only their own value without resetting the other. Before any title
     * arrives, the new-rule string is used, and a missing canDelete counts as false.
     */
    private fun updateToolbar(
        title: String = viewModel.screenTitle.value ?: getString(R.string.remaining_new_rule),
        canDelete: Boolean = viewModel.canDelete.value == true
    ) {
        // Reconfigures the whole toolbar on every call, which also reattaches the back, save and
        // delete listeners.
        binding.toolbar.apply {
            configureAsSecondaryPage(title)
            setBackClickListener { finish() }
            hideRightTextButton()
            setRightButton2Icon(R.drawable.ic_checkmark)
            setRightButton2ClickListener { viewModel.saveRule() }
            findViewById<ImageView>(R.id.btn_right_2)?.setColorFilter(ColorManager.getAccentTextColor(this@RandomMatchRuleEditActivity))
            // Deleting always asks for confirmation first. Choosing cancel leaves the rule
            // untouched, and only the positive button calls deleteRule.
            if (canDelete) {
                setRightButton1Icon(R.drawable.ic_toolbar_delete)
                setRightButton1ClickListener {
                    AlertDialog.Builder(this@RandomMatchRuleEditActivity)
                        .setMessage(R.string.remaining_delete_rule_message)
                        .setNegativeButton(R.string.remaining_cancel, null)
                        .setPositiveButton(R.string.remaining_delete) { _, _ ->
                            viewModel.deleteRule()
                        }
                        .show()
                }
                findViewById<ImageView>(R.id.btn_right_1)?.setColorFilter(ContextCompat.getColor(this@RandomMatchRuleEditActivity, R.color.error_color))
            } else {
                // Without delete permission the button is hidden rather than disabled.
                hideRightButton1()
            }
        }
    }
    
    private fun openItemSelection() {
        // The picker opens with the current item ids already selected and allows at most 50. Its
        // result replaces the whole selection in the launcher callback above.
        val intent = ItemSelectionActivity.createIntent(
            context = this,
            title = getString(R.string.remaining_select_fixed_items),
            maxSelection = 50,
            preSelected = viewModel.getSelectedItemIds()
        )
        itemSelectionLauncher.launch(intent)
    }
    
    private fun openCategorySelection() {
        val wardrobeId = viewModel.getCurrentWardrobeId()
        // Any wardrobe id of zero or below stops the dialog from opening and shows a toast
        // instead.
        if (wardrobeId <= 0L) {
            Toast.makeText(this, R.string.remaining_current_wardrobe_invalid, Toast.LENGTH_SHORT).show()
            return
        }
        
        // The picker starts from the view model's current category string, and its result replaces
        // the selected categories as a whole.
        CategoryPickerDialog.newInstanceForMultipleDetailed(
            wardrobeId = wardrobeId,
            initialSelection = viewModel.getCategorySelectionString()
        ) { result ->
            viewModel.replaceSelectedCategories(result)
        }.apply {
            // The dialog's settings action only shows a hint toast here.
            setOnSettingsClickListener {
                Toast.makeText(this@RandomMatchRuleEditActivity, R.string.remaining_manage_categories_in_options, Toast.LENGTH_SHORT).show()
            }
        }.show(supportFragmentManager, "RandomMatchCategoryPicker")
    }
    
    private fun bindSelectedItems(items: List<ItemModel>) {
        // The row is rebuilt from scratch on every emission. Each item after the first gets a 10dp
        // start margin, and the add tile always comes last with that margin only when items exist.
        // For example, with 2 items: item 0 has no margin, item 1 has 10dp, and the add tile has
        // 10dp.
        binding.layoutSelectedItems.removeAllViews()
        items.forEachIndexed { index, item ->
            binding.layoutSelectedItems.addView(createSelectedItemView(item, index > 0))
        }
        binding.layoutSelectedItems.addView(createAddItemView(items.isNotEmpty()))
    }
    
    private fun bindCategoryRows(chips: List<CategoryChipItem>) {
        binding.layoutCategoryRows.removeAllViews()
        // The rows and their divider are hidden together when there are no chips.
        binding.layoutCategoryRows.visibility = if (chips.isEmpty()) View.GONE else View.VISIBLE
        chips.forEach { chip ->
            binding.layoutCategoryRows.addView(createCategoryChip(chip))
        }
        binding.viewCategoryAddDivider.visibility = if (chips.isEmpty()) View.GONE else View.VISIBLE
    }
    
    /**
     * Builds a 56dp square tile. The thumbnail fills it with 6dp padding, and an 18dp remove badge
     * is pinned to the top-end corner 2dp from each edge.
     */
    private fun createSelectedItemView(item: ItemModel, hasLeadingSpacing: Boolean): View {
        val container = FrameLayout(this).apply {
            val size = dp(56)
            layoutParams = LinearLayout.LayoutParams(size, size).apply {
                if (hasLeadingSpacing) {
                    marginStart = dp(10)
                }
            }
        }
        
        val imageView = AppCompatImageView(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            background = ContextCompat.getDrawable(context, R.drawable.bg_random_match_item_box)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setPadding(dp(6), dp(6), dp(6), dp(6))
            // A null item name falls back to a generic label for accessibility.
            contentDescription = item.name ?: getString(R.string.remaining_selected_item)
            // A null or blank image name shows the placeholder drawable instead of loading a
            // thumbnail.
            if (item.imgName.isNullOrBlank()) {
                setImageResource(R.drawable.ic_placeholder)
            } else {
                ImageUtils.loadItemThumbnail(this, item.imgName)
            }
        }
        
        val removeButton = AppCompatImageView(this).apply {
            layoutParams = FrameLayout.LayoutParams(dp(18), dp(18), Gravity.TOP or Gravity.END).apply {
                topMargin = dp(2)
                marginEnd = dp(2)
            }
            setImageResource(R.drawable.ic_img_close)
            contentDescription = getString(R.string.remaining_remove_item)
            // Removal is by item ID. The view model then emits a new list, which rebuilds this
            // row.
            setOnClickListener { viewModel.removeItem(item.ID) }
        }
        
        container.addView(imageView)
        container.addView(removeButton)
        return container
    }
    
    /**
     * A tile the same size as an item tile that opens the item picker when tapped.
     */
    private fun createAddItemView(hasLeadingSpacing: Boolean): View {
        return FrameLayout(this).apply {
            val size = dp(56)
            layoutParams = LinearLayout.LayoutParams(size, size).apply {
                if (hasLeadingSpacing) {
                    marginStart = dp(10)
                }
            }
            background = ContextCompat.getDrawable(context, R.drawable.bg_random_match_item_box)
            isClickable = true
            isFocusable = true
            setOnClickListener { openItemSelection() }
            addView(AppCompatImageView(context).apply {
                layoutParams = FrameLayout.LayoutParams(dp(20), dp(20), Gravity.CENTER)
                setImageResource(R.drawable.ic_add)
                setColorFilter(ColorManager.getDetailTextColor(context))
                contentDescription = getString(R.string.remaining_add_item)
            })
        }
    }
    
    /**
     * Builds a 32dp-tall pill with the category name and a remove target. The target is 26dp wide
     * at full height around a 14dp icon, so the tap area is larger than the icon.
     */
    private fun createCategoryChip(chipItem: CategoryChipItem): View {
        return LinearLayout(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                dp(32)
            )
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
            background = ContextCompat.getDrawable(context, R.drawable.bg_random_match_token)
            setPadding(dp(12), 0, dp(4), 0)
            
            addView(TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // The displayed text comes from localizedSystemName using the chip's systemKey and
                // label.
                text = localizedSystemName(context, chipItem.systemKey, chipItem.label)
                textSize = 14f
                setTextColor(ColorManager.getTextColor(context))
            })
            
            addView(FrameLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(dp(26), LinearLayout.LayoutParams.MATCH_PARENT).apply {
                    marginStart = dp(4)
                }
                contentDescription = getString(R.string.remaining_remove_category)
                // The whole chip object is passed back, so the view model decides which selection
                // entry it matches.
                setOnClickListener { viewModel.removeCategoryChip(chipItem) }
                addView(AppCompatImageView(context).apply {
                    layoutParams = FrameLayout.LayoutParams(dp(14), dp(14), Gravity.CENTER)
                    setImageResource(R.drawable.ic_img_close)
                })
            })
        }
    }
    
    /**
     * Converts dp to pixels and truncates toward zero. At density 2.75, 56 gives 154 and 6 gives
     * 16, since 16.5 is cut down.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
