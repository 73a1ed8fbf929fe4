/*
 * Shows the add-dates outcome in a coroutine tied to the fragment's lifecycle scope, which runs on
 * the main dispatcher.
 */
package com.torlenor.wardrobe.ui.matchdetail

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

private fun MatchDetailFragment.handleAddDatesResult(success: Boolean, message: String) {
    // 回到主线程更新UI
    lifecycleScope.launch {
        showAddDatesResult(success, message)
    }
}
