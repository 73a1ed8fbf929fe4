/*
 * Sorts WebDAV backup entries by name in descending order, because right is compared before left.
 */
package com.torlenor.wardrobe.data.backup

import com.torlenor.wardrobe.data.webdav.models.WebDAVFileInfo

/**
 * 按备份文件名倒序排列。
 */
internal class CloudBackupNameComparator : Comparator<WebDAVFileInfo> {
    override fun compare(left: WebDAVFileInfo, right: WebDAVFileInfo): Int {
        return compareValues(right.name, left.name)
    }
}
