package com.torlenor.wardrobe.data.model

/**
 * Rule holding item, class and subclass IDs as nullable strings, each null until set.
 */
data class MatchRuleModel (var itemIDs: String? = null,
                           var classIDs: String? = null,
                           var subclassIDs: String? = null) : WardrobeBaseModel()
