/*
 * Features gated by membership; each has one check in MemberFeatureAccessGate.
 */
package com.torlenor.wardrobe.data.repository.membership

enum class MemberOnlyFeature {
    CLOUD_BACKUP_CREATE,
    LOCAL_BACKUP_IMPORT,
    ITEM_EXCEL_EXPORT
}
