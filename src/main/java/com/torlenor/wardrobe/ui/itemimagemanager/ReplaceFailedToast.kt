/*
 * Shows the item_flow_replace_failed message as a short toast on the context passed in.
 */
package com.torlenor.wardrobe.ui.itemimagemanager

import android.content.Context
import android.widget.Toast
import com.torlenor.wardrobe.R

/**
 * 提示替换图片失败。
 */
internal fun showReplaceFailedToast(appContext: Context) {
    Toast.makeText(
        appContext,
        R.string.item_flow_replace_failed,
        Toast.LENGTH_SHORT
    ).show()
}
