/*
 * Restarts the app from its launcher activity in a fresh task, then ends the current process.
 */
package com.torlenor.wardrobe.ui.backup

import android.app.Activity
import android.content.Intent
import android.os.Process

/**
 * 恢复完成后重启应用：以启动页重新打开任务栈并结束当前进程，让数据库和缓存从恢复后的文件重新加载。
 */
internal fun restartApplicationFromBackupFlow(activity: Activity) {
    // With no launch intent for this package, nothing is restarted or killed.
    val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    activity.startActivity(intent)
    activity.finishAffinity()
    // Killing only after startActivity lets the launch request reach the system first.
    Process.killProcess(Process.myPid())
}
