/*
 * Maps each backed-up database table to the JSON file that holds it under the data directory. The
 * companion splits the entries into optional and required sets. Export takes every entry in
 * declaration order. The validator checks only the required files when it inspects an extracted
 * package.
 */
package com.torlenor.wardrobe.data.backup.crossplatform

/**
 * 跨端备份协议中的模块化表分片定义。
 */
enum class CrossPlatformBackupTable(
    val tableName: String,
    val fileName: String
) {
    WARDROBES("DB_Wardrobe", "wardrobes.json"),
    CLASSES("DB_Class", "classes.json"),
    SUBCLASSES("DB_SubClass", "subclasses.json"),
    TAG_TYPES("DB_TagType", "tag_types.json"),
    TAGS("DB_Tag", "tags.json"),
    LOCATIONS("DB_Location", "locations.json"),
    BRANDS("DB_Brand", "brands.json"),
    COLORS("DB_Color", "colors.json"),
    ITEMS("DB_Item", "items.json"),
    MATCHES("DB_MatchItem", "matches.json"),
    WEAR_LOGS("DB_WearLog", "wear_logs.json"),
    OCCASIONS("DB_Occassion", "occasions.json"),
    INSPIRATION_COLLECTIONS("DB_InspirationCollection", "inspiration_collections.json"),
    INSPIRATIONS("DB_Inspiration", "inspirations.json"),
    SETTINGS("DB_Settings", "settings.json"),
    WEATHER("DB_Weather", "weather.json"),
    MATCH_RULES("DB_MatchRule", "match_rules.json"),
    CURRENCIES("DB_Currency", "currencies.json"),
    BODY_DATA("DB_BodyData", "body_data.json"),
    SIZE_DETAIL_DEFINITIONS("SizeDetailDefinition", "size_detail_definitions.json"),
    SIZE_DETAIL_CATEGORY_CONFIGS("SizeDetailCategoryConfig", "size_detail_category_configs.json"),
    CALENDAR_COVERS("DB_CalendarCover", "calendar_covers.json"),
    CALENDAR_REMARKS("DB_CalendarRemark", "calendar_remarks.json");

    /**
     * Gives a path relative to the extracted root; for example, ITEMS becomes "data/items.json".
     */
    fun relativePath(): String = "${CrossPlatformBackupSpec.DATA_DIR_NAME}/$fileName"

    companion object {
        /**
         * Lists the inspiration and size-detail tables, whose files may be absent from a package
         * without failing validateExtractedPackage.
         */
        private val optionalTables = setOf(
            INSPIRATION_COLLECTIONS,
            INSPIRATIONS,
            SIZE_DETAIL_DEFINITIONS,
            SIZE_DETAIL_CATEGORY_CONFIGS
        )

        /**
         * Returns all 23 entries in declaration order, including the optional ones.
         */
        fun getExportTables(): List<CrossPlatformBackupTable> = values().toList()

        /**
         * 校验解压包时允许缺失的可选数据表。
         */
        fun getOptionalTables(): List<CrossPlatformBackupTable> = optionalTables.toList()

        /**
         * Returns the 19 entries that are not in optionalTables, in declaration order.
         */
        fun getRequiredTables(): List<CrossPlatformBackupTable> {
            return values().filterNot { optionalTables.contains(it) }
        }
    }
}
