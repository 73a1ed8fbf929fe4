/*
 * Checks whether Google Play services are usable and, if not, asks for them to be made available
 * through a live Activity, then rechecks the status. Returns false without prompting when no
 * usable Activity is found, or when the request throws.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

private suspend fun ensureGooglePlayServicesAvailable(context: Context): Boolean {
    val api = GoogleApiAvailability.getInstance()
    val appContext = context.applicationContext
    val status = api.isGooglePlayServicesAvailable(appContext)
    if (status == ConnectionResult.SUCCESS) return true

    // The update dialog needs a live Activity to be shown
    val activity = BackgroundRemovalUtil.findActivity(context)
    if (activity == null || activity.isFinishing || BackgroundRemovalUtil.isDestroyedCompat(activity)) {
        Logger.w("BackgroundRemovalUtil", "Google Play 服务不可用，且当前 Context 无法弹出更新界面，status=$status")
        return false
    }

    return try {
        BackgroundRemovalUtil.awaitTask(api.makeGooglePlayServicesAvailable(activity))
        // The request task finishing is not enough on its own; true is returned only if a fresh
        // check reports SUCCESS.
        api.isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS
    } catch (e: Exception) {
        Logger.e("BackgroundRemovalUtil", "请求更新 Google Play 服务失败或被取消，status=$status", e)
        false
    }
}
