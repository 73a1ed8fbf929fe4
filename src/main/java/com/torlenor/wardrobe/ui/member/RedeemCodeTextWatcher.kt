/*
 * Text watcher for the redeem-code dialog: after each edit it clears the input layout's error and
 * re-evaluates button state using the input and both dialog buttons.
 */
package com.torlenor.wardrobe.ui.member

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import com.google.android.material.textfield.TextInputEditText
import com.torlenor.wardrobe.databinding.DialogMemberRedeemCodeBinding

class RedeemCodeTextWatcher internal constructor(
    private val dialogBinding: DialogMemberRedeemCodeBinding,
    private val inputView: TextInputEditText,
    private val positiveButton: Button,
    private val activity: MemberActivity,
    private val negativeButton: Button,
) : TextWatcher {
    /**
     * Only the final text matters here, so the before and during callbacks do nothing.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        // Clearing first removes a stale error as soon as the user edits the code.
        dialogBinding.tilRedeemCode.error = null
        updatePositiveButtonEnabled(inputView, positiveButton, activity, negativeButton)
    }
}
