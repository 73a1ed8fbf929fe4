/*
 * Wraps buildDisplayData in coroutineScope, so it returns only after all five lookups finish.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.model.MatchDisplayData
import com.torlenor.wardrobe.data.model.MatchItemModel
import kotlinx.coroutines.coroutineScope

internal suspend fun MatchDataConverter.convertToDisplayDataScope(
    match: MatchItemModel
): MatchDisplayData {
    return coroutineScope {
        // The label passes the converter itself, because `this` in this block is the scope.
        buildDisplayData(this@convertToDisplayDataScope, match)
    }
}
