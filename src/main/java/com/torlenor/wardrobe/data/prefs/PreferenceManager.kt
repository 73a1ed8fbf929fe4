/*
 * Persists app settings, screen state and the login session in one private SharedPreferences file,
 * shared app-wide as an injected singleton. Most typed properties wrap the generic get/put
 * helpers, and each setter writes straight away through the KTX edit block. Several getters accept
 * older stored forms: a numeric user id, an integer cutout method, or a long stored under another
 * type. Some setters normalize or validate before writing. The login helpers combine the token
 * setters with updateTokenExpiry, so isLoggedIn and the expiry checks read whatever those helpers
 * last stored.
 */
package com.torlenor.wardrobe.data.prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.torlenor.wardrobe.localization.AppLanguageManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.roundToInt

/**
 * SharedPreferences管理类
 * 用于存储应用配置和用户信息
 */
@Singleton
class PreferenceManager @Inject constructor(
    @ApplicationContext context: Context
) {

    /**
     * Key names are public constants so other code can address the same preference file by name;
     * the weather bounds below are used by sanitizeWeatherTemperatureRange.
     */
    companion object {
        const val PREF_NAME = "wardrobe_prefs"

        // 键名定义
        const val KEY_ITEM_SORT_TYPE = "item_sort_type"
        /**
         * Declared here, but the itemSortType and matchSortType properties read and write the home
         * sort keys instead of these two keys.
         */
        const val KEY_MATCH_SORT_TYPE = "match_sort_type"
        const val KEY_HOME_ITEM_SORT_TYPE = "home_item_sort_type"
        const val KEY_HOME_MATCH_SORT_TYPE = "home_match_sort_type"
        const val KEY_INSPIRATION_SORT_TYPE = "inspiration_sort_type"
        const val KEY_HOME_LAYOUT_MODE = "home_layout_mode"
        const val KEY_MATCH_HOME_LAYOUT_MODE = "match_home_layout_mode"
        const val KEY_MATCH_HOME_OCCASION_ID = "match_home_occasion_id"
        const val KEY_MATCH_HOME_WARDROBE_ID = "match_home_wardrobe_id"
        const val KEY_MATCH_HOME_PROPERTY_ROW1 = "match_home_property_row1"
        const val KEY_MATCH_HOME_PROPERTY_ROW2 = "match_home_property_row2"
        /**
         * The guide version and the acknowledged version are stored under separate keys, and both
         * read 0 until written.
         */
        const val KEY_MATCH_DOUBLE_LAYOUT_GUIDE_VERSION = "match_double_layout_guide_version"
        const val KEY_MATCH_DOUBLE_LAYOUT_ACKNOWLEDGED_VERSION = "match_double_layout_acknowledged_version"
        const val KEY_HOME_LIST_CATEGORY_ID = "home_list_category_id"
        const val KEY_HOME_LIST_SUBCATEGORY_ID = "home_list_subcategory_id"
        const val KEY_HOME_LIST_PROPERTY_ROW1 = "home_list_property_row1"
        const val KEY_HOME_LIST_PROPERTY_ROW2 = "home_list_property_row2"
        const val KEY_HOME_LIST_PROPERTY_ROW3 = "home_list_property_row3"
        const val KEY_HOME_LIST_PROPERTY_ROW4 = "home_list_property_row4"
        const val KEY_HOME_DOUBLE_RATING_VISIBLE = "home_double_rating_visible"
        const val KEY_ITEM_OVERVIEW_DISPLAY_MODE = "item_overview_display_mode"
        const val KEY_ITEM_OVERVIEW_FIXED_PROPERTY = "item_overview_fixed_property"
        const val KEY_ITEM_SELECTION_DISPLAY_PROPERTY = "item_selection_display_property"
        const val KEY_ITEM_OVERVIEW_GRID_COLUMN_COUNT = "item_overview_grid_column_count"
        const val KEY_ITEM_OVERVIEW_GRID_GUIDE_VERSION = "item_overview_grid_guide_version"
        const val KEY_MATCH_OVERVIEW_GRID_COLUMN_COUNT = "match_overview_grid_column_count"
        const val KEY_INSPIRATION_OVERVIEW_GRID_COLUMN_COUNT = "inspiration_overview_grid_column_count"
        const val KEY_MATCH_OVERVIEW_DISPLAY_MODE = "match_overview_display_mode"
        const val KEY_MATCH_OVERVIEW_FIXED_PROPERTY = "match_overview_fixed_property"
        const val KEY_ITEM_STATUS_BADGE_VISIBLE = "item_status_badge_visible"
        const val KEY_SHOW_SMART_INPUT_ENTRY = "show_smart_input_entry"
        /** 是否隐藏「穿搭中」角标 */
        const val KEY_HIDE_WEARING_STATUS_BADGE = "hide_wearing_status_badge"
        /** 物品状态角标提示是否已出现过 */
        const val KEY_ITEM_STATUS_BADGE_TIP_SHOWN = "item_status_badge_tip_shown"
        /** 图片取色提醒是否已出现过。 */
        const val KEY_IMAGE_COLOR_PICK_ALERT_SHOWN = "image_color_pick_alert_shown"
        /** 颜色选择后的加入提示是否已出现过。 */
        const val KEY_COLOR_PICK_ADD_TIP_SHOWN = "color_pick_add_tip_shown"
        /** 新用户会员赠送邀请活动 id。 */
        const val KEY_NEW_USER_MEMBERSHIP_GIFT_INVITE_CAMPAIGN_ID = "new_user_membership_gift_invite_campaign_id"
        /** 添加物品时是否自动识别颜色（默认开启） */
        const val KEY_AUTO_DETECT_COLOR_ENABLED = "auto_detect_color_enabled"
        const val KEY_SHOW_MATCH_TAB = "show_match_tab"
        const val KEY_SHOW_CALENDAR_TAB = "show_calendar_tab"
        const val KEY_SHOW_INSPIRATION_TAB = "show_inspiration_tab"
        const val KEY_INSPIRATION_TAB_VISIBILITY_INITIALIZED = "inspiration_tab_visibility_initialized"

        const val KEY_FIRST_LAUNCH = "first_launch"
        const val KEY_PRIVACY_POLICY_ACCEPTED = "privacy_policy_accepted"
        const val KEY_PRIVACY_POLICY_ACCEPTED_VERSION = "privacy_policy_accepted_version"
        const val KEY_THEME_MODE = "theme_mode"
        const val KEY_ACCENT_THEME_IDENTIFIER = "accent_theme_identifier"
        const val KEY_LANGUAGE = "language"
        const val KEY_APP_LANGUAGE_USER_SELECTED = "app_language_user_selected"
        const val KEY_APP_LANGUAGE_DEFAULT_INITIALIZED = "app_language_default_initialized"
        const val KEY_PENDING_INITIAL_APP_LANGUAGE = "pending_initial_app_language"
        const val KEY_CURRENCY = "currency"
        const val KEY_NOTIFICATION_ENABLED = "notification_enabled"
        const val KEY_AUTO_BACKUP = "auto_backup"
        const val KEY_LAST_BACKUP_TIME = "last_backup_time"

        // 用户认证相关
        const val KEY_USER_ID = "user_id"
        const val KEY_USERNAME = "username"
        const val KEY_ACCESS_TOKEN = "access_token"
        const val KEY_REFRESH_TOKEN = "refresh_token"
        const val KEY_TOKEN_EXPIRES_AT = "token_expires_at"
        const val KEY_REFRESH_TOKEN_EXPIRES_AT = "refresh_token_expires_at"
        const val KEY_USER_EMAIL = "user_email"
        const val KEY_USER_PHONE = "user_phone"
        const val KEY_USER_AVATAR = "user_avatar"
        const val KEY_AUTH_EMAIL = "auth_email"
        const val KEY_AUTH_PASSWORD = "auth_password"

        // 客户端标识
        const val KEY_CLIENT_ID = "client_id"

        // 微信支付订单号
        const val KEY_PENDING_WECHAT_ORDER_NO = "pending_wechat_order_no"
        const val KEY_PENDING_CLOUD_COIN_WECHAT_ORDER_NO = "pending_cloud_coin_wechat_order_no"

        // 衣橱管理相关
        const val KEY_CURRENT_WARDROBE_ID = "current_wardrobe_id"
        const val KEY_DEFAULT_WARDROBE_ID = "default_wardrobe_id"
        const val KEY_WARDROBE_SEASON_FILTER = "wardrobe_season_filter"

        // 日历相关
        const val KEY_CALENDAR_SHOW_IMAGES = "calendar_show_images"
        const val KEY_CALENDAR_VIEW_MODE = "calendar_view_mode"

        // 天气相关
        const val KEY_SHARE_WEATHER_INFO = "share_weather_info" // 是否分享天气信息
        const val KEY_WEATHER_TEMP_RANGE_MIN = "weather_temp_range_min" // 温度范围下限
        const val KEY_WEATHER_TEMP_RANGE_MAX = "weather_temp_range_max" // 温度范围上限
        /**
         * The default range is used when nothing is stored and by resetWeatherTemperatureRange; it
         * lies inside the system bounds below.
         */
        const val WEATHER_TEMP_DEFAULT_MIN = -20f
        const val WEATHER_TEMP_DEFAULT_MAX = 40f
        /**
         * These hard bounds, together with the 1-degree minimum gap, confine the minimum to [-30,
         * 44] and the maximum to [-29, 45].
         */
        const val WEATHER_TEMP_SYSTEM_MIN = -30f
        const val WEATHER_TEMP_SYSTEM_MAX = 45f
        const val WEATHER_TEMP_MIN_GAP = 1f

        // 抠图引擎
        const val KEY_BACKGROUND_REMOVAL_METHOD = "background_removal_method"
        /** 是否自动抠图 */
        const val KEY_AUTO_CUTOUT_ENABLED = "auto_cutout_enabled"
        /** ML Kit 就绪通知的待发送标记 */
        const val KEY_MLKIT_READY_NOTIFICATION_PENDING = "mlkit_ready_notification_pending"
        const val KEY_SMART_INPUT_RECOGNITION_AI_PROVIDER = "smart_input_recognition_ai_provider"
        private const val CURRENT_GOOGLE_PLAY_PRIVACY_POLICY_VERSION = 2

        /**
         * Static so it can be called with any SharedPreferences instance, without an injected
         * PreferenceManager. It returns the stored acceptance flag, and false when the key is
         * absent.
         */
        fun hasAcceptedCurrentPrivacyPolicy(preferences: SharedPreferences): Boolean {
            if (!preferences.getBoolean(KEY_PRIVACY_POLICY_ACCEPTED, false)) return false
            return true
        }
    }

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * Does nothing when no legacy language string is stored. The key is removed only when
     * AppLanguageManager reports success, so a migration that reports failure is tried again on
     * the next call.
     */
    fun migrateLegacyLanguageIfNeeded() {
        val legacyLanguage = sharedPreferences.getString(KEY_LANGUAGE, null) ?: return
        if (AppLanguageManager.migrateLegacyLanguageIfNeeded(legacyLanguage)) {
            sharedPreferences.edit { remove(KEY_LANGUAGE) }
        }
    }

    /**
     * Sets the user-selected flag and drops the pending initial language in a single edit, so the
     * two changes are applied together.
     */
    fun markAppLanguageUserSelected() {
        sharedPreferences.edit {
            putBoolean(KEY_APP_LANGUAGE_USER_SELECTED, true)
                .remove(KEY_PENDING_INITIAL_APP_LANGUAGE)
        }
    }

    // 物品排序类型（兼容别名）
    var itemSortType: Int
        get() = homeItemSortType
        set(value) { homeItemSortType = value }

    /**
     * matchSortType and itemSortType are aliases. Writing either one changes the matching home
     * sort value, because they share its key.
     */
    var matchSortType: Int
        get() = homeMatchSortType
        set(value) { homeMatchSortType = value }

    /**
     * Sort types, layout modes and the calendar view mode all read 0 when unset. This class does
     * not give those integers any meaning.
     */
    var homeItemSortType: Int
        get() = getInt(KEY_HOME_ITEM_SORT_TYPE, 0)
        set(value) = putInt(KEY_HOME_ITEM_SORT_TYPE, value)

    var homeMatchSortType: Int
        get() = getInt(KEY_HOME_MATCH_SORT_TYPE, 0)
        set(value) = putInt(KEY_HOME_MATCH_SORT_TYPE, value)

    var inspirationSortType: Int
        get() = getInt(KEY_INSPIRATION_SORT_TYPE, 0)
        set(value) = putInt(KEY_INSPIRATION_SORT_TYPE, value)

    var homeLayoutMode: Int
        get() = getInt(KEY_HOME_LAYOUT_MODE, 0)
        set(value) = putInt(KEY_HOME_LAYOUT_MODE, value)

    var matchHomeLayoutMode: Int
        get() = getInt(KEY_MATCH_HOME_LAYOUT_MODE, 0)
        set(value) = putInt(KEY_MATCH_HOME_LAYOUT_MODE, value)

    /** 首页搭配区域的场合筛选 */
    var matchHomeOccasionId: Long
        get() = sharedPreferences.getLong(KEY_MATCH_HOME_OCCASION_ID, -1L)
        set(value) = putLong(KEY_MATCH_HOME_OCCASION_ID, value)

    /** 首页搭配区域的衣橱筛选 */
    var matchHomeWardrobeId: Long
        get() = sharedPreferences.getLong(KEY_MATCH_HOME_WARDROBE_ID, -1L)
        set(value) = putLong(KEY_MATCH_HOME_WARDROBE_ID, value)

    /** 首页搭配区域双层布局上排 */
    var matchHomePropertyRow1: Int
        get() = getInt(KEY_MATCH_HOME_PROPERTY_ROW1, 0)
        set(value) = putInt(KEY_MATCH_HOME_PROPERTY_ROW1, value)

    /** 首页搭配区域双层布局下排 */
    var matchHomePropertyRow2: Int
        get() = getInt(KEY_MATCH_HOME_PROPERTY_ROW2, 0)
        set(value) = putInt(KEY_MATCH_HOME_PROPERTY_ROW2, value)

    /**
     * Both version numbers are plain ints with no ordering enforced here. Whatever compares them
     * is responsible for that.
     */
    var matchDoubleLayoutGuideVersion: Int
        get() = getInt(KEY_MATCH_DOUBLE_LAYOUT_GUIDE_VERSION, 0)
        set(value) = putInt(KEY_MATCH_DOUBLE_LAYOUT_GUIDE_VERSION, value)

    var matchDoubleLayoutAcknowledgedVersion: Int
        get() = getInt(KEY_MATCH_DOUBLE_LAYOUT_ACKNOWLEDGED_VERSION, 0)
        set(value) = putInt(KEY_MATCH_DOUBLE_LAYOUT_ACKNOWLEDGED_VERSION, value)

    /** 首页列表：类别 */
    var homeListCategoryId: Long
        get() = sharedPreferences.getLong(KEY_HOME_LIST_CATEGORY_ID, -1L)
        set(value) = putLong(KEY_HOME_LIST_CATEGORY_ID, value)

    /** 首页列表：子类别 */
    var homeListSubCategoryId: Long
        get() = sharedPreferences.getLong(KEY_HOME_LIST_SUBCATEGORY_ID, -1L)
        set(value) = putLong(KEY_HOME_LIST_SUBCATEGORY_ID, value)

    /** 首页列表：第一排展示属性 */
    var homeListPropertyRow1: Int
        get() = getInt(KEY_HOME_LIST_PROPERTY_ROW1, 6)
        set(value) = putInt(KEY_HOME_LIST_PROPERTY_ROW1, value)

    /** 首页列表：第二排展示属性 */
    var homeListPropertyRow2: Int
        get() = getInt(KEY_HOME_LIST_PROPERTY_ROW2, 4)
        set(value) = putInt(KEY_HOME_LIST_PROPERTY_ROW2, value)

    /** 首页列表：第三排展示属性 */
    var homeListPropertyRow3: Int
        get() = getInt(KEY_HOME_LIST_PROPERTY_ROW3, 5)
        set(value) = putInt(KEY_HOME_LIST_PROPERTY_ROW3, value)

    /** 首页列表：第四排展示属性 */
    var homeListPropertyRow4: Int
        get() = getInt(KEY_HOME_LIST_PROPERTY_ROW4, 8)
        set(value) = putInt(KEY_HOME_LIST_PROPERTY_ROW4, value)

    /** 首页列表：双评分显示开关 */
    var homeDoubleRatingVisible: Boolean
        get() = getBoolean(KEY_HOME_DOUBLE_RATING_VISIBLE, true)
        set(value) = putBoolean(KEY_HOME_DOUBLE_RATING_VISIBLE, value)

    /** 衣物概览展示模式 */
    var itemOverviewDisplayMode: Int
        get() = getInt(KEY_ITEM_OVERVIEW_DISPLAY_MODE, 1)
        set(value) = putInt(KEY_ITEM_OVERVIEW_DISPLAY_MODE, value)

    /** 衣物概览 fixed 模式下展示的属性 value */
    var itemOverviewFixedProperty: Int
        get() = getInt(KEY_ITEM_OVERVIEW_FIXED_PROPERTY, 0)
        set(value) = putInt(KEY_ITEM_OVERVIEW_FIXED_PROPERTY, value)

    /** 选择器页面统一展示属性 */
    var itemSelectionDisplayProperty: Int
        get() = getInt(KEY_ITEM_SELECTION_DISPLAY_PROPERTY, 0)
        set(value) = putInt(KEY_ITEM_SELECTION_DISPLAY_PROPERTY, value)

    /** 衣物概览网格列数 */
    var itemOverviewGridColumnCount: Int
        get() = getInt(KEY_ITEM_OVERVIEW_GRID_COLUMN_COUNT, 3)
        set(value) = putInt(KEY_ITEM_OVERVIEW_GRID_COLUMN_COUNT, value)

    /**
     * Reads 0 until a version is written, like the other guide-version counters.
     */
    var itemOverviewGridGuideVersion: Int
        get() = getInt(KEY_ITEM_OVERVIEW_GRID_GUIDE_VERSION, 0)
        set(value) = putInt(KEY_ITEM_OVERVIEW_GRID_GUIDE_VERSION, value)

    /** 搭配概览网格列数 */
    var matchOverviewGridColumnCount: Int
        get() = getInt(KEY_MATCH_OVERVIEW_GRID_COLUMN_COUNT, 3)
        set(value) = putInt(KEY_MATCH_OVERVIEW_GRID_COLUMN_COUNT, value)

    /** 灵感概览网格列数 */
    var inspirationOverviewGridColumnCount: Int
        get() = getInt(KEY_INSPIRATION_OVERVIEW_GRID_COLUMN_COUNT, 3)
        set(value) = putInt(KEY_INSPIRATION_OVERVIEW_GRID_COLUMN_COUNT, value)

    /** 物品概览：是否显示物品状态角标 */
    var itemStatusBadgeVisible: Boolean
        get() = getBoolean(KEY_ITEM_STATUS_BADGE_VISIBLE, true)
        set(value) = putBoolean(KEY_ITEM_STATUS_BADGE_VISIBLE, value)

    /** 智能输入入口是否显示（默认显示） */
    var showSmartInputEntry: Boolean
        get() = getBoolean(KEY_SHOW_SMART_INPUT_ENTRY, true)
        set(value) = putBoolean(KEY_SHOW_SMART_INPUT_ENTRY, value)

    /** 物品图角标：是否隐藏「穿搭中」 */
    var hideWearingStatusBadge: Boolean
        get() = getBoolean(KEY_HIDE_WEARING_STATUS_BADGE, true)
        set(value) = putBoolean(KEY_HIDE_WEARING_STATUS_BADGE, value)

    /**
     * The one-time tip flags start at false and stay true once set; nothing here resets them
     * except clear().
     */
    var itemStatusBadgeTipShown: Boolean
        get() = getBoolean(KEY_ITEM_STATUS_BADGE_TIP_SHOWN, false)
        set(value) = putBoolean(KEY_ITEM_STATUS_BADGE_TIP_SHOWN, value)

    /**
     * Same one-time pattern as itemStatusBadgeTipShown, stored under its own key.
     */
    var imageColorPickAlertShown: Boolean
        get() = getBoolean(KEY_IMAGE_COLOR_PICK_ALERT_SHOWN, false)
        set(value) = putBoolean(KEY_IMAGE_COLOR_PICK_ALERT_SHOWN, value)

    /**
     * Same one-time pattern, stored under its own key.
     */
    var colorPickAddTipShown: Boolean
        get() = getBoolean(KEY_COLOR_PICK_ADD_TIP_SHOWN, false)
        set(value) = putBoolean(KEY_COLOR_PICK_ADD_TIP_SHOWN, value)

    /**
     * A null or blank value removes the key rather than storing an empty string, so the getter
     * returns either a non-blank id or null.
     */
    var newUserMembershipGiftInviteCampaignId: String?
        get() = getString(KEY_NEW_USER_MEMBERSHIP_GIFT_INVITE_CAMPAIGN_ID, null)
        set(value) {
            if (value.isNullOrBlank()) remove(KEY_NEW_USER_MEMBERSHIP_GIFT_INVITE_CAMPAIGN_ID)
            else putString(KEY_NEW_USER_MEMBERSHIP_GIFT_INVITE_CAMPAIGN_ID, value)
        }

    /**
     * Defaults to true, so color detection stays on until the user turns it off.
     */
    var autoDetectColorEnabled: Boolean
        get() = getBoolean(KEY_AUTO_DETECT_COLOR_ENABLED, true)
        set(value) = putBoolean(KEY_AUTO_DETECT_COLOR_ENABLED, value)

    /** 搭配概览展示模式 */
    var matchOverviewDisplayMode: Int
        get() = getInt(KEY_MATCH_OVERVIEW_DISPLAY_MODE, 0)
        set(value) = putInt(KEY_MATCH_OVERVIEW_DISPLAY_MODE, value)

    /** 搭配概览 fixed 模式下展示的属性 value */
    var matchOverviewFixedProperty: Int
        get() = getInt(KEY_MATCH_OVERVIEW_FIXED_PROPERTY, 0)
        set(value) = putInt(KEY_MATCH_OVERVIEW_FIXED_PROPERTY, value)

    // 标签显示开关
    var showMatchTab: Boolean
        get() = getBoolean(KEY_SHOW_MATCH_TAB, true)
        set(value) = putBoolean(KEY_SHOW_MATCH_TAB, value)

    /**
     * The calendar tab defaults to visible, like the match tab.
     */
    var showCalendarTab: Boolean
        get() = getBoolean(KEY_SHOW_CALENDAR_TAB, true)
        set(value) = putBoolean(KEY_SHOW_CALENDAR_TAB, value)

    /**
     * Unlike the other tabs this defaults to hidden, unless initializeInspirationTabVisibility has
     * seeded a value.
     */
    var showInspirationTab: Boolean
        get() = getBoolean(KEY_SHOW_INSPIRATION_TAB, false)
        set(value) = putBoolean(KEY_SHOW_INSPIRATION_TAB, value)

    /**
     * One-shot seeding. The first call writes hasUsedInspirationModule as the tab visibility only
     * if the user has never set it, and marks initialization done; later calls return immediately.
     * Example: a first call with true and no stored value makes the tab visible, but an explicitly
     * stored false is kept.
     */
    fun initializeInspirationTabVisibility(hasUsedInspirationModule: Boolean) {
        if (getBoolean(KEY_INSPIRATION_TAB_VISIBILITY_INITIALIZED, false)) return
        // commit = false applies the edit: memory updates at once and the disk write happens in
        // the background.
        sharedPreferences.edit(commit = false) {
            // contains() checks the values already stored, not this pending edit.
            if (!sharedPreferences.contains(KEY_SHOW_INSPIRATION_TAB)) {
                putBoolean(KEY_SHOW_INSPIRATION_TAB, hasUsedInspirationModule)
            }
            putBoolean(KEY_INSPIRATION_TAB_VISIBILITY_INITIALIZED, true)
        }
    }

    // 首次启动标志
    var isFirstLaunch: Boolean
        get() = getBoolean(KEY_FIRST_LAUNCH, true)
        set(value) = putBoolean(KEY_FIRST_LAUNCH, value)

    // 是否已同意隐私政策
    var isPrivacyPolicyAccepted: Boolean
        get() = hasAcceptedCurrentPrivacyPolicy(sharedPreferences)
        set(value) = sharedPreferences.edit(commit = false) {
            // Storing the acceptance flag also removes the stored version key in the same edit.
            putBoolean(KEY_PRIVACY_POLICY_ACCEPTED, value)
            remove(KEY_PRIVACY_POLICY_ACCEPTED_VERSION)
        }

    // 用户ID（兼容历史数值型 user_id）。
    var userId: String?
        get() = when (val value = sharedPreferences.all[KEY_USER_ID]) {
            is String -> value
            is Number -> value.toLong().toString()
            else -> null
        }
        set(value) = sharedPreferences.edit(commit = false) {
            // Null or blank removes the id. A numeric string is stored as a Long and anything else
            // as a String; the getter reads the raw value, so either form comes back as a String.
            // Example: "42" is stored as 42L and read back as "42", while "007" is read back as
            // "7".
            if (value.isNullOrBlank()) {
                remove(KEY_USER_ID)
            } else {
                // When the string is not a valid Long, toLongOrNull gives null and the elvis
                // operator stores the text as given.
                value.toLongOrNull()?.let { putLong(KEY_USER_ID, it) } ?: putString(KEY_USER_ID, value)
            }
        }

    // 用户名
    var username: String?
        get() = getString(KEY_USERNAME)
        set(value) = putString(KEY_USERNAME, value)

    // 主题模式设置
    var themeMode: Int
        get() = getInt(KEY_THEME_MODE, 0)
        set(value) = putInt(KEY_THEME_MODE, value)

    // 应用主题标识，默认保持经典蓝。
    var accentThemeIdentifier: String
        get() = getString(KEY_ACCENT_THEME_IDENTIFIER, "classic-blue") ?: "classic-blue"
        set(value) = putString(KEY_ACCENT_THEME_IDENTIFIER, value)

    // 货币设置
    var currency: String
        get() = getString(KEY_CURRENCY, "CNY") ?: "CNY"
        set(value) = putString(KEY_CURRENCY, value)

    // 通知设置
    var isNotificationEnabled: Boolean
        get() = getBoolean(KEY_NOTIFICATION_ENABLED, true)
        set(value) = putBoolean(KEY_NOTIFICATION_ENABLED, value)

    // 自动备份设置
    var isAutoBackupEnabled: Boolean
        get() = getBoolean(KEY_AUTO_BACKUP, false)
        set(value) = putBoolean(KEY_AUTO_BACKUP, value)

    // 上次备份时间
    var lastBackupTime: Long
        get() = sharedPreferences.getLong(KEY_LAST_BACKUP_TIME, 0L)
        set(value) = putLong(KEY_LAST_BACKUP_TIME, value)

    // 访问 Token
    var accessToken: String?
        get() = sharedPreferences.getString(KEY_ACCESS_TOKEN, null)
        set(value) = sharedPreferences.edit { putString(KEY_ACCESS_TOKEN, value) }

    /**
     * Writing null passes null to putString, which removes the key, so refreshToken reads null
     * again.
     */
    var refreshToken: String?
        get() = sharedPreferences.getString(KEY_REFRESH_TOKEN, null)
        set(value) = sharedPreferences.edit { putString(KEY_REFRESH_TOKEN, value) }

    /**
     * 0 is the "no known expiry" value that isAccessTokenExpired treats as not expired.
     */
    var tokenExpiresAt: Long
        get() = sharedPreferences.getLong(KEY_TOKEN_EXPIRES_AT, 0L)
        set(value) = sharedPreferences.edit { putLong(KEY_TOKEN_EXPIRES_AT, value) }

    /**
     * Follows the same 0-means-unknown rule, checked in isRefreshTokenExpired.
     */
    var refreshTokenExpiresAt: Long
        get() = sharedPreferences.getLong(KEY_REFRESH_TOKEN_EXPIRES_AT, 0L)
        set(value) = putLong(KEY_REFRESH_TOKEN_EXPIRES_AT, value)

    // 用户扩展信息
    var userEmail: String?
        get() = getString(KEY_USER_EMAIL)
        set(value) = putString(KEY_USER_EMAIL, value)

    /**
     * Assigning null removes the key through putString.
     */
    var userPhone: String?
        get() = getString(KEY_USER_PHONE)
        set(value) = putString(KEY_USER_PHONE, value)

    /**
     * Assigning null removes the key through putString.
     */
    var userAvatar: String?
        get() = getString(KEY_USER_AVATAR)
        set(value) = putString(KEY_USER_AVATAR, value)

    // 登录使用的邮箱（退出登录后可保留）
    var authEmail: String?
        get() = getString(KEY_AUTH_EMAIL)
        set(value) = putString(KEY_AUTH_EMAIL, value)

    // 记住的登录密码（退出登录时清除）
    var authPassword: String?
        get() = getString(KEY_AUTH_PASSWORD)
        set(value) = putString(KEY_AUTH_PASSWORD, value)

    // 客户端标识
    var clientId: String?
        get() = getString(KEY_CLIENT_ID)
        set(value) = putString(KEY_CLIENT_ID, value)

    // 待处理的微信支付订单号（空值时清除）
    var pendingWeChatOrderNo: String?
        get() = getString(KEY_PENDING_WECHAT_ORDER_NO, null)
        set(value) {
            // Null or blank clears the pending order, so the getter never returns an empty order
            // number.
            if (value.isNullOrBlank()) {
                remove(KEY_PENDING_WECHAT_ORDER_NO)
            } else {
                putString(KEY_PENDING_WECHAT_ORDER_NO, value)
            }
        }

    var pendingCloudCoinWeChatOrderNo: String?
        get() = getString(KEY_PENDING_CLOUD_COIN_WECHAT_ORDER_NO, null)
        set(value) {
            // Same clearing rule as pendingWeChatOrderNo, applied to its own key.
            if (value.isNullOrBlank()) {
                remove(KEY_PENDING_CLOUD_COIN_WECHAT_ORDER_NO)
            } else {
                putString(KEY_PENDING_CLOUD_COIN_WECHAT_ORDER_NO, value)
            }
        }

    // String操作
    fun putString(key: String, value: String?) = sharedPreferences.edit {
        // In SharedPreferences, putting a null string is the same as removing the key, so every
        // String property setter can clear its value by assigning null.
        putString(key, value)
    }

    /**
     * The default applies only when the key is missing; a stored empty string is returned as it
     * is.
     */
    fun getString(key: String, defaultValue: String? = null): String? {
        return sharedPreferences.getString(key, defaultValue)
    }

    // Int操作
    fun putInt(key: String, value: Int) = sharedPreferences.edit {
        // Writes the value at once through an applied edit, like the other put helpers.
        putInt(key, value)
    }

    /**
     * Throws ClassCastException if the key holds a value of another type; unlike getLong, there is
     * no fallback.
     */
    fun getInt(key: String, defaultValue: Int = 0): Int {
        return sharedPreferences.getInt(key, defaultValue)
    }

    // Long操作
    fun putLong(key: String, value: Long) = sharedPreferences.edit {
        putLong(key, value)
    }

    fun getLong(key: String, defaultValue: Long = 0L): Long {
        // Tries the typed read first. The catch branch handles a value stored under another type:
        // it converts the value and writes it back as a Long, so the next read takes the fast
        // path. Example: a stored Int 5 returns 5L and is rewritten, a Float 3.9f becomes 3, "12"
        // becomes 12, and "abc" returns the default without rewriting.
        return try {
            sharedPreferences.getLong(key, defaultValue)
        } catch (e: ClassCastException) {
            val rawValue = sharedPreferences.all[key]
            when (rawValue) {
                is Long -> rawValue
                is Int -> rawValue.toLong().also { putLong(key, it) }
                is Float -> rawValue.toLong().also { putLong(key, it) }
                is String -> rawValue.toLongOrNull()?.also { putLong(key, it) } ?: defaultValue
                else -> defaultValue
            }
        }
    }

    // Boolean操作
    fun putBoolean(key: String, value: Boolean) {
        // Each put helper opens its own edit, so consecutive property assignments are separate
        // apply calls, not one atomic change.
        sharedPreferences.edit { putBoolean(key, value) }
    }

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        // Like getInt, there is no type fallback.
        return sharedPreferences.getBoolean(key, defaultValue)
    }

    // Float操作
    fun putFloat(key: String, value: Float) = sharedPreferences.edit {
        // Like the other put helpers, this writes immediately.
        putFloat(key, value)
    }

    fun getFloat(key: String, defaultValue: Float = 0f): Float {
        // Returns the default only when the key is absent.
        return sharedPreferences.getFloat(key, defaultValue)
    }

    // 删除操作
    fun remove(key: String) {
        // Removing a key that is not present leaves the file unchanged.
        sharedPreferences.edit { remove(key) }
    }

    // 检查是否包含key
    fun contains(key: String): Boolean {
        // True even when the stored value has a type other than the one a caller expects.
        return sharedPreferences.contains(key)
    }

    // 清除所有数据
    fun clear() {
        // Wipes every key in the file, settings and flags included, not only login data.
        sharedPreferences.edit { clear() }
    }

    // 获取所有preferences
    fun getAll(): Map<String, *> {
        // The returned map is what the getters that handle mixed types inspect.
        return sharedPreferences.all
    }

    // 登录态便捷方法
    fun saveLoginInfo(
        userId: String,
        username: String,
        accessToken: String,
        refreshToken: String? = null,
        accessExpiresInSeconds: Long? = null,
        refreshExpiresInSeconds: Long? = null,
        email: String? = null,
        phone: String? = null,
        avatar: String? = null
    ) {
        // Every field is overwritten. Omitted email, phone, avatar or refresh token are stored as
        // null, which removes the old value rather than keeping it.
        this.userId = userId
        this.username = username
        this.accessToken = accessToken
        this.refreshToken = refreshToken
        this.userEmail = email
        this.userPhone = phone
        this.userAvatar = avatar
        // Must run after refreshToken is assigned, because updateTokenExpiry reads the stored
        // refresh token to decide whether to reset its expiry.
        updateTokenExpiry(accessExpiresInSeconds, refreshExpiresInSeconds)
    }

    fun updateToken(
        accessToken: String,
        refreshToken: String? = null,
        accessExpiresInSeconds: Long? = null,
        refreshExpiresInSeconds: Long? = null
    ) {
        this.accessToken = accessToken
        // A null refreshToken keeps the existing one, so a plain access-token refresh leaves the
        // refresh token in place.
        if (refreshToken != null) {
            this.refreshToken = refreshToken
        }
        // The access expiry is always recomputed. With no refresh lifetime given and a refresh
        // token still stored, the old refresh expiry is kept.
        updateTokenExpiry(accessExpiresInSeconds, refreshExpiresInSeconds)
    }

    /**
     * Alias with a 5-minute default buffer (5 * 60 * 1000 = 300,000 ms).
     */
    fun isTokenExpired(bufferTimeMs: Long = 5 * 60 * 1000L): Boolean {
        return isAccessTokenExpired(bufferTimeMs)
    }

    fun isAccessTokenExpired(bufferTimeMs: Long = 5 * 60 * 1000L): Boolean {
        // An expiry of 0 or less means unknown and counts as not expired. Otherwise the token is
        // expired once now plus the buffer reaches the expiry. Example: with 4 minutes left and a
        // 5-minute buffer, it already reports expired.
        if (tokenExpiresAt <= 0L) return false
        return System.currentTimeMillis() + bufferTimeMs >= tokenExpiresAt
    }

    fun isRefreshTokenExpired(bufferTimeMs: Long = 60 * 1000L): Boolean {
        // Same rule as for the access token, with a 60,000 ms default buffer.
        if (refreshTokenExpiresAt <= 0L) return false
        return System.currentTimeMillis() + bufferTimeMs >= refreshTokenExpiresAt
    }

    fun hasValidRefreshToken(): Boolean {
        // Needs a non-blank refresh token whose expiry, if known, is more than a minute away.
        return !refreshToken.isNullOrBlank() && !isRefreshTokenExpired()
    }

    val isLoggedIn: Boolean
        get() = (!accessToken.isNullOrBlank() && !isAccessTokenExpired(0L)) || hasValidRefreshToken()

    fun clearLoginInfo(preserveAuthEmail: Boolean = false, overrideAuthEmail: String? = null) {
        // The email to keep is chosen in this order: a non-blank override, then, only if
        // preserveAuthEmail is set, the stored authEmail, then userEmail, and otherwise null.
        // Example: no override, preserve true, blank authEmail and userEmail "a@b" keeps "a@b".
        val authEmailToPreserve = overrideAuthEmail?.takeIf { it.isNotBlank() }
            ?: if (preserveAuthEmail) authEmail?.takeIf { it.isNotBlank() } ?: userEmail?.takeIf { it.isNotBlank() } else null
        // Computed before this reset, because these assignments remove userEmail and the current
        // authEmail.
        accessToken = null
        refreshToken = null
        tokenExpiresAt = 0L
        refreshTokenExpiresAt = 0L
        userId = null
        username = null
        userEmail = null
        userPhone = null
        userAvatar = null
        // Assigning null here removes the stored login email.
        authEmail = authEmailToPreserve
        authPassword = null
    }

    /**
     * Calls clearLoginInfo with its defaults, so the login email is cleared as well. Backup time
     * and pending orders are then reset on top.
     */
    fun clearAllUserData() {
        clearLoginInfo()
        lastBackupTime = 0L
        pendingWeChatOrderNo = null
        pendingCloudCoinWeChatOrderNo = null
    }

    private fun updateTokenExpiry(accessExpiresInSeconds: Long? = null, refreshExpiresInSeconds: Long? = null) {
        // Turns a lifetime in seconds into an absolute time in epoch milliseconds. Example: 3600
        // gives now + 3,600,000 ms. A null or non-positive lifetime stores 0, which means unknown.
        tokenExpiresAt = if (accessExpiresInSeconds != null && accessExpiresInSeconds > 0) {
            System.currentTimeMillis() + accessExpiresInSeconds * 1000L
        } else {
            0L
        }
        when {
            // Any supplied refresh lifetime replaces the stored expiry; 0 or a negative value
            // stores 0.
            refreshExpiresInSeconds != null -> {
                refreshTokenExpiresAt = if (refreshExpiresInSeconds > 0) {
                    System.currentTimeMillis() + refreshExpiresInSeconds * 1000L
                } else {
                    0L
                }
            }
            // With no lifetime given, the expiry is reset only when no refresh token remains, so
            // an existing token keeps its previous expiry.
            refreshToken.isNullOrBlank() -> refreshTokenExpiresAt = 0L
        }
    }

    // 当前衣橱ID
    private var currentWardrobeIdProp: Long
        get() = sharedPreferences.getLong(KEY_CURRENT_WARDROBE_ID, 1L) // 默认为1
        set(value) = putLong(KEY_CURRENT_WARDROBE_ID, value)

    // 默认衣橱ID
    private var defaultWardrobeIdProp: Long
        get() = sharedPreferences.getLong(KEY_DEFAULT_WARDROBE_ID, 1L) // 默认为1
        set(value) = putLong(KEY_DEFAULT_WARDROBE_ID, value)

    // 获取当前衣橱ID（如果未设置，返回默认衣橱ID）
    fun getCurrentWardrobeId(): Long {
        // Both the current and the default wardrobe id read 1 when unset, so this falls back to
        // the default id only when the current id was stored as 0 or a negative number.
        val currentId = currentWardrobeIdProp
        return if (currentId > 0) currentId else defaultWardrobeIdProp
    }

    // 设置当前衣橱ID
    fun setCurrentWardrobeId(wardrobeId: Long) {
        // Any value is stored, including 0 or a negative value, which later makes
        // getCurrentWardrobeId return the default id.
        currentWardrobeIdProp = wardrobeId
    }

    // 重置为默认衣橱
    fun resetToDefaultWardrobe() {
        // Copies the default id into the current id, so later changes to the default do not follow
        // automatically.
        currentWardrobeIdProp = defaultWardrobeIdProp
    }

    // 日历设置
    var calendarShowImages: Boolean
        get() = getBoolean(KEY_CALENDAR_SHOW_IMAGES, false)
        set(value) = putBoolean(KEY_CALENDAR_SHOW_IMAGES, value)

    /**
     * Defaults to 0 when unset, like the other mode integers.
     */
    var calendarViewMode: Int
        get() = getInt(KEY_CALENDAR_VIEW_MODE, 0)
        set(value) = putInt(KEY_CALENDAR_VIEW_MODE, value)

    // 天气共享设置
    var isWeatherSharingEnabled: Boolean
        get() = getBoolean(KEY_SHARE_WEATHER_INFO, false)
        set(value) = putBoolean(KEY_SHARE_WEATHER_INFO, value)

    fun getWeatherTemperatureRange(): Pair<Float, Float> {
        // Sanitizes on read as well, so even out-of-range stored floats are returned as a valid
        // integer range.
        return sanitizeWeatherTemperatureRange(
            min = getFloat(KEY_WEATHER_TEMP_RANGE_MIN, WEATHER_TEMP_DEFAULT_MIN),
            max = getFloat(KEY_WEATHER_TEMP_RANGE_MAX, WEATHER_TEMP_DEFAULT_MAX)
        )
    }

    fun setWeatherTemperatureRange(min: Float, max: Float) {
        // Both bounds are sanitized together before writing, so each depends on the other.
        val (sanitizedMin, sanitizedMax) = sanitizeWeatherTemperatureRange(min, max)
        // Writes both floats in one edit, so the min and max are applied together.
        sharedPreferences.edit {
            putFloat(KEY_WEATHER_TEMP_RANGE_MIN, sanitizedMin)
            putFloat(KEY_WEATHER_TEMP_RANGE_MAX, sanitizedMax)
        }
    }

    fun resetWeatherTemperatureRange() {
        // Passes the defaults through the same sanitizing path; they are already valid.
        setWeatherTemperatureRange(WEATHER_TEMP_DEFAULT_MIN, WEATHER_TEMP_DEFAULT_MAX)
    }

    private fun sanitizeWeatherTemperatureRange(min: Float, max: Float): Pair<Float, Float> {
        // Each bound is rounded to the nearest whole degree and then clamped, the minimum to [-30,
        // 44] and the maximum to [-29, 45]. roundToInt throws on NaN.
        var sanitizedMin = min.roundToInt().toFloat().coerceIn(
            WEATHER_TEMP_SYSTEM_MIN,
            WEATHER_TEMP_SYSTEM_MAX - WEATHER_TEMP_MIN_GAP
        )
        var sanitizedMax = max.roundToInt().toFloat().coerceIn(
            WEATHER_TEMP_SYSTEM_MIN + WEATHER_TEMP_MIN_GAP,
            WEATHER_TEMP_SYSTEM_MAX
        )
        // When the bounds touch or cross, the max is raised to min + 1, capped at 45, and the min
        // is lowered below it. Example: 20 and 20 become 20 and 21, and 44.6 and 10 become 44 and
        // 45.
        if (sanitizedMin >= sanitizedMax) {
            sanitizedMax = (sanitizedMin + WEATHER_TEMP_MIN_GAP).coerceAtMost(WEATHER_TEMP_SYSTEM_MAX)
            sanitizedMin = sanitizedMin.coerceAtMost(sanitizedMax - WEATHER_TEMP_MIN_GAP)
        }
        return sanitizedMin to sanitizedMax
    }

    // 抠图设置
    var backgroundRemovalMethod: String
        get() = normalizeBackgroundRemovalMethod(sharedPreferences.all[KEY_BACKGROUND_REMOVAL_METHOD])
        set(value) = putString(KEY_BACKGROUND_REMOVAL_METHOD, value)

    /**
     * Takes the raw stored value, so strings and legacy integers both pass through it. The stored
     * "local" and any unknown value read back as "removebg". The setter stores its argument
     * without normalizing it.
     */
    private fun normalizeBackgroundRemovalMethod(value: Any?): String {
        return when (value) {
            "removebg", "local" -> "removebg"
            "mlkit" -> "mlkit"
            "api" -> "api"
            // Older integer settings map 0 to "removebg" and 1 to "api".
            0 -> "removebg" // 旧版数值设置兼容
            1 -> "api"
            else -> "removebg"
        }
    }

    /**
     * Defaults to true, so auto cutout stays on until turned off.
     */
    var isAutoCutoutEnabled: Boolean
        get() = getBoolean(KEY_AUTO_CUTOUT_ENABLED, true)
        set(value) = putBoolean(KEY_AUTO_CUTOUT_ENABLED, value)

    // ML Kit 就绪通知标记
    var isMlKitReadyNotificationPending: Boolean
        get() = getBoolean(KEY_MLKIT_READY_NOTIFICATION_PENDING, false)
        set(value) = putBoolean(KEY_MLKIT_READY_NOTIFICATION_PENDING, value)

    /**
     * Trims and lowercases with Locale.ROOT, so the comparison does not depend on the device
     * locale. Example: " Aliyun_Bailian " becomes "bailian".
     */
    private fun normalizeSmartInputRecognitionAIProvider(value: String?): String {
        val provider = value?.trim()?.lowercase(Locale.ROOT)
        // Two spellings map to "bailian"; null and every other value map to "deepseek", and the
        // setter stores this normalized form.
        return if (provider == "bailian" || provider == "aliyun_bailian") "bailian" else "deepseek"
    }

    // 智能录入的识别模型服务商。
    var smartInputRecognitionAIProvider: String
        get() = normalizeSmartInputRecognitionAIProvider(
            getString(KEY_SMART_INPUT_RECOGNITION_AI_PROVIDER, "deepseek")
        )
        set(value) = putString(
            KEY_SMART_INPUT_RECOGNITION_AI_PROVIDER,
            normalizeSmartInputRecognitionAIProvider(value)
        )

    // -------------------- 衣橱列表季节筛选 --------------------
    var wardrobeSeasonFilter: Int
        get() = getInt(KEY_WARDROBE_SEASON_FILTER, 0)
        set(value) = putInt(KEY_WARDROBE_SEASON_FILTER, value)
}
