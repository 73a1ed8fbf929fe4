/*
 * Lists one OccasionCardView per occasion, each paired with that occasion's matches.
 * updateOccasions replaces the whole list and rebinds every row. Each card fills the width, with
 * 12dp side margins and 6dp top and bottom margins, so neighbouring cards end up 12dp apart. The
 * single listener given to the constructor is attached to every card on each bind.
 */
package com.torlenor.wardrobe.ui.match.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.OccasionStatistics
import com.torlenor.wardrobe.ui.common.widgets.OccasionCardView

class OccasionAdapter(
    private val listener: OccasionCardView.OnOccasionCardListener
) : RecyclerView.Adapter<OccasionAdapter.OccasionViewHolder>() {

    private val occasions = mutableListOf<Pair<OccasionStatistics, List<MatchItemModel>>>()

    fun updateOccasions(newOccasions: List<Pair<OccasionStatistics, List<MatchItemModel>>>) {
        occasions.clear()
        occasions.addAll(newOccasions)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OccasionViewHolder {
        val occasionCardView = OccasionCardView(parent.context).apply {
            // Converts dp to pixels with truncation. At density 2.0, dp12 is 24 and dp6 is 12. At
            // 1.5, dp12 is 18 and dp6 is 9.
            val dp12 = (12 * parent.context.resources.displayMetrics.density).toInt()
            val dp6 = dp12 / 2
            val fullWidth = ViewGroup.LayoutParams.MATCH_PARENT
            val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams = ViewGroup.MarginLayoutParams(fullWidth, wrapContent).apply {
                setMargins(dp12, dp6, dp12, dp6)
            }
        }
        return OccasionViewHolder(occasionCardView)
    }

    override fun onBindViewHolder(holder: OccasionViewHolder, position: Int) {
        val (occasion, matches) = occasions[position]
        holder.bind(occasion, matches, listener)
    }

    override fun getItemCount(): Int = occasions.size

    class OccasionViewHolder(
        private val occasionCardView: OccasionCardView
    ) : RecyclerView.ViewHolder(occasionCardView) {

        fun bind(
            occasion: OccasionStatistics,
            matches: List<MatchItemModel>,
            listener: OccasionCardView.OnOccasionCardListener
        ) {
            // Setting the listener on every bind covers both newly created and reused cards.
            occasionCardView.setOnOccasionCardListener(listener)
            occasionCardView.setOccasion(occasion, matches)
        }
    }
}
