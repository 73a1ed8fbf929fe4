/*
 * Shows match items as cards in a RecyclerView grid, backed by the adapter's own mutable list.
 * submitList replaces the list with a DiffUtil pass keyed on ID, while drag moves reorder the list
 * in place and onDragFinished hands the final order to onOrderChanged. MatchViewHolder.bind draws
 * each card from adapter-wide state: background, image, optional bottom text and selection icon.
 * Selection state, display config with sort type, and grid density are pushed in by callers, and
 * each change redraws every card. The bottom text comes from the display mode and the chosen
 * property, and its placeholder rules depend on the grid density.
 */
package com.torlenor.wardrobe.ui.matchoverview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.databinding.ItemStatisticsResultGridBinding
import com.torlenor.wardrobe.manager.CurrencyManager
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewGridDensity
import com.torlenor.wardrobe.ui.matchoverview.MatchOverviewDisplayConfig
import com.torlenor.wardrobe.ui.matchoverview.MatchOverviewDisplayMode
import com.torlenor.wardrobe.ui.matchoverview.MatchOverviewFixedProperty
import com.torlenor.wardrobe.ui.matchoverview.resolveDynamicMatchDisplayProperty
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.DateUtils
import com.torlenor.wardrobe.utils.ImageUtils
import com.torlenor.wardrobe.utils.RatingUtils
import com.torlenor.wardrobe.utils.SuitableTemperatureHelper
import com.torlenor.wardrobe.utils.TimeUtils
import java.util.Collections

/**
 * 搭配总览网格适配器。
 */
