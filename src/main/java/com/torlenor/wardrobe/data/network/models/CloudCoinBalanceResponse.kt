/*
 * Carries the server's coin balance and frozen coin count as two whole numbers.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class CloudCoinBalanceResponse(
    @SerializedName("balance_coins") val balanceCoins: Int = 0,
    @SerializedName("frozen_coins") val frozenCoins: Int = 0
)
