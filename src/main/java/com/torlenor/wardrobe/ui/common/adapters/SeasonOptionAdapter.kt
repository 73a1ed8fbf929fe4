/*
 * Lists the seasons of a picker as rows, shows a check mark on the selected ones and reports each
 * tap through onItemClick. The selected set lives only in selectedSeasons and changes only through
 * setSelectedSeasons, which rebinds just the rows whose state flipped. onBindViewHolder derives
 * each row's check mark from that set by id. A tap toggles nothing here, so the owner must work
 * out the new set and pass it back.
 */
package com.torlenor.wardrobe.ui.common.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.databinding.ItemSeasonOptionBinding
import com.torlenor.wardrobe.ui.common.dialogs.SeasonPickerDialog
import com.torlenor.wardrobe.utils.ColorManager

class SeasonOptionAdapter(
    private val seasonList: List<SeasonPickerDialog.Season>,
    private val onItemClick: (SeasonPickerDialog.Season) -> Unit
) : RecyclerView.Adapter<SeasonOptionAdapter.SeasonViewHolder>() {

    /**
     * Membership is tested by id rather than equals, so any Season instance with a matching id
     * counts as selected.
     */
    private var selectedSeasons: Set<SeasonPickerDialog.Season> = emptySet()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonViewHolder {
        val binding = ItemSeasonOptionBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return SeasonViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: SeasonViewHolder, position: Int) {
        val season = seasonList[position]
        val isSelected = selectedSeasons.any { it.id == season.id }
        holder.bind(season, isSelected)
    }

    override fun getItemCount(): Int = seasonList.size

    /**
     * For old {Spring} and new {Spring, Summer}, only the Summer row changes state, so only its
     * index is notified. Passing an identical set notifies nothing.
     */
    fun setSelectedSeasons(seasons: Set<SeasonPickerDialog.Season>) {
        val oldSelected = selectedSeasons
        selectedSeasons = seasons
        
        // Find positions that changed and notify only those items
        seasonList.forEachIndexed { index, season ->
            val wasSelected = oldSelected.any { it.id == season.id }
            val isSelected = selectedSeasons.any { it.id == season.id }
            
            if (wasSelected != isSelected) {
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Returns a new set built from the current selection, not the stored reference.
     */
    fun getSelectedSeasons(): Set<SeasonPickerDialog.Season> = selectedSeasons.toSet()

    class SeasonViewHolder(
        private val binding: ItemSeasonOptionBinding,
        private val onItemClick: (SeasonPickerDialog.Season) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(season: SeasonPickerDialog.Season, isSelected: Boolean) {
            binding.apply {
                tvSeasonName.text = season.name
                ivSelected.visibility = if (isSelected) View.VISIBLE else View.GONE
                val context = root.context
                // Colors are read from ColorManager on every bind, so a changed theme shows once
                // the rows rebind.
                tvSeasonName.setTextColor(ColorManager.getTextColor(context))
                ivSelected.setColorFilter(ColorManager.getAccentTextColor(context))
                // Puts the row root into the selected state together with the check mark, so any
                // state-based background follows the selection.
                root.isSelected = isSelected

                root.setOnClickListener {
                    onItemClick(season)
                }
            }
        }
    }
}
