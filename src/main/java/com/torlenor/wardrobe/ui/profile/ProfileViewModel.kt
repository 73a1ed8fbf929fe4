/*
 * Holds the profile screen's display state as LiveData: the statistics card, version text, member
 * status text and wardrobe title. Raw counts and the total price go into a private base LiveData,
 * either pushed by the screen or loaded from the analytics repository. A MediatorLiveData joins
 * that base value with the current currency, so the card is rebuilt when either one changes.
 * Member status starts as the non-member string and is replaced by refreshMembershipStatus.
 * Restoring deleted wardrobes is passed straight through to the recovery repository.
 */
package com.torlenor.wardrobe.ui.profile

import dagger.hilt.android.lifecycle.HiltViewModel
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.AnalyticsRepository
import com.torlenor.wardrobe.data.repository.DataRecoveryRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.RestoreDeletedWardrobeResult
import com.torlenor.wardrobe.data.repository.membership.MembershipStateProvider
import com.torlenor.wardrobe.data.repository.membership.MembershipStateStatus
import com.torlenor.wardrobe.data.repository.membership.StoreMembershipService
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.manager.CurrencyManager
import com.torlenor.wardrobe.ui.common.widgets.StatisticsCardView
import com.torlenor.wardrobe.ui.member.StoreMembershipPlanTitleResolver
import com.torlenor.wardrobe.ui.member.StoreMembershipStatusFormatter
import com.torlenor.wardrobe.ui.member.localizedMemberStatus
import com.torlenor.wardrobe.utils.AppVersionHelper
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class ProfileViewModel @Inject constructor(
    application: Application,
    private val analyticsRepository: AnalyticsRepository,
    private val dataRecoveryRepository: DataRecoveryRepository,
    private val membershipStateProvider: MembershipStateProvider,
    private val storeMembershipService: StoreMembershipService
) : AndroidViewModel(application) {

    /**
     * Its currentCurrency LiveData is one of the mediator's two sources, and its symbol is read
     * each time the card data is rebuilt.
     */
    private val currencyManager = CurrencyManager.getInstance(application)
    /**
     * Numbers without any currency attached; written through .value, so every write must happen on
     * the main thread, which viewModelScope's default dispatcher provides.
     */
    private val _baseStatisticsData = MutableLiveData<BaseStatisticsData>()
    /**
     * Emits only after base data exists, because updateStatisticsData ignores a null base value.
     */
    private val _statisticsData = MediatorLiveData<StatisticsCardView.StatisticsData>()
    val statisticsData: LiveData<StatisticsCardView.StatisticsData> = _statisticsData

    private val _versionInfo = MutableLiveData<String>()
    val versionInfo: LiveData<String> = _versionInfo

    private val _memberStatus = MutableLiveData<String>()
    val memberStatus: LiveData<String> = _memberStatus


    private val _wardrobeTitle = MutableLiveData<String>()
    val wardrobeTitle: LiveData<String> = _wardrobeTitle

    /**
     * A data class, so two loads that return the same numbers compare as equal.
     */
    private data class BaseStatisticsData(
        val itemsCount: Int,
        val matchesCount: Int,
        val totalPrice: Double
    )

    init {
        _statisticsData.addSource(_baseStatisticsData) { baseData ->
            updateStatisticsData(baseData)
        }
        /**
         * Rebuilds from the last base value with the new currency; if the currency changes before
         * any statistics arrive, nothing is emitted.
         */
        _statisticsData.addSource(currencyManager.currentCurrency) {
            updateStatisticsData(_baseStatisticsData.value)
        }
        /**
         * Defaults are set synchronously so observers see text before any refresh or update call.
         */
        _versionInfo.value = AppVersionHelper.getFormattedVersion(application)
        _memberStatus.value = application.localizedString(R.string.account_non_member)
        _wardrobeTitle.value = application.localizedString(R.string.builtin_wardrobe_default)
    }

    private fun updateStatisticsData(baseData: BaseStatisticsData?) {
        baseData?.let {
            // The symbol falls back to a fixed character when the manager returns null. For
            // example, base (12, 3, 450.0) becomes a card showing 12 items, 3 matches and 450.0
            // with the current symbol.
            _statisticsData.value = StatisticsCardView.StatisticsData(
                itemsCount = it.itemsCount,
                matchesCount = it.matchesCount,
                totalPrice = it.totalPrice,
                currencySymbol = currencyManager.getCurrentCurrencySymbol() ?: "\u00a5"
            )
        }
    }

    /**
     * 更新统计数据
     */
    fun updateStatistics(itemsCount: Int, matchesCount: Int, totalPrice: Double) {
        // Writing here triggers the mediator, so the card updates without a separate call.
        _baseStatisticsData.value = BaseStatisticsData(
            itemsCount = itemsCount,
            matchesCount = matchesCount,
            totalPrice = totalPrice
        )
    }

    /**
     * 更新会员状态
     */
    fun updateMemberStatus(status: String) {
        _memberStatus.value = status
    }

    /**
     * Resets only the member text; statistics and the wardrobe title keep their values.
     */
    fun clearUserSessionState() {
        _memberStatus.value = getApplication<Application>().localizedString(R.string.account_non_member)
    }

    fun refreshMembershipStatus(forceRefresh: Boolean = false) {
        viewModelScope.launch {
            val state = membershipStateProvider.getMembershipState(forceRefresh)
            // Only these three statuses change the text; any other status leaves the current text
            // as it is.
            when (state.status) {
                MembershipStateStatus.LOGGED_OUT,
                MembershipStateStatus.NON_MEMBER,
                MembershipStateStatus.VIP -> {
                    // When the store service manages membership, the text comes from its
                    // entitlement snapshot at this moment, and the provider's state only decides
                    // whether an update happens.
                    if (storeMembershipService.managesMembership) {
                        val entitlement = storeMembershipService.uiState.value.entitlement
                        val planTitle = StoreMembershipPlanTitleResolver.resolve(
                            getApplication(),
                            entitlement.productId
                        )
                        updateMemberStatus(
                            StoreMembershipStatusFormatter.formatValue(
                                getApplication(),
                                entitlement,
                                planTitle
                            )
                        )
                    } else {
                        // Otherwise the text is derived from the provider's state.
                        updateMemberStatus(getApplication<Application>().localizedMemberStatus(state))
                    }
                }
                else -> Unit
            }
        }
    }

    /**
     * 更新衣橱标题
     */
    fun updateWardrobeTitle(title: String) {
        _wardrobeTitle.value = title
    }

    /**
     * 加载统计数据（从仓库获取）
     */
    fun loadStatisticsData(wardrobeID: Long) {
        viewModelScope.launch {
            // The outcome replaces the base data, and the mediator turns it into card data.
            when (val result = analyticsRepository.getProfileStatistics(wardrobeID)) {
                is DataResult.Success -> {
                    _baseStatisticsData.value = BaseStatisticsData(
                        itemsCount = result.data.itemsCount,
                        matchesCount = result.data.matchesCount,
                        totalPrice = result.data.totalPrice
                    )
                }
                is DataResult.Error -> {
                    // On error the card shows zeros instead of keeping the numbers from an earlier
                    // load.
                    _baseStatisticsData.value = BaseStatisticsData(
                        itemsCount = 0,
                        matchesCount = 0,
                        totalPrice = 0.0
                    )
                }
                is DataResult.Loading -> {
                    // 不更新数据，保持当前状态
                }
            }
        }
    }

    /**
     * Must be called from a coroutine; the repository's result is returned unchanged.
     */
    suspend fun restoreDeletedWardrobeData(): DataResult<RestoreDeletedWardrobeResult> =
        dataRecoveryRepository.restoreDeletedWardrobes()
}
