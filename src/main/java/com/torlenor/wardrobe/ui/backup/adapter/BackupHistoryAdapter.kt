/*
 * Lists WebDAV backup files in a RecyclerView. ListAdapter diffs each submitted list through
 * BackupHistoryDiffCallback. Each view holder shows a title, time, size and an optional stats line
 * derived from the file name through BackupFileNameHelper. Tapping a row or its more button opens
 * a two-item action menu. Restore and delete are not performed here; the chosen WebDAVFileInfo is
 * handed to the callbacks passed to the constructor, which the adapter gives to every holder.
 */
package com.torlenor.wardrobe.ui.backup.adapter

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
import com.torlenor.wardrobe.data.webdav.models.WebDAVFileInfo
import com.torlenor.wardrobe.localization.currentAppLocale
import com.torlenor.wardrobe.ui.common.menu.AttachActionMenu
import com.torlenor.wardrobe.ui.common.menu.AttachActionMenuItem
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 备份历史列表适配器
 *
 * 使用DiffUtil提供平滑的更新动画
 * 支持点击恢复和删除操作
 */
class BackupHistoryAdapter(
    private val onRestoreClick: (WebDAVFileInfo) -> Unit,
    private val onDeleteClick: (WebDAVFileInfo) -> Unit
) : ListAdapter<WebDAVFileInfo, BackupHistoryAdapter.BackupHistoryViewHolder>(
    BackupHistoryDiffCallback()
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackupHistoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_backup_history, parent, false)
        // Every holder receives the same two callbacks, so what an action affects depends only on
        // the item currently bound.
        return BackupHistoryViewHolder(view, onRestoreClick, onDeleteClick)
    }

    override fun onBindViewHolder(holder: BackupHistoryViewHolder, position: Int) {
        // The last-position flag lets the holder hide the divider on the final row.
        holder.bind(getItem(position), position == itemCount - 1)
    }

    /**
     * ViewHolder for备份历史项目
     */
    class BackupHistoryViewHolder(
        itemView: View,
        private val onRestoreClick: (WebDAVFileInfo) -> Unit,
        private val onDeleteClick: (WebDAVFileInfo) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        private val tvBackupName: TextView = itemView.findViewById(R.id.tv_backup_name)
        private val tvBackupTime: TextView = itemView.findViewById(R.id.tv_backup_time)
        private val tvBackupSize: TextView = itemView.findViewById(R.id.tv_backup_size)
        private val tvBackupInfo: TextView = itemView.findViewById(R.id.tv_backup_info)
        private val btnMore: ImageView = itemView.findViewById(R.id.btn_more)
        private val viewDivider: View = itemView.findViewById(R.id.view_divider)

        fun bind(fileInfo: WebDAVFileInfo, isLastItem: Boolean) {
            // When parsing yields null, bindBackupInfo hides the stats line instead of showing
            // partial data.
            val parsedBackupInfo = BackupFileNameHelper.parse(fileInfo.name)

            tvBackupName.text = BackupFileNameHelper.getDisplayTitle(fileInfo.name)

            tvBackupTime.text = formatBackupTime(fileInfo.lastModified)
            tvBackupSize.text = fileInfo.getHumanReadableSize()

            bindBackupInfo(parsedBackupInfo)

            // 设置分隔线显示
            viewDivider.visibility = if (isLastItem) View.GONE else View.VISIBLE

            // Listeners are set again on each bind, so a recycled holder always acts on its
            // current fileInfo and not on an earlier one.
            btnMore.setOnClickListener {
                showActionMenu(it, fileInfo)
            }

            // A tap on the row anchors the menu to btnMore, so it opens in the same place as a tap
            // on the button.
            itemView.setOnClickListener {
                // 点击整个item
                showActionMenu(btnMore, fileInfo)
            }
        }

        private fun showActionMenu(anchorView: View, fileInfo: WebDAVFileInfo) {
            // Restore comes first and delete second, in the error colour; each action captures the
            // fileInfo from the bind that set up the listener.
            AttachActionMenu.show(
                anchorView,
                listOf(
                    AttachActionMenuItem(
                        title = anchorView.context.getString(R.string.restore_backup)
                    ) { onRestoreClick(fileInfo) },
                    AttachActionMenuItem(
                        title = anchorView.context.getString(R.string.delete_backup),
                        textColorRes = R.color.error_color
                    ) { onDeleteClick(fileInfo) }
                )
            )
        }

        /**
         * 格式化备份时间
         */
        private fun formatBackupTime(timestamp: Long): String {
            return try {
                val locale =
                    currentAppLocale(itemView.context)
                // The pattern has no year; a timestamp on 5 March at 14:07 shows as "03-05 14:07".
                // Any exception while getting the locale or formatting falls back to the
                // unknown-time string.
                val formatter = SimpleDateFormat("MM-dd HH:mm", locale)
                formatter.format(Date(timestamp))
            } catch (_: Exception) {
                itemView.context.getString(R.string.account_unknown_time)
            }
        }

        private fun bindBackupInfo(backupInfo: BackupFileNameHelper.ParsedBackupFileName?) {
            if (backupInfo == null) {
                tvBackupInfo.visibility = View.GONE
                return
            }

            // Visibility is set both ways because recycled holders may still carry GONE from an
            // earlier item.
            tvBackupInfo.visibility = View.VISIBLE
            tvBackupInfo.text = BackupFileNameHelper.formatStatsSubtitle(itemView.context, backupInfo.dataStats)
        }
    }

    /**
     * DiffUtil回调，优化列表更新
     */
    class BackupHistoryDiffCallback : DiffUtil.ItemCallback<WebDAVFileInfo>() {

        /**
         * The file name is the identity, so a renamed file counts as one removal plus one
         * insertion, not as a change.
         */
        override fun areItemsTheSame(oldItem: WebDAVFileInfo, newItem: WebDAVFileInfo): Boolean {
            // 文件名作为唯一标识
            return oldItem.name == newItem.name
        }

        /**
         * This relies on WebDAVFileInfo equality; when it reports a difference for items with the
         * same name, that row is rebound in place.
         */
        override fun areContentsTheSame(
            oldItem: WebDAVFileInfo,
            newItem: WebDAVFileInfo
        ): Boolean {
            // 按对象相等比较
            return oldItem == newItem
        }
    }
}
