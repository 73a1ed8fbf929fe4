/*
 * Holds a canvas background as a Gson-mapped, parcelable value: a solid color, a two-color
 * gradient or an image, plus canvas size, ratio and create/update timestamps. Colors are stored as
 * hex strings. The Int getters parse them with Color.parseColor and fall back to the background
 * color, then to white. The Int setters format back to eight-digit ARGB hex and stamp updateTime
 * through markAsUpdated. writeToParcel and the Parcel constructor must keep the same field order,
 * and extra is not carried through a Parcel; companion factories build preset instances for each
 * background type.
 */
package com.torlenor.wardrobe.data.model

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 背景信息数据类
 * 存储画布背景的所有设置信息
 *
 * 功能：
 * 1. 存储背景颜色（纯色、渐变、图片）
 * 2. 管理画布比例
 * 3. JSON序列化支持
 *
 * @param backgroundColor 背景颜色十六进制值
 * @param canvasRatio 画布宽高比
 * @param canvasWidth 画布宽度
 * @param canvasHeight 画布高度
 * @param backgroundType 背景类型
 * @param gradientStartColor 渐变开始颜色
 * @param gradientEndColor 渐变结束颜色
 * @param gradientDirection 渐变方向
 * @param backgroundImagePath 背景图片路径
 * @param imageScaleMode 图片缩放模式
 * @param createTime 创建时间
 * @param updateTime 更新时间
 * @param version 版本号
 * @param ratioName 比例名称
 * @param bgImgName 背景图片名称
 * @param extra 额外的扩展属性（不参与Parcel序列化）
 */
