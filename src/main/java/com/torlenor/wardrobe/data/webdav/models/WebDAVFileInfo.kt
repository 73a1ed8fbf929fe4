/*
 * Holds one WebDAV listing entry, derives display values from it (a size label, the extension,
 * whether it is a backup), and writes itself to an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order. name and path are read back
 * with !!, so neither may be written as null.
 */
package com.torlenor.wardrobe.data.webdav.models

import android.os.Parcel
import android.os.Parcelable

import kotlin.text.substringAfterLast

/**
 * WebDAV文件信息模型
 */
data class WebDAVFileInfo(
    val name: String,
    val path: String,
    val isDirectory: Boolean,
    val size: Long,
    val lastModified: Long,
    val contentType: String?
) : Parcelable {
    
    /**
     * 获取易读的文件大小
     */
    fun getHumanReadableSize(): String {
        // Directories show "--" instead of a byte count.
        if (isDirectory) return "--"
        
        val units = arrayOf("B", "KB", "MB", "GB")
        var size = size.toDouble()
        var unitIndex = 0
        
        // Divides by 1024 until the value is below 1024 or the unit is GB. For example, 1536 bytes
        // becomes 1.5 and shows as "1.5 KB", while 2048 GB stays in GB as "2048.0 GB".
        while (size >= 1024 && unitIndex < units.size - 1) {
            size /= 1024
            unitIndex++
        }
        
        // When no division happened, bytes show as a whole number, e.g. 512 → "512 B".
        return if (unitIndex == 0) {
            "${size.toInt()} ${units[unitIndex]}"
        } else {
            "%.1f %s".format(size, units[unitIndex])
        }
    }
    
    /**
     * 检查是否为备份文件（.wyw格式）
     */
    fun isBackupFile(): Boolean {
        return name.endsWith(".wyw")
    }
    
    /**
     * 获取文件扩展名
     */
    fun getFileExtension(): String {
        // Returns "" for directories and for names without a dot; "a.tar.gz" gives "gz".
        return if (isDirectory) "" else name.substringAfterLast(".", "")
    }
    
    override fun describeContents(): Int = 0
    
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(path)
        // The Boolean is stored as an int, and createFromParcel treats any nonzero value as true.
        parcel.writeInt(if (isDirectory) 1 else 0)
        parcel.writeLong(size)
        parcel.writeLong(lastModified)
        parcel.writeString(contentType)
    }
    
    companion object CREATOR : Parcelable.Creator<WebDAVFileInfo> {
        /**
         * Reads the fields in exactly the order writeToParcel wrote them; only contentType may
         * come back null.
         */
        override fun createFromParcel(parcel: Parcel) = WebDAVFileInfo(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readLong(),
            parcel.readLong(),
            parcel.readString()
        )
        
        override fun newArray(size: Int) = arrayOfNulls<WebDAVFileInfo>(size)
    }
}
