/*
 * Sorts ClassModel entries by ascending idx; an element of any other type makes the cast throw
 * ClassCastException.
 */
package com.torlenor.wardrobe.ui.itemoverview

import com.torlenor.wardrobe.data.model.ClassModel

class ClassIdxComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val c1 = o1 as ClassModel
        val c2 = o2 as ClassModel
        return compareValues(c1.idx, c2.idx)
    }
}
