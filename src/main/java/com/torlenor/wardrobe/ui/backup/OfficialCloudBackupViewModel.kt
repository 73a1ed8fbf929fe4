package com.torlenor.wardrobe.ui.backup

/**
 * Order status values for cloud coin orders; as plain strings they must match exactly, upper case
 * included.
 */
private const val ORDER_STATUS_PAID = "PAID"

private const val ORDER_STATUS_CLOSED = "CLOSED"

private const val ORDER_STATUS_FAILED = "FAILED"
