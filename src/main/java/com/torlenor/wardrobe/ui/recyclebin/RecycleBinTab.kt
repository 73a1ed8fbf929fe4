/*
 * Enumerates the two recycle bin tab kinds, TRASH and MEMORY.
 */
package com.torlenor.wardrobe.ui.recyclebin

enum class  RecycleBinTab {
    TRASH,   // 垃圾桶
    MEMORY   // 回忆库
}
