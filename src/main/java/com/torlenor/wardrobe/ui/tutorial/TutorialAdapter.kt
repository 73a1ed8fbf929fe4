/*
 * Binds tutorial items to rows whose answer, divider and arrow show or hide depending on whether
 * the item's id is in expandedIds. A tap reports the opposite state through onExpansionChanged,
 * and the owner updates the set. The tap then asks for a rebind, so the row reads the updated set
 * again. Expansion state is kept out of TutorialItem, so list diffing never sees it.
 */
package com.torlenor.wardrobe.ui.tutorial

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.ItemTutorialBinding
import com.torlenor.wardrobe.utils.ColorManager

/**
 * Only reads expandedIds. Every change goes through onExpansionChanged, which must update this
 * same set object.
 */
class TutorialAdapter(
    private val expandedIds: Set<Int>,
    private val onExpansionChanged: (id: Int, expanded: Boolean) -> Unit
) : ListAdapter<TutorialItem, TutorialAdapter.TutorialViewHolder>(TutorialDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TutorialViewHolder {
        val binding = ItemTutorialBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return TutorialViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TutorialViewHolder, position: Int) {
        holder.bind(getItem(position), expandedIds.contains(getItem(position).id))
    }

    private object TutorialDiffCallback : DiffUtil.ItemCallback<TutorialItem>() {
        override fun areItemsTheSame(oldItem: TutorialItem, newItem: TutorialItem) =
            oldItem.id == newItem.id

        /**
         * Data class equality compares id, question and answer. Opening or closing an item
         * therefore never counts as a content change.
         */
        override fun areContentsTheSame(oldItem: TutorialItem, newItem: TutorialItem) =
            oldItem == newItem
    }

    inner class TutorialViewHolder(
        private val binding: ItemTutorialBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: TutorialItem, expanded: Boolean) {
            val context = binding.root.context
            binding.tvQuestion.text = item.question
            binding.tvAnswer.text = item.answer
            binding.tvQuestion.setTextColor(ColorManager.getTextColor(context))
            binding.tvAnswer.setTextColor(ColorManager.getDetailTextColor(context))
            binding.divider.setBackgroundColor(ColorManager.getSeparatorColor(context))
            binding.tvAnswer.isVisible = expanded
            binding.divider.isVisible = expanded
            // The arrow turns 90 degrees when open and stays at 0 when closed.
            binding.ivArrow.rotation = if (expanded) 90f else 0f
            val action = context.getString(
                if (expanded) R.string.tutorial_collapse_action else R.string.tutorial_expand_action
            )
            // Tells accessibility services the question together with what a tap will do next.
            binding.questionRow.contentDescription = "${item.question}, $action"

            binding.questionRow.setOnClickListener {
                val position = bindingAdapterPosition
                // The position is NO_POSITION while the holder is not bound to an adapter
                // position, so the tap is ignored.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                onExpansionChanged(item.id, !expanded)
                // The listener captured the old expanded value. Rebinding sets a new listener, so
                // without this call a second tap would send the same state again.
                notifyItemChanged(position)
            }
        }
    }
}
