/*
 * Drives the membership screen: it loads plans and membership status, tracks the chosen plan,
 * validates and redeems codes, creates WeChat Pay orders and checks them once payment returns. All
 * screen state sits in one MutableStateFlow of MemberUiState, and every method changes it through
 * copy. One-off effects such as toasts, dialogs and the request to launch payment go out through a
 * buffered channel exposed as a flow. After a purchase, the order number is saved to preferences
 * and to state before the launch event is sent, so that handleWeChatPayCallback or onPageResumed
 * can query that order later. Once the order reaches a final outcome, the saved number is cleared
 * and the membership status is reloaded. initialize must be called once to start the first load;
 * later calls do nothing.
 */
package com.torlenor.wardrobe.ui.member

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.network.models.MembershipPlanResponse
import com.torlenor.wardrobe.data.network.models.PaymentOrderResponse
import com.torlenor.wardrobe.data.network.models.WechatAppPayParamsResponse
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.membership.MembershipRepository
import com.torlenor.wardrobe.data.repository.membership.MembershipStateProvider
import com.torlenor.wardrobe.data.repository.membership.MembershipStateStatus
import com.torlenor.wardrobe.data.repository.payment.PaymentRepository
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.pay.wechat.callback.WeChatPayCallbackEvent
import com.torlenor.wardrobe.pay.wechat.model.WeChatPayRequest
import com.torlenor.wardrobe.pay.wechat.model.WeChatPayResult
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.MembershipDisplayHelper
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Hilt injects the application context, which is used here only to resolve localized strings,
 * along with the membership, payment and preference dependencies.
 */
