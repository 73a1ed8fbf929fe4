/*
 * Adapts activity.selectTryOnModel to an (Int) -> Unit callback, passing the index unchanged.
 */
package com.torlenor.wardrobe.ui.tryon

/** 将模特选择回调转发给 TryOnActivity.selectTryOnModel。 */
internal class TryOnModelSelector(
    private val activity: TryOnActivity
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        activity.selectTryOnModel(index)
    }
}
