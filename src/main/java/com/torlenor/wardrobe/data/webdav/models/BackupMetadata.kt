/*
 * Describes one backup file as JSON with keys fixed by the SerializedName annotations, and as a
 * Parcelable that can travel between Android components. New instances normally come from
 * createForAndroid, which takes the caller-known fields and leaves version, platform, database
 * version and a UTC timestamp at their defaults. The display helpers derive text from stored
 * values without changing them.
 */
package com.torlenor.wardrobe.data.webdav.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 备份元数据，用于记录备份文件的信息
 * 与iOS版本兼容的数据结构
 */
data class BackupMetadata(
    @SerializedName("version")
    val version: String = "1.0",
    
    @SerializedName("platform")
    val platform: String = "android",
    
    @SerializedName("timestamp")
    val timestamp: String = getCurrentTimestamp(),
    
    @SerializedName("database_version")
    val databaseVersion: Int = 6,
    
    @SerializedName("app_version")
    val appVersion: String = "",
    
    @SerializedName("data_stats")
    val dataStats: BackupDataStats = BackupDataStats(),
    
    @SerializedName("file_size")
    val fileSize: Long = 0L,
    
    @SerializedName("checksum")
    val checksum: String = ""
) : Parcelable {
    
    /**
     * 检查是否与iOS版本兼容
     */
    fun isCompatibleWithIOS(): Boolean {
        // Only the version string and the database version are checked; platform, app version and
        // stats play no part.
        return version == "1.0" && databaseVersion > 0
    }
    
    /**
     * 获取格式化的文件大小
     */
    fun getHumanReadableFileSize(): String {
        val units = arrayOf("B", "KB", "MB", "GB")
        var size = fileSize.toDouble()
        var unitIndex = 0
        
        // Divides by 1024 until the value is under 1024 or GB is reached, so very large sizes stay
        // in GB: 2 TB shows as "2048.0 GB".
        while (size >= 1024 && unitIndex < units.size - 1) {
            size /= 1024
            unitIndex++
        }
        
        // Bytes print as a whole number and larger units with one decimal, so 500 gives "500 B"
        // and 1536 gives "1.5 KB".
        return if (unitIndex == 0) {
            "${size.toInt()} ${units[unitIndex]}"
        } else {
            "%.1f %s".format(size, units[unitIndex])
        }
    }
    
    /**
     * 获取时间戳的本地化显示
     */
    fun getDisplayTime(): String {
        return try {
            val iso8601Format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            iso8601Format.timeZone = TimeZone.getTimeZone("UTC")
            // Expects the same UTC pattern that getCurrentTimestamp writes; any other form throws,
            // and the catch returns the raw string.
            val date = iso8601Format.parse(timestamp)
            
            val outputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            // The output follows the device locale and time zone, and a null parse result shows
            // the current time instead.
            outputFormat.format(date ?: Date())
        } catch (e: Exception) {
            timestamp
        }
    }
    
    /**
     * This order is the parcel layout, and createFromParcel reads fields in exactly this sequence,
     * so both must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(version)
        parcel.writeString(platform)
        parcel.writeString(timestamp)
        parcel.writeInt(databaseVersion)
        parcel.writeString(appVersion)
        // The stats are written inline, so BackupDataStats.CREATOR must read them back at this
        // same position.
        dataStats.writeToParcel(parcel, flags)
        parcel.writeLong(fileSize)
        parcel.writeString(checksum)
    }
    
    override fun describeContents(): Int = 0
    
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BackupMetadata> = object : Parcelable.Creator<BackupMetadata> {
            override fun createFromParcel(parcel: Parcel): BackupMetadata {
                return BackupMetadata(
                    version = parcel.readString()!!,
                    platform = parcel.readString()!!,
                    timestamp = parcel.readString()!!,
                    databaseVersion = parcel.readInt(),
                    appVersion = parcel.readString()!!,
                    dataStats = BackupDataStats.CREATOR.createFromParcel(parcel),
                    fileSize = parcel.readLong(),
                    checksum = parcel.readString()!!
                )
            }
            
            override fun newArray(size: Int): Array<BackupMetadata?> = arrayOfNulls(size)
        }
        
        /**
         * 获取当前时间戳（ISO 8601格式）
         */
        private fun getCurrentTimestamp(): String {
            val iso8601Format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            iso8601Format.timeZone = TimeZone.getTimeZone("UTC")
            return iso8601Format.format(Date())
        }
        
        /**
         * 创建适用于当前Android版本的备份元数据
         */
        fun createForAndroid(
            appVersion: String,
            dataStats: BackupDataStats,
            fileSize: Long,
            checksum: String
        ): BackupMetadata {
            // The timestamp default is evaluated here, so it records when this call ran.
            return BackupMetadata(
                appVersion = appVersion,
                dataStats = dataStats,
                fileSize = fileSize,
                checksum = checksum
            )
        }
    }
}
