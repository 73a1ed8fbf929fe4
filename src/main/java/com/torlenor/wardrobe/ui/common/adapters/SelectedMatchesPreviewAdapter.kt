/*
 * Shows previews of the currently chosen matches, each with a remove button that reports its match
 * through onRemoveClick. updateMatches replaces the list as a whole and rebinds every row.
 * Removing only calls the callback, so the caller must pass the shorter list back. Each bind uses
 * Glide to load the image at the path ImagePathManager returns for the match's imgName.
 */
package com.torlenor.wardrobe.ui.common.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.databinding.ItemSelectedMatchPreviewBinding
import com.torlenor.wardrobe.utils.ImagePathManager

/**
 * 已选搭配预览适配器
 */
class SelectedMatchesPreviewAdapter(
    private val onRemoveClick: (MatchItemModel) -> Unit
) : RecyclerView.Adapter<SelectedMatchesPreviewAdapter.SelectedMatchViewHolder>() {
    
    /**
     * Holds exactly what the last updateMatches call supplied. It starts empty, so no rows show
     * until that first call.
     */
    private var selectedMatches: List<MatchItemModel> = emptyList()
    
    @SuppressLint("NotifyDataSetChanged")
    fun updateMatches(newMatches: List<MatchItemModel>) {
        // The list is swapped without diffing, so notifyDataSetChanged redraws every row.
        selectedMatches = newMatches
        notifyDataSetChanged()
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedMatchViewHolder {
        val binding = ItemSelectedMatchPreviewBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return SelectedMatchViewHolder(binding)
    }
    
    override fun onBindViewHolder(holder: SelectedMatchViewHolder, position: Int) {
        holder.bind(selectedMatches[position])
    }
    
    override fun getItemCount(): Int = selectedMatches.size
    
    inner class SelectedMatchViewHolder(
        private val binding: ItemSelectedMatchPreviewBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        
        fun bind(match: MatchItemModel) {
            // 加载搭配图片，添加占位符和错误处理
            loadMatchImage(match)
            
            // 设置删除按钮点击事件
            binding.ivRemove.setOnClickListener {
                // Captures the match bound at this moment. The listener is set again on each bind
                // because holders are reused for other matches.
                onRemoveClick(match)
            }
        }
        
        private fun loadMatchImage(match: MatchItemModel) {
            val context = binding.root.context
            // Glide ties the request to this context's lifecycle, and into() replaces any earlier
            // request on the reused ImageView. The same empty-match drawable shows while loading
            // and when loading fails.
            Glide.with(context)
                .load(ImagePathManager.getOriginalImagePath(context, match.imgName))
                .placeholder(R.drawable.ic_match_empty)
                .error(R.drawable.ic_match_empty)
                .into(binding.ivSelectedMatch)
        }
    }
}
