/*
 * Sells cloud coins through WeChat Pay: products are fetched and filtered, then listed as radio
 * buttons with any bonus percentage, and the chosen product becomes a server order whose number is
 * stored in preferences before payment starts. Every resume, and every tap on the sync row,
 * queries that stored order. The number is cleared once the order is paid and credited, or closed
 * or failed. Because the number lives in preferences, a payment started earlier can still be
 * confirmed after this screen is recreated.
 */
package com.torlenor.wardrobe.ui.backup

import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.network.models.CloudCoinProductResponse
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.cloudbackup.CloudBackupRepository
import com.torlenor.wardrobe.data.repository.payment.PaymentRepository
import com.torlenor.wardrobe.databinding.ActivityCloudCoinPurchaseBinding
import com.torlenor.wardrobe.extensions.toast
import com.torlenor.wardrobe.pay.wechat.core.WeChatPayManager
import com.torlenor.wardrobe.pay.wechat.model.WeChatPayRequest
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

private const val ORDER_STATUS_PAID = "PAID"
private const val ORDER_STATUS_CLOSED = "CLOSED"
private const val ORDER_STATUS_FAILED = "FAILED"

/**
 * Keeps products that have an id, a currency and positive coin and cent amounts; an empty result
 * leaves the purchase button disabled.
 */
internal fun validCloudCoinProducts(products: List<CloudCoinProductResponse>): List<CloudCoinProductResponse> =
    products
        .filter { it.productId.isNotBlank() && it.coinAmount > 0 && it.amountCent > 0 && it.currency.isNotBlank() }

internal fun cloudCoinBonusPercent(
    products: List<CloudCoinProductResponse>,
    product: CloudCoinProductResponse,
): Int? {
    if (product.coinAmount <= 0 || product.amountCent <= 0) return null
    // The highest price per coin in the same currency serves as the baseline
    val basePricePerCoin = products
        .asSequence()
        .filter { it.currency.equals(product.currency, ignoreCase = true) && it.coinAmount > 0 && it.amountCent > 0 }
        .maxOfOrNull { it.amountCent.toDouble() / it.coinAmount.toDouble() } ?: return null
    val equivalentCoins = product.amountCent / basePricePerCoin
    if (equivalentCoins <= 0.0) return null
    // Example: 600 cents for 60 coins sets a baseline of 10 cents per coin, and 3000 cents for 360
    // coins is worth 300 baseline coins, so 360 / 300 − 1 gives 20%. The baseline product itself
    // scores 0, which becomes null, so it shows no bonus.
    return ((product.coinAmount / equivalentCoins - 1.0) * 100.0)
        .roundToInt()
        .takeIf { it > 0 }
}

/**
 * 购买云点：选择套餐后创建微信支付订单，订单号记在偏好里，回到页面或点“同步”时查询是否已到账。
 */
@AndroidEntryPoint(AppCompatActivity::class)
class CloudCoinPurchaseActivity : Hilt_CloudCoinPurchaseActivity() {

    @Inject
    lateinit var cloudBackupRepository: CloudBackupRepository

    @Inject
    lateinit var paymentRepository: PaymentRepository

    @Inject
    lateinit var preferenceManager: PreferenceManager

