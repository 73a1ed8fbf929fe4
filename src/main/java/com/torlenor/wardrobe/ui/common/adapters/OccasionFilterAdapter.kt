/*
 * Shows a list of occasion filter rows, where a null entry stands for the "all" option, and
 * reports each tap through onOccasionClick. The caller fills the list with updateOccasions and
 * marks the current filter with setSelectedOccasion. bind compares each row's id with the stored
 * selection to pick the selected state and a medium typeface. A tap never changes the selection by
 * itself; it changes only when setSelectedOccasion is called.
 */
package com.torlenor.wardrobe.ui.common.adapters

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.OccassionModel
import com.torlenor.wardrobe.databinding.ItemOccasionFilterBinding
import com.torlenor.wardrobe.localization.localizedSystemName

class OccasionFilterAdapter(
    private val onOccasionClick: (OccassionModel?) -> Unit
) : RecyclerView.Adapter<OccasionFilterAdapter.OccasionViewHolder>() {
    private var occasions: List<OccassionModel?> = emptyList()
    /**
     * Null means the "all" row is selected. The selection is kept across updateOccasions, so rows
     * in a new list are highlighted by the same id.
     */
    private var selectedOccasion: OccassionModel? = null
    
    companion object {
        /**
         * Built once and shared by every holder, so it is not recreated on each bind.
         */
        private val SELECTED_TYPEFACE = Typeface.create("sans-serif-medium", Typeface.NORMAL)
    }
    
    @SuppressLint("NotifyDataSetChanged")
    fun updateOccasions(newOccasions: List<OccassionModel?>) {
        occasions = newOccasions
        notifyDataSetChanged()
    }
    
    fun setSelectedOccasion(occasion: OccassionModel?) {
        val previousSelected = selectedOccasion
        selectedOccasion = occasion
        
        // 只刷新旧选中项和新选中项
        val previousIndex = occasions.indexOfFirst { it?.id == previousSelected?.id }
        // Rows are matched by id, and a null selection matches the null "all" row. For [null,
        // A(1), B(2)], moving from A to B gives previousIndex 1 and newIndex 2, so only those two
        // rows rebind.
        val newIndex = occasions.indexOfFirst { it?.id == occasion?.id }
        
        if (previousIndex != -1) notifyItemChanged(previousIndex)
        // A result of -1 means the id is not in the current list. The second check avoids
        // notifying the same row twice when it is selected again.
        if (newIndex != -1 && newIndex != previousIndex) notifyItemChanged(newIndex)
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OccasionViewHolder {
        val binding = ItemOccasionFilterBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return OccasionViewHolder(binding)
    }
    
    override fun onBindViewHolder(holder: OccasionViewHolder, position: Int) {
        holder.bind(occasions[position])
    }
    
    override fun getItemCount(): Int = occasions.size
    
    inner class OccasionViewHolder(
        private val binding: ItemOccasionFilterBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        
        fun bind(occasion: OccassionModel?) {
            val displayText = occasion?.let { localizedSystemName(binding.root.context, it) }
                ?: binding.root.context.getString(R.string.remaining_all)
            // Matching ids mean the row is selected. When nothing is selected, the null "all" row
            // is the one shown as selected.
            val isSelected = occasion?.id == selectedOccasion?.id ||
                    (occasion == null && selectedOccasion == null)
            
            binding.tvOccasionName.apply {
                text = displayText
                setSelected(isSelected)
                typeface = if (isSelected) SELECTED_TYPEFACE else Typeface.DEFAULT
                
                // 设置点击监听器
                setOnClickListener {
                    // Passes null for the "all" row. The listener is set again on every bind
                    // because holders are reused for other positions.
                    onOccasionClick(occasion)
                }
            }
        }
    }
}
