/*
 * Describes a text sticker's text, color, background flag and alignment, and is stored through
 * Gson or a Parcel. The color is kept as a hex string and parsed to an int only when asked for,
 * with #333333 as the fallback.
 */
package com.torlenor.wardrobe.data.model

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.torlenor.wardrobe.utils.TextAlign

data class StickerTextModel(
    @SerializedName("text") var text: String = "",
    @SerializedName("colorHex") var colorHex: String = "#333333",
    @SerializedName("showBackground") var showBackground: Boolean = false,
    @JsonAdapter(TextAlignJsonAdapter::class)
    @SerializedName("textAlign") var textAlign: TextAlign = TextAlign.CENTER
) : Parcelable {

    /**
     * Reads in writeToParcel order. Null strings fall back to the constructor defaults, and
     * textAlign is restored by ordinal.
     */
    constructor(parcel: Parcel) : this(
        text = parcel.readString() ?: "",
        colorHex = parcel.readString() ?: "#333333",
        showBackground = parcel.readByte() != 0.toByte(),
        textAlign = TextAlign.values()[parcel.readInt()]
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(colorHex)
        parcel.writeByte(if (showBackground) 1 else 0)
        parcel.writeInt(textAlign.ordinal)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<StickerTextModel> {
        override fun createFromParcel(parcel: Parcel): StickerTextModel = StickerTextModel(parcel)
        override fun newArray(size: Int): Array<StickerTextModel?> = arrayOfNulls(size)

        /**
         * Uses the same color, background and alignment defaults as the primary constructor.
         */
        fun createDefault(text: String = "文本"): StickerTextModel {
            return StickerTextModel(
                text = text,
                colorHex = "#333333",
                showBackground = false,
                textAlign = TextAlign.CENTER
            )
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException on formats it does not know. For example,
     * "#FF0000" gives 0xFFFF0000, while "#12" falls back to #333333.
     */
    fun textColor(): Int {
        return try {
            Color.parseColor(colorHex)
        } catch (e: IllegalArgumentException) {
            Color.parseColor("#333333")
        }
    }

    /**
     * Parses again on every read.
     */
    val textColorInt: Int get() = textColor()

    /**
     * Whitespace-only text counts as empty, which makes generateImage skip rendering.
     */
    val isEmpty: Boolean get() = text.isBlank()

    fun copy(): StickerTextModel = StickerTextModel(
        text = text,
        colorHex = colorHex,
        showBackground = showBackground,
        textAlign = textAlign
    )
}
