package com.torlenor.wardrobe.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object ThirdPartyAppHelper {
    private const val XIAOHONGSHU_PACKAGE = "com.xingin.xhs"
    private const val XIAOHONGSHU_USER_ID = "wardrobe-example"

    /**
     * Opens the profile in the Xiaohongshu app, or in the browser when the app is missing.
     * Throws ActivityNotFoundException when neither can open it.
     */
    fun openXiaohongshuUserProfile(context: Context) {
        // setPackage limits the intent to that app, so a missing app throws
        // ActivityNotFoundException and the browser link is tried.
        val appIntent = Intent(Intent.ACTION_VIEW, Uri.parse("xhsdiscover://user/$XIAOHONGSHU_USER_ID"))
            .setPackage(XIAOHONGSHU_PACKAGE)
        try {
            context.startActivity(appIntent)
        } catch (e: ActivityNotFoundException) {
            // If no browser handles it either, the exception leaves this method.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://www.xiaohongshu.com/user/profile/$XIAOHONGSHU_USER_ID"))
            )
        }
    }
}
