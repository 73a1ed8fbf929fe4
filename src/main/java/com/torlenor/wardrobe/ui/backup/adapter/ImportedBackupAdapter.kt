/*
 * Shows imported backups as a RecyclerView list. Each row shows a title and a stats subtitle, both
 * taken from the backup's original file name, along with the import time and the file size.
 * ListAdapter compares submitted lists by import id and by full equality. Each view holder keeps
 * the adapter's restore and delete callbacks and calls them only from a popup menu. Tapping the
 * row or its more button opens that same menu, anchored at the button, and the last row hides its
 * divider.
 */
package com.torlenor.wardrobe.ui.backup.adapter

import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.backup.BackupFileNameHelper
import com.torlenor.wardrobe.data.backup.ImportedBackupInfo
import com.torlenor.wardrobe.localization.currentAppLocale
import com.torlenor.wardrobe.ui.common.menu.AttachActionMenu
import com.torlenor.wardrobe.ui.common.menu.AttachActionMenuItem
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 已导入备份列表适配器
 */
class ImportedBackupAdapter(
    private val onRestoreClick: (ImportedBackupInfo) -> Unit,
    private val onDeleteClick: (ImportedBackupInfo) -> Unit
) : ListAdapter<ImportedBackupInfo, ImportedBackupAdapter.ImportedBackupViewHolder>(
    ImportedBackupDiffCallback()
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImportedBackupViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_imported_backup, parent, false)
        // The two callbacks are handed to every holder so that menu choices reach whoever owns the
        // adapter.
        return ImportedBackupViewHolder(view, onRestoreClick, onDeleteClick)
    }

    override fun onBindViewHolder(holder: ImportedBackupViewHolder, position: Int) {
        // The last-item flag is computed only when a row is bound. For example, with 3 items,
        // position 2 hides its divider while positions 0 and 1 show theirs.
        holder.bind(getItem(position), position == itemCount - 1)
    }

    class ImportedBackupViewHolder(
        itemView: View,
        private val onRestoreClick: (ImportedBackupInfo) -> Unit,
        private val onDeleteClick: (ImportedBackupInfo) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        private val tvBackupName: TextView = itemView.findViewById(R.id.tv_backup_name)
        private val tvBackupInfo: TextView = itemView.findViewById(R.id.tv_backup_info)
        private val tvBackupTime: TextView = itemView.findViewById(R.id.tv_backup_time)
        private val tvBackupSize: TextView = itemView.findViewById(R.id.tv_backup_size)
        private val btnMore: ImageView = itemView.findViewById(R.id.btn_more)
        private val viewDivider: View = itemView.findViewById(R.id.view_divider)

        /**
         * The listeners are set again on every bind so they capture the current backupInfo. A
         * recycled holder would otherwise open a menu for the item it showed before.
         */
        fun bind(backupInfo: ImportedBackupInfo, isLastItem: Boolean) {
            // 显示备份名称
            tvBackupName.text = BackupFileNameHelper.getDisplayTitle(backupInfo.originalFileName)

            // 解析文件名中的统计信息
            bindBackupInfo(backupInfo.originalFileName)

            // 显示导入时间
            tvBackupTime.text = formatTime(backupInfo.importedAt)

            // 显示文件大小
            tvBackupSize.text = Formatter.formatShortFileSize(itemView.context, backupInfo.fileSize)

            // 最后一项隐藏分割线
            viewDivider.visibility = if (isLastItem) View.GONE else View.VISIBLE

            // 点击更多按钮显示操作菜单
            btnMore.setOnClickListener {
                // Here it is the more button itself, so the menu is anchored to the view that was
                // tapped.
                showActionMenu(it, backupInfo)
            }

            // 点击整个项也显示操作菜单
            itemView.setOnClickListener {
                // Anchoring to btnMore rather than to the row puts the menu in the same place
                // whichever view was tapped.
                showActionMenu(btnMore, backupInfo)
            }
        }

        private fun showActionMenu(anchorView: View, backupInfo: ImportedBackupInfo) {
            // The menu order is fixed: restore comes first, then delete in the error color. Each
            // item only passes the backup on to the matching adapter callback.
            val menuItems = listOf(
                AttachActionMenuItem(
                    title = anchorView.context.getString(R.string.restore_backup),
                    onClick = { onRestoreClick(backupInfo) }
                ),
                AttachActionMenuItem(
                    title = anchorView.context.getString(R.string.delete_backup),
                    textColorRes = R.color.error_color,
                    onClick = { onDeleteClick(backupInfo) }
                )
            )
            AttachActionMenu.show(anchorView, menuItems)
        }

        /**
         * When parse returns null, the subtitle is hidden. Visibility is set in both branches
         * because a recycled holder may still carry the other state.
         */
        private fun bindBackupInfo(fileName: String) {
            val parsed = BackupFileNameHelper.parse(fileName)
            if (parsed == null) {
                tvBackupInfo.visibility = View.GONE
                return
            }
            tvBackupInfo.visibility = View.VISIBLE
            tvBackupInfo.text = BackupFileNameHelper.formatStatsSubtitle(itemView.context, parsed.dataStats)
        }

        private fun formatTime(timestamp: Long): String {
            val locale = itemView.context.currentAppLocale()
            // The timestamp is read as epoch milliseconds and shown to the minute on a 24-hour
            // clock. A new formatter is built on each call, using the app's locale from
            // currentAppLocale.
            return SimpleDateFormat("yyyy-MM-dd HH:mm", locale).format(Date(timestamp))
        }
    }

    class ImportedBackupDiffCallback : DiffUtil.ItemCallback<ImportedBackupInfo>() {
        override fun areItemsTheSame(
            oldItem: ImportedBackupInfo,
            newItem: ImportedBackupInfo
        ): Boolean {
            // Rows are identified by importId alone, so two imports of the same file are separate
            // rows.
            return oldItem.importId == newItem.importId
        }

        override fun areContentsTheSame(
            oldItem: ImportedBackupInfo,
            newItem: ImportedBackupInfo
        ): Boolean {
            // Any difference that equals reports causes the row to be rebound.
            return oldItem == newItem
        }
    }
}
