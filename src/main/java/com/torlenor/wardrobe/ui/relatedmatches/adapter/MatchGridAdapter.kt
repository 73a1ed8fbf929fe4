/*
 * Shows match items in a RecyclerView, one card per MatchItemModel, and passes taps to the
 * callback given by the caller. ListAdapter diffs each submitted list against the previous one
 * using MatchDiffCallback. Rows are paired by ID and redrawn only when the models are not equal.
 * Each bind sets the card colour, starts the thumbnail load, hides the progress view and attaches
 * click listeners for that item.
 */
package com.torlenor.wardrobe.ui.relatedmatches.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.databinding.ItemMatchGridBinding
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImageUtils

class MatchGridAdapter(
    private val onMatchClick: (MatchItemModel) -> Unit
) : ListAdapter<MatchItemModel, MatchGridAdapter.MatchViewHolder>(MatchDiffCallback()) {

    init {
        // With PREVENT_WHEN_EMPTY, saved scroll state is restored only once the adapter has items,
        // so a list that arrives later can still return to the old position.
        stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchViewHolder {
        val binding = ItemMatchGridBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return MatchViewHolder(binding, onMatchClick)
    }

    override fun onBindViewHolder(holder: MatchViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    private class MatchDiffCallback : DiffUtil.ItemCallback<MatchItemModel>() {
        override fun areItemsTheSame(oldItem: MatchItemModel, newItem: MatchItemModel): Boolean {
            // Matching on ID lets DiffUtil treat an edited model as the same row and update it in
            // place rather than remove and insert it.
            return oldItem.ID == newItem.ID
        }

        override fun areContentsTheSame(oldItem: MatchItemModel, newItem: MatchItemModel): Boolean {
            return oldItem == newItem
        }
    }

    class MatchViewHolder(
        private val binding: ItemMatchGridBinding,
        private val onMatchClick: (MatchItemModel) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(match: MatchItemModel) {
            binding.cardView.setCardBackgroundColor(
                ColorManager.getWhiteBgColor(binding.root.context)
            )

            ImageUtils.loadItemThumbnail(binding.ivMatchImage, match.imgName)
            binding.progressImage.visibility = View.GONE

            // Listeners are replaced on every bind, so a recycled holder reports the item it now
            // shows, not the one it showed before.
            binding.cardView.setOnClickListener {
                onMatchClick(match)
            }

            binding.root.setOnClickListener {
                onMatchClick(match)
            }
        }
    }
}
