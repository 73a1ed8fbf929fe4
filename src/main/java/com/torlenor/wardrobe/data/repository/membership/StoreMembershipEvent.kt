package com.torlenor.wardrobe.data.repository.membership

/** One-off events of the store membership purchase flow. */
sealed class StoreMembershipEvent {
    data class ShowMessage(val message: String) : StoreMembershipEvent()
    /**
     * An object because completion carries no data; every reference is the same instance.
     */
    object PurchaseCompleted : StoreMembershipEvent()
}
