/*
 * Stores, for each wardrobe class and subclass, which size-detail keys to show, kept as a text key
 * array that defaults to [], and turns a row into a snapshot with the keys parsed.
 */
package com.torlenor.wardrobe.data.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.torlenor.wardrobe.utils.SizeDetailCategoryConfigSnapshot
import com.torlenor.wardrobe.utils.SizeDetailsUtils
import com.torlenor.wardrobe.utils.TimeUtils

/**
 * 码子要显示的内容分类设置
 */
@Entity(
    tableName = "SizeDetailCategoryConfig",
    indices = [Index(value = ["wardrobeId", "classId", "subClassId"], unique = true)]
)
/**
 * The unique index allows at most one row for each combination of wardrobeId, classId and
 * subClassId.
 */
data class SizeDetailCategoryConfigModel(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
    var wardrobeId: Long = 0L,
    var classId: Long = 0L,
    var subClassId: Long = 0L,
    var inheritParent: Boolean = false,
    var sizeDetailKeys: String = "[]",
    var updateDate: Long = TimeUtils.getCurrentTimestampMillis()
) {
    fun keys(): List<String> = SizeDetailsUtils.parseKeyArray(sizeDetailKeys)

    /**
     * Re-parses sizeDetailKeys on each call, and leaves id, wardrobeId and updateDate out of the
     * snapshot.
     */
    fun toSnapshot(): SizeDetailCategoryConfigSnapshot {
        return SizeDetailCategoryConfigSnapshot(
            classId = classId,
            subClassId = subClassId,
            inheritParent = inheritParent,
            keys = keys()
        )
    }
}
