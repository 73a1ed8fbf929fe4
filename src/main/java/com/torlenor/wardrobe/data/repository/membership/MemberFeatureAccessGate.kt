/*
 * Turns the entitlement service's five-way verdict into a simpler allowed, denied or failed result
 * for three member-only features. Each public check names its feature and delegates to one shared
 * mapping. Callers learn only which feature was blocked and whether signing in is the way past the
 * denial.
 */
package com.torlenor.wardrobe.data.repository.membership

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MemberFeatureAccessGate @Inject constructor(
    private val membershipEntitlementService: MembershipEntitlementService
) {
    suspend fun checkCloudBackupCreateAccess(): MemberFeatureAccessResult =
        checkMemberAccess(MemberOnlyFeature.CLOUD_BACKUP_CREATE)

    suspend fun checkLocalBackupImportAccess(): MemberFeatureAccessResult =
        checkMemberAccess(MemberOnlyFeature.LOCAL_BACKUP_IMPORT)

    suspend fun checkItemExcelExportAccess(): MemberFeatureAccessResult =
        checkMemberAccess(MemberOnlyFeature.ITEM_EXCEL_EXPORT)

    private suspend fun checkMemberAccess(feature: MemberOnlyFeature): MemberFeatureAccessResult {
        // The when covers every variant of the sealed result, so adding a variant breaks
        // compilation here until it is mapped. Any quota context on LoginRequired or QuotaExceeded
        // is dropped.
        return when (val result = membershipEntitlementService.checkFeatureEntitlement(feature)) {
            MembershipEntitlementResult.Allowed -> MemberFeatureAccessResult.Allowed
            is MembershipEntitlementResult.LoginRequired -> MemberFeatureAccessResult.Denied(
                feature = feature,
                requiresLogin = true
            )
            // Callers cannot tell an upgrade denial from a quota denial, because both set
            // requiresLogin to false.
            MembershipEntitlementResult.UpgradeRequired -> MemberFeatureAccessResult.Denied(
                feature = feature,
                requiresLogin = false
            )
            is MembershipEntitlementResult.QuotaExceeded -> MemberFeatureAccessResult.Denied(
                feature = feature,
                requiresLogin = false
            )
            is MembershipEntitlementResult.CheckFailed -> MemberFeatureAccessResult.CheckFailed(result.message)
        }
    }
}
