/*
 * Holds one page of ledger entries together with the coin totals, with hasMore and nextCursor for
 * fetching the next page.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class CloudCoinLedgerPageResponse(
    @SerializedName("coins") val coins: CloudCoinBalanceResponse,
    @SerializedName("entries") val entries: List<CloudCoinLedgerEntryResponse> = emptyList(),
    @SerializedName("next_cursor") val nextCursor: String? = null,
    @SerializedName("has_more") val hasMore: Boolean = false
)
