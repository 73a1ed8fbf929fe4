/*
 * A single-line decimal price field whose hint starts with the current currency symbol from the
 * injected CurrencyHelper. Every text change reports the parsed value to the price listener, and
 * focus changes go to onInputFocusChangeListener. setupPriceInput and getPriceValue both read the
 * lateinit currencyHelper.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.doAfterTextChanged
import com.torlenor.wardrobe.utils.CurrencyHelper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 价格输入框：提示文字带当前币种符号，读出的数值去掉符号
 */
@AndroidEntryPoint(AppCompatEditText::class)
class CurrencyEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : Hilt_CurrencyEditText(context, attrs, defStyleAttr) {

    @Inject
    lateinit var currencyHelper: CurrencyHelper

    var onInputFocusChangeListener: ((View, Boolean) -> Unit)? = null
    private var onPriceChangedListener: ((Float) -> Unit)? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        isSingleLine = true
        setOnFocusChangeListener { view, hasFocus -> onInputFocusChangeListener?.invoke(view, hasFocus) }
        // This also fires for text set by setPriceValue, not only for typing.
        doAfterTextChanged { onPriceChangedListener?.invoke(getPriceValue()) }
    }

    fun setupPriceInput(hintText: String) {
        hint = "${currencyHelper.getCurrentCurrencySymbol()} $hintText"
    }

    fun setPriceValue(value: Float) {
        // Whole values are written without a fraction; for example, 12.0 becomes "12" and 12.5
        // becomes "12.5".
        setText(if (value % 1f == 0f) value.toLong().toString() else value.toString())
    }

    /** 空或无法解析时为 0 */
    fun getPriceValue(): Float = currencyHelper.parsePrice(text?.toString().orEmpty())?.toFloat() ?: 0f

    fun setOnPriceChangedListener(listener: (Float) -> Unit) {
        onPriceChangedListener = listener
    }
}
