/*
 * Binds a fixed list of action sheet options into RecyclerView rows inflated from one layout. Each
 * row shows its option's icon and title, tinted red when the option is dangerous and with
 * ColorManager's text color otherwise. Taps on the row's container go to onItemClick with the row
 * position. The last row hides its divider.
 */
package com.torlenor.wardrobe.ui.common.actionsheet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 底部菜单选项列表适配器
 */
class ActionSheetAdapter(
    private val options: List<ActionSheetOption>,
    private val onItemClick: (position: Int, option: ActionSheetOption) -> Unit
) : RecyclerView.Adapter<ActionSheetAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_action_sheet_option, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(options[position], position)
    }

    override fun getItemCount(): Int = options.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val llContainer: LinearLayout = itemView.findViewById(R.id.ll_container)
        private val ivIcon: ImageView = itemView.findViewById(R.id.iv_icon)
        private val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        private val divider: View = itemView.findViewById(R.id.divider)

        fun bind(option: ActionSheetOption, position: Int) {
            // 设置图标
            ivIcon.setImageResource(option.iconResId)

            // 设置标题
            tvTitle.text = option.title

            // 设置颜色（危险操作红色）
            if (option.isDangerous) {
                // Both branches set the text color and the icon tint, so a recycled holder never
                // keeps the red of a dangerous option it showed before.
                val color = ContextCompat.getColor(itemView.context, R.color.text_red)
                tvTitle.setTextColor(color)
                ivIcon.setColorFilter(color)
            } else {
                val textColor = ColorManager.getTextColor(itemView.context)
                tvTitle.setTextColor(textColor)
                ivIcon.setColorFilter(textColor)
            }

            // 设置点击事件
            llContainer.setOnClickListener {
                // The position captured at bind time is reported with the option, and the adapter
                // itself never calls the option's action.
                onItemClick(position, option)
            }

            // 最后一个选项隐藏分割线
            divider.visibility = if (position == options.size - 1) {
                // With three options, only position 2 equals size minus one and hides its divider,
                // and setting VISIBLE otherwise undoes a hide left on a reused holder.
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }
}
