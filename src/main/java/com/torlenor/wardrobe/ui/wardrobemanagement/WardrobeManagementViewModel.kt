/*
 * Supplies the wardrobe-specific operations behind a generic management screen. Loading, renaming,
 * creating, reordering and deleting wardrobes are forwarded to the repository or the wardrobe
 * manager, and their DataResult is passed back. Deletion first checks whether the target is the
 * current wardrobe, because a successful delete of that wardrobe is followed by a switch to
 * wardrobe 1. Delete-content summaries and the quota check are exposed so callers can query them
 * before acting.
 */
package com.torlenor.wardrobe.ui.wardrobemanagement

import com.torlenor.wardrobe.data.model.WardrobeStatistics
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.WardrobeDeleteContentAction
import com.torlenor.wardrobe.data.repository.WardrobeDeleteContentSummary
import com.torlenor.wardrobe.data.repository.WardrobeRepository
import com.torlenor.wardrobe.data.repository.membership.MembershipQuotaCheckResult
import com.torlenor.wardrobe.data.repository.membership.MembershipQuotaGate
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementViewModel
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class WardrobeManagementViewModel @Inject constructor(
    private val wardrobeRepository: WardrobeRepository,
    private val wardrobeManager: WardrobeManager,
    private val membershipQuotaGate: MembershipQuotaGate
) : BaseManagementViewModel<WardrobeStatistics>() {

    override suspend fun loadData(params: Array<out Any?>): DataResult<List<WardrobeStatistics>> {
        return wardrobeRepository.getWardrobeManagementList()
    }

    override suspend fun updateItemName(itemId: Long, newName: String): DataResult<Any> {
        return wardrobeRepository.renameWardrobe(itemId, newName)
    }

    override suspend fun addNewItem(name: String, params: Array<out Any?>): DataResult<Any> {
        return try {
            // A success is reduced to the new wardrobe's ID, so the caller gets the ID rather than
            // the whole object. Errors are logged and returned unchanged, and any other result,
            // such as Loading, passes through as is.
            when (val result = wardrobeManager.createWardrobeWithDefaults(name)) {
                is DataResult.Success -> DataResult.Success(result.data.ID)
                is DataResult.Error -> {
                    Logger.e("WardrobeManagementVM", "新衣橱创建失败", result.exception)
                    result
                }
                else -> result
            }
        } catch (e: Exception) {
            // Exceptions thrown while creating are turned into DataResult.Error, so the caller
            // gets a result instead of a thrown exception.
            Logger.e("WardrobeManagementVM", "创建新衣橱时发生异常", e)
            DataResult.Error(e)
        }
    }

    override suspend fun deleteItem(itemId: Long): DataResult<Any> {
        // The generic delete from the base class always uses the DeleteEmpty action and passes no
        // target wardrobe.
        return deleteWardrobeSafely(itemId, WardrobeDeleteContentAction.DeleteEmpty)
    }

    suspend fun getDeleteContentSummary(wardrobeId: Long): DataResult<WardrobeDeleteContentSummary> {
        return wardrobeRepository.getDeleteContentSummary(wardrobeId)
    }

    /**
     * 删除衣橱并执行指定内容处理动作。
     * 若删除的是当前衣橱，删除成功后切换到ID为1的衣橱。
     */
    suspend fun deleteWardrobeSafely(
        wardrobeId: Long,
        action: WardrobeDeleteContentAction,
        targetWardrobeId: Long? = null
    ): DataResult<Unit> {
        // Captured before the repository call, so the later decision reflects the wardrobe that
        // was current when deletion started.
        val deletingCurrentWardrobe = wardrobeManager.currentWardrobeID == wardrobeId
        val deleteResult = wardrobeRepository.deleteWardrobeSafely(wardrobeId, action, targetWardrobeId)
        // Any non-success result, including Loading, returns here, so a failed delete never
        // triggers a wardrobe switch.
        if (deleteResult !is DataResult.Success) return deleteResult
        if (!deletingCurrentWardrobe) return DataResult.Success(Unit)

        // Only an Error from the switch is surfaced; Success and Loading both report success.
        // Example: current wardrobe is 5 and 5 is deleted, so the delete succeeds and the view
        // then switches to wardrobe 1.
        return when (val switchResult = wardrobeManager.switchToWardrobe(1L)) {
            is DataResult.Error -> switchResult
            else -> DataResult.Success(Unit)
        }
    }

    public override suspend fun updateItemOrder(reorderedList: List<WardrobeStatistics>): DataResult<Any> {
        // The repository receives only IDs, in the new display order, for example [3, 1, 2].
        val orderedIds = reorderedList.map { it.wardrobeId }
        return wardrobeRepository.reorderWardrobes(orderedIds)
    }

    suspend fun switchToWardrobe(wardrobeId: Long): DataResult<Unit> {
        // The switch's payload is dropped in favour of Unit, while Error and Loading results are
        // returned unchanged.
        return when (val result = wardrobeManager.switchToWardrobe(wardrobeId)) {
            is DataResult.Success -> DataResult.Success(Unit)
            is DataResult.Error -> result
            is DataResult.Loading -> result
        }
    }

    suspend fun checkWardrobeCreationAllowance(): MembershipQuotaCheckResult {
        return membershipQuotaGate.checkWardrobeCreationAllowance()
    }
}