    private lateinit var binding: ActivityCloudCoinPurchaseBinding
    private var products: List<CloudCoinProductResponse> = emptyList()
    /**
     * Built in code rather than in the layout, and attached to the package container in onCreate.
     */
    private val packageGroup by lazy { RadioGroup(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCloudCoinPurchaseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.configureAsSecondaryPage(getString(R.string.account_coin_purchase))
        binding.toolbar.setBackClickListener { finish() }
        binding.cloudCoinPackageContainer.addView(packageGroup)
        binding.btnPurchase.setText(R.string.account_coin_purchase)
        binding.btnPurchase.setOnClickListener { purchaseSelected() }
        binding.rowSyncPending.setOnClickListener { syncPendingOrder(showResult = true) }
        // Products load once per creation, while the balance and order checks run in onResume, so
        // they repeat each time the screen returns.
        loadProducts()
    }

    override fun onResume() {
        super.onResume()
        refreshBalance()
        // This is a silent check: with showResult false, only a credited payment produces a toast.
        syncPendingOrder(showResult = false)
    }

    private fun loadProducts() {
        lifecycleScope.launch {
            when (val result = paymentRepository.getCloudCoinProducts()) {
                is NetworkResult.Success -> showProducts(validCloudCoinProducts(result.data))
                is NetworkResult.Error -> toast(result.message)
                is NetworkResult.Loading -> Unit
            }
        }
    }

    private fun showProducts(list: List<CloudCoinProductResponse>) {
        products = list
        packageGroup.removeAllViews()
        list.forEachIndexed { index, product ->
            val price = String.format(Locale.ROOT, "%s %.2f", product.currency, product.amountCent / 100.0)
            var label = getString(R.string.cloud_coin_package, product.coinAmount, price)
            cloudCoinBonusPercent(list, product)?.let { label = getString(R.string.cloud_coin_package_bonus, label, it) }
            // Button ids are index + 1, and purchaseSelected subtracts one to find the product
            // again.
            packageGroup.addView(RadioButton(this).apply { id = index + 1; text = label })
        }
        if (list.isNotEmpty()) packageGroup.check(1)
        binding.btnPurchase.isEnabled = list.isNotEmpty()
    }

    private fun refreshBalance() {
        lifecycleScope.launch {
            val result = cloudBackupRepository.getCloudCoinBalance()
            // On failure the balance shown before stays on screen.
            if (result is NetworkResult.Success) binding.tvCloudCoinBalance.text = result.data.balanceCoins.toString()
        }
    }

    private fun purchaseSelected() {
        // With no button checked the group reports -1, so the index is -2, getOrNull gives null
        // and nothing happens.
        val product = products.getOrNull(packageGroup.checkedRadioButtonId - 1) ?: return
        binding.btnPurchase.isEnabled = false
        lifecycleScope.launch {
            when (val result = paymentRepository.createWechatCloudCoinOrder(product.productId)) {
                is NetworkResult.Success -> {
                    val order = result.data
                    // Stored before WeChat is launched, and even if launching fails, so a later
                    // resume or sync can still query the order.
                    preferenceManager.pendingCloudCoinWeChatOrderNo = order.orderNo
                    val params = order.wechatPay?.appPayParams
                    val request = params?.let {
                        WeChatPayRequest(it.appId, it.partnerId, it.prepayId, it.nonceStr, it.timeStamp, it.sign, it.packageValue)
                    }
                    // startPay runs only when the order is ready and the parameters are present,
                    // and each of the three failures shows the same toast.
                    if (!order.paymentReady || request == null || !WeChatPayManager.startPay(this@CloudCoinPurchaseActivity, request)) {
                        toast(getString(R.string.account_launch_wechat_failed))
                    }
                }
                is NetworkResult.Error -> toast(result.message.ifBlank { getString(R.string.account_create_order_failed) })
                is NetworkResult.Loading -> Unit
            }
            // Re-enabled once the order request finishes, whatever its outcome, not when payment
            // completes.
            binding.btnPurchase.isEnabled = products.isNotEmpty()
        }
    }

    /** 只有已支付且已入账的订单才算完成；关闭或失败的订单不会再到账，清掉订单号。 */
    private fun syncPendingOrder(showResult: Boolean) {
        val orderNo = preferenceManager.pendingCloudCoinWeChatOrderNo
        // With nothing pending, no network call is made.
        if (orderNo.isNullOrBlank()) return
        lifecycleScope.launch {
            when (val result = paymentRepository.queryWechatCloudCoinOrder(orderNo)) {
                is NetworkResult.Success -> when (result.data.orderStatus) {
                    // A paid but not yet credited order keeps its number and shows nothing, so the
                    // next resume or sync asks again.
                    ORDER_STATUS_PAID -> if (result.data.credited) {
                        preferenceManager.pendingCloudCoinWeChatOrderNo = null
                        toast(getString(R.string.cloud_coin_purchase_credited, result.data.coinAmount))
                        refreshBalance()
                        // Tells the calling screen that a purchase was credited.
                        setResult(RESULT_OK)
                    }
                    ORDER_STATUS_CLOSED, ORDER_STATUS_FAILED -> {
                        preferenceManager.pendingCloudCoinWeChatOrderNo = null
                        if (showResult) toast(getString(R.string.account_payment_incomplete))
                    }
                    else -> if (showResult) toast(getString(R.string.account_payment_pending_manual_refresh))
                }
                is NetworkResult.Error -> if (showResult) toast(result.message)
                is NetworkResult.Loading -> Unit
            }
        }
    }
}
