/*
 * Shows an item's long-wear periods as a list in a bottom sheet, with the sheet's confirm button
 * relabelled as the add action. The caller passes the records and the add, edit, delete and
 * dismiss callbacks through newInstance. The fragment only forwards taps to those callbacks and
 * never edits records itself. After a change, the caller pushes the new list through
 * updateRecords. That call re-sorts the list, rebinds the adapter and resizes the sheet. Day
 * counts are worked out against today's date each time a row binds.
 */
package com.torlenor.wardrobe.ui.itemdetail.longwear

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemLongWearPeriodModel
import com.torlenor.wardrobe.databinding.DialogItemLongWearRecordListBinding
import com.torlenor.wardrobe.databinding.ItemItemLongWearRecordBinding
import com.torlenor.wardrobe.ui.common.dialogs.BottomSheetDialogBase
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ItemLongWearCalculator
import java.time.LocalDate

// 单品长穿记录列表，负责追加、编辑和删除记录的入口。
class ItemLongWearRecordListDialogFragment : BottomSheetDialogBase<DialogItemLongWearRecordListBinding>() {
    /**
     * This list is kept unsorted. renderRecords sorts a fresh copy every time it draws.
     */
    private var records: List<ItemLongWearPeriodModel> = emptyList()
    private var onAdd: (() -> Unit)? = null
    private var onEdit: ((ItemLongWearPeriodModel) -> Unit)? = null
    private var onDelete: ((ItemLongWearPeriodModel) -> Unit)? = null
    // 弹窗消失时回调。
    private var onDismissed: (() -> Unit)? = null

    private val recordAdapter = RecordAdapter()

    override fun getDialogTitle(): String = getString(R.string.long_wear_records_title)
    override fun showRightConfirmButton(): Boolean = true

    override fun getContentViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogItemLongWearRecordListBinding {
        return DialogItemLongWearRecordListBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The base class's right confirm button becomes "add" here, and its taps arrive in
        // onRightConfirmClick.
        binding.tvRightConfirm.text = getString(R.string.long_wear_add)

        contentBinding.rvRecords.layoutManager = LinearLayoutManager(requireContext())
        contentBinding.rvRecords.adapter = recordAdapter
        // Animations are off because every submit replaces all rows through notifyDataSetChanged.
        contentBinding.rvRecords.itemAnimator = null

        renderRecords()
    }

    override fun onRightConfirmClick() {
        onAdd?.invoke()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs after the base dismissal handling, so the caller hears about it once the sheet
        // has closed.
        onDismissed?.invoke()
    }

    /**
     * These sizing hints are read by the base class for its adaptive sheet height.
     */
    override fun getAdaptiveMaxHeightRatio(): Float = 0.75f

    override fun getAdaptiveMinHeightRatio(): Float = 0.22f

    override fun getContentMinHeightDp(): Int = 140

    fun updateRecords(newRecords: List<ItemLongWearPeriodModel>) {
        records = newRecords
        // When there is no view yet, only the list is stored, and onViewCreated renders it later.
        if (view != null) {
            renderRecords()
            // The height is recomputed after rendering because the number of rows may have
            // changed.
            refreshBottomSheetHeight()
        }
    }

    private fun renderRecords() {
        // Orders by startDate, then by ID to break ties, so two periods that start on the same day
        // always appear in the same order.
        val sortedRecords = records.sortedWith(
            compareBy<ItemLongWearPeriodModel> { it.startDate }
                .thenBy { it.ID }
        )
        // An empty list shows the empty label and hides the RecyclerView; a non-empty list does
        // the opposite.
        contentBinding.tvEmpty.visibility = if (sortedRecords.isEmpty()) View.VISIBLE else View.GONE
        contentBinding.rvRecords.visibility = if (sortedRecords.isEmpty()) View.GONE else View.VISIBLE
        recordAdapter.submit(sortedRecords)
    }

    private inner class RecordAdapter : RecyclerView.Adapter<RecordAdapter.ViewHolder>() {
        private val items = mutableListOf<ItemLongWearPeriodModel>()

        /**
         * Copies the elements into the adapter's own list, so later changes to the source list
         * only appear on the next submit.
         */
        fun submit(newItems: List<ItemLongWearPeriodModel>) {
            items.clear()
            items.addAll(newItems)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = ItemItemLongWearRecordBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ViewHolder(binding)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(items[position])
        }

        inner class ViewHolder(private val binding: ItemItemLongWearRecordBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(record: ItemLongWearPeriodModel) {
                // Colours are reapplied on every bind. The delete label always gets the same fixed
                // RGB colour.
                binding.tvRange.setTextColor(ColorManager.getTextColor(binding.root.context))
                binding.tvDays.setTextColor(ColorManager.getDetailTextColor(binding.root.context))
                binding.tvDelete.setTextColor(Color.rgb(255, 59, 48))

                // A blank endDate marks a period that is still ongoing, and it uses the start-only
                // format.
                val rangeText = if (record.endDate.isBlank()) {
                    binding.root.context.getString(R.string.long_wear_record_range_ongoing, record.startDate)
                } else {
                    binding.root.context.getString(R.string.long_wear_record_range, record.startDate, record.endDate)
                }
                binding.tvRange.text = rangeText
                binding.tvDays.text = binding.root.context.getString(R.string.long_wear_record_days, record.days())

                // Listeners are rebound on every bind, so a recycled row reports the record it
                // currently shows.
                binding.root.setOnClickListener {
                    onEdit?.invoke(record)
                }
                binding.tvDelete.setOnClickListener {
                    onDelete?.invoke(record)
                }
            }
        }
    }

    /**
     * Passes this single period to the shared calculator, with today's date as the reference end.
     * LocalDate.toString gives that date in yyyy-MM-dd form.
     */
    private fun ItemLongWearPeriodModel.days(): Int {
        return ItemLongWearCalculator.totalDays(listOf(ItemLongWearCalculator.Period(startDate, endDate)), LocalDate.now().toString())
    }

    companion object {
        /**
         * onDismissed defaults to a no-op, while the add, edit and delete callbacks must be
         * supplied.
         */
        fun newInstance(
            records: List<ItemLongWearPeriodModel>,
            onAdd: () -> Unit,
            onEdit: (ItemLongWearPeriodModel) -> Unit,
            onDelete: (ItemLongWearPeriodModel) -> Unit,
            // 默认空实现。
            onDismissed: () -> Unit = {}
        ): ItemLongWearRecordListDialogFragment {
            // The fields are set before the fragment is shown, so the first onViewCreated renders
            // the records passed in here.
            return ItemLongWearRecordListDialogFragment().apply {
                this.records = records
                this.onAdd = onAdd
                this.onEdit = onEdit
                this.onDelete = onDelete
                this.onDismissed = onDismissed
            }
        }
    }
}
