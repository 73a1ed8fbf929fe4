/*
 * Shows imported spreadsheet rows in a RecyclerView, grouped into one section per wardrobe, with a
 * header above each section. submitRows flattens the rows into a list of header and row items, and
 * the view-type, create and bind methods all work from that list. Row holders look up wardrobe
 * snapshots stored by submitRows to turn color and tag ids into names. A selection tap changes the
 * row object itself and then calls back to the owner. refreshRows rebinds everything after the row
 * objects change elsewhere.
 */
package com.torlenor.wardrobe.ui.itemimport

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.ItemExcelImportPreviewBinding
import com.torlenor.wardrobe.databinding.ItemExcelImportPreviewHeaderBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.purchaseDateMillis

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The owner receives events through these callbacks: a selection change, a row tap, an edit tap,
 * and a batch-supplement request carrying the wardrobe id of the section's header.
 */
class ExcelImportPreviewAdapter(
    private val onSelectionChanged: () -> Unit,
    private val onRowClick: (ExcelImportRow) -> Unit,
    private val onEditClick: (ExcelImportRow) -> Unit,
    private val onBatchSupplement: (Long) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private companion object {
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_ROW = 1
    }

    /**
     * Each row records its position in its section and the section's size, so binding can choose a
     * background shape without scanning neighbouring rows.
     */
    private sealed interface DisplayItem {
        data class Header(val wardrobeId: Long, val wardrobeName: String) : DisplayItem
        data class Row(val value: ExcelImportRow, val indexInSection: Int, val sectionSize: Int) : DisplayItem
    }

    private var displayItems: List<DisplayItem> = emptyList()
    /**
     * These snapshots persist between submissions, because submitRows uses them as its default
     * argument.
     */
    private var snapshotsByWardrobeId: Map<Long, ExcelImportWardrobeSnapshot> = emptyMap()

    /**
     * A call without snapshots keeps the previous ones. Wardrobes keep the order in which they
     * first appear. For example, rows for wardrobes 5, 7, 5 become header 5, row(0 of 2), row(1 of
     * 2), header 7, row(0 of 1).
     */
    fun submitRows(
        rows: List<ExcelImportRow>,
        snapshots: Map<Long, ExcelImportWardrobeSnapshot> = snapshotsByWardrobeId
    ) {
        snapshotsByWardrobeId = snapshots
        val grouped = linkedMapOf<Long, MutableList<ExcelImportRow>>()
        rows.forEach { row -> grouped.getOrPut(row.wardrobeId) { mutableListOf() }.add(row) }
        displayItems = grouped.flatMap { (wardrobeId, group) ->
            buildList {
                // first() cannot fail here because a group is only created when a row is added to
                // it. The header name comes from the group's first row.
                add(DisplayItem.Header(wardrobeId, group.first().wardrobeName))
                group.forEachIndexed { index, row -> add(DisplayItem.Row(row, index, group.size)) }
            }
        }
        // A full refresh is used because inserting headers moves every position.
        notifyDataSetChanged()
    }

    /**
     * Rebinds all items without regrouping. Use it when row objects or their flags were changed in
     * place.
     */
    fun refreshRows() {
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int = when (displayItems[position]) {
        is DisplayItem.Header -> VIEW_TYPE_HEADER
        is DisplayItem.Row -> VIEW_TYPE_ROW
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_HEADER) {
            HeaderViewHolder(ItemExcelImportPreviewHeaderBinding.inflate(inflater, parent, false))
        } else {
            RowViewHolder(ItemExcelImportPreviewBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = displayItems[position]) {
            is DisplayItem.Header -> (holder as HeaderViewHolder).bind(item)
            is DisplayItem.Row -> (holder as RowViewHolder).bind(item)
        }
    }

    override fun getItemCount(): Int = displayItems.size

    /**
     * Clearing the Glide request stops a recycled view from keeping a stale image or receiving a
     * late load meant for another row.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is RowViewHolder) {
            holder.clearImage()
        }
        super.onViewRecycled(holder)
    }

    private inner class HeaderViewHolder(
        private val binding: ItemExcelImportPreviewHeaderBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: DisplayItem.Header) {
            val context = binding.root.context
            binding.tvWardrobeName.text = item.wardrobeName
            binding.tvWardrobeName.setTextColor(ColorManager.getTextColor(context))
            binding.btnBatchSupplement.setTextColor(ColorManager.getAccentTextColor(context))
            // The listener is set again on every bind so that a reused header reports the wardrobe
            // it currently shows.
            binding.btnBatchSupplement.setOnClickListener { onBatchSupplement(item.wardrobeId) }
        }
    }

    private inner class RowViewHolder(
        private val binding: ItemExcelImportPreviewBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(displayItem: DisplayItem.Row) {
            val value = displayItem.value
            val context = binding.root.context
            // A section of three rows gets top, middle and bottom shapes. A single row gets the
            // full card shape.
            binding.root.setBackgroundResource(when {
                displayItem.sectionSize == 1 -> R.drawable.card_ripple
                displayItem.indexInSection == 0 -> R.drawable.card_ripple_top
                displayItem.indexInSection == displayItem.sectionSize - 1 -> R.drawable.card_ripple_bottom
                else -> R.drawable.card_ripple_middle
            })
            // The divider is hidden after the last row of each section. Using >= also covers a
            // one-row section at index 0.
            binding.divider.visibility = if (displayItem.indexInSection >= displayItem.sectionSize - 1) View.GONE else View.VISIBLE
            // An image is loaded only when the row has exactly one image file. With zero or
            // several files, null is passed as the model.
            Glide.with(binding.ivPreview)
                .load(value.imageFiles.singleOrNull())
                .override(160, 160)
                .centerCrop()
                .into(binding.ivPreview)
            // A null or blank item name falls back to the unnamed-item string.
            val itemName = value.item?.name?.takeIf { it.isNotBlank() }
                ?: context.getString(R.string.excel_import_unnamed_item)
            binding.tvTitle.text = context.getString(
                R.string.excel_import_row_title,
                value.rowNumber,
                itemName
            )
            // Errors take priority over warnings, and warnings over the value summary. Only one of
            // the three is shown.
            binding.tvDetail.text = when {
                !value.isValid -> value.errorMessages.joinToString("；")
                value.hasWarnings -> value.warningMessages.joinToString("；")
                else -> multiValueSummary(value)
            }
            binding.tvTitle.setTextColor(
                if (value.isValid) ColorManager.getTextColor(context)
                else ColorManager.getAccentTextColor(context)
            )
            // Accent color marks rows that are valid but have warnings. Every other row uses the
            // detail color.
            binding.tvDetail.setTextColor(
                if (value.isValid && value.hasWarnings) ColorManager.getAccentTextColor(context)
                else ColorManager.getDetailTextColor(context)
            )
            binding.ivSelection.visibility = if (value.isValid) View.VISIBLE else View.GONE
            binding.btnEdit.visibility = if (value.isValid) View.VISIBLE else View.GONE
            // Invalid rows have their listeners removed. Otherwise a view reused from a valid row
            // would keep toggle and edit handlers.
            if (value.isValid) {
                binding.ivSelection.setImageResource(
                    if (value.selected) R.drawable.ic_check_circle else R.drawable.ic_excel_import_circle_outline
                )
                binding.ivSelection.setColorFilter(
                    if (value.selected) ColorManager.getAccentTextColor(context)
                    else ColorManager.getDetailTextColor(context)
                )
                binding.ivSelection.contentDescription = context.getString(
                    if (value.selected) R.string.excel_import_cancel_selection
                    else R.string.excel_import_select_item
                )
                // The toggle changes the shared row object, rebinds just this item, then notifies
                // the owner. The NO_POSITION check skips the rebind when the holder is no longer
                // bound to a position.
                binding.ivSelection.setOnClickListener {
                    value.selected = !value.selected
                    bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }
                        ?.let { notifyItemChanged(it) }
                    onSelectionChanged()
                }
                binding.btnEdit.setOnClickListener {
                    onEditClick(value)
                }
            } else {
                binding.ivSelection.setOnClickListener(null)
                binding.btnEdit.setOnClickListener(null)
            }
            // Row taps are reported for invalid rows too, unlike selection and edit.
            binding.root.setOnClickListener { onRowClick(value) }
        }

        /**
         * Parts are added in this order: colors, seasons, purchase date, tags, joined with " · ".
         * A missing item, a missing snapshot, or no parts at all gives the empty message. The
         * result is wrapped in the edited string when multiValueEdited is set.
         */
        private fun multiValueSummary(row: ExcelImportRow): String {
            val context = binding.root.context
            val item = row.item ?: return context.getString(R.string.excel_import_multi_value_empty)
            val snapshot = snapshotsByWardrobeId[row.wardrobeId]
                ?: return context.getString(R.string.excel_import_multi_value_empty)
            val parts = mutableListOf<String>()
            // Only snapshot colors whose ID appears in the item's list are shown, in snapshot
            // order. Ids with no matching color are ignored.
            val colorIds = parseIds(item.color)
            snapshot.colors
                .filter { colorIds.contains(it.ID) }
                .map { localizedSystemName(context, it) }
                .takeIf { it.isNotEmpty() }
                ?.let { parts += context.getString(R.string.excel_import_colors_summary, it.joinToString("、")) }
            // season_int is a bitmask: 1 spring, 2 summer, 4 autumn, 8 winter
            val seasons = mutableListOf<String>()
            // For example, season_int 5 (1 | 4) yields spring and autumn, in that fixed order.
            if (item.season_int and 1L != 0L) seasons += context.getString(R.string.i18n_season_spring)
            if (item.season_int and 2L != 0L) seasons += context.getString(R.string.i18n_season_summer)
            if (item.season_int and 4L != 0L) seasons += context.getString(R.string.i18n_season_autumn)
            if (item.season_int and 8L != 0L) seasons += context.getString(R.string.i18n_season_winter)
            if (seasons.isNotEmpty()) {
                parts += context.getString(R.string.excel_import_seasons_summary, seasons.joinToString("、"))
            }
            // Non-positive millis are treated as no date. Locale.US keeps ASCII digits, and the
            // date is formatted in the device's default time zone.
            item.purchaseDateMillis()
                .takeIf { it > 0L }
                ?.let {
                    val text = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(it))
                    parts += context.getString(R.string.excel_import_purchase_date_summary, text)
                }
            // Tags are stored as comma-separated "typeId-tagId" keys
            val tagIds = item.tags.orEmpty()
                .split(',')
                .map { it.trim() }
                .toSet()
            // A tag matches when its "typeId-tagId" key is in the item's set: type 2, tag 9
            // matches "2-9". Names follow snapshot group and tag order.
            snapshot.tagGroups.flatMap { group ->
                group.tags.mapNotNull { tag ->
                    localizedSystemName(context, tag)
                        .takeIf { "${group.type.ID}-${tag.ID}" in tagIds }
                }
            }.takeIf { it.isNotEmpty() }?.let {
                parts += context.getString(R.string.excel_import_tags_summary, it.joinToString("、"))
            }
            // Every part is optional, so an item with nothing set still shows the empty message.
            val base = parts.takeIf { it.isNotEmpty() }?.joinToString(" · ")
                ?: context.getString(R.string.excel_import_multi_value_empty)
            return if (row.multiValueEdited) {
                context.getString(R.string.excel_import_multi_value_edited, base)
            } else {
                base
            }
        }

        /**
         * Entries that are not numbers are dropped, and duplicates collapse. For example, "3,
         * x,5,3" gives {3, 5}, and null gives an empty set.
         */
        private fun parseIds(value: String?): Set<Long> = value.orEmpty()
            .split(',')
            .mapNotNull { it.trim().toLongOrNull() }
            .toSet()

        /**
         * Called from onViewRecycled to cancel this holder's Glide request and clear its image.
         */
        fun clearImage() {
            Glide.with(binding.ivPreview).clear(binding.ivPreview)
        }
    }
}
