/*
 * Posts the two notifications about the background-removal model download, one for ready and one
 * for failed, through a single helper. The helper checks that notifications are enabled, makes
 * sure the channel exists and then posts. It reports whether the notification went out.
 */
package com.torlenor.wardrobe.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.torlenor.wardrobe.R

/**
 * Notifications about the background removal model download. Each call returns whether the
 * notification was posted (false when notifications are off or not permitted).
 */
object DownloadNotificationManager {
    /**
     * Both notifications share this channel, which is created again on each post from API 26
     * onward.
     */
    private const val CHANNEL_ID = "model_download"
    /**
     * Separate IDs let a ready and a failed notice show side by side, while a repeat of either
     * replaces the earlier one.
     */
    private const val ID_READY = 1001
    private const val ID_FAILED = 1002

    fun notifyMlKitReady(context: Context): Boolean = post(
        context,
        ID_READY,
        context.getString(R.string.item_flow_mlkit_ready_title),
        context.getString(R.string.item_flow_mlkit_ready_message)
    )

    fun notifyDownloadFailed(context: Context, message: String): Boolean =
        post(context, ID_FAILED, context.getString(R.string.app_name), message)

    private fun post(context: Context, id: Int, title: String, text: String): Boolean {
        val manager = NotificationManagerCompat.from(context)
        // When the user has turned the app's notifications off, this returns false before building
        // anything.
        if (!manager.areNotificationsEnabled()) return false
        // Notification channels exist only from Android O (API 26).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .build()
        // notify can throw SecurityException when posting is not permitted; that case is logged
        // and reported as false instead of being thrown to the caller.
        return try {
            manager.notify(id, notification)
            true
        } catch (e: SecurityException) {
            Logger.w("DownloadNotificationManager", "通知发送失败", e)
            false
        }
    }
}
