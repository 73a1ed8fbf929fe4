/*
 * Shows currencies as tappable rows and puts a check icon on the row whose code matches one stored
 * selection code. ListAdapter diffs each submitted list against the previous one. The selection
 * lives only in this adapter and reaches rows at bind time, and changing it refreshes at most the
 * old and new rows. Taps only go to the callback, so the caller decides whether to call
 * setSelectedCurrencyCode.
 */
package com.torlenor.wardrobe.ui.common.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.CurrencyModel
import com.torlenor.wardrobe.databinding.ItemCurrencyOptionBinding
import com.torlenor.wardrobe.localization.currentAppLocale
import com.torlenor.wardrobe.utils.ColorManager

class CurrencyOptionAdapter(
    private val onItemClick: (CurrencyModel) -> Unit
) : ListAdapter<CurrencyModel, CurrencyOptionAdapter.CurrencyViewHolder>(CurrencyDiffCallback()) {

    /**
     * Empty until a selection is set, and compared against each row's code in bind and in
     * getSelectedCurrency.
     */
    private var selectedCurrencyCode: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrencyViewHolder {
        val binding = ItemCurrencyOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CurrencyViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: CurrencyViewHolder, position: Int) {
        holder.bind(getItem(position), selectedCurrencyCode)
    }

    /**
     * 轻量更新当前选中币种，只刷新旧项和新项，避免整表重绘。
     */
    fun setSelectedCurrencyCode(currencyCode: String) {
        val previousCode = selectedCurrencyCode
        selectedCurrencyCode = currencyCode
        if (previousCode.isNotEmpty()) {
            // indexOfFirst returns -1, the value of NO_POSITION, when no row matches, so a code
            // absent from the current list triggers no refresh.
            currentList.indexOfFirst { it.code == previousCode }.takeIf { it != RecyclerView.NO_POSITION }?.let(::notifyItemChanged)
        }
        currentList.indexOfFirst { it.code == currencyCode }.takeIf { it != RecyclerView.NO_POSITION }?.let(::notifyItemChanged)
    }

    /**
     * Returns null when nothing is selected or the selected code is not in the current list,
     * because the code is not cleared when a new list is submitted.
     */
    fun getSelectedCurrency(): CurrencyModel? = currentList.firstOrNull { it.code == selectedCurrencyCode }

    private class CurrencyDiffCallback : DiffUtil.ItemCallback<CurrencyModel>() {
        /**
         * Rows are matched by id, and any difference found by equals under the same id rebinds
         * that row.
         */
        override fun areItemsTheSame(oldItem: CurrencyModel, newItem: CurrencyModel): Boolean = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: CurrencyModel, newItem: CurrencyModel): Boolean = oldItem == newItem
    }

    class CurrencyViewHolder(
        private val binding: ItemCurrencyOptionBinding,
        private val onItemClick: (CurrencyModel) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(currency: CurrencyModel, selectedCode: String) {
            val context = binding.root.context
            binding.tvCurrencyName.text = currency.getDisplayName(currentAppLocale(context), context.getString(R.string.behavior_currency_unknown))

            val isSelected = currency.code == selectedCode
            binding.ivSelected.isVisible = isSelected

            binding.tvCurrencyName.setTextColor(ColorManager.getTextColor(context))
            binding.ivSelected.setColorFilter(ColorManager.getAccentTextColor(context))

            // The listener is replaced on each bind, so a recycled row reports the currency it
            // currently shows.
            binding.root.setOnClickListener { onItemClick(currency) }
        }
    }
}
