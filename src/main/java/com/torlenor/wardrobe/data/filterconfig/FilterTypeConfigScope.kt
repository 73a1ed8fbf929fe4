/*
 * Two filter-config scopes, each pairing the prefix FilterTypeConfigKeys puts before keys with its
 * own preference key name.
 */
package com.torlenor.wardrobe.data.filterconfig

enum class FilterTypeConfigScope(
    val keyPrefix: String,
    val preferenceKey: String
) {
    ITEM_OVERVIEW(
        keyPrefix = "item",
        preferenceKey = "item_overview_filter_type_configs_json"
    ),
    MATCH_OVERVIEW(
        keyPrefix = "match",
        preferenceKey = "match_overview_filter_type_configs_json"
    )
}
