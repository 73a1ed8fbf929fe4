/*
 * Runs a navigation action only from its declared source page, as checked by
 * NavigationActionGuard, and otherwise reports the skip.
 */
package com.torlenor.wardrobe.ui.navigation

import android.os.Bundle

import androidx.navigation.NavController

/**
 * 仅当当前停留页面等于动作声明的来源页面时执行导航。
 */
fun NavController.navigateFromCurrent(
    expectedSourceDestinationId: Int,
    actionId: Int,
    args: Bundle? = null,
    onSkipped: ((Int?) -> Unit)? = null
): Boolean {
    val currentDestinationId = currentDestination?.id
    if (!NavigationActionGuard.canNavigateFrom(
            currentDestinationId,
            expectedSourceDestinationId
        )
    ) {
        // The callback gets the real current id, which may be null. The false return tells the
        // caller that nothing navigated.
        onSkipped?.invoke(currentDestinationId)
        return false
    }
    navigate(actionId, args)
    return true
}
