/*
 * Shows a list of SizeDetailConfigRow values in a RecyclerView with one SizeDetailConfigRowView
 * per item. submitRows replaces the whole list, and each bind passes the row's position and the
 * list size to the view and sends taps to onClick.
 */
package com.torlenor.wardrobe.ui.sizedetailconfig

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class SizeDetailConfigRowsAdapter(
    private val onClick: (SizeDetailConfigRow) -> Unit
) : RecyclerView.Adapter<SizeDetailConfigRowsAdapter.RowHolder>() {

    private val rows = mutableListOf<SizeDetailConfigRow>()

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        return RowHolder(SizeDetailConfigRowView(parent.context))
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.bind(rows[position], position, rows.size, onClick)
    }

    fun submitRows(newRows: List<SizeDetailConfigRow>) {
        rows.clear()
        rows.addAll(newRows)
        // Every row is rebound because each view gets the total count, so any change in size can
        // alter how every row looks.
        notifyDataSetChanged()
    }

    class RowHolder(
        private val rowView: SizeDetailConfigRowView
    ) : RecyclerView.ViewHolder(rowView) {

        fun bind(
            row: SizeDetailConfigRow,
            position: Int,
            totalCount: Int,
            onClick: (SizeDetailConfigRow) -> Unit
        ) {
            rowView.bind(row, position, totalCount)
            // The listener is replaced on each bind, so a recycled view reports the row it
            // currently shows.
            rowView.setOnClickListener {
                onClick(row)
            }
        }
    }
}
