/*
 * Defines the stored item row for table DB_Item, with a hand-written Parcelable form and helpers
 * for its image names. Constructor properties without @Ignore become columns, and their
 * defaultValue strings become SQL column defaults; the @Ignore fields and the four system keys are
 * computed values that exist only in memory and in parcels. The parcel format is a fixed sequence:
 * writeToParcel emits constructor values first, then inherited and ignored values, and the Parcel
 * constructor must read them back in that exact order. The image helpers treat imgName as the
 * cover and extraImgNames as a comma-separated list of further images.
 */
package com.torlenor.wardrobe.data.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import com.torlenor.wardrobe.constants.enums.ItemStatus

/**
 * Because the system keys are declared in the class body, the data class equals, hashCode and copy
 * skip them, so a copy() loses them unless they are set again.
 */
@Entity(tableName = "DB_Item")
data class ItemModel(
    @ColumnInfo(defaultValue = "0")
    var globalOrder: Long = 0L,
    var imgName: String? = null,

    @ColumnInfo(defaultValue = "0")
    var classID: Long = 0L,
    @ColumnInfo(defaultValue = "0")
    var subClassID: Long = 0L,
    var season: String? = null,
    @ColumnInfo(defaultValue = "0")
    var season_int: Long = 0L,
    var color: String? = null,
    @ColumnInfo(defaultValue = "0")
    var location: Long = 0L,
    // 所属品牌
    @ColumnInfo(defaultValue = "0")
    var brand: Long = 0L,

    @ColumnInfo(defaultValue = "0.0")
    var price: Float = 0F,
    var size: String? = null,       // 基础尺码
    var sizeDetails: String? = null,
    var link: String? = null,       // 网页链接
    @ColumnInfo(defaultValue = "0")
    var dateOfPurchase: Long = 0L,  // 购买日期（毫秒时间戳）
    @ColumnInfo(name = "purchase_date")
    var purchaseDateText: String? = null, // 购买日期文本
    var material: String? = null,
    var tags: String? = null,
    var remark: String? = null,
    // 备注插图
    var remarkImgs: String? = null,
    // 物品额外配图
    var extraImgNames: String? = null,

    @ColumnInfo(defaultValue = "1")
    var quantity: Long = 1L,

    @ColumnInfo(defaultValue = "0")
    var trash: Boolean = false,
    // 进入 trash=true 状态的时间戳（毫秒）
    @ColumnInfo(defaultValue = "0")
    var trashTime: Long = 0L,

    // 是否保存有封面回忆图
    @ColumnInfo(defaultValue = "0")
    var memory: Boolean = false,

    var match: String? = null,
    var inspiration: String? = null,

    @ColumnInfo(defaultValue = "0")
    var manualCount: Long = 0L,

    // 物品状态，默认 WEARING
    @ColumnInfo(name = "item_status", defaultValue = "2")
    var itemStatus: Int = ItemStatus.WEARING.value,

    @ColumnInfo(name = "archived_by_sold_status", defaultValue = "0")
    var archivedBySoldStatus: Boolean = false,

    // 建议温度：是否启用
    @ColumnInfo(defaultValue = "0")
    var suitableTempEnabled: Boolean = false,
    // 建议温度阈值
    @ColumnInfo(defaultValue = "0")
    var suitableTempMin: Int = 0,
    @ColumnInfo(defaultValue = "0")
    var suitableTempMax: Int = 0,

    // 统计回溯起点模式
    @ColumnInfo(name = "wear_stats_mode", defaultValue = "0")
    var wearStatsMode: Int = 0,

    @ColumnInfo(defaultValue = "0")
    var rating: Int = 0,
    @Ignore var wearCount: Int = 0, // 累计出街次数
    @Ignore var avgPrice: Float = 0f,
    @Ignore var longWearDays: Int = 0, // 累计穿搭天数
    @Ignore var relatedMatchCount: Int = 0, // 衍生搭配次数

    @Ignore var className: String? = null,
    @Ignore var subclassName: String? = null,
    @Ignore var brandName: String? = null,
    @Ignore var locationName: String? = null,

    @Ignore var recent: String? = null,
    @Ignore var colorHexs: List<String>? = null,

    ) : WardrobeBaseModel(), Parcelable {

    // 服务端返回的系统键；不参与 equals/hashCode/copy
    @Ignore
    @Suppress("PropertyName")
    var classSystemKey: String? = null
    @Ignore
    @Suppress("PropertyName")
    var subclassSystemKey: String? = null
    @Ignore
    @Suppress("PropertyName")
    var brandSystemKey: String? = null
    @Ignore
    @Suppress("PropertyName")
    var locationSystemKey: String? = null

    // Reads values strictly in the order writeToParcel wrote them; a single mismatch shifts every
    // later read and corrupts all following fields. Booleans come back from one byte, where any
    // non-zero value means true.
    constructor(parcel: Parcel) : this(
        globalOrder = parcel.readLong(),
        imgName = parcel.readString(),
        classID = parcel.readLong(),
        subClassID = parcel.readLong(),
        season = parcel.readString(),
        season_int = parcel.readLong(),
        color = parcel.readString(),
        location = parcel.readLong(),
        brand = parcel.readLong(),
        price = parcel.readFloat(),
        size = parcel.readString(),
        sizeDetails = parcel.readString(),
        link = parcel.readString(),
        dateOfPurchase = parcel.readLong(),
        material = parcel.readString(),
        tags = parcel.readString(),
        remark = parcel.readString(),
        remarkImgs = parcel.readString(),
        extraImgNames = parcel.readString(),
        quantity = parcel.readLong(),
        trash = parcel.readByte() != 0.toByte(),
        trashTime = parcel.readLong(),
        memory = parcel.readByte() != 0.toByte(),
        match = parcel.readString(),
        inspiration = parcel.readString(),
        manualCount = parcel.readLong(),
        itemStatus = parcel.readInt(),
        archivedBySoldStatus = parcel.readByte() != 0.toByte(),
        suitableTempEnabled = parcel.readByte() != 0.toByte(),
        suitableTempMin = parcel.readInt(),
        suitableTempMax = parcel.readInt(),
        wearStatsMode = parcel.readInt(),
        rating = parcel.readInt()
    ) {
        // Properties that are not passed to the primary constructor are filled in here, in the
        // same order as the second half of writeToParcel. purchaseDateText is a constructor
        // parameter, but it is read last because it is written last.
        ID = parcel.readLong()
        userID = parcel.readLong()
        createDate = parcel.readLong()
        name = parcel.readString()
        wardrobeID = parcel.readLong()
        wearCount = parcel.readInt()
        avgPrice = parcel.readFloat()
        longWearDays = parcel.readInt()
        relatedMatchCount = parcel.readInt()
        className = parcel.readString()
        subclassName = parcel.readString()
        brandName = parcel.readString()
        locationName = parcel.readString()
        recent = parcel.readString()
        // createStringArrayList gives back null when writeStringList was given a null list, so
        // colorHexs keeps its null-versus-empty distinction across the parcel.
        colorHexs = parcel.createStringArrayList()
        classSystemKey = parcel.readString()
        subclassSystemKey = parcel.readString()
        brandSystemKey = parcel.readString()
        locationSystemKey = parcel.readString()
        purchaseDateText = parcel.readString()
    }

    // Adding a field means appending a write here and a matching read at the same position in the
    // Parcel constructor. Appending at the end, as purchaseDateText shows, leaves the earlier
    // positions unchanged.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(globalOrder)
        parcel.writeString(imgName)
        parcel.writeLong(classID)
        parcel.writeLong(subClassID)
        parcel.writeString(season)
        parcel.writeLong(season_int)
        parcel.writeString(color)
        parcel.writeLong(location)
        parcel.writeLong(brand)
        parcel.writeFloat(price)
        parcel.writeString(size)
        parcel.writeString(sizeDetails)
        parcel.writeString(link)
        parcel.writeLong(dateOfPurchase)
        parcel.writeString(material)
        parcel.writeString(tags)
        parcel.writeString(remark)
        parcel.writeString(remarkImgs)
        parcel.writeString(extraImgNames)
        parcel.writeLong(quantity)
        // Booleans are written as 1 or 0 bytes, which matches the readByte() != 0 checks on the
        // read side.
        parcel.writeByte(if (trash) 1.toByte() else 0.toByte())
        parcel.writeLong(trashTime)
        parcel.writeByte(if (memory) 1.toByte() else 0.toByte())
        parcel.writeString(match)
        parcel.writeString(inspiration)
        parcel.writeLong(manualCount)
        parcel.writeInt(itemStatus)
        parcel.writeByte(if (archivedBySoldStatus) 1.toByte() else 0.toByte())
        parcel.writeByte(if (suitableTempEnabled) 1.toByte() else 0.toByte())
        parcel.writeInt(suitableTempMin)
        parcel.writeInt(suitableTempMax)
        parcel.writeInt(wearStatsMode)
        parcel.writeInt(rating)
        // From here on the values are the ones assigned in the constructor body rather than passed
        // as constructor arguments.
        parcel.writeLong(ID)
        parcel.writeLong(userID)
        parcel.writeLong(createDate)
        parcel.writeString(name)
        parcel.writeLong(wardrobeID)
        parcel.writeInt(wearCount)
        parcel.writeFloat(avgPrice)
        parcel.writeInt(longWearDays)
        parcel.writeInt(relatedMatchCount)
        parcel.writeString(className)
        parcel.writeString(subclassName)
        parcel.writeString(brandName)
        parcel.writeString(locationName)
        parcel.writeString(recent)
        parcel.writeStringList(colorHexs)
        parcel.writeString(classSystemKey)
        parcel.writeString(subclassSystemKey)
        parcel.writeString(brandSystemKey)
        parcel.writeString(locationSystemKey)
        parcel.writeString(purchaseDateText)
    }

    // Returns 0 because no file descriptors are written into the parcel.
    override fun describeContents(): Int {
        return 0
    }

    // Android finds the creator through a static field named CREATOR, which is why the companion
    // object carries that name.
    companion object CREATOR : Parcelable.Creator<ItemModel> {
        override fun createFromParcel(parcel: Parcel): ItemModel {
            return ItemModel(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, as Parcelable.Creator expects.
         */
        override fun newArray(size: Int): Array<ItemModel?> {
            return arrayOfNulls(size)
        }
    }

}

/**
 * Extra images only, parsed from the comma string; the cover in imgName is not included.
 */
fun ItemModel.extraImageNameList(): List<String> {
    return parseItemImageNames(extraImgNames)
}

/**
 * Puts the trimmed cover first when it is not empty, then adds the extras that are not already
 * present. For example, imgName " a.jpg " with extraImgNames "b.jpg, a.jpg ,b.jpg" gives [a.jpg,
 * b.jpg].
 */
fun ItemModel.allImageNameList(): List<String> {
    return mutableListOf<String>().apply {
        imgName?.trim()?.takeIf { it.isNotEmpty() }?.let(::add)
        extraImageNameList().forEach { imageName ->
            if (!contains(imageName)) add(imageName)
        }
    }
}

/**
 * Reverses allImageNameList: the names are trimmed, empties are dropped and duplicates are
 * removed. The first name becomes the cover and the rest are stored as extras. For example, ["  x
 * ", "", "y", "x"] sets imgName to x and extraImgNames to "y", and an empty list sets both to
 * null.
 */
fun ItemModel.updateImagesWithAllImageNames(imageNames: List<String>) {
    val normalizedImageNames = imageNames
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .distinct()
    imgName = normalizedImageNames.firstOrNull()
    // When there is only one image, the join produces an empty string, and ifBlank turns it into
    // null so the column stays null rather than empty.
    extraImgNames = normalizedImageNames
        .drop(1)
        .joinToString(",")
        .ifBlank { null }
}

/**
 * Returns an empty list for null or blank input. Otherwise it splits on commas, trims each part,
 * drops empty parts and keeps the first of any duplicates, so "a, ,b,a" gives [a, b]. A comma
 * inside a name would therefore split that name in two.
 */
fun parseItemImageNames(imageNames: String?): List<String> =
    imageNames?.takeIf { it.isNotBlank() }
        ?.split(",")
        ?.map { it.trim() }
        ?.filter { it.isNotEmpty() }
        ?.distinct()
        ?: emptyList()
