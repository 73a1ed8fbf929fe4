package com.torlenor.wardrobe.ui.pin

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

/** 拼图编辑器的文字输入框。 */
class PinTextInputEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : TextInputEditText(context, attrs, defStyleAttr)
