/*
 * Describes one coin ledger entry from the server. It pairs the amount with the balance after it,
 * and can link the entry to an order, a backup or a transaction.
 */
package com.torlenor.wardrobe.data.network.models

import com.google.gson.annotations.SerializedName

data class CloudCoinLedgerEntryResponse(
    @SerializedName("id") val id: Long,
    @SerializedName("entry_type") val entryType: String? = null,
    @SerializedName("amount") val amount: Int,
    @SerializedName("balance_after") val balanceAfter: Int,
    @SerializedName("entry_reason") val entryReason: String? = null,
    @SerializedName("related_order_no") val relatedOrderNo: String? = null,
    @SerializedName("related_backup_id") val relatedBackupId: Long? = null,
    @SerializedName("apple_transaction_id") val appleTransactionId: String? = null,
    @SerializedName("billing_snapshot") val billingSnapshot: Map<String, Any>? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
