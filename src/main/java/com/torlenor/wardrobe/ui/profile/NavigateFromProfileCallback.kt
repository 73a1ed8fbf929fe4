/*
 * Takes the current destination id, which may be null, and logs it at warning level under the
 * ProfileFragment tag, along with the stored action id and the profile destination id.
 */
package com.torlenor.wardrobe.ui.profile

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.Logger

/**
 * 跳转取消时记录日志
 */
internal class NavigateFromProfileCallback(private val actionId: Int) : (Int?) -> Unit {
    override fun invoke(currentDestination: Int?) {
        Logger.w(
            "ProfileFragment",
            "我的页跳转取消: action=$actionId, currentDestination=$currentDestination, expected=${R.id.navigation_profile}"
        )
    }
}
