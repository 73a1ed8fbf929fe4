/*
 * Holds a currency row for DB_Currency with per-language names, symbol, decimal places, order,
 * wardrobe id and a use count stored in the column "count", and exposes it as a selectable item.
 * The label picks a name for the locale, falls back through the other stored names or the
 * platform's currency names, then appends the symbol and code.
 */
package com.torlenor.wardrobe.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import com.torlenor.wardrobe.ui.common.adapters.SelectableItem

import java.util.Currency
import java.util.Locale

@Entity(tableName = "DB_Currency")
data class CurrencyModel(
    var code: String? = null, //货币代码
    var symbol: String? = null, //货币符号
    var name_zh_cn: String? = null, //中文简体
    var name_zh_tw: String? = null, //中文繁体
    var name_en: String? = null, //英文
    var decimal_places: Long = 0,//小数位数 0=整数货币 2=带小数货币
    var sort_order: Long = 0, //排序
    @ColumnInfo(defaultValue = "0")
    var wardrobeID: Long = 0, //衣橱id
    @ColumnInfo(name = "count", defaultValue = "0")
    var currencyCount: Long = 0 //此货币的使用次数

) : BaseModel(name = null), SelectableItem {
    override val displayName: String
        get() = getDisplayName()

    override val id: Long
        get() = ID

    /**
     * unknownName defaults to the code, or to an empty string when code is null. For example, an
     * English locale with name_en "US Dollar", symbol "$" and code "USD" gives "US Dollar $
     * (USD)".
     */
    fun getDisplayName(locale: Locale = Locale.getDefault(), unknownName: String = code ?: ""): String {
        val displayName = getLocalizedName(locale) ?: unknownName
        val symbolPart = symbol?.let { " $it" }.orEmpty()
        val codePart = code?.let { " ($it)" }.orEmpty()
        return "$displayName$symbolPart$codePart"
    }

    fun getLocalizedName(locale: Locale): String? {
        val localeTag = locale.toLanguageTag()
        return when {
            // Traditional Chinese is chosen by a Hant script tag or a TW, HK or MO country. Other
            // zh locales, such as zh-CN, reach the else branch and try the platform name before
            // name_zh_cn.
            locale.language.equals("zh", ignoreCase = true) && (
                localeTag.contains("Hant", ignoreCase = true) ||
                    locale.country.equals("TW", ignoreCase = true) ||
                    locale.country.equals("HK", ignoreCase = true) ||
                    locale.country.equals("MO", ignoreCase = true)
                ) -> firstNonBlank(name_zh_tw, name_zh_cn, name_en)

            locale.language.equals("en", ignoreCase = true) -> firstNonBlank(name_en, name_zh_cn, name_zh_tw)
            else -> localizedPlatformName(locale) ?: firstNonBlank(name_en, name_zh_cn, name_zh_tw)
        }
    }

    private fun localizedPlatformName(locale: Locale): String? {
        // Trimming and uppercasing lets a stored " usd " still resolve.
        val currencyCode = code?.trim()?.uppercase(Locale.ROOT)
        if (currencyCode.isNullOrEmpty()) return null

        // Currency.getInstance throws for codes it does not know. runCatching turns that into
        // null, so the stored names are used instead.
        val localizedName = runCatching {
            Currency.getInstance(currencyCode).getDisplayName(locale)
        }.getOrNull()
        val englishName = runCatching {
            Currency.getInstance(currencyCode).getDisplayName(Locale.ENGLISH)
        }.getOrNull()

        // Currency.getDisplayName returns the code itself when it has no name, so such results are
        // dropped.
        return firstNonBlank(
            localizedName?.takeUnless { it.equals(currencyCode, ignoreCase = true) },
            englishName?.takeUnless { it.equals(currencyCode, ignoreCase = true) },
        )
    }

    private fun firstNonBlank(vararg values: String?): String? {
        // Empty and whitespace-only strings count as missing. Returns null when every value is
        // missing.
        return values.firstOrNull { !it.isNullOrBlank() }
    }
}
