/*
 * Each collect suspends, so state and events get separate coroutines in the given scope.
 */
package com.torlenor.wardrobe.ui.member

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 启动会员页的 Google Play 监听。
 */
internal fun CoroutineScope.launchStoreMembershipObservers(activity: MemberActivity) {
    launch { activity.observeStoreMembershipState() }
    launch { activity.observeStoreMembershipEvents() }
}
