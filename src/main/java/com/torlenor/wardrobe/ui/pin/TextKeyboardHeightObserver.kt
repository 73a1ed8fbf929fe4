/*
 * Forwards each text keyboard height change to the editor activity's handler unchanged.
 */
package com.torlenor.wardrobe.ui.pin

internal class TextKeyboardHeightObserver(
    private val activity: PinEditorActivity
) : (Int) -> Unit {
    override fun invoke(height: Int) {
        activity.handleTextKeyboardHeightChanged(height)
    }
}
