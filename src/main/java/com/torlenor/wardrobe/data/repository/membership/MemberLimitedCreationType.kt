/*
 * Kinds of created records, each carrying its own freeLimit count.
 */
package com.torlenor.wardrobe.data.repository.membership

enum class MemberLimitedCreationType(val freeLimit: Int) {
    ITEM(freeLimit = 30),
    MATCH(freeLimit = 30),
    WARDROBE(freeLimit = 2)
}
