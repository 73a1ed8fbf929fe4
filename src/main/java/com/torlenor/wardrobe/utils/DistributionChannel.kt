package com.torlenor.wardrobe.utils

/**
 * The channel this build is made for: the China channel, with domestic accounts and WeChat Pay,
 * and no Google Play billing.
 */
object DistributionChannel {
    /**
     * Without this the getter would compile to isGooglePlay() and clash with the function below;
     * Java sees isGooglePlayChannel().
     */
    @get:JvmName("isGooglePlayChannel")
    val isGooglePlay: Boolean = false

    fun isGooglePlay(): Boolean = isGooglePlay

    val supportsDomesticAccount: Boolean get() = !isGooglePlay

    val allowsWeChatDigitalPurchases: Boolean get() = !isGooglePlay
}
