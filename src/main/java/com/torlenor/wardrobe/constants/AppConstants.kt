package com.torlenor.wardrobe.constants

/**
 * 应用级别常量
 * 包含应用名称、版本等配置信息
 */
object AppConstants {

    // ==================== 应用信息 ====================

    /** 应用名称 */
    const val APP_NAME = "Wardrobe"

    /** 应用版本 */
    const val APP_VERSION = "1.0.0"

    /** 分页大小 */
    const val PAGE_SIZE = 20

    // ==================== 文件类型 ====================

    /**
     * 文件类型常量
     */
    object FileType {

        /** 图片通配符 */
        const val IMAGE_ALL = "image/*"

        /** JPEG图片 */
        const val IMAGE_JPEG = "image/jpeg"

        /** PNG图片 */
        const val IMAGE_PNG = "image/png"

        /** WebP图片 */
        const val IMAGE_WEBP = "image/webp"
    }

    // ==================== 日期格式 ====================

    /**
     * 日期格式常量
     */
    object DateFormat {

        /** 年-月-日 (2024-01-01) */
        const val YYYY_MM_DD = "yyyy-MM-dd"

        /** 月-日 (01-01) */
        const val MM_DD = "MM-dd"

        /** 年-月-日 时:分 (2024-01-01 12:00) */
        const val YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm"

        /** 年-月-日 时:分:秒 (2024-01-01 12:00:00) */
        const val YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss"

        /** 时:分 (12:00) */
        const val HH_MM = "HH:mm"

        /** 中文日期 (2024年01月01日) */
        const val CHINESE_DATE = "yyyy年MM月dd日"

        /** 中文日期时间 (2024年01月01日 12:00) */
        const val CHINESE_DATETIME = "yyyy年MM月dd日 HH:mm"
    }

    // ==================== 常用值 ====================

    /**
     * 默认值常量
     * 定义各种类型的默认值
     */
    object Default {

        /** 默认字符串 */
        const val STRING = ""

        /** 默认整数 */
        const val INT = 0

        /** 默认长整型 */
        const val LONG = 0L

        /** 默认浮点数 */
        const val FLOAT = 0f

        /** 默认双精度浮点数 */
        const val DOUBLE = 0.0

        /** 默认布尔值 */
        const val BOOLEAN = false
    }

    // ==================== Intent Key ====================

    /**
     * Intent传递参数的Key常量
     */
    object IntentKey {

        /** ID */
        const val ID = "id"

        /** 标题 */
        const val TITLE = "title"

        /** 位置 */
        const val POSITION = "position"

        /** 数据对象 */
        const val DATA = "data"

        /** 类型 */
        const val TYPE = "type"

        /** 是否编辑模式 */
        const val IS_EDIT = "is_edit"

        /** URL */
        const val URL = "url"
    }

    // ==================== Bundle Key ====================

    /**
     * Bundle传递参数的Key常量
     */
    object BundleKey {

        /** ID */
        const val ID = "id"

        /** 标题 */
        const val TITLE = "title"

        /** 位置 */
        const val POSITION = "position"

        /** 数据对象 */
        const val DATA = "data"

        /** 类型 */
        const val TYPE = "type"
    }

    // ==================== 请求码 ====================

    /**
     * 页面请求码常量
     */
    object RequestCode {

        /** 拍照请求码 */
        const val CAMERA = 1001

        /** 相册选择请求码 */
        const val GALLERY = 1002

        /** 图片裁剪请求码 */
        const val CROP_IMAGE = 1003

        /** 权限请求码 */
        const val PERMISSION = 1004
    }

    // ==================== 图片相关 ====================

    /**
     * 图片处理相关常量
     */
    object Image {

        /** 最大图片大小（MB） */
        const val MAX_SIZE_MB = 5

        /** 图片压缩质量（低） */
        const val QUALITY_LOW = 50

        /** 图片压缩质量（中） */
        const val QUALITY_MEDIUM = 70

        /** 图片压缩质量（高） */
        const val QUALITY_HIGH = 90

        /** 最大图片宽度（像素） */
        const val MAX_WIDTH = 1080

        /** 最大图片高度（像素） */
        const val MAX_HEIGHT = 1920
    }

    // ==================== 动画 ====================

    /**
     * 动画时长常量
     * 定义各种动画的播放时长
     */
    object Animation {

        /** 短动画时长 */
        const val SHORT = 200L

        /** 中等动画时长 */
        const val MEDIUM = 300L

        /** 长动画时长 */
        const val LONG = 500L
    }

    // ==================== 缓存 ====================

    /**
     * 缓存相关常量
     */
    object Cache {

        /** 缓存过期时间（7天，毫秒） */
        const val CACHE_EXPIRE_TIME = 604800000L

        /** 最大缓存大小（50MB，字节） */
        const val MAX_CACHE_SIZE = 52428800L
    }
}
