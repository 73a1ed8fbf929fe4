/*
 * Reports the outcome of deleting a wear record with both a toast and a log line.
 */
package com.torlenor.wardrobe.ui.matchdetail

import android.widget.Toast
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.Logger

/**
 * 显示删除穿着记录结果
 */
private fun MatchDetailFragment.showDeleteWearDateResult(success: Boolean, message: String, date: String) {
    // On success the message is shown briefly and the deleted date is logged.
    if (success) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        Logger.i("MatchDetailFragment", "搭配穿着记录删除成功: $date")
    } else {
        // On failure the message is wrapped in a formatted string, shown longer and logged as an
        // error; the date goes unused.
        Toast.makeText(
            requireContext(),
            getString(R.string.leftovers_delete_failed_detail, message),
            Toast.LENGTH_LONG
        ).show()
        Logger.e("MatchDetailFragment", "搭配穿着记录删除失败: $message")
    }
}
