/*
 * Defines the record Room stores in the DB_MatchItem table and lets the same object pass between
 * Android components through a Parcel or Java serialization. Room gives a column to each
 * constructor field except the five marked @Ignore, which live only in memory. Parceling still
 * carries all fields, so those values survive a hand-off even though the database never stores
 * them. writeToParcel and createFromParcel must handle fields in one identical order, so a new
 * field has to go into the same position in both.
 */
package com.torlenor.wardrobe.data.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.torlenor.wardrobe.utils.TimeUtils
import java.io.Serializable

/**
 * ID uses autoGenerate, so a new object left at 0 gets its key from Room on insert. The columns
 * marked defaultValue "0" get a SQL-level default of 0 for rows that lack a value.
 */
@Entity(tableName = "DB_MatchItem")
data class MatchItemModel(
    @PrimaryKey(autoGenerate = true)
    var ID: Long = 0L,
    var userID: Long = 0L,                // long 归属ID
    var createDate: Long = TimeUtils.getCurrentTimestampMillis(),           // long 添加时间
    var wardrobeID: Long = 0L,          // long 所在衣柜
    var name: String? = null,             // 搭配名称
    var type: Int = 0,                   // int 搭配类型
    var globalOrder: Long = 0L,         // long 排序
    var occassionIDs: String? = null,     // string 场合IDs
    var occassionBitMask: Long = 0L, // long 场合掩码
    var imgName: String? = null,          // string 展示图
    var itemsInfo: String? = null,        // string 衣物信息
    var contentBgInfo: String? = null,
    var season: String? = null,           // string 季节
    var season_int: Long = 0,
    var tags: String? = null,             // string 标签
    var remark: String? = null,           // string 备注
    var remarkImgs: String? = null,       // string 备注图文
    var relatedItemIDs: String? = null,   // string 关联衣物IDs
    var memory: Boolean = false,
    var trash: Boolean = false,     // boolean 废弃
    @ColumnInfo(defaultValue = "0")
    var suitableTempEnabled: Boolean = false,     // 启用气温适宜（区间温限）状态
    @ColumnInfo(defaultValue = "0")
    var suitableTempMin: Int = 0,                 // 气温适宜范围最小值
    @ColumnInfo(defaultValue = "0")
    var suitableTempMax: Int = 0,                 // 气温适宜范围最大值
    @ColumnInfo(defaultValue = "0")
    var rating: Int = 0,            // int 评级
    @Ignore var wearCount: Int = 0,                   // int 穿着总次数
    @Ignore var relatedItemCount: Int = 0,
    @Ignore var totalPrice: Float = 0.0f,  // 价格总计
    @Ignore var recent: String? = null,    // 最近穿着
    @Ignore var count: Int = 0
) : Parcelable, Serializable {

    // Returns 0 because only primitives and strings are written, with no file descriptors.
    override fun describeContents(): Int = 0

    // A Parcel has no field names, so each value is found only by its position. The sequence here
    // must match createFromParcel step for step, or every later read picks up the wrong bytes.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(ID)
        parcel.writeLong(userID)
        parcel.writeLong(createDate)
        parcel.writeLong(wardrobeID)
        parcel.writeString(name)
        parcel.writeInt(type)
        parcel.writeLong(globalOrder)
        parcel.writeString(occassionIDs)
        parcel.writeLong(occassionBitMask)
        parcel.writeString(imgName)
        parcel.writeString(itemsInfo)
        parcel.writeString(contentBgInfo)
        parcel.writeString(season)
        parcel.writeLong(season_int)
        parcel.writeString(tags)
        parcel.writeString(remark)
        parcel.writeString(remarkImgs)
        parcel.writeString(relatedItemIDs)
        // Booleans are written as 1 or 0, and the reader treats any nonzero value as true, so
        // memory = true is written as 1 and read back as true.
        parcel.writeInt(if (memory) 1 else 0)
        parcel.writeInt(if (trash) 1 else 0)
        parcel.writeInt(if (suitableTempEnabled) 1 else 0) // 写入启用标志
        parcel.writeInt(suitableTempMin) // 写入最小值
        parcel.writeInt(suitableTempMax) // 写入最大值
        parcel.writeInt(rating)
        // wearCount through count are @Ignore values that Room never loads. They survive only
        // through this parcel path.
        parcel.writeInt(wearCount)
        parcel.writeInt(relatedItemCount)
        parcel.writeFloat(totalPrice)
        parcel.writeString(recent)
        parcel.writeInt(count)
    }

    // Naming the companion object CREATOR exposes the static CREATOR field that Parcelable lookup
    // expects.
    companion object CREATOR : Parcelable.Creator<MatchItemModel> {
        /**
         * Kotlin evaluates named arguments in the order they are written here, so these lines fix
         * the read order. Moving a line would shift every following read even though the parameter
         * names still match.
         */
        override fun createFromParcel(parcel: Parcel): MatchItemModel = MatchItemModel(
            ID = parcel.readLong(),
            userID = parcel.readLong(),
            createDate = parcel.readLong(),
            wardrobeID = parcel.readLong(),
            name = parcel.readString(),
            type = parcel.readInt(),
            globalOrder = parcel.readLong(),
            occassionIDs = parcel.readString(),
            occassionBitMask = parcel.readLong(),
            imgName = parcel.readString(),
            itemsInfo = parcel.readString(),
            contentBgInfo = parcel.readString(),
            season = parcel.readString(),
            season_int = parcel.readLong(),
            tags = parcel.readString(),
            remark = parcel.readString(),
            remarkImgs = parcel.readString(),
            relatedItemIDs = parcel.readString(),
            memory = parcel.readInt() != 0,
            trash = parcel.readInt() != 0,
            suitableTempEnabled = parcel.readInt() != 0, // 读取启用标志
            suitableTempMin = parcel.readInt(), // 读取最小值
            suitableTempMax = parcel.readInt(), // 读取最大值
            rating = parcel.readInt(),
            wearCount = parcel.readInt(),
            relatedItemCount = parcel.readInt(),
            totalPrice = parcel.readFloat(),
            recent = parcel.readString(),
            count = parcel.readInt()
        )

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<MatchItemModel?> = arrayOfNulls(size)
    }
}
