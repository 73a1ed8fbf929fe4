/*
 * Reads and writes random-match rules and draws outfit suggestions from them. A rule stores its
 * fixed items, classes and subclasses as comma-separated ID strings. resolve turns these back into
 * models, dropping class and subclass IDs that no longer load. generateRandomMatches groups the
 * wardrobe's items that are neither trashed nor in memory by each chosen class or subclass. It
 * then hands those groups, with the fixed items, to RandomMatchGenerator. Every public call goes
 * through safeCall and reports failures as DataResult.Error.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.MatchRuleDao
import com.torlenor.wardrobe.data.dao.SubClassDao
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchRuleModel
import com.torlenor.wardrobe.utils.TimeUtils
import javax.inject.Inject
import javax.inject.Singleton

/** Random-match rules: fixed items plus the classes and subclasses the other pieces are drawn from. */
@Singleton
class MatchRuleRepository @Inject constructor(
    private val matchRuleDao: MatchRuleDao,
    private val itemDao: ItemDao,
    private val classDao: ClassDao,
    private val subClassDao: SubClassDao
) : BaseRepository<MatchRuleModel, MatchRuleDao>(matchRuleDao) {

    suspend fun getResolvedRules(wardrobeID: Long): DataResult<List<ResolvedMatchRule>> = safeCall {
        matchRuleDao.getByWardrobeID(wardrobeID).map { resolve(it) }
    }

    suspend fun getResolvedRule(ruleId: Long): DataResult<ResolvedMatchRule?> = safeCall {
        matchRuleDao.getById(ruleId)?.let { resolve(it) }
    }

    /** Inserts a new rule when [ruleId] is not positive; returns the rule's ID. */
    suspend fun saveRule(
        wardrobeId: Long,
        ruleId: Long,
        name: String?,
        itemIds: List<Long>,
        classIds: List<Long>,
        subClassIds: List<Long>
    ): DataResult<Long> = safeCall {
        // A positive ruleId that matches no row falls back to a new rule instead of failing.
        val rule = (if (ruleId > 0) matchRuleDao.getById(ruleId) else null) ?: MatchRuleModel().apply {
            wardrobeID = wardrobeId
            createDate = TimeUtils.getCurrentTimestampMillis()
        }
        rule.name = name
        // IDs are stored as comma-joined text, so [3, 7] becomes "3,7"; an empty list becomes an
        // empty string, which ids() reads back as no IDs.
        rule.itemIDs = itemIds.joinToString(",")
        rule.classIDs = classIds.joinToString(",")
        rule.subclassIDs = subClassIds.joinToString(",")
        // The update branch returns the existing ID; the insert branch returns the value insert
        // gives back.
        if (rule.ID > 0) {
            matchRuleDao.update(rule)
            rule.ID
        } else {
            matchRuleDao.insert(rule)
        }
    }

    suspend fun deleteRule(ruleId: Long): DataResult<Unit> = safeCall {
        matchRuleDao.getById(ruleId)?.let { matchRuleDao.delete(it) }
    }

    /** Draws up to [count] distinct matches: the fixed items plus one active item per selected class or subclass. */
    suspend fun generateRandomMatches(rule: ResolvedMatchRule, count: Int = 10): DataResult<List<RandomMatchCandidate>> = safeCall {
        val active = itemDao.getByWardrobeID(rule.rule.wardrobeID).filter { !it.trash && !it.memory }
        val itemsByType = linkedMapOf<String, List<ItemModel>>()
        // Classes are keyed by class ID and subclasses by classID-subclassID, for example "4" and
        // "4-12". The LinkedHashMap keeps the rule's order, and empty groups are still passed on.
        rule.classModels.forEach { c -> itemsByType["${c.ID}"] = active.filter { it.classID == c.ID } }
        rule.subClassModels.forEach { s -> itemsByType["${s.classID}-${s.ID}"] = active.filter { it.subClassID == s.ID } }
        RandomMatchGenerator.generate(rule.fixedItems, itemsByType, count)
    }

    private suspend fun resolve(rule: MatchRuleModel): ResolvedMatchRule {
        // Skips the item query entirely when the rule has no fixed item IDs.
        val fixedItems = ids(rule.itemIDs).takeIf { it.isNotEmpty() }?.let { itemDao.getByIds(it) }.orEmpty()
        val classes = ids(rule.classIDs).mapNotNull { classDao.getById(it) }
        val subClasses = ids(rule.subclassIDs).mapNotNull { subClassDao.getById(it) }
        // Adds each subclass's parent class to the chosen classes, keeping one entry per class ID.
        val related = (classes + subClasses.mapNotNull { classDao.getById(it.classID) }).distinctBy { it.ID }
        return ResolvedMatchRule(rule, fixedItems, classes, subClasses, related)
    }

    /**
     * Example: " 5,x,5,9" gives [5, 9]. Entries are trimmed, non-numbers are dropped, and repeats
     * are removed in first-seen order; null gives an empty list.
     */
    private fun ids(raw: String?): List<Long> =
        raw?.split(",")?.mapNotNull { it.trim().toLongOrNull() }?.distinct().orEmpty()
}
