/*
 * Holds per-category record counts for a backup. Gson serializes them under snake_case names, and
 * a hand-written Parcelable carries them between Android components.
 */
package com.torlenor.wardrobe.data.webdav.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 备份数据统计信息
 */
data class BackupDataStats(
    @SerializedName("wardrobes_count")
    val wardrobesCount: Int = 0,
    
    @SerializedName("items_count")
    val itemsCount: Int = 0,
    
    @SerializedName("matches_count")
    val matchesCount: Int = 0,
    
    @SerializedName("images_count")
    val imagesCount: Int = 0,
    
    @SerializedName("wear_logs_count")
    val wearLogsCount: Int = 0
) : Parcelable {
    
    /**
     * 生成统计摘要字符串，用于快速比对
     */
    fun getSummaryString(): String = "${wardrobesCount}_${itemsCount}_${matchesCount}"
    
    /**
     * 判断数据是否为空（单品和搭配均为0）
     */
    fun isEmpty(): Boolean = itemsCount == 0 && matchesCount == 0
    
    /**
     * 生成详细的统计描述
     */
    fun getDetailDescription(): String = 
        "衣橱: $wardrobesCount, 单品: $itemsCount, 搭配: $matchesCount, 图片: $imagesCount"
    
    // ============================================
    // Parcelable 实现
    // ============================================

    override fun describeContents(): Int = 0

    /**
     * The write order must match the read order in createFromParcel. A Parcel carries no names, so
     * swapping two writes silently swaps the counts.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(wardrobesCount)
        dest.writeInt(itemsCount)
        dest.writeInt(matchesCount)
        dest.writeInt(imagesCount)
        dest.writeInt(wearLogsCount)
    }
    
    /**
     * Naming the companion CREATOR makes Kotlin emit a static CREATOR field on BackupDataStats,
     * which is where Android looks for the factory.
     */
    companion object CREATOR : Parcelable.Creator<BackupDataStats> {
        /**
         * Named arguments are evaluated in the order written, so the readInt calls consume values
         * in the sequence writeToParcel produced them.
         */
        override fun createFromParcel(parcel: Parcel): BackupDataStats {
            return BackupDataStats(
                wardrobesCount = parcel.readInt(),
                itemsCount = parcel.readInt(),
                matchesCount = parcel.readInt(),
                imagesCount = parcel.readInt(),
                wearLogsCount = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<BackupDataStats?> {
            return arrayOfNulls(size)
        }
    }
}
