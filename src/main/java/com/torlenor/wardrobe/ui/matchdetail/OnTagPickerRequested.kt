/*
 * Asks the enclosing match container to open tag management.
 */
package com.torlenor.wardrobe.ui.matchdetail

import com.torlenor.wardrobe.ui.matchcontainer.MatchContainerFragment

internal fun MatchDetailFragment.onTagPickerRequested() {
    val parentFragment = requireParentFragment()
    // Any other kind of parent is ignored.
    if (parentFragment is MatchContainerFragment) {
        parentFragment.navigateToTagManagement()
    }
}
