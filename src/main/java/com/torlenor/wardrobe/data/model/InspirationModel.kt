/*
 * Holds one inspiration record as a Room table row that can also travel between Android components
 * as a Parcelable or through Java serialization. writeToParcel and CREATOR.createFromParcel form a
 * pair: the reader calls the primary constructor positionally, so both must keep the same field
 * order.
 */
package com.torlenor.wardrobe.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import android.os.Parcel
import android.os.Parcelable
import com.torlenor.wardrobe.utils.TimeUtils
import java.io.Serializable

/**
 * With autoGenerate, an ID of 0 tells Room to assign a new key on insert.
 */
@Entity(tableName = "DB_Inspiration")
data class InspirationModel(
    @PrimaryKey(autoGenerate = true)
    var ID: Long = 0L,
    var userID: Long = 0L,
    var createDate: Long = TimeUtils.getCurrentTimestampMillis(), // 创建时间，毫秒时间戳
    var name: String? = null,
    var wardrobeID: Long = 0L,
    var updatedAt: Long = 0L,
    var globalOrder: Long = 0L,
    var imgName: String? = null,
    var collectionID: Long = 0L,
    var remark: String? = null,
    var remarkImgs: String? = null,
    var relatedItemIDs: String? = null,
    var relatedMatchIDs: String? = null,
    var tags: String? = null
) : Parcelable, Serializable {

    /**
     * Writes follow the constructor's parameter order exactly; adding or reordering a field means
     * changing createFromParcel too, or values land in the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(ID)
        parcel.writeLong(userID)
        parcel.writeLong(createDate)
        parcel.writeString(name)
        parcel.writeLong(wardrobeID)
        parcel.writeLong(updatedAt)
        parcel.writeLong(globalOrder)
        parcel.writeString(imgName)
        parcel.writeLong(collectionID)
        parcel.writeString(remark)
        parcel.writeString(remarkImgs)
        parcel.writeString(relatedItemIDs)
        parcel.writeString(relatedMatchIDs)
        parcel.writeString(tags)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android locates the creator through the static field named CREATOR, so this name is
     * required.
     */
    companion object CREATOR : Parcelable.Creator<InspirationModel> {
        override fun createFromParcel(parcel: Parcel): InspirationModel {
            // Passing createDate from the parcel keeps the original timestamp instead of the
            // default's current time.
            return InspirationModel(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<InspirationModel?> {
            return arrayOfNulls(size)
        }
    }
}