class MatchOverviewGridAdapter(
    private val onItemClick: (MatchItemModel) -> Unit,
    private val onItemSelectionToggle: (MatchItemModel) -> Unit = {}
) : RecyclerView.Adapter<MatchOverviewGridAdapter.MatchViewHolder>() {

    // Backing list for every position-based call; only submitList and onItemMove change it, so
    // positions and stable IDs always come from this list.
    private val items = mutableListOf<MatchItemModel>()
    var isDragEnabled = false
    // Called only from onDragFinished, with a snapshot of the order at that moment.
    var onOrderChanged: ((List<MatchItemModel>) -> Unit)? = null
    private var isSelectionMode = false
    // Held as a toSet copy, so later changes to the caller's set are not seen until the next
    // updateSelectionState call.
    private var selectedItemIds = emptySet<Long>()
    // With mode NONE, cards show no bottom text until updateDisplayConfig is called.
    private var displayConfig: MatchOverviewDisplayConfig =
        MatchOverviewDisplayConfig(MatchOverviewDisplayMode.NONE, MatchOverviewFixedProperty.TOTAL_PRICE)
    private var currentSortType: SortType = SortType.RECENT_ADDED
    private var gridDensity: ItemOverviewGridDensity = ItemOverviewGridDensity.STANDARD

    init {
        // Stable IDs come from getItemId, which lets RecyclerView match views to items by ID
        // across full refreshes.
        setHasStableIds(true)
        // Scroll position restored after recreation is held back until the list has items, so it
        // is not lost on an empty first layout.
        stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }

    override fun getItemId(position: Int): Long {
        // An out-of-range position yields NO_ID instead of throwing.
        return if (position in items.indices) items[position].ID else RecyclerView.NO_ID
    }

    override fun getItemCount(): Int = items.size

    fun submitList(newItems: List<MatchItemModel>?) {
        // The old contents are copied before the clear below, because the diff callback must still
        // compare against them.
        val oldItems = ArrayList(items)
        val targetItems = newItems.orEmpty()
        items.clear()
        items.addAll(targetItems)
        // The diff runs synchronously on the calling thread. Updates are dispatched after items
        // already holds the new list, so any rebind reads the new data. For example, old [A, B]
        // and new [B, A] with the same IDs comes out as a move.
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldItems.size

            override fun getNewListSize(): Int = targetItems.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldItem = oldItems[oldItemPosition]
                val newItem = targetItems[newItemPosition]
                return oldItem.ID == newItem.ID
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldItem = oldItems[oldItemPosition]
                val newItem = targetItems[newItemPosition]
                // Only these fields decide whether a card is rebound; a change in any other field
                // of the model leaves the card as it was drawn.
                return oldItem.ID == newItem.ID &&
                    oldItem.imgName == newItem.imgName &&
                    oldItem.globalOrder == newItem.globalOrder &&
                    oldItem.wearCount == newItem.wearCount &&
                    oldItem.relatedItemCount == newItem.relatedItemCount &&
                    oldItem.totalPrice == newItem.totalPrice &&
                    oldItem.recent == newItem.recent &&
                    oldItem.suitableTempEnabled == newItem.suitableTempEnabled &&
                    oldItem.suitableTempMin == newItem.suitableTempMin &&
                    oldItem.suitableTempMax == newItem.suitableTempMax &&
                    oldItem.rating == newItem.rating
            }
        }).dispatchUpdatesTo(this)
    }

    fun updateSelectionState(isSelectionMode: Boolean, selectedItemIds: Set<Long>) {
        this.isSelectionMode = isSelectionMode
        this.selectedItemIds = selectedItemIds.toSet()
        // Selection affects every visible card, so all of them are redrawn.
        notifyDataSetChanged()
    }

    fun updateDisplayConfig(config: MatchOverviewDisplayConfig, sortType: SortType) {
        displayConfig = config
        currentSortType = sortType
        // Both values feed resolveDisplayMetaText, so every card's bottom text must be rebuilt.
        notifyDataSetChanged()
    }

    /**
     * 网格密度变化时刷新卡片内容。
     */
    fun updateGridDensity(density: ItemOverviewGridDensity) {
        // Skips the full redraw when the density is unchanged.
        if (gridDensity == density) return
        gridDensity = density
        notifyDataSetChanged()
    }

    /**
     * 按搭配 ID 查询当前网格中的位置，找不到时返回 -1。
     */
    fun findPositionByItemId(itemId: Long): Int {
        // When IDs repeat, the first match wins.
        return items.indexOfFirst { it.ID == itemId }.takeIf { it >= 0 } ?: -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchViewHolder {
        val binding = ItemStatisticsResultGridBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return MatchViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MatchViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * 拖拽时同步列表顺序，保证视觉位置和数据顺序一致。
     */
    fun onItemMove(fromPosition: Int, toPosition: Int) {
        // Adjacent swaps carry the dragged item one step at a time. For example, [A,B,C,D] moved
        // from 1 to 3 becomes [A,C,B,D] and then [A,C,D,B], so C and D each shift up by one.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(items, i, i + 1)
            }
        } else {
            // The mirror case: moving from 3 to 1 turns [A,B,C,D] into [A,B,D,C] and then
            // [A,D,B,C].
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(items, i, i - 1)
            }
        }
        // One move notice matches the net effect of the swaps, so the data order and the on-screen
        // order stay equal.
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * 拖拽结束后把当前顺序回传给外层。
     */
    fun onDragFinished() {
        // toList hands over a copy, so drags after this call do not change the list the listener
        // received.
        onOrderChanged?.invoke(items.toList())
    }

    private fun setupCardBackground(binding: ItemStatisticsResultGridBinding) {
        // The color is set on every bind because cards are recycled.
        binding.cardView.setCardBackgroundColor(ColorManager.getWhiteBgColor(binding.root.context))
    }

    private fun bindItemImage(binding: ItemStatisticsResultGridBinding, item: MatchItemModel) {
        // A null or empty name gets the placeholder; setting it explicitly keeps a recycled card
        // from showing the previous item's image.
        if (!item.imgName.isNullOrEmpty()) {
            ImageUtils.loadItemOriginalImage(binding.ivItemImage, item.imgName)
        } else {
            binding.ivItemImage.setImageResource(R.drawable.ic_placeholder)
        }
    }

    /**
     * 绑定卡片底部补充信息。
     *
     * 仅显示图片的网格密度下隐藏补充信息。
     */
    private fun bindDisplayMeta(binding: ItemStatisticsResultGridBinding, item: MatchItemModel) {
        // Image-only densities hide the text area and clear the text, so a recycled card shows
        // nothing stale.
        if (gridDensity.imageOnly) {
            binding.titleContainer.isVisible = false
            binding.tvItemMeta.text = ""
            return
        }

        val metaText = resolveDisplayMetaText(binding.root.context, item)
        // A null result hides the container; any non-null text, including "-", shows it.
        binding.titleContainer.isVisible = metaText != null
        binding.tvItemMeta.text = metaText ?: ""
    }

    /**
     * 根据底部信息模式推导当前卡片应展示的补充文案。
     *
     * - 固定模式下，直接展示用户选中的属性。
     * - 自动模式下，沿用排序方式已经对应好的补充属性。
     * - 评分为空时仅在大图模式显示占位符，其它文案为空时显示占位符。
     */
    private fun resolveDisplayMetaText(context: Context, item: MatchItemModel): String? {
        // NONE, or a sort type for which the dynamic resolver gives no property, ends here with
        // null, and the card hides its text.
        val targetProperty = when (displayConfig.mode) {
            MatchOverviewDisplayMode.NONE -> null
            MatchOverviewDisplayMode.DYNAMIC -> resolveDynamicMatchDisplayProperty(currentSortType)
            MatchOverviewDisplayMode.FIXED -> displayConfig.fixedProperty
        } ?: return null

        val formattedText = formatDisplayText(context, item, targetProperty)
        // A blank rating becomes "-" at LARGE density and is hidden at every other density. Any
        // other blank property always becomes "-". For example, a wear date that is null shows
        // "-".
        return when {
            targetProperty == MatchOverviewFixedProperty.RATING && formattedText.isNullOrBlank() -> {
                when (gridDensity) {
                    ItemOverviewGridDensity.LARGE -> "-"
                    else -> null
                }
            }
            !formattedText.isNullOrBlank() -> formattedText
            else -> "-"
        }
    }

    /**
     * 将目标属性格式化为卡片底部信息文案。
     */
    private fun formatDisplayText(
        context: Context,
        item: MatchItemModel,
        targetProperty: MatchOverviewFixedProperty
    ): String? {
        return when (targetProperty) {
            // A null or non-positive total price formats to null, so the card shows "-".
            MatchOverviewFixedProperty.TOTAL_PRICE -> item.totalPrice?.takeIf { it > 0f }
                ?.let { CurrencyManager.getInstance(context).formatPrice(it) }
            // The plural form is picked by wearCount, and the same number fills the placeholder.
            MatchOverviewFixedProperty.WEAR_COUNT -> context.resources.getQuantityString(
                R.plurals.leftovers_wear_count,
                item.wearCount,
                item.wearCount
            )
            MatchOverviewFixedProperty.RECENT_WEAR -> formatRecentWear(context, item.recent)
            MatchOverviewFixedProperty.ITEM_COUNT -> context.resources.getQuantityString(
                R.plurals.leftovers_item_count,
                item.relatedItemCount,
                item.relatedItemCount
            )
            MatchOverviewFixedProperty.SUITABLE_TEMPERATURE -> SuitableTemperatureHelper.formatForDisplay(
                item.suitableTempEnabled,
                item.suitableTempMin,
                item.suitableTempMax,
                context.getString(R.string.behavior_not_set)
            )
            MatchOverviewFixedProperty.RATING -> RatingUtils.displayText(item.rating)
        }
    }

    /**
     * 将近期穿搭时间格式化为卡片文案，非时间戳内容原样返回。
     */
    private fun formatRecentWear(context: Context, recent: String?): String? {
        if (recent.isNullOrBlank()) return null

        // Numeric strings are treated as timestamps, and ensureMilliseconds normalizes them before
        // the today check. Any non-numeric text is shown unchanged.
        val timestamp = recent.toLongOrNull() ?: return recent
        val normalizedTimestamp = TimeUtils.ensureMilliseconds(timestamp)
        return if (DateUtils.isToday(normalizedTimestamp)) {
            context.getString(R.string.leftovers_today)
        } else {
            DateUtils.formatTimestamp(normalizedTimestamp)
        }
    }

    private fun bindSelectionState(binding: ItemStatisticsResultGridBinding, item: MatchItemModel) {
        // The icon is hidden outside selection mode; inside it, the icon shows the checked or
        // unchecked state from selectedItemIds.
        binding.ivSelection.isVisible = isSelectionMode
        if (!isSelectionMode) return
        binding.ivSelection.setImageResource(
            if (selectedItemIds.contains(item.ID)) {
                R.drawable.ic_item_selected
            } else {
                R.drawable.ic_item_unselected
            }
        )
    }

    /**
     * 搭配总览卡片 ViewHolder。
     */
    inner class MatchViewHolder(
        private val binding: ItemStatisticsResultGridBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: MatchItemModel) {
            setupCardBackground(binding)
            bindItemImage(binding, item)
            // The status badge is hidden on every card in this grid.
            binding.tvItemStatusBadge.isVisible = false
            bindDisplayMeta(binding, item)
            bindSelectionState(binding, item)
            // The listener is set again on each bind so it captures the current item.
            // isSelectionMode is read when the click happens, not when the card is bound.
            binding.cardView.setOnClickListener {
                // 选择模式下切换勾选，否则触发点击回调。
                if (isSelectionMode) {
                    onItemSelectionToggle(item)
                } else {
                    onItemClick(item)
                }
            }
        }
    }
}
