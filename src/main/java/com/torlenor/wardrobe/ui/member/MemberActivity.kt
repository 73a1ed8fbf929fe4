/*
 * Membership screen with three plan cards, a purchase button and a redeem code dialog, all driven
 * by MemberViewModel. onCreate wires clicks to the view model and initializes it with the status
 * passed in the intent. While the activity is started, it runs the view model observers, and also
 * the store observers when the store service manages membership. render redraws the cards and
 * button from MemberUiState, and renderStoreMembership replaces the status text from a store
 * entitlement. The redeem dialog and its binding are kept in fields so later events can show an
 * input error, refresh its buttons or close it.
 */
package com.torlenor.wardrobe.ui.member

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.textfield.TextInputEditText
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.membership.MembershipStateProvider
import com.torlenor.wardrobe.data.repository.membership.StoreMembershipService
import com.torlenor.wardrobe.data.repository.membership.StoreMembershipUiState
import com.torlenor.wardrobe.databinding.ActivityMemberBinding
import com.torlenor.wardrobe.databinding.DialogMemberRedeemCodeBinding
import com.torlenor.wardrobe.ui.common.widgets.NavigationBarStyle
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 会员页：展示会员状态与套餐，购买走微信支付，另可输入兑换码。
 */
@AndroidEntryPoint(AppCompatActivity::class)
class MemberActivity : Hilt_MemberActivity() {

    @Inject
    lateinit var preferenceManager: PreferenceManager

    @Inject
    lateinit var storeMembershipService: StoreMembershipService

    @Inject
    lateinit var membershipStateProvider: MembershipStateProvider

    internal val viewModel: MemberViewModel by viewModels()
    private lateinit var binding: ActivityMemberBinding
    /**
     * Kept so that a new confirm dialog replaces the previous one instead of stacking on top of
     * it.
     */
    internal var redeemPaymentConfirmDialog: AlertDialog? = null
    /**
     * This field and redeemCodeBinding are set together when the dialog is created and cleared
     * together in dismissRedeemCodeDialog.
     */
    private var redeemCodeDialog: AlertDialog? = null
    private var redeemCodeBinding: DialogMemberRedeemCodeBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMemberBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationStyle(NavigationBarStyle.SECONDARY)
            .setTitleText(getString(R.string.account_member))
            .setBackClickListener { finish() }
        // Cards map to plans by position: monthly, yearly, forever.
        listOf(binding.cardMonthly, binding.cardYearly, binding.cardForever).forEachIndexed { index, card ->
            card.setOnClickListener { viewModel.selectPlanAt(index) }
        }
        binding.btnPurchase.setOnClickListener { viewModel.purchaseSelectedPlan() }
        binding.btnRedeemCode.setOnClickListener { showRedeemCodeDialog() }
        // The status extra may be absent, in which case null is passed.
        viewModel.initialize(intent.getStringExtra(EXTRA_MEMBER_STATUS))
        lifecycleScope.launch {
            // The block is cancelled on stop and runs again on each start, so the collectors
            // subscribe afresh after the activity returns to the foreground.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                observeMemberViewModel(this@MemberActivity)
                // Only a store that manages membership has a state and events of its own to show.
                if (storeMembershipService.managesMembership) launchStoreMembershipObservers(this@MemberActivity)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume. Store-managed membership also refreshes its state here.
        viewModel.onPageResumed()
        if (storeMembershipService.managesMembership) lifecycleScope.launch { refreshMembershipState() }
    }

    /** Plans, the selected plan and the status text all come with the view model's state. */
    internal suspend fun collectPlansFlow() = observeViewModelState()

    /** Toasts, dialogs and the WeChat Pay hand-off that follow a status or purchase change. */
    internal suspend fun collectStatusFlow() = observeViewModelEvents()

    internal suspend fun collectWeChatFlow() = observeWeChatPayCallbacks()

    internal fun renderStoreMembership(state: StoreMembershipUiState) {
        val entitlement = state.entitlement
        // The status text combines the entitlement with a plan title resolved from its product ID.
        binding.tvMemberStatus.text = StoreMembershipStatusFormatter.format(
            this, entitlement, StoreMembershipPlanTitleResolver.resolve(this, entitlement.productId)
        )
    }

