/*
 * Keeps the app's current currency in LiveData and formats prices with it. At construction a
 * coroutine on an IO scope picks a code from the stored settings row, then the preference, then a
 * default code, and looks it up in the currency table. It posts the result on the main thread.
 * setCurrentCurrency writes the preference and the settings row before publishing the new value.
 * The getters read the LiveData value synchronously, so until loading finishes they fall back to
 * the preference and to the built-in symbol and decimal tables.
 */
package com.torlenor.wardrobe.manager

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.AppSettingsModel
import com.torlenor.wardrobe.data.model.CurrencyModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.localization.currentAppLocale
import com.torlenor.wardrobe.localization.localizedString
import java.text.DecimalFormat
import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Private, so the single instance is built only through getInstance.
 */
class CurrencyManager private constructor(private val context: Context) {

    private val database = WardrobeDatabase.getInstance(context)
    private val settingsDao = database.appSettingsDao()
    private val currencyDao = database.currencyDao()
    private val preferenceManager = PreferenceManager(context)
    /**
     * The SupervisorJob keeps one failed launch from cancelling the scope, so later loads and
     * saves can still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    
    private val _currentCurrency = MutableLiveData<CurrencyModel?>()
    val currentCurrency: LiveData<CurrencyModel?> = _currentCurrency

    init {
        // 初始化时加载当前货币
        loadCurrentCurrency()
    }

    private fun loadCurrentCurrency() {
        scope.launch {
            try {
                val currencyCode = resolveCurrencyCode(settingsDao.getByKey(CURRENCY_CODE_KEY))

                // If the resolved code has no row in the table, the preference code and then the
                // default are tried; if none match, currency stays null and observers receive
                // null.
                val currency = currencyDao.getByCode(currencyCode)
                    ?: currencyDao.getByCode(preferenceManager.currency)
                    ?: currencyDao.getByCode(DEFAULT_CURRENCY_CODE)
                // Keeps the preference equal to the code actually found, so synchronous readers
                // agree with the LiveData.
                currency?.code?.let { preferenceManager.currency = it }

                // LiveData.setValue must run on the main thread.
                withContext(Dispatchers.Main) {
                    _currentCurrency.value = currency
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // 如果加载失败，使用默认货币
                setDefaultCurrency()
            }
        }
    }

    private fun setDefaultCurrency() {
        scope.launch {
            try {
                val defaultCurrency = currencyDao.getByCode(DEFAULT_CURRENCY_CODE)
                // The preference gets the default code even when the table has no row for it.
                preferenceManager.currency = defaultCurrency?.code ?: DEFAULT_CURRENCY_CODE
                withContext(Dispatchers.Main) {
                    _currentCurrency.value = defaultCurrency
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun setCurrentCurrency(currency: CurrencyModel) {
        scope.launch {
            try {
                // A null or blank code is stored as the default; for example, code "" becomes
                // "CNY".
                val currencyCode = currency.code?.takeIf { it.isNotBlank() } ?: DEFAULT_CURRENCY_CODE
                preferenceManager.currency = currencyCode

                // Updates the existing settings row under the shared key, or inserts one if none
                // exists yet.
                val existingSetting = settingsDao.getByKey(CURRENCY_CODE_KEY)
                if (existingSetting != null) {
                    existingSetting.value = currencyCode
                    settingsDao.update(existingSetting)
                } else {
                    val setting = AppSettingsModel(
                        key = CURRENCY_CODE_KEY,
                        value = currencyCode,
                        type = "string"
                    )
                    settingsDao.insert(setting)
                }
                
                withContext(Dispatchers.Main) {
                    // Publishes a copy so that observers see the normalized code, while the other
                    // fields stay as passed in.
                    _currentCurrency.value = currency.copy(code = currencyCode)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    
    fun getCurrentCurrencyCode(): String {
        // Before the first load posts a value, this answers from the preference.
        return _currentCurrency.value?.code ?: preferenceManager.currency
    }

    fun getCurrentCurrencySymbol(): String {
        return _currentCurrency.value?.symbol ?: resolveCurrencySymbol(getCurrentCurrencyCode())
    }

    fun getCurrentCurrencyDisplayName(): String {
        val locale = currentAppLocale(context)
        val unknownCurrency = localizedString(context, R.string.behavior_currency_unknown)
        // Without a loaded model, the name comes from java.util.Currency; an unknown code makes
        // getInstance throw, and runCatching yields the unknown label. For example, "USD" gives
        // "<name> $ (USD)".
        return _currentCurrency.value?.getDisplayName(locale, unknownCurrency)
            ?: run {
                val currencyCode = getCurrentCurrencyCode()
                val currencyName = runCatching {
                    java.util.Currency.getInstance(currencyCode).getDisplayName(locale)
                }.getOrDefault(unknownCurrency)
                "$currencyName ${resolveCurrencySymbol(currencyCode)} ($currencyCode)"
            }
    }

    fun formatPrice(price: Float): String {
        val currencyCode = getCurrentCurrencyCode()
        val currency = _currentCurrency.value
        val symbol = currency?.symbol ?: resolveCurrencySymbol(currencyCode)
        // The model's decimal_places wins; otherwise the table gives JPY and KRW 0 places and
        // every other code 2.
        val decimalPlaces = currency?.decimal_places?.toInt() ?: resolveDecimalPlaces(currencyCode)
        return formatAmount(price, currencyCode, symbol, decimalPlaces)
    }

    // Stored setting first, then the preference, then the default; blank values are skipped
    private fun resolveCurrencyCode(settings: AppSettingsModel?): String {
        val settingsCurrencyCode = settings?.value?.takeIf { it.isNotBlank() }
        val preferenceCurrencyCode = preferenceManager.currency.takeIf { it.isNotBlank() }
        return settingsCurrencyCode
            ?: preferenceCurrencyCode
            ?: DEFAULT_CURRENCY_CODE
    }

    private fun resolveCurrencySymbol(currencyCode: String): String {
        return FALLBACK_CURRENCY_SYMBOLS[currencyCode]
            ?: FALLBACK_CURRENCY_SYMBOLS[DEFAULT_CURRENCY_CODE]
            ?: ""
    }

    private fun resolveDecimalPlaces(currencyCode: String): Int {
        return FALLBACK_DECIMAL_PLACES[currencyCode] ?: 2
    }

    private fun formatAmount(
        price: Float,
        currencyCode: String,
        symbol: String,
        decimalPlaces: Int
    ): String {
        val formatter = NumberFormat.getCurrencyInstance(currentAppLocale(context))
        // With a minimum of 0, whole amounts drop trailing zeros; for example, 12.0 with 2 places
        // prints without ".00", while 12.5 prints ".5".
        formatter.minimumFractionDigits = 0
        // Negative place counts are clamped to 0.
        formatter.maximumFractionDigits = decimalPlaces.coerceAtLeast(0)

        // An invalid ISO code leaves the locale's own currency in place instead of failing the
        // format.
        runCatching {
            formatter.currency = java.util.Currency.getInstance(currencyCode)
        }

        // This runs after the currency is set, because setting the currency also replaces the
        // symbol. The getter returns a copy, so the changed symbols must be assigned back.
        if (formatter is DecimalFormat && symbol.isNotBlank()) {
            val decimalFormatSymbols = formatter.decimalFormatSymbols
            decimalFormatSymbols.currencySymbol = symbol
            formatter.decimalFormatSymbols = decimalFormatSymbols
        }

        return formatter.format(price.toDouble())
    }

    companion object {
        /**
         * The key of the settings row that stores the chosen code.
         */
        private const val CURRENCY_CODE_KEY = "current_currency_code"
        private const val DEFAULT_CURRENCY_CODE = "CNY"
        
        /**
         * Used only when no model is loaded; a code missing here takes the default code's symbol.
         */
        private val FALLBACK_CURRENCY_SYMBOLS = mapOf(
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
            "CAD" to "C$",
            "CHF" to "CHF",
            "SEK" to "kr"
        )

        private val FALLBACK_DECIMAL_PLACES = mapOf(
            "JPY" to 0,
            "KRW" to 0
        )

        /**
         * Volatile together with the second null check inside synchronized lets concurrent first
         * calls create only one instance.
         */
        @Volatile
        private var INSTANCE: CurrencyManager? = null

        fun getInstance(context: Context): CurrencyManager {
            return INSTANCE ?: synchronized(this) {
                // Holds the application context, so the singleton keeps no activity alive.
                INSTANCE ?: CurrencyManager(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }
}
