/*
 * Shows each resolved match rule as a card with an optional title above a horizontal row. The row
 * holds fixed-item thumbnails, then a thin divider, then text tokens for category labels. The
 * ListAdapter diffs each submitted list with DiffCallback, and it rebinds a row only when the rule
 * ids match but some compared field differs. On every bind the view holder clears the row and
 * rebuilds its child views in code. Taps on the card, the row and every child go to the rule
 * callback, and taps on the edit icon go to the edit callback.
 */
package com.torlenor.wardrobe.ui.randommatch

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.repository.ResolvedMatchRule
import com.torlenor.wardrobe.databinding.ItemRandomMatchRuleBinding
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImageUtils

class RandomMatchRulesAdapter(
    private val onRuleClick: (ResolvedMatchRule) -> Unit,
    private val onEditClick: (ResolvedMatchRule) -> Unit
) : ListAdapter<ResolvedMatchRule, RandomMatchRulesAdapter.RuleViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RuleViewHolder {
        val binding = ItemRandomMatchRuleBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return RuleViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RuleViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class RuleViewHolder(
        private val binding: ItemRandomMatchRuleBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(rule: ResolvedMatchRule) {
            // A null name and a whitespace-only name both trim to an empty string. That hides the
            // title and sets the row's top margin to 0.
            val displayName = rule.rule.name
                ?.trim()
                .orEmpty()
            binding.tvRuleName.visibility = if (displayName.isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            binding.tvRuleName.text = displayName
            updateContentTopSpacing(displayName.isNotEmpty())
            bindContentRow(
                items = rule.fixedItems,
                categoryLabels = binding.root.context.localizedCategoryLabels(rule),
                onContentClick = { onRuleClick(rule) }
            )

            // Listeners are replaced on every bind, so a recycled holder never reports a rule it
            // showed earlier. The root, the row and each child built in bindContentRow share the
            // rule callback, so a tap anywhere except the edit icon opens the rule.
            binding.root.setOnClickListener { onRuleClick(rule) }
            binding.layoutContentRow.setOnClickListener { onRuleClick(rule) }
            binding.ivEdit.setOnClickListener { onEditClick(rule) }
        }

        private fun updateContentTopSpacing(hasTitle: Boolean) {
            val layoutParams = binding.layoutContentRow.layoutParams
                as ViewGroup.MarginLayoutParams
            // The 10 dp margin only applies when a title sits above the row. For example, at
            // density 2.625 it becomes 26 px after truncation.
            layoutParams.topMargin = if (hasTitle) dpToPx(10) else 0
            // Assigning the params back, rather than only mutating them, makes the view request a
            // new layout so the margin change shows.
            binding.layoutContentRow.layoutParams = layoutParams
        }

        private fun bindContentRow(
            items: List<ItemModel>,
            categoryLabels: List<String>,
            onContentClick: () -> Unit
        ) {
            // Holders are recycled, so without this clear the children of the previously bound
            // rule would stay and new ones would pile up behind them.
            binding.layoutContentRow.removeAllViews()

            items.forEach { item ->
                val itemView = createItemPreview(item)
                itemView.setOnClickListener { onContentClick() }
                binding.layoutContentRow.addView(itemView)
            }

            // The divider only appears when both groups are present. Two items and no labels give
            // no divider, and no items with three labels also give none.
            if (items.isNotEmpty() && categoryLabels.isNotEmpty()) {
                val divider = createTokenDivider()
                divider.setOnClickListener { onContentClick() }
                binding.layoutContentRow.addView(divider)
            }

            categoryLabels.forEach { label ->
                val tokenView = createCategoryToken(label)
                tokenView.setOnClickListener { onContentClick() }
                binding.layoutContentRow.addView(tokenView)
            }
        }

        private fun createItemPreview(item: ItemModel): View {
            val context = binding.root.context
            // Each thumbnail is a fixed 32 dp square. This matches the 32 dp height of the divider
            // and the tokens, so the row keeps one height.
            val card = MaterialCardView(context).apply {
                radius = dpToPx(8).toFloat()
                cardElevation = 0f
                strokeWidth = 0
                setCardBackgroundColor(ColorManager.getTagBgColor(context))
                layoutParams = ViewGroup.MarginLayoutParams(dpToPx(32), dpToPx(32))
            }
            val image = AppCompatImageView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                scaleType = ImageView.ScaleType.FIT_CENTER
                setPadding(dpToPx(3), dpToPx(3), dpToPx(3), dpToPx(3))
                // An item with a null name falls back to a generic string, so the thumbnail still
                // has an accessibility description.
                contentDescription = item.name
                    ?: context.getString(R.string.remaining_fixed_item)
            }
            // Null or blank image names show the placeholder drawable instead of calling the
            // thumbnail loader.
            if (item.imgName.isNullOrBlank()) {
                image.setImageResource(R.drawable.ic_placeholder)
            } else {
                ImageUtils.loadItemThumbnail(image, item.imgName)
            }
            card.addView(image)
            return card
        }

        private fun createTokenDivider(): View {
            val context = binding.root.context
            return FrameLayout(context).apply {
                // The outer frame is 32 dp tall to line up with its neighbours. The visible line
                // inside it is only 18 dp tall and centred.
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
            return TextView(binding.root.context).apply {
                layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    dpToPx(32)
                )
                background = ContextCompat.getDrawable(
                    context,
                    R.drawable.bg_random_match_token
                )
                gravity = Gravity.CENTER
                // The 44 dp minimum width keeps one- or two-character labels from shrinking to
                // narrow tokens.
                minWidth = dpToPx(44)
                setPadding(dpToPx(12), 0, dpToPx(12), 0)
                text = label
                textSize = 14f
                setTextColor(ColorManager.getTextColor(context))
            }
        }

        private fun dpToPx(dp: Int): Int {
            // The result is truncated toward zero. At density 1.5, 3 dp gives 4.5 and then 4 px.
            return (dp * binding.root.resources.displayMetrics.density).toInt()
        }
    }

    private class DiffCallback : DiffUtil.ItemCallback<ResolvedMatchRule>() {
        override fun areItemsTheSame(
            oldItem: ResolvedMatchRule,
            newItem: ResolvedMatchRule
        ): Boolean {
            // Rules count as the same row when their rule ids are equal, even if everything else
            // about them changed.
            return oldItem.rule.id == newItem.rule.id
        }

        override fun areContentsTheSame(
            oldItem: ResolvedMatchRule,
            newItem: ResolvedMatchRule
        ): Boolean {
            // Class and subclass models are compared only by id, systemKey and name, and fixed
            // items only by their ids. A change in any other field of those objects does not
            // trigger a rebind.
            return oldItem.rule.name == newItem.rule.name &&
                oldItem.rule.itemIDs == newItem.rule.itemIDs &&
                oldItem.rule.classIDs == newItem.rule.classIDs &&
                oldItem.rule.subclassIDs == newItem.rule.subclassIDs &&
                oldItem.getFixedItemIds() == newItem.getFixedItemIds() &&
                oldItem.classModels.map { Triple(it.id, it.systemKey, it.name) } ==
                newItem.classModels.map { Triple(it.id, it.systemKey, it.name) } &&
                oldItem.subClassModels.map { Triple(it.id, it.systemKey, it.name) } ==
                newItem.subClassModels.map { Triple(it.id, it.systemKey, it.name) }
        }
    }
}
