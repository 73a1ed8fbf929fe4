/*
 * Holds one sticker's kind, content and placement (center, rotation, scale, direction, optional
 * width and height ratios). It can be stored as JSON through Gson or as a Parcel. The Parcel
 * constructor reads fields in the same fixed order that writeToParcel writes them. The three
 * trailing geometry fields are read only while the parcel still has data, so a shorter parcel
 * yields 0 and null for them. Only text stickers can render a bitmap, either on the calling thread
 * or on a worker thread whose result is handed back on the main thread.
 */
package com.torlenor.wardrobe.data.model

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.torlenor.wardrobe.utils.TextToImageRenderer

data class StickerItemModel(
    @JsonAdapter(StickerTypeJsonAdapter::class)
    @SerializedName("type") var type: StickerType = StickerType.IMAGE,

    @SerializedName("itemID") var itemID: Long = 0,

    @SerializedName("textInfo") var textInfo: StickerTextModel? = null,

    @SerializedName("imgName") var imgName: String? = null,

    @SerializedName("centerX") var centerX: Float = 0.5f,
    @SerializedName("centerY") var centerY: Float = 0.5f,

    @SerializedName("radian") var radian: Float = 0f,

    @SerializedName("pinchScale") var pinchScale: Float = 1f,

    @JsonAdapter(MarkImgPositionJsonAdapter::class)
    @SerializedName("direction") var direction: MarkImgPosition = MarkImgPosition.RIGHT,

    @SerializedName("geometryVersion") var geometryVersion: Int = 0,

    @SerializedName(value = "widthRatio", alternate = ["width_ratio"])
    var widthRatio: Float? = null,
    @SerializedName(value = "heightRatio", alternate = ["height_ratio"])
    var heightRatio: Float? = null
) : Parcelable {

    /**
     * Enums are restored by ordinal, so reordering StickerType or MarkImgPosition constants
     * changes what stored ints mean, and an out-of-range int throws.
     */
    constructor(parcel: Parcel) : this(
        type = StickerType.values()[parcel.readInt()],
        itemID = parcel.readLong(),
        textInfo = if (Build.VERSION.SDK_INT >= 33) {
            // API 33 and later use the typed overload, and older releases use the untyped one.
            parcel.readParcelable(StickerTextModel::class.java.classLoader, StickerTextModel::class.java)
        } else {
            parcel.readParcelable(StickerTextModel::class.java.classLoader)
        },
        imgName = parcel.readString(),
        centerX = parcel.readFloat(),
        centerY = parcel.readFloat(),
        radian = parcel.readFloat(),
        pinchScale = parcel.readFloat(),
        direction = MarkImgPosition.values()[parcel.readInt()],
        geometryVersion = if (parcel.dataAvail() > 0) parcel.readInt() else 0,
        widthRatio = if (parcel.dataAvail() > 0) parcel.readNullableFloat() else null,
        heightRatio = if (parcel.dataAvail() > 0) parcel.readNullableFloat() else null
    )

    /**
     * Field order here must match the Parcel constructor exactly. The last three fields are always
     * written, even when they hold defaults.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type.ordinal)
        parcel.writeLong(itemID)
        parcel.writeParcelable(textInfo, flags)
        parcel.writeString(imgName)
        parcel.writeFloat(centerX)
        parcel.writeFloat(centerY)
        parcel.writeFloat(radian)
        parcel.writeFloat(pinchScale)
        parcel.writeInt(direction.ordinal)
        parcel.writeInt(geometryVersion)
        // A nullable float is written as a flag byte, followed by the float only when present:
        // 0.5f becomes byte 1 then 0.5f, and null becomes a single byte 0.
        parcel.writeNullableFloat(widthRatio)
        parcel.writeNullableFloat(heightRatio)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<StickerItemModel> {
        /**
         * These are the known values for geometryVersion, whose default of 0 matches neither.
         */
        const val GEOMETRY_VERSION_CANONICAL_SCALE = 1
        const val GEOMETRY_VERSION_IOS_PERSISTED_SCALE = 2

        override fun createFromParcel(parcel: Parcel): StickerItemModel = StickerItemModel(parcel)
        override fun newArray(size: Int): Array<StickerItemModel?> = arrayOfNulls(size)

        private fun Parcel.readNullableFloat(): Float? =
            if (readByte() == 1.toByte()) readFloat() else null

        /**
         * readNullableFloat reverses this encoding: it reads one flag byte and reads a float only
         * when the flag is 1.
         */
        private fun Parcel.writeNullableFloat(value: Float?) {
            if (value != null) {
                writeByte(1)
                writeFloat(value)
            } else {
                writeByte(0)
            }
        }
    }

    /**
     * Has no storage of its own and converts radian on each access: setting 90 stores about
     * 1.5708, and reading gives 90 back, up to float rounding.
     */
    var rotationDegrees: Float
        get() = Math.toDegrees(radian.toDouble()).toFloat()
        set(value) {
            radian = Math.toRadians(value.toDouble()).toFloat()
        }

    /**
     * textInfo is duplicated through its own copy(), so editing the copy's text leaves the
     * original untouched.
     */
    fun copy(): StickerItemModel = StickerItemModel(
        type = type,
        itemID = itemID,
        textInfo = textInfo?.copy(),
        imgName = imgName,
        centerX = centerX,
        centerY = centerY,
        radian = radian,
        pinchScale = pinchScale,
        direction = direction,
        geometryVersion = geometryVersion,
        widthRatio = widthRatio,
        heightRatio = heightRatio
    )

    fun isItem(): Boolean = type == StickerType.ITEM
    fun isTextSticker(): Boolean = type == StickerType.TEXT
    /**
     * ITEM counts both as an item and as an image sticker.
     */
    fun isImageSticker(): Boolean = type == StickerType.IMAGE || type == StickerType.ITEM
    fun isMarkSticker(): Boolean = type == StickerType.MARK

    /**
     * The when covers every StickerType, so adding a constant forces a new validity rule here.
     */
    fun isValid(): Boolean = when (type) {
        StickerType.IMAGE -> !imgName.isNullOrBlank()
        StickerType.ITEM -> itemID > 0
        StickerType.TEXT -> textInfo?.text?.isNotBlank() == true
        StickerType.MARK -> itemID > 0
    }

    /**
     * Returns null for every type except TEXT, and also for missing or blank text or when the
     * renderer throws any Exception.
     */
    fun generateImage(context: Context): Bitmap? {
        return when (type) {
            StickerType.IMAGE -> null
            StickerType.ITEM -> null
            StickerType.TEXT -> {
                val info = textInfo
                if (info != null && !info.isEmpty) {
                    try {
                        TextToImageRenderer.generateStickerTextImage(context, info)
                    } catch (e: Exception) {
                        null
                    }
                } else null
            }
            StickerType.MARK -> null
        }
    }

    /**
     * Each call starts a new thread. The callback runs on the main looper, and it also runs when
     * the bitmap is null.
     */
    fun generateImageAsync(context: Context, callback: (Bitmap?) -> Unit) {
        Thread {
            val bitmap = generateImage(context)
            Handler(Looper.getMainLooper()).post {
                callback(bitmap)
            }
        }.start()
    }
}
