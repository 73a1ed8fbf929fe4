/*
 * Carries a collage result between screens as a Parcelable: the linked outfit model, the saved
 * image's file name and an edit-mode flag. The Parcel constructor reads the fields in the order
 * writeToParcel writes them (model, name, flag byte), and CREATOR builds instances through that
 * constructor. saveBitmapToFinalDirectory sets imageName, which getImagePath and deleteImageFile
 * then use; they return null or false while no name is set.
 */
package com.torlenor.wardrobe.data.model

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.Logger

/**
 * PinResultData —— 拼图结果的数据载体
 *
 * 封装一次拼图结果的信息：关联的搭配数据、生成的拼图图片名称、以及是否为编辑模式的标识。
 * 可通过 Parcelable 在页面之间传递。
 *
 * @property matchModel 拼图关联的搭配数据
 * @property imageName 拼图生成的图片名称
 * @property isEditMode 编辑模式标识，默认为 false
 */
data class PinResultData(
    var matchModel: MatchItemModel,

    var imageName: String? = null,

    var isEditMode: Boolean = false
) : Parcelable {
    /**
     * Any nonzero flag byte means edit mode, and a null model read falls back to a new
     * MatchItemModel, so matchModel is never null; the read order must mirror writeToParcel or
     * fields are misread.
     */
    constructor(parcel: Parcel) : this(
        (if (Build.VERSION.SDK_INT >= 33) {
            // API 33 and above use the class-checked overload; lower versions use the deprecated
            // untyped one.
            parcel.readParcelable(MatchItemModel::class.java.classLoader, MatchItemModel::class.java)
        } else {
            @Suppress("DEPRECATION")
            parcel.readParcelable(MatchItemModel::class.java.classLoader)
        }) ?: MatchItemModel(),
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    )

    /**
     * Edit mode is written as 1 or 0, after the model and name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(matchModel, flags)
        parcel.writeString(imageName)
        parcel.writeByte(if (isEditMode) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PinResultData> {
        override fun createFromParcel(parcel: Parcel): PinResultData {
            return PinResultData(parcel)
        }

        override fun newArray(size: Int): Array<PinResultData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * 保存拼图Bitmap到最终目录
     *
     * 将拼图图片以 JPEG 格式保存到文档目录，并更新图片名称。
     *
     * @param bitmap 要保存的拼图Bitmap
     * @param context Android上下文
     * @return 保存后的文件名，失败返回null
     */
    fun saveBitmapToFinalDirectory(bitmap: Bitmap, context: Context): String? {
        // Any exception while writing the JPEG is logged and returns null, leaving imageName
        // unchanged.
        return try {
            val saveFileName = ImageStorageUtils.saveJpegToDocumentsDirectory(context, bitmap)

            if (saveFileName != null) {
                // 只存文件名
                this.imageName = saveFileName
                // The match model gets the same file name, so both point at the saved image.
                this.matchModel.imgName = saveFileName
                saveFileName
            } else {
                null
            }
        } catch (e: Exception) {
            Logger.e("PinResultData", "保存拼图图片失败", e)
            null
        }
    }

    /**
     * 获取图片文件的绝对路径
     *
     * 通过ImageStorageUtils获取拼图图片的完整路径。
     *
     * @param context Android上下文
     * @return 图片文件的绝对路径，如果未生成图片则返回null
     */
    fun getImagePath(context: Context): String? {
        return imageName?.let {
            ImageStorageUtils.getImagePath(context, it)
        }
    }

    /**
     * 删除与该拼图关联的图片文件
     *
     * 从文件系统中删除拼图图片。
     *
     * @param context Android上下文
     * @return 是否删除成功，如果没有关联图片则返回false
     */
    suspend fun deleteImageFile(context: Context): Boolean {
        // Without an image name nothing is deleted and the result is false.
        return imageName?.let {
            ImageStorageUtils.deleteImageWithName(context, it)
        } ?: false
    }

    /**
     * Uses the same three fields that hashCode mixes, so equal objects hash alike; only objects of
     * exactly this class can be equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PinResultData

        if (matchModel != other.matchModel) return false
        if (imageName != other.imageName) return false
        return isEditMode == other.isEditMode
    }

    override fun hashCode(): Int {
        var result = matchModel.hashCode()
        result = 31 * result + (imageName?.hashCode() ?: 0)
        result = 31 * result + isEditMode.hashCode()
        return result
    }

}
