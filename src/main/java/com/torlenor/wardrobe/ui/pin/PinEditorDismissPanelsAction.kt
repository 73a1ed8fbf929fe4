/*
 * A callable that, once panels finish closing, lets the activity complete dismissal only if they
 * remain closed.
 */
package com.torlenor.wardrobe.ui.pin

/** 面板关闭后的回调：若面板仍处于关闭状态则完成收尾 */
internal class PinEditorDismissPanelsAction(
    private val activity: PinEditorActivity
) : () -> Unit {
    override fun invoke() {
        activity.finishPanelDismissIfStillClosed()
    }
}
