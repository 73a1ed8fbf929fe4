/*
 * Room entity for DB_MatchRule: item, class and subclass ID strings, null by default, plus
 * inherited WardrobeBaseModel fields.
 */
package com.torlenor.wardrobe.data.model

import androidx.room.Entity

@Entity(tableName = "DB_MatchRule")
data class MatchRuleModel (var itemIDs: String? = null,
                           var classIDs: String? = null,
                           var subclassIDs: String? = null) : WardrobeBaseModel()