@HiltViewModel
class MemberViewModel @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val membershipRepository: MembershipRepository,
    private val membershipStateProvider: MembershipStateProvider,
    private val paymentRepository: PaymentRepository,
    private val preferenceManager: PreferenceManager
) : ViewModel() {

    /**
     * The status text starts as the non-member string. The pending order number is read back from
     * preferences, so an order left open when the process ended can still be checked by
     * onPageResumed.
     */
    private val _uiState = MutableStateFlow(
        MemberUiState(
            memberStatusText = localizedString(context, R.string.account_membership_status_non_member),
            pendingOrderNo = preferenceManager.pendingWeChatOrderNo
        )
    )
    /**
     * Read-only view of the state for the UI; only this class writes _uiState.
     */
    val uiState: StateFlow<MemberUiState> = _uiState.asStateFlow()

    /**
     * With Channel.BUFFERED, events sent while no collector is active wait in the buffer.
     * receiveAsFlow hands each event to a single collector and never replays it. trySend in
     * sendEvent fails instead of suspending when the buffer is full, so the event is dropped in
     * that case.
     */
    private val _events = Channel<MemberUiEvent>(Channel.BUFFERED)
    val events: Flow<MemberUiEvent> = _events.receiveAsFlow()

    /**
     * Set by the first initialize call so that later calls from a recreated screen neither reset
     * the status text nor reload the page.
     */
    private var initialized = false
    /**
     * Id of the last payment callback processed, used to ignore the same callback event if it is
     * delivered again.
     */
    private var lastHandledCallbackId: Long? = null

    fun initialize(initialMemberStatus: String?) {
        if (initialized) return
        initialized = true
        // A non-blank status passed in by the caller is shown right away, formatted with the
        // status template. It stays until loadMembershipStatus replaces it.
        if (!initialMemberStatus.isNullOrBlank()) {
            _uiState.update {
                it.copy(
                    memberStatusText = localizedString(context, R.string.account_membership_status, initialMemberStatus)
                )
            }
        }
        // The first load is silent; the "refreshed" toast is only for refreshes the user asks for.
        refreshPage(showToast = false)
    }

    fun refreshPage(showToast: Boolean) {
        // A refresh already running makes this call a no-op, so repeated taps do not start
        // parallel loads.
        if (_uiState.value.isPageRefreshing) return
        viewModelScope.launch {
            _uiState.update { it.copy(isPageRefreshing = true) }
            // Plans load before status, one after the other in the same coroutine. The success
            // toast needs both calls to return true, so a LOGGED_OUT status applies its text but
            // still suppresses the toast.
            val plansOk = loadMembershipPlans()
            val statusOk = loadMembershipStatus()
            _uiState.update { it.copy(isPageRefreshing = false) }
            if (showToast && plansOk && statusOk) {
                sendEvent(
                    MemberUiEvent.ShowToast(localizedString(context, R.string.account_membership_refreshed))
                )
            }
        }
    }

    fun selectPlan(planCode: String) {
        // Selecting the plan that is already selected returns early and leaves the state
        // untouched.
        if (_uiState.value.selectedPlanCode == planCode) return
        _uiState.update { it.copy(selectedPlanCode = planCode) }
    }

    fun purchaseSelectedPlan() {
        val selectedPlan = _uiState.value.selectedPlan
        // Checks run in order: a missing selection, then permanent membership. Each failing check
        // shows a toast and stops before any network call.
        if (selectedPlan == null) {
            sendEvent(
                MemberUiEvent.ShowToast(localizedString(context, R.string.account_no_membership_plan))
            )
            return
        }

        if (_uiState.value.isPermanentMember) {
            sendEvent(
                MemberUiEvent.ShowToast(localizedString(context, R.string.account_permanent_no_repurchase))
            )
            return
        }

        viewModelScope.launch {
            // isSubmitting stays true for the whole order request. It is cleared after the when
            // block for every result, including errors.
            _uiState.update { it.copy(isSubmitting = true) }
            // A Loading result is ignored here, so it produces no message and no order.
            when (val result = paymentRepository.createWechatOrder(selectedPlan.code)) {
                is NetworkResult.Success -> handleCreateOrderSuccess(result.data)
                is NetworkResult.Error -> {
                    sendEvent(MemberUiEvent.ShowToast(buildCreateOrderErrorMessage(result)))
                }

                is NetworkResult.Loading -> Unit
            }
            _uiState.update { it.copy(isSubmitting = false) }
        }
    }

    fun redeemMembershipCode(rawCode: String) {
        // Inline-input errors are used here instead of toasts so that the messages appear in the
        // redeem dialog. The length check runs on the trimmed code, so " ABCD1234EFGH " has 12
        // characters after trimming and passes.
        if (_uiState.value.isRedeemingCode) return
        val redeemCode = rawCode.trim()
        if (redeemCode.isBlank()) {
            sendEvent(
                MemberUiEvent.ShowRedeemCodeInputError(localizedString(context, R.string.account_enter_redeem_code))
            )
            return
        }
        if (redeemCode.length != REDEEM_CODE_LENGTH) {
            sendEvent(
                MemberUiEvent.ShowRedeemCodeInputError(localizedString(context, R.string.account_enter_12_digit_redeem_code))
            )
            return
        }
        if (_uiState.value.isPermanentMember) {
            sendEvent(
                MemberUiEvent.ShowRedeemCodeInputError(localizedString(context, R.string.account_permanent_no_redeem))
            )
            return
        }

        viewModelScope.launch {
            // isRedeemingCode blocks further redeem calls until the request and its handlers
            // finish, including the forced status refresh on success.
            _uiState.update { it.copy(isRedeemingCode = true) }
            when (val result = membershipRepository.redeemMembershipCode(redeemCode)) {
                is NetworkResult.Success -> handleRedeemCodeSuccess(result.data, redeemCode)
                is NetworkResult.Error -> handleRedeemCodeError(result.code, result.message)
                is NetworkResult.Loading -> Unit
            }
            _uiState.update { it.copy(isRedeemingCode = false) }
        }
    }

    /**
     * Second step of a redeem code that needs payment. The UI calls it after the
     * ShowRedeemPaymentConfirm event, passing that event's plan code and redeem code. The
     * isSubmitting guard stops a second order while one is being created.
     */
    fun purchaseRedeemDiscountCode(planCode: String, redeemCode: String) {
        if (_uiState.value.isSubmitting) return
        val normalizedRedeemCode = redeemCode.trim()
        if (planCode.isBlank() || normalizedRedeemCode.isBlank()) {
            sendEvent(
                MemberUiEvent.ShowToast(localizedString(context, R.string.account_redeem_payment_incomplete))
            )
            return
        }
        if (_uiState.value.isPermanentMember) {
            sendEvent(
                MemberUiEvent.ShowToast(localizedString(context, R.string.account_permanent_no_repurchase))
            )
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true) }
            // The order is created for the given plan together with the trimmed code. Success
            // follows the same launch path as a plain purchase.
            when (
                val result = paymentRepository.createWechatOrder(
                    planCode = planCode,
                    redeemCode = normalizedRedeemCode
                )
            ) {
                is NetworkResult.Success -> handleCreateOrderSuccess(result.data)
                is NetworkResult.Error -> {
                    sendEvent(MemberUiEvent.ShowToast(buildCreateOrderErrorMessage(result)))
                }

                is NetworkResult.Loading -> Unit
            }
            _uiState.update { it.copy(isSubmitting = false) }
        }
    }

    /**
     * Returns false when this callback id was already handled, so the caller can tell whether the
     * event was consumed. The id is recorded before handling, so a callback that arrives with no
     * pending order still counts as handled.
     */
    fun handleWeChatPayCallback(event: WeChatPayCallbackEvent): Boolean {
        if (lastHandledCallbackId == event.id) return false
        lastHandledCallbackId = event.id
        handleWeChatPayResult(event.result)
        return true
    }

    /**
     * Only shows a toast. The pending order number stays saved, so onPageResumed may still query
     * that order.
     */
    fun onLaunchPayFailed() {
        sendEvent(
            MemberUiEvent.ShowToast(localizedString(context, R.string.account_launch_wechat_failed))
        )
    }

    fun selectPlanAt(index: Int) {
        // An index outside the plan list is ignored.
        val plan = _uiState.value.plans.getOrNull(index) ?: return
        selectPlan(plan.code)
    }

    fun onPageResumed() {
        // Runs only when an order is pending and the state does not report being busy. Query
        // errors are silent here. callbackResult is null, so the cancel and callback-failure
        // branches cannot match. A still-pending order sends no message and stays saved for the
        // next resume.
        val pendingOrderNo = _uiState.value.pendingOrderNo ?: return
        if (_uiState.value.isBusy) return
        viewModelScope.launch {
            _uiState.update { it.copy(isVerifyingOrder = true) }
            val result = paymentRepository.queryWechatOrder(pendingOrderNo)
            if (result is NetworkResult.Success) {
                handleQueryOrderSuccess(result.data, callbackResult = null)
            }
            _uiState.update { it.copy(isVerifyingOrder = false) }
        }
    }

    private suspend fun loadMembershipPlans(): Boolean {
        return when (val result = membershipRepository.getMembershipPlans()) {
            is NetworkResult.Success -> {
                // Plans are sorted by sortOrder, then by id. For example, (sortOrder 2, id 5), (1,
                // 9) and (1, 3) become (1, 3), (1, 9), (2, 5).
                val plans = result.data.sortedWith(
                    compareBy<MembershipPlanResponse> { it.sortOrder }.thenBy { it.id }
                ).map { it.toUiModel() }

                // The fallback runs in order: the current selection if it is still in the new
                // list, then DEFAULT_SELECTED_PLAN_CODE, then the first plan. With an empty list
                // the selection becomes null.
                _uiState.update { currentState ->
                    // Keep the current selection if it is still offered, otherwise prefer the default plan, then the first one.
                    val selectedPlanCode = currentState.selectedPlanCode
                        ?.takeIf { code -> plans.any { it.code == code } }
                        ?: plans.firstOrNull { it.code == DEFAULT_SELECTED_PLAN_CODE }?.code
                        ?: plans.firstOrNull()?.code
                    currentState.copy(
                        plans = plans,
                        selectedPlanCode = selectedPlanCode
                    )
                }
                true
            }

            is NetworkResult.Error -> {
                sendEvent(
                    MemberUiEvent.ShowToast(
                        if (result.code == 404) {
                            localizedString(context, R.string.account_membership_api_unavailable)
                        } else if (result.message.isNotBlank()) {
                            result.message
                        } else {
                            localizedString(context, R.string.account_membership_load_failed)
                        }
                    )
                )
                false
            }

            is NetworkResult.Loading -> false
        }
    }

    private suspend fun loadMembershipStatus(forceRefresh: Boolean = false): Boolean {
        // forceRefresh is passed straight to the provider. The page load uses the default false,
        // while refreshMembershipStatusAfterMemberChange always passes true.
        val membershipState = membershipStateProvider.getMembershipState(forceRefresh)
        return when (membershipState.status) {
            MembershipStateStatus.VIP -> {
                applyMembershipState(membershipState)
                true
            }

            MembershipStateStatus.NON_MEMBER -> {
                applyMembershipState(membershipState)
                true
            }

            // A logged-out state is still shown in the status text, but the load counts as failed
            // for the refresh toast.
            MembershipStateStatus.LOGGED_OUT -> {
                applyMembershipState(membershipState)
                false
            }

            // A failed check leaves the current status text and permanent flag as they were.
            MembershipStateStatus.CHECK_FAILED -> false
        }
    }

    private fun handleCreateOrderSuccess(response: PaymentOrderResponse) {
        // When payment is not ready, any saved order is cleared first. An already-paid order
        // triggers a silent page refresh instead of an error; any other reason is mapped to a
        // message.
        if (!response.paymentReady) {
            updatePendingOrderNo(null)
            if (response.paymentReason == "ORDER_ALREADY_PAID") {
                sendEvent(
                    MemberUiEvent.ShowToast(localizedString(context, R.string.account_order_paid_refreshing))
                )
                refreshPage(showToast = false)
            } else {
                sendEvent(MemberUiEvent.ShowToast(mapPaymentReason(response.paymentReason)))
            }
            return
        }

        val appPayParams = response.wechatPay?.appPayParams
        // The server may report the payment as ready but omit the app parameters. That is treated
        // as a failure and the pending order is cleared.
        if (appPayParams == null) {
            updatePendingOrderNo(null)
            sendEvent(
                MemberUiEvent.ShowToast(localizedString(context, R.string.account_wechat_params_missing))
            )
            return
        }

        // The order number is saved before the launch event is sent, so a callback or a resume
        // that arrives later can find the order to query.
        updatePendingOrderNo(response.orderNo)
        sendEvent(
            MemberUiEvent.LaunchWeChatPay(
                request = appPayParams.toWeChatPayRequest(),
                orderNo = response.orderNo
            )
        )
    }

    private fun buildCreateOrderErrorMessage(error: NetworkResult.Error<PaymentOrderResponse>): String {
        // A 401 asks the user to log in. Other codes show the server message, or the generic
        // create-order failure text when the message is blank.
        return when (error.code) {
            401 -> localizedString(context, R.string.account_login_before_membership)
            else -> error.message.ifBlank { localizedString(context, R.string.account_create_order_failed) }
        }
    }

    private suspend fun handleQueryOrderSuccess(
        response: PaymentOrderResponse,
        callbackResult: WeChatPayResult?
    ) {
        // Branch order decides the outcome. A PAID status wins even if the callback reported
        // cancel or failure, because the server status is checked first. A callback cancel then
        // clears the order even while the server still has it open. CLOSED and FAILED come next.
        // Anything else leaves the order pending.
        when {
            response.orderStatus == ORDER_STATUS_PAID -> {
                updatePendingOrderNo(null)
                // The forced refresh runs before the dialog is sent so that the success message
                // can include the updated expiry. It also updates isPermanentMember.
                val membershipState = refreshMembershipStatusAfterMemberChange()
                sendEvent(
                    MemberUiEvent.ShowResultDialog(
                        title = localizedString(context, R.string.account_purchase_success),
                        message = buildPaymentSuccessMessage(response, membershipState)
                    )
                )
            }

            callbackResult == WeChatPayResult.Cancelled -> {
                updatePendingOrderNo(null)
                sendEvent(
                    MemberUiEvent.ShowToast(localizedString(context, R.string.account_payment_cancelled))
                )
            }

            response.orderStatus == ORDER_STATUS_CLOSED -> {
                updatePendingOrderNo(null)
                sendEvent(
                    MemberUiEvent.ShowToast(
                        localizedString(context, R.string.account_plan_order_closed, response.planName)
                    )
                )
            }

            response.orderStatus == ORDER_STATUS_FAILED || callbackResult is WeChatPayResult.Failed -> {
                updatePendingOrderNo(null)
                sendEvent(
                    MemberUiEvent.ShowResultDialog(
                        title = localizedString(context, R.string.account_purchase_failed),
                        message = buildPaymentFailureMessage(response, callbackResult)
                    )
                )
            }

            else -> {
                // The order is still open. The pending number is kept, and a toast is shown only
                // when this check came from a payment callback rather than a page resume.
                if (callbackResult != null) {
                    sendEvent(
                        MemberUiEvent.ShowToast(buildPendingQueryMessage(callbackResult))
                    )
                }
            }
        }
    }

    private suspend fun handleRedeemCodeSuccess(
        response: com.torlenor.wardrobe.data.network.models.RedeemMembershipCodeResponse,
        redeemCode: String
    ) {
        // A response with success false shows the server message in the redeem input, or a generic
        // text when that message is blank.
        if (!response.success) {
            sendEvent(
                MemberUiEvent.ShowRedeemCodeInputError(
                    response.message.ifBlank {
                        localizedString(context, R.string.account_redeem_unavailable)
                    }
                )
            )
            return
        }

        // For a code that needs payment, the redeem dialog is dismissed before the confirm event
        // is sent. Because the channel keeps send order, the UI receives these two events in that
        // order.
        if (response.requiresPayment) {
            sendEvent(MemberUiEvent.DismissRedeemCodeDialog)
            sendEvent(buildRedeemPaymentConfirmEvent(response, redeemCode))
            return
        }

        // The status refresh runs before the dialog is dismissed, so isRedeemingCode stays true
        // until the new status is applied.
        val membershipState = refreshMembershipStatusAfterMemberChange()
        sendEvent(MemberUiEvent.DismissRedeemCodeDialog)
        sendEvent(
            MemberUiEvent.ShowResultDialog(
                title = localizedString(context, R.string.account_redeem_success),
                message = buildRedeemSuccessMessage(response, membershipState)
            )
        )
    }

    private fun handleRedeemCodeError(code: Int, message: String) {
        when (code) {
            // These codes are shown inline in the redeem input. A 401 and all other codes become
            // toasts.
            400, 422, 429 -> {
                sendEvent(
                    MemberUiEvent.ShowRedeemCodeInputError(
                        message.ifBlank { localizedString(context, R.string.account_redeem_unavailable) }
                    )
                )
            }

            401 -> {
                sendEvent(
                    MemberUiEvent.ShowToast(localizedString(context, R.string.account_login_expired_retry))
                )
            }

            else -> {
                sendEvent(
                    MemberUiEvent.ShowToast(message.ifBlank { localizedString(context, R.string.account_redeem_failed) })
                )
            }
        }
    }

    private fun handleWeChatPayResult(result: WeChatPayResult) {
        // A missing or blank pending order ends the handling with no message, for example when the
        // callback arrives after the order was already cleared.
        val pendingOrderNo = _uiState.value.pendingOrderNo?.takeIf { it.isNotBlank() } ?: return

        viewModelScope.launch {
            _uiState.update { it.copy(isVerifyingOrder = true) }
            when (val queryResult = paymentRepository.queryWechatOrder(pendingOrderNo)) {
                is NetworkResult.Success -> {
                    handleQueryOrderSuccess(queryResult.data, result)
                }

                is NetworkResult.Error -> {
                    // When the order query fails, the message falls back to one chosen from the
                    // callback result. A 401 overrides everything, and otherwise a non-blank
                    // server message is preferred over the fallback. The pending order stays saved
                    // after any query error.
                    val fallbackMessage = when (result) {
                        WeChatPayResult.Success -> localizedString(context, R.string.account_payment_pending_manual_refresh)
                        WeChatPayResult.Cancelled -> localizedString(context, R.string.account_payment_cancelled)
                        is WeChatPayResult.Failed -> localizedPaymentFailure(result)
                    }
                    val finalMessage = when (queryResult.code) {
                        401 -> localizedString(context, R.string.account_login_expired)
                        else -> queryResult.message.ifBlank { fallbackMessage }
                    }
                    sendEvent(MemberUiEvent.ShowToast(finalMessage))
                }

                is NetworkResult.Loading -> Unit
            }
            _uiState.update { it.copy(isVerifyingOrder = false) }
        }
    }

    /**
     * Used only when the queried order is still open, to tell the user how the callback ended.
     */
    private fun buildPendingQueryMessage(callbackResult: WeChatPayResult): String {
        return when (callbackResult) {
            WeChatPayResult.Success -> localizedString(context, R.string.account_payment_pending_refresh)
            WeChatPayResult.Cancelled -> localizedString(context, R.string.account_payment_cancelled)
            is WeChatPayResult.Failed -> localizedPaymentFailure(callbackResult)
        }
    }

    /**
     * Updates the status text and isPermanentMember together. isPermanentMember is what blocks
     * purchases and redeems for permanent members.
     */
    private fun applyMembershipState(status: com.torlenor.wardrobe.data.repository.membership.MembershipState) {
        _uiState.update {
            it.copy(
                memberStatusText = context.localizedMemberStatus(status, includePrefix = true),
                isPermanentMember = MembershipDisplayHelper.isPermanent(status)
            )
        }
    }

    /**
     * Always forces a fresh status. The state is returned for VIP and NON_MEMBER. LOGGED_OUT is
     * applied but returns null, and CHECK_FAILED returns null without applying anything. A null
     * result makes the message builders fall back to generic expiry text.
     */
    private suspend fun refreshMembershipStatusAfterMemberChange(): com.torlenor.wardrobe.data.repository.membership.MembershipState? {
        val membershipState = membershipStateProvider.getMembershipState(forceRefresh = true)
        return when (membershipState.status) {
            MembershipStateStatus.VIP -> {
                applyMembershipState(membershipState)
                membershipState
            }

            MembershipStateStatus.NON_MEMBER -> {
                applyMembershipState(membershipState)
                membershipState
            }

            MembershipStateStatus.LOGGED_OUT -> {
                applyMembershipState(membershipState)
                null
            }

            MembershipStateStatus.CHECK_FAILED -> null
        }
    }

    private fun buildPaymentSuccessMessage(
        response: PaymentOrderResponse,
        membershipState: com.torlenor.wardrobe.data.repository.membership.MembershipState?
    ): String {
        // The expiry text is chosen in order: unknown state gives a "refresh to see expiry" hint,
        // then the permanent text, then the formatted expiry date. When that date is null or
        // blank, the text points to the membership page instead.
        val expiryText = when {
            membershipState == null -> {
                localizedString(context, R.string.account_membership_expiry_refresh)
            }

            MembershipDisplayHelper.isPermanent(membershipState) -> {
                localizedString(context, R.string.account_membership_permanent_active)
            }

            else -> {
                MembershipDisplayHelper.formatMembershipExpiry(membershipState)
                    ?.takeIf { it.isNotBlank() }
                    ?.let { localizedString(context, R.string.account_membership_expiry_date, it) }
                    ?: localizedString(context, R.string.account_membership_expiry_page)
            }
        }

        return localizedString(context, R.string.account_purchase_success_message, response.planName, expiryText)
    }

    private fun buildPaymentFailureMessage(
        response: PaymentOrderResponse,
        callbackResult: WeChatPayResult?
    ): String {
        // A callback failure and a server FAILED status both produce the plan-failed text built
        // from the order's plan name. localizedPaymentFailure is still called for a callback
        // failure, so its code and message are logged.
        return when {
            callbackResult is WeChatPayResult.Failed -> {
                localizedPaymentFailure(callbackResult)
                    .let { localizedString(context, R.string.account_plan_purchase_failed, response.planName) }
            }

            response.orderStatus == ORDER_STATUS_FAILED -> {
                localizedString(context, R.string.account_plan_purchase_failed, response.planName)
            }

            else -> {
                localizedString(context, R.string.account_plan_payment_unconfirmed, response.planName)
            }
        }
    }

    /**
     * Logs the raw failure code and message, then returns one generic text whatever the failure
     * was.
     */
    private fun localizedPaymentFailure(result: WeChatPayResult.Failed): String {
        Logger.w(
            "MemberViewModel",
            "微信支付失败: code=${result.code}, message=${result.message.orEmpty()}"
        )
        return localizedString(context, R.string.account_payment_incomplete)
    }

    private fun buildRedeemSuccessMessage(
        response: com.torlenor.wardrobe.data.network.models.RedeemMembershipCodeResponse,
        membershipState: com.torlenor.wardrobe.data.repository.membership.MembershipState?
    ): String {
        // When the refreshed state is unavailable, a VIP state is built from the redeem response's
        // expireAt and sourceType, so the message can still show permanent or dated expiry text.
        val displayState = membershipState ?: com.torlenor.wardrobe.data.repository.membership.MembershipState(
            status = MembershipStateStatus.VIP,
            isLoggedIn = true,
            isVip = true,
            expireAt = response.expireAt,
            sourceType = response.sourceType
        )
        val expiryText = if (MembershipDisplayHelper.isPermanent(displayState)) {
            localizedString(context, R.string.account_membership_permanent_active)
        } else {
            MembershipDisplayHelper.formatMembershipExpiry(displayState)
                ?.takeIf { it.isNotBlank() }
                ?.let { localizedString(context, R.string.account_membership_expiry_date, it) }
                ?: localizedString(context, R.string.account_membership_expiry_page)
        }
        return localizedString(context, R.string.account_redeem_success_message, response.planName, expiryText)
    }

    private fun buildRedeemPaymentConfirmEvent(
        response: com.torlenor.wardrobe.data.network.models.RedeemMembershipCodeResponse,
        redeemCode: String
    ): MemberUiEvent.ShowRedeemPaymentConfirm {
        // The redeem code passed in is the trimmed user input, not a value from the response. Both
        // prices are formatted from cent amounts with the response currency.
        return MemberUiEvent.ShowRedeemPaymentConfirm(
            planCode = response.planCode,
            redeemCode = redeemCode,
            planName = response.planName,
            listPriceText = MembershipDisplayHelper.formatPrice(response.listPriceCent, response.currency),
            finalPriceText = MembershipDisplayHelper.formatPrice(response.finalPriceCent, response.currency)
        )
    }

    private fun MembershipPlanResponse.toUiModel(): MemberPlanUiModel {
        val price = MembershipDisplayHelper.formatPlanPrice(this)
        // The formatted price is computed once and used for both the price text and the button
        // label.
        return MemberPlanUiModel(
            plan = this,
            title = name,
            priceText = price,
            originalPriceText = MembershipDisplayHelper.formatPlanOriginalPrice(this),
            buttonText = localizedString(context, R.string.account_plan_purchase_button, price, name),
            showPromotionBadge = MembershipDisplayHelper.shouldShowPromotionBadge(this)
        )
    }

    private fun WechatAppPayParamsResponse.toWeChatPayRequest(): WeChatPayRequest {
        // Copies the server's app payment parameters field by field into the request used by the
        // payment launcher.
        return WeChatPayRequest(
            appId = appId,
            partnerId = partnerId,
            prepayId = prepayId,
            nonceStr = nonceStr,
            timeStamp = timeStamp,
            sign = sign,
            packageValue = packageValue
        )
    }

    private fun mapPaymentReason(reason: String?): String {
        // Known reason codes map to specific texts, and null or empty maps to a generic one. Any
        // other code starting with WECHAT_PAY_CONFIG_MISSING_ has its suffix inserted into a
        // template, so WECHAT_PAY_CONFIG_MISSING_APP_ID passes APP_ID. Codes that match nothing
        // are shown as they are.
        return when (reason) {
            "WECHAT_PAY_DISABLED" -> localizedString(context, R.string.account_wechat_disabled)
            "WECHAT_PAY_CRYPTO_DEPENDENCY_MISSING" -> localizedString(context, R.string.account_wechat_crypto_missing)
            "WECHAT_PAY_API_V3_KEY_INVALID" -> localizedString(context, R.string.account_wechat_v3_key_invalid)
            "WECHAT_PAY_PRIVATE_KEY_NOT_FOUND" -> localizedString(context, R.string.account_wechat_private_key_missing)
            "WECHAT_PAY_PUBLIC_KEY_NOT_FOUND" -> localizedString(context, R.string.account_wechat_public_key_missing)
            "WECHAT_PAY_NOTIFY_URL_INVALID" -> localizedString(context, R.string.account_wechat_notify_invalid)
            "WECHAT_PAY_NOTIFY_URL_WITH_QUERY_NOT_ALLOWED" -> localizedString(context, R.string.account_wechat_notify_query_disallowed)
            "WECHAT_PAY_NOTIFY_URL_PRIVATE_HOST_NOT_ALLOWED" -> localizedString(context, R.string.account_wechat_notify_private_disallowed)
            null, "" -> localizedString(context, R.string.account_payment_unavailable)
            else -> {
                when {
                    reason.startsWith("WECHAT_PAY_CONFIG_MISSING_") -> {
                        localizedString(
                            context,
                            R.string.account_wechat_config_missing,
                            reason.removePrefix("WECHAT_PAY_CONFIG_MISSING_")
                        )
                    }

                    else -> reason
                }
            }
        }
    }

    /**
     * Writes preferences first, then state, so both copies stay in step. The preference copy
     * survives process death and seeds the initial state.
     */
    private fun updatePendingOrderNo(orderNo: String?) {
        preferenceManager.pendingWeChatOrderNo = orderNo
        _uiState.update { it.copy(pendingOrderNo = orderNo) }
    }

    private fun sendEvent(event: MemberUiEvent) {
        // trySend never suspends, so this can be called from non-suspending code. Its result is
        // ignored.
        _events.trySend(event)
    }

    companion object {
        /**
         * The default plan is used only when the current selection is missing from a newly loaded
         * list.
         */
        private const val DEFAULT_SELECTED_PLAN_CODE = "YEARLY_VIP"
        /**
         * These status strings are compared exactly with the orderStatus returned by the order
         * query.
         */
        private const val ORDER_STATUS_PAID = "PAID"
        private const val ORDER_STATUS_CLOSED = "CLOSED"
        private const val ORDER_STATUS_FAILED = "FAILED"
        /**
         * Compared with the length of the trimmed code.
         */
        private const val REDEEM_CODE_LENGTH = 12
    }
}