    internal fun render(state: MemberUiState) {
        binding.tvMemberStatus.text = state.memberStatusText
        val cards = listOf(
            binding.cardMonthly to listOf(binding.tvMonthlyTitle, binding.tvMonthlyPrice, binding.tvMonthlyOriginalPrice, binding.tvMonthlyBadge),
            binding.cardYearly to listOf(binding.tvYearlyTitle, binding.tvYearlyPrice, binding.tvYearlyOriginalPrice, binding.tvYearlyBadge),
            binding.cardForever to listOf(binding.tvForeverTitle, binding.tvForeverPrice, binding.tvForeverOriginalPrice, binding.tvForeverBadge)
        )
        // Card index matches plan index. Example: with only two plans, planAt(2) is null and the
        // forever card is hidden. Only the card whose plan code equals selectedPlanCode gets the
        // accent surface color; the others are transparent. Each views list holds title, price,
        // original price and badge, in that order.
        cards.forEachIndexed { index, (card, views) ->
            val plan = state.planAt(index)
            card.visibility = if (plan == null) View.GONE else View.VISIBLE
            if (plan == null) return@forEachIndexed
            card.setBackgroundColor(
                if (plan.code == state.selectedPlanCode) ColorManager.getAccentSurfaceColor(this) else Color.TRANSPARENT
            )
            views[0].text = plan.title
            views[1].text = plan.priceText
            views[2].text = plan.originalPriceText
            views[2].visibility = if (plan.hasOriginalPrice) View.VISIBLE else View.GONE
            views[3].visibility = if (plan.hasPromotionBadge) View.VISIBLE else View.GONE
        }
        binding.btnPurchase.text = state.selectedPlan?.buttonText.orEmpty()
        // Purchase stays disabled when no plan is selected or while the state is busy.
        binding.btnPurchase.isEnabled = state.selectedPlan != null && !state.isBusy
        // An open redeem dialog re-checks its buttons, because each new state may change whether a
        // redemption is running.
        redeemCodeDialog?.let {
            updatePositiveButtonEnabled(
                redeemCodeBinding!!.etRedeemCode, it.getButton(AlertDialog.BUTTON_POSITIVE), this,
                it.getButton(AlertDialog.BUTTON_NEGATIVE)
            )
        }
    }

    internal fun showResultDialog(title: String, message: String, positiveText: String) {
        AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(positiveText, null).show()
    }

    private fun showRedeemCodeDialog() {
        val dialogBinding = DialogMemberRedeemCodeBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.account_enter_redeem_code)
            .setView(dialogBinding.root)
            .setPositiveButton(R.string.confirm, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
        // The buttons exist only after the dialog is shown. Setting the positive listener here
        // replaces AlertDialog's default handler, which would otherwise close the dialog on click.
        dialog.setOnShowListener {
            val positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            val negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            // The dialog stays open until the view model reports the redeem result.
            positive.setOnClickListener { viewModel.redeemMembershipCode(dialogBinding.etRedeemCode.text?.toString().orEmpty()) }
            dialogBinding.etRedeemCode.addTextChangedListener(
                RedeemCodeTextWatcher(dialogBinding, dialogBinding.etRedeemCode, positive, this, negative)
            )
            updatePositiveButtonEnabled(dialogBinding.etRedeemCode, positive, this, negative)
        }
        // Clears the fields only when this dialog is still the current one, so closing an older
        // dialog cannot wipe out a newer one.
        dialog.setOnDismissListener { if (redeemCodeDialog === dialog) dismissRedeemCodeDialog() }
        redeemCodeBinding = dialogBinding
        redeemCodeDialog = dialog
        dialog.show()
    }

    internal fun dismissRedeemCodeDialog() {
        val dialog = redeemCodeDialog
        // The fields are cleared before dismiss, so the dismiss listener no longer finds this
        // dialog current and does not call back in here.
        redeemCodeDialog = null
        redeemCodeBinding = null
        dialog?.dismiss()
    }

    internal fun showRedeemCodeInputError(message: String) {
        // Does nothing when the redeem dialog is not open.
        redeemCodeBinding?.tilRedeemCode?.error = message
    }

    internal fun showRedeemPaymentConfirmDialog(event: MemberUiEvent.ShowRedeemPaymentConfirm) {
        // Any earlier confirm dialog is closed first. Confirming passes the plan code and redeem
        // code to the discount purchase.
        redeemPaymentConfirmDialog?.dismiss()
        redeemPaymentConfirmDialog = AlertDialog.Builder(this)
            .setTitle(event.planName)
            .setMessage(getString(R.string.account_redeem_payment_confirm, event.listPriceText, event.finalPriceText))
            .setPositiveButton(R.string.confirm) { _, _ -> viewModel.purchaseRedeemDiscountCode(event.planCode, event.redeemCode) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    companion object {
        const val EXTRA_MEMBER_STATUS = "extra_member_status"
    }
}

/**
 * Confirm needs a non-blank code; both buttons are locked while a redemption runs.
 */
internal fun updatePositiveButtonEnabled(
    inputView: TextInputEditText,
    positiveButton: Button?,
    activity: MemberActivity,
    negativeButton: Button?
) {
    // Example: while a redemption runs, both buttons are off. When idle, an input of only spaces
    // leaves just cancel enabled, and any non-blank code enables both.
    val redeeming = activity.viewModel.uiState.value.isRedeemingCode
    positiveButton?.isEnabled = !redeeming && !inputView.text.isNullOrBlank()
    negativeButton?.isEnabled = !redeeming
}
