/*
 * Shows match items as grid cards, each with an image and up to two text rows whose contents are
 * picked by a display config. submitItems replaces the backing list and dispatches a DiffUtil diff
 * keyed on ID. updateDisplayConfig and refreshDisplayValues rebind every row instead. Each
 * holder's bind reads the adapter's current displayConfig and formats values at bind time, so a
 * config or value change appears only after a rebind. A tap on a card passes its bound match to
 * onItemClick.
 */
package com.torlenor.wardrobe.ui.match.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.databinding.ItemMatchHomeDoubleBinding
import com.torlenor.wardrobe.manager.CurrencyManager
import com.torlenor.wardrobe.ui.match.MatchHomeDisplayConfig
import com.torlenor.wardrobe.ui.match.MatchHomeDisplayProperty
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.DateUtils
import com.torlenor.wardrobe.utils.ImageUtils
import com.torlenor.wardrobe.utils.RatingUtils
import com.torlenor.wardrobe.utils.SuitableTemperatureHelper
import com.torlenor.wardrobe.utils.TimeUtils

class MatchHomeGridAdapter(
    private val onItemClick: (MatchItemModel) -> Unit
) : RecyclerView.Adapter<MatchHomeGridAdapter.MatchViewHolder>() {

    private val items = mutableListOf<MatchItemModel>()
    private var displayConfig = MatchHomeDisplayConfig.DEFAULT

    init {
        // Item ids come from each model's ID, so the list is expected to hold each ID once for
        // RecyclerView to match views to items across updates.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long = items[position].ID

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchViewHolder {
        val binding = ItemMatchHomeDoubleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MatchViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MatchViewHolder, position: Int) {
        holder.bind(items[position])
    }

    fun submitItems(newItems: List<MatchItemModel>) {
        // The old contents are snapshotted before items is mutated in place, because the diff
        // callback compares against them after the list already holds newItems.
        val oldItems = items.toList()
        items.clear()
        items.addAll(newItems)

        // The diff is computed on the calling thread, and dispatched only after items holds the
        // new list, so any rebind it triggers reads the new data.
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldItems.size

            override fun getNewListSize(): Int = newItems.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldItems[oldItemPosition].ID == newItems[newItemPosition].ID
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Only fields that bind shows are compared, so an item whose other fields change
                // is not rebound.
                return oldItems[oldItemPosition].hasSameDisplayContent(newItems[newItemPosition])
            }
        }).dispatchUpdatesTo(this)
    }

    fun updateDisplayConfig(config: MatchHomeDisplayConfig) {
        // An equal config returns early, which avoids a full rebind of every visible card.
        if (displayConfig == config) return
        displayConfig = config
        notifyDataSetChanged()
    }

    /**
     * Rebinds every row without changing the data, so values computed during binding, such as
     * formatted prices and the today label, are produced again.
     */
    fun refreshDisplayValues() {
        notifyDataSetChanged()
    }

    inner class MatchViewHolder(
        private val binding: ItemMatchHomeDoubleBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(match: MatchItemModel) {
            val context = binding.root.context

            binding.cardView.setCardBackgroundColor(ColorManager.getWhiteBgColor(context))

            // A null or blank imgName skips loading and falls back to the placeholder drawable.
            val imageLoaded = if (!match.imgName.isNullOrBlank()) {
                ImageUtils.loadItemOriginalImage(binding.ivMatchImage, match.imgName)
                true
            } else {
                false
            }
            if (!imageLoaded) {
                binding.ivMatchImage.setImageResource(R.drawable.ic_placeholder)
            }

            binding.tvProperty1.setTextColor(ColorManager.getTextColor(context))
            binding.tvProperty2.setTextColor(ColorManager.getDetailTextColor(context))

            // Skip empty rows, and the rating row when the match has no rating
            val displayProperties = listOf(displayConfig.row1, displayConfig.row2)
                .filter { it != MatchHomeDisplayProperty.NONE }
                .filter {
                    // For example, with row1 = RATING, row2 = WEAR_COUNT and a rating that
                    // normalizes to 0, the list becomes [WEAR_COUNT]. The wear count then shows in
                    // tvProperty1, and tvProperty2 is hidden.
                    it != MatchHomeDisplayProperty.RATING || RatingUtils.normalize(match.rating) != 0
                }
            bindRow(binding.tvProperty1, context, match, displayProperties.getOrElse(0) { MatchHomeDisplayProperty.NONE })
            bindRow(binding.tvProperty2, context, match, displayProperties.getOrElse(1) { MatchHomeDisplayProperty.NONE })
            // When both rows are filtered out, the whole properties container is hidden, not just
            // the two text views.
            binding.layoutProperties.isVisible = displayProperties.isNotEmpty()

            // The listener is set again on every bind, so a recycled card reports the match it
            // currently shows.
            binding.root.setOnClickListener {
                onItemClick(match)
            }
        }
    }

    private fun bindRow(textView: TextView, context: Context, match: MatchItemModel, property: MatchHomeDisplayProperty) {
        // Visibility is set on every bind because a recycled view may still be hidden or shown
        // from its previous item.
        textView.isVisible = property != MatchHomeDisplayProperty.NONE
        if (property != MatchHomeDisplayProperty.NONE) {
            textView.text = formatProperty(context, match, property)
        }
    }

    private fun formatProperty(
        context: Context,
        match: MatchItemModel,
        property: MatchHomeDisplayProperty
    ): String {
        return when (property) {
            MatchHomeDisplayProperty.NONE -> ""
            MatchHomeDisplayProperty.RATING -> RatingUtils.displayText(match.rating) ?: ""
            MatchHomeDisplayProperty.TOTAL_PRICE -> {
                // A zero or negative total shows "-" rather than a formatted price.
                match.totalPrice.takeIf { it > 0 }?.let {
                    CurrencyManager.getInstance(context).formatPrice(it)
                } ?: "-"
            }
            MatchHomeDisplayProperty.AVG_PRICE -> {
                if (match.totalPrice > 0 && match.wearCount > 0) {
                    // Both values must be positive, which also rules out dividing by zero. For
                    // example, totalPrice 300 and wearCount 4 give formatPrice(75) inside the
                    // per-wear string.
                    context.getString(R.string.item_flow_price_per_wear, CurrencyManager.getInstance(context).formatPrice(match.totalPrice / match.wearCount))
                } else "-"
            }
            MatchHomeDisplayProperty.WEAR_COUNT -> {
                // The count is passed twice: once to pick the plural form and once as the format
                // argument.
                context.resources.getQuantityString(
                    R.plurals.leftovers_wear_count,
                    match.wearCount,
                    match.wearCount
                )
            }
            MatchHomeDisplayProperty.ITEM_COUNT -> {
                context.resources.getQuantityString(
                    R.plurals.leftovers_item_count,
                    match.relatedItemCount,
                    match.relatedItemCount
                )
            }
            MatchHomeDisplayProperty.RECENT_WEAR -> formatRecentWear(context, match.recent) ?: "-"
            MatchHomeDisplayProperty.SUITABLE_TEMPERATURE -> {
                SuitableTemperatureHelper.formatForDisplay(
                    match.suitableTempEnabled,
                    match.suitableTempMin,
                    match.suitableTempMax,
                    "-"
                )
            }
        }
    }

    private fun formatRecentWear(context: Context, recent: String?): String? {
        if (recent.isNullOrBlank()) return null
        // A non-numeric recent string is shown unchanged. A numeric one is treated as a timestamp
        // and passed through TimeUtils.ensureMilliseconds before the date checks.
        val timestamp = recent.toLongOrNull() ?: return recent
        val normalized = TimeUtils.ensureMilliseconds(timestamp)
        // A timestamp on the current day shows the today label; any other day shows the formatted
        // timestamp.
        return if (DateUtils.isToday(normalized)) {
            context.getString(R.string.leftovers_today)
        } else {
            DateUtils.formatTimestamp(normalized)
        }
    }

    /**
     * ID is compared again here, even though areItemsTheSame already matched it, so this check
     * also stands alone as a full display comparison.
     */
    private fun MatchItemModel.hasSameDisplayContent(other: MatchItemModel): Boolean {
        return ID == other.ID &&
            imgName == other.imgName &&
            totalPrice == other.totalPrice &&
            wearCount == other.wearCount &&
            recent == other.recent &&
            relatedItemCount == other.relatedItemCount &&
            suitableTempEnabled == other.suitableTempEnabled &&
            suitableTempMin == other.suitableTempMin &&
            suitableTempMax == other.suitableTempMax &&
            rating == other.rating
    }
}