data class BackgroundInfo(
    @SerializedName("backgroundColor")
    var backgroundColor: String = "#FFFFFFFF",  // 默认白色

    @SerializedName("canvasRatio")
    var canvasRatio: Float = 1.0f,

    @SerializedName("canvasWidth")
    var canvasWidth: Int = 0,

    @SerializedName("canvasHeight")
    var canvasHeight: Int = 0,

    @SerializedName("backgroundType")
    var backgroundType: BackgroundType = BackgroundType.SOLID_COLOR,

    @SerializedName("gradientStartColor")
    var gradientStartColor: String? = null,

    @SerializedName("gradientEndColor")
    var gradientEndColor: String? = null,

    @SerializedName("gradientDirection")
    var gradientDirection: Int = 0,

    @SerializedName("backgroundImagePath")
    var backgroundImagePath: String? = null,

    @SerializedName("imageScaleMode")
    var imageScaleMode: Int = 0,

    @SerializedName("createTime")
    var createTime: Long = System.currentTimeMillis(),

    @SerializedName("updateTime")
    var updateTime: Long = System.currentTimeMillis(),

    @SerializedName("version")
    var version: Int = 1,

    @SerializedName("ratioName")
    var ratioName: String? = null,  // 比例名称，如 "1:1"

    @SerializedName("bgImgName")
    var bgImgName: String? = null,  // 背景图片名称

    @SerializedName("extra")
    var extra: Map<String, Any>? = null


) : Parcelable {

    // ==================== 构造函数 ====================

    /**
     * 从Parcel构造
     * 较旧的数据中可能没有 ratioName 和 bgImgName
     */
    constructor(parcel: Parcel) : this(
        backgroundColor = parcel.readString() ?: "#FFFFFFFF",
        canvasRatio = parcel.readFloat(),
        canvasWidth = parcel.readInt(),
        canvasHeight = parcel.readInt(),
        backgroundType = BackgroundType.values()[parcel.readInt()],
        gradientStartColor = parcel.readString(),
        gradientEndColor = parcel.readString(),
        gradientDirection = parcel.readInt(),
        backgroundImagePath = parcel.readString(),
        imageScaleMode = parcel.readInt(),
        createTime = parcel.readLong(),
        updateTime = parcel.readLong(),
        version = parcel.readInt(),
        ratioName = if (parcel.dataAvail() > 0) parcel.readString() else null,
        bgImgName = if (parcel.dataAvail() > 0) parcel.readString() else null
    )

    // ==================== 公开方法 ====================

    /**
     * 获取背景颜色整数值
     * @return 颜色整数值
     */
    fun getBackgroundColorInt(): Int {
        // Any string Color.parseColor rejects, such as a blank or malformed hex, yields white
        // instead of throwing to the caller.
        return try {
            Color.parseColor(backgroundColor)
        } catch (e: IllegalArgumentException) {
            Color.WHITE  // 默认白色
        }
    }

    /**
     * 设置背景颜色
     * 自动转换为十六进制字符串
     * @param color 颜色整数值
     */
    fun setBackgroundColorInt(color: Int) {
        // %08X writes all four ARGB bytes in uppercase, so the int 0xFF112233 becomes #FF112233
        // and alpha survives the next parse.
        backgroundColor = String.format("#%08X", color)
        markAsUpdated()
    }

    /**
     * 获取渐变开始颜色整数值
     * @return 渐变开始颜色整数值，如果没有则返回背景颜色
     */
    fun getGradientStartColorInt(): Int {
        // A null start color uses backgroundColor; if parsing fails, getBackgroundColorInt applies
        // its own fallback, so the result ends at white when both strings are invalid.
        return try {
            Color.parseColor(gradientStartColor ?: backgroundColor)
        } catch (e: IllegalArgumentException) {
            getBackgroundColorInt()
        }
    }

    /**
     * 设置渐变开始颜色
     * @param color 颜色整数值
     */
    fun setGradientStartColorInt(color: Int) {
        // Only the stored string changes; backgroundType is left as is, so setting a gradient
        // color does not turn the background into a gradient.
        gradientStartColor = String.format("#%08X", color)
        markAsUpdated()
    }

    /**
     * 获取渐变结束颜色整数值
     * @return 渐变结束颜色整数值，如果没有则返回背景颜色
     */
    fun getGradientEndColorInt(): Int {
        // Same fallback chain as the start color: gradientEndColor, then backgroundColor, then
        // white.
        return try {
            Color.parseColor(gradientEndColor ?: backgroundColor)
        } catch (e: IllegalArgumentException) {
            getBackgroundColorInt()
        }
    }

    /**
     * 设置渐变结束颜色
     * @param color 颜色整数值
     */
    fun setGradientEndColorInt(color: Int) {
        gradientEndColor = String.format("#%08X", color)
        markAsUpdated()
    }

    /**
     * 更新画布尺寸
     * 自动更新更新时间
     * @param width 宽度
     * @param height 高度
     */
    fun updateCanvasSize(width: Int, height: Int) {
        canvasWidth = width
        canvasHeight = height
        // Ratio is width over height, e.g. 1080 by 1920 gives 0.5625; a zero or negative height
        // skips the division and resets the ratio to 1.0.
        canvasRatio = if (height > 0) width.toFloat() / height.toFloat() else 1.0f
        markAsUpdated()
    }

    /**
     * 标记为已更新
     * 更新updateTime字段
     */
    fun markAsUpdated() {
        // Only updateTime changes; createTime keeps the value it got at construction.
        updateTime = System.currentTimeMillis()
    }

    /**
     * 检查是否为纯色背景
     * @return 是否为纯色背景
     */
    fun isSolidColor(): Boolean {
        return backgroundType == BackgroundType.SOLID_COLOR
    }

    /**
     * 检查是否为渐变背景
     * @return 是否为渐变背景
     */
    fun isGradient(): Boolean {
        return backgroundType == BackgroundType.GRADIENT
    }

    /**
     * 检查是否为图片背景
     * @return 是否为图片背景
     */
    fun isImageBackground(): Boolean {
        return backgroundType == BackgroundType.IMAGE
    }

    /**
     * 检查渐变设置是否有效
     * @return 渐变是否有效
     */
    fun isValidGradient(): Boolean {
        // Requires the GRADIENT type and both stored colors non-blank; the getters' fallbacks to
        // backgroundColor do not count as a valid gradient here.
        return isGradient() && !gradientStartColor.isNullOrBlank() && !gradientEndColor.isNullOrBlank()
    }

    /**
     * 检查图片背景设置是否有效
     * @return 图片背景是否有效
     */
    fun isValidImageBackground(): Boolean {
        // Either a path or a name is enough, matching toString, which prints the path and falls
        // back to the name.
        return isImageBackground() && (!backgroundImagePath.isNullOrBlank() || !bgImgName.isNullOrBlank())
    }

    /**
     * 复制背景信息
     * @return 新的背景信息对象（更新时间为当前时间）
     */
    fun copy(): BackgroundInfo {
        // Unlike a plain field copy, this stamps updateTime with the current time, and extra is
        // copied into a new map whose values are still shared with the original.
        return BackgroundInfo(
            backgroundColor = backgroundColor,
            canvasRatio = canvasRatio,
            canvasWidth = canvasWidth,
            canvasHeight = canvasHeight,
            backgroundType = backgroundType,
            gradientStartColor = gradientStartColor,
            gradientEndColor = gradientEndColor,
            gradientDirection = gradientDirection,
            backgroundImagePath = backgroundImagePath,
            imageScaleMode = imageScaleMode,
            createTime = createTime,
            updateTime = System.currentTimeMillis(),
            version = version,
            ratioName = ratioName,
            bgImgName = bgImgName,
            extra = extra?.toMap()
        )
    }

    /**
     * 转换为字符串
     */
    override fun toString(): String {
        // The when is used as an expression over all three constants, so adding a BackgroundType
        // requires a new branch here before the code compiles.
        return when (backgroundType) {
            BackgroundType.SOLID_COLOR -> "SolidColor($backgroundColor, ratioName=$ratioName)"
            BackgroundType.GRADIENT -> "Gradient($gradientStartColor -> $gradientEndColor)"
            BackgroundType.IMAGE -> "Image(${backgroundImagePath ?: bgImgName})"
        }
    }

    // ==================== Parcelable实现 ====================

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the Parcel constructor's read order field by field; extra is never
     * written, so an instance rebuilt from a Parcel has extra set to null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(backgroundColor)
        dest.writeFloat(canvasRatio)
        dest.writeInt(canvasWidth)
        dest.writeInt(canvasHeight)
        // The ordinal, not the value property, is written, and the constructor indexes values()
        // with it, so reordering BackgroundType's constants changes how earlier parcels decode.
        dest.writeInt(backgroundType.ordinal)
        dest.writeString(gradientStartColor)
        dest.writeString(gradientEndColor)
        dest.writeInt(gradientDirection)
        dest.writeString(backgroundImagePath)
        dest.writeInt(imageScaleMode)
        dest.writeLong(createTime)
        dest.writeLong(updateTime)
        dest.writeInt(version)
        // ratioName and bgImgName come last because the constructor reads each only while data
        // remains in the parcel and otherwise leaves it null.
        dest.writeString(ratioName)
        dest.writeString(bgImgName)
    }

    /**
     * Naming the companion CREATOR makes it the static CREATOR field that Android's Parcelable
     * lookup expects, alongside the factory methods.
     */
    companion object CREATOR : Parcelable.Creator<BackgroundInfo> {
        override fun createFromParcel(parcel: Parcel): BackgroundInfo {
            return BackgroundInfo(parcel)
        }

        override fun newArray(size: Int): Array<BackgroundInfo?> {
            // Returns a null-filled array of the requested size, as Creator.newArray requires.
            return arrayOfNulls(size)
        }

        /**
         * 创建默认背景信息
         * @return 默认的白色背景
         */
        fun createDefault(): BackgroundInfo {
            // Matches the constructor defaults for color, ratio and type, but also sets ratioName
            // to 1:1, which the defaults leave null.
            return BackgroundInfo(
                backgroundColor = "#FFFFFFFF",
                canvasRatio = 1.0f,
                backgroundType = BackgroundType.SOLID_COLOR,
                ratioName = "1:1"
            )
        }

        /**
         * 创建纯色背景
         * @param colorHex 颜色十六进制值
         * @return 纯色背景信息
         */
        fun createSolidColor(colorHex: String): BackgroundInfo {
            // The string is stored unchecked; an invalid hex only shows up later, when
            // getBackgroundColorInt falls back to white.
            return BackgroundInfo(
                backgroundColor = colorHex
            )
        }

        /**
         * 创建渐变背景
         * @param startColor 开始颜色
         * @param endColor 结束颜色
         * @param direction 渐变方向
         * @return 渐变背景信息
         */
        fun createGradient(startColor: String, endColor: String, direction: Int = 0): BackgroundInfo {
            // backgroundColor is also set to the start color, so code reading the solid color of a
            // gradient gets its first stop.
            return BackgroundInfo(
                backgroundColor = startColor,
                backgroundType = BackgroundType.GRADIENT,
                gradientStartColor = startColor,
                gradientEndColor = endColor,
                gradientDirection = direction
            )
        }

        /**
         * 创建图片背景
         * @param imagePath 图片路径
         * @param scaleMode 缩放模式
         * @return 图片背景信息
         */
        fun createImageBackground(imagePath: String, scaleMode: Int = 0): BackgroundInfo {
            // backgroundColor keeps its default white and bgImgName stays null, so only the path
            // makes this pass isValidImageBackground.
            return BackgroundInfo(
                backgroundType = BackgroundType.IMAGE,
                backgroundImagePath = imagePath,
                imageScaleMode = scaleMode
            )
        }
    }
}
