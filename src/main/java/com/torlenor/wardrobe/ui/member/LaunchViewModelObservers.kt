/*
 * Launches the view-model state, view-model event and WeChat Pay callback collectors as separate
 * coroutines in one scope.
 */
package com.torlenor.wardrobe.ui.member

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.launchViewModelObservers(activity: MemberActivity) {
    launch { activity.observeViewModelState() }
    launch { activity.observeViewModelEvents() }
    launch { activity.observeWeChatPayCallbacks() }
}
