/*
 * Matches attempt entries whose record has no pending formal file names left.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.utils.ItemCreationDraftStore.AttemptRecord

internal object CleanupCommittedSessionPredicate {
    operator fun invoke(entry: Map.Entry<String, AttemptRecord>): Boolean {
        return entry.value.pendingFormalFileNames.isEmpty()
    }
}
