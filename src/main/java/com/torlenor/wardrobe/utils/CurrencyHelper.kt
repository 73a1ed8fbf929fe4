/*
 * Reads the currency code kept in PreferenceManager and turns it into symbols, names and formatted
 * prices using two fixed tables keyed by code. Every getter reads the preference at call time, so
 * a change made through setCurrency shows up on the next call with no cached state. setCurrency
 * only accepts codes present in the symbol table. formatPrice prefixes the current symbol, and
 * parsePrice removes everything except digits and dots to read a number back from such text.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CurrencyHelper @Inject constructor(
    @ApplicationContext private val context: Context,
    private val preferenceManager: PreferenceManager
) {
    
    companion object {
        // 支持的币种映射
        private val CURRENCY_SYMBOLS = mapOf(
            "CNY" to "¥",
            "USD" to "$",
            "EUR" to "€",
            "GBP" to "£",
            "JPY" to "¥",
            "KRW" to "₩",
            "HKD" to "HK$",
            "TWD" to "NT$",
            "SGD" to "S$",
            "AUD" to "A$",
            "CAD" to "C$"
        )
        
        private val CURRENCY_NAMES = mapOf(
            "CNY" to "人民币",
            "USD" to "美元",
            "EUR" to "欧元",
            "GBP" to "英镑",
            "JPY" to "日元",
            "KRW" to "韩元",
            "HKD" to "港币",
            "TWD" to "台币",
            "SGD" to "新加坡元",
            "AUD" to "澳元",
            "CAD" to "加元"
        )
    }
    
    /**
     * 获取当前设置的币种符号
     */
    fun getCurrentCurrencySymbol(): String {
        val currency = preferenceManager.currency
        // Codes missing from the table fall back to "¥"; CNY and JPY also share that symbol.
        return CURRENCY_SYMBOLS[currency] ?: "¥"
    }
    
    /**
     * 获取当前设置的币种代码
     */
    fun getCurrentCurrencyCode(): String {
        // Returns the stored code as is, even when it is not in the tables.
        return preferenceManager.currency
    }
    
    /**
     * 获取当前设置的币种名称
     */
    fun getCurrentCurrencyName(): String {
        val currency = preferenceManager.currency
        return CURRENCY_NAMES[currency] ?: "人民币"
    }
    
    /**
     * 设置新的币种
     */
    fun setCurrency(currencyCode: String) {
        // Unsupported codes are ignored, leaving the stored preference unchanged.
        if (CURRENCY_SYMBOLS.containsKey(currencyCode)) {
            preferenceManager.currency = currencyCode
        }
    }
    
    /**
     * 获取所有支持的币种
     */
    fun getSupportedCurrencies(): List<Pair<String, String>> {
        // Entries follow the map's declaration order, so CNY comes first; each pair holds the code
        // and a label such as the name followed by the symbol in parentheses.
        return CURRENCY_SYMBOLS.map { (code, symbol) ->
            Pair(code, "${CURRENCY_NAMES[code]} ($symbol)")
        }
    }
    
    /**
     * 格式化价格显示
     * @param amount 价格数值
     * @param showSymbol 是否显示币种符号
     * @return 格式化后的价格字符串
     */
    fun formatPrice(amount: Double, showSymbol: Boolean = true): String {
        // Whole values drop the fraction, e.g. 12.0 gives "12", while 12.5 gives "12.50"; "%.2f"
        // uses the default locale's decimal separator.
        val formattedAmount = if (amount == amount.toLong().toDouble()) {
            // 整数显示，不显示小数点
            amount.toLong().toString()
        } else {
            // 保留两位小数
            "%.2f".format(amount)
        }
        
        return if (showSymbol) {
            "${getCurrentCurrencySymbol()}$formattedAmount"
        } else {
            formattedAmount
        }
    }
    
    /**
     * 解析价格字符串（移除币种符号）
     * @param priceText 包含币种符号的价格字符串
     * @return 解析后的数值
     */
    fun parsePrice(priceText: String): Double? {
        return try {
            // 移除所有非数字字符（除了小数点）
            val cleanText = priceText.replace(Regex("[^0-9.]"), "")
            if (cleanText.isNotEmpty()) {
                cleanText.toDouble()
            } else {
                null
            }
        } catch (e: NumberFormatException) {
            null
        }
    }
}
