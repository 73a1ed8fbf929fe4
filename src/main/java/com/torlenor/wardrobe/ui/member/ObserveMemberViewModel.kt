/*
 * Launches each activity flow collector in its own coroutine, so they run concurrently.
 */
package com.torlenor.wardrobe.ui.member

import com.torlenor.wardrobe.utils.DistributionChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.observeMemberViewModel(activity: MemberActivity) {
    launch {
        activity.collectPlansFlow()
    }
    launch {
        activity.collectStatusFlow()
    }
    // WeChat collection starts only when the distribution channel allows it.
    if (DistributionChannel.allowsWeChatDigitalPurchases) {
        launch {
            activity.collectWeChatFlow()
        }
    }
}
