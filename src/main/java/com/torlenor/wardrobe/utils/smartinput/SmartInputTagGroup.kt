/*
 * Bundles one tag type with a list of tags; nothing checks that they match.
 */
package com.torlenor.wardrobe.utils.smartinput

import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.data.model.TagTypeModel

data class SmartInputTagGroup(
    val tagType: TagTypeModel,
    val tags: List<TagModel>,
)
