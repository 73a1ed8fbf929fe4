/*
 * Shows match candidates in a RecyclerView, each row built in code as a run of item thumbnail
 * cards. ListAdapter compares each submitted list on a background thread using DiffCallback. It
 * matches rows by stableKey and rebinds a row when its candidates are unequal. onBindViewHolder
 * passes each candidate to its holder. The holder clears and rebuilds the row's preview cards and
 * sets a click that reports the whole candidate to the caller's callback.
 */
package com.torlenor.wardrobe.ui.randommatch

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.repository.RandomMatchCandidate
import com.torlenor.wardrobe.databinding.ItemRandomMatchResultBinding
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImageUtils

/**
 * The callback receives the candidate itself rather than a position, so what it gets does not
 * depend on where the row sits after a re-diff.
 */
class RandomMatchResultsAdapter(
    private val onResultClick: (RandomMatchCandidate) -> Unit
) : ListAdapter<RandomMatchCandidate, RandomMatchResultsAdapter.ResultViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        val binding = ItemRandomMatchResultBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ResultViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ResultViewHolder(private val binding: ItemRandomMatchResultBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(candidate: RandomMatchCandidate) {
            bindItems(candidate.items)
            // The listener is replaced on every bind so a recycled holder reports its current
            // candidate, not the one it showed before.
            binding.root.setOnClickListener { onResultClick(candidate) }
        }

        private fun bindItems(items: List<ItemModel>) {
            // Holders are recycled, so old previews must be cleared first or cards from earlier
            // candidates would pile up. An empty items list leaves the row empty.
            binding.layoutItemsContainer.removeAllViews()
            items.forEachIndexed { index, item ->
                binding.layoutItemsContainer.addView(createItemPreview(item, index))
            }
        }

        private fun createItemPreview(item: ItemModel, index: Int): View {
            val context = binding.root.context
            // Each card is 64dp square with 10dp corners and a 1dp stroke; at density 2.75 the
            // side is 64 × 2.75 = 176px.
            val previewCard = MaterialCardView(context).apply {
                radius = dpToPx(10).toFloat()
                cardElevation = 0f
                strokeWidth = dpToPx(1)
                strokeColor = ColorManager.getTagBgColor(context)
                setCardBackgroundColor(ColorManager.getWhiteBgColor(context))
                layoutParams = LinearLayout.LayoutParams(dpToPx(64), dpToPx(64)).apply {
                    // Only cards after the first get an 8dp start margin, so gaps fall between
                    // cards and none sits before the first.
                    if (index > 0) {
                        marginStart = dpToPx(8)
                    }
                }
            }

            val imageView = AppCompatImageView(context).apply {
                layoutParams = android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT
                )
                scaleType = ImageView.ScaleType.FIT_CENTER
                setPadding(dpToPx(6), dpToPx(6), dpToPx(6), dpToPx(6))
                // A null name falls back to a generic string so the thumbnail still has a spoken
                // label.
                contentDescription = item.name ?: context.getString(R.string.remaining_random_match_item)
                // A null or blank image name shows the placeholder without calling the thumbnail
                // loader.
                if (item.imgName.isNullOrBlank()) {
                    setImageResource(R.drawable.ic_placeholder)
                } else {
                    ImageUtils.loadItemThumbnail(this, item.imgName)
                }
            }

            previewCard.addView(imageView)
            return previewCard
        }

        private fun dpToPx(dp: Int): Int {
            // Truncates toward zero: 1dp at density 1.5 gives 1px, and 8dp at 2.75 gives 22px.
            return (dp * binding.root.resources.displayMetrics.density).toInt()
        }
    }

    private class DiffCallback : DiffUtil.ItemCallback<RandomMatchCandidate>() {
        override fun areItemsTheSame(oldItem: RandomMatchCandidate, newItem: RandomMatchCandidate): Boolean {
            // Matching on stableKey lets a candidate with changed contents animate as an in-place
            // update rather than a removal plus an insertion.
            return oldItem.stableKey == newItem.stableKey
        }

        override fun areContentsTheSame(oldItem: RandomMatchCandidate, newItem: RandomMatchCandidate): Boolean {
            // This relies on RandomMatchCandidate's equals. Any difference rebinds the row, which
            // rebuilds every preview card in it.
            return oldItem == newItem
        }
    }
}
