/*
 * Runs one email code screen for three flows: registration, password reset and login device reset.
 * createIntent stores the flow in an intent extra, and that flow sets the toolbar title, which
 * inputs are shown and which view model call runs on submit. The text watchers and the agreement
 * checkbox re-check whether submit can be enabled. render redraws the send code and submit buttons
 * from the view model's state flow. One-off view model events finish the screen with a result
 * intent, and its result type extra tells the caller which flow completed.
 */
package com.torlenor.wardrobe.ui.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.auth.AuthRepository
import com.torlenor.wardrobe.databinding.ActivityEmailCodeAuthBinding
import com.torlenor.wardrobe.extensions.toast
import com.torlenor.wardrobe.ui.membershipgift.NewUserMembershipGiftPolicy
import com.torlenor.wardrobe.utils.DistributionChannel
import com.torlenor.wardrobe.utils.LegalDocumentHelper
import com.torlenor.wardrobe.utils.MembershipDisplayHelper
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint(AppCompatActivity::class)
class EmailCodeAuthActivity : Hilt_EmailCodeAuthActivity() {

    /**
     * Travels through the intent as its name and is parsed back with valueOf, so renaming a
     * constant breaks any intent built with the old name.
     */
    enum class Mode {
        REGISTER,
        RESET_PASSWORD,
        DEVICE_RESET,
    }

    private lateinit var binding: ActivityEmailCodeAuthBinding
    private val viewModel: EmailCodeAuthViewModel by viewModels()

    /**
     * Read lazily, on first use during onCreate. A missing extra falls back to REGISTER, while an
     * unrecognised name makes valueOf throw IllegalArgumentException.
     */
    private val mode: Mode by lazy {
        intent.getStringExtra(EXTRA_MODE)
            ?.let(Mode::valueOf)
            ?: Mode.REGISTER
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before any setup step below, because each of them reads views
        // from it.
        binding = ActivityEmailCodeAuthBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        setupWindowInsets()
        setupStaticContent()
        setupActions()
        observeViewModel()
    }

    private fun setupToolbar() {
        binding.toolbar.configureAsSecondaryPage(
            title = when (mode) {
                Mode.REGISTER -> getString(R.string.ui_register)
                Mode.RESET_PASSWORD -> getString(R.string.ui_forgot_password)
                Mode.DEVICE_RESET -> getString(R.string.ui_reset_login_devices)
            },
        )
        binding.toolbar.setBackClickListener { finish() }
    }

    private fun setupWindowInsets() {
        // The padding is captured once, outside the listener. Every inset dispatch then adds the
        // bar height to the layout's own padding rather than stacking on top of the previous
        // result. For example, a base of 16px plus a 48px bar gives 64px on each pass.
        val basePaddingBottom = binding.contentScroll.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentScroll) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(bottom = basePaddingBottom + systemBars.bottom)
            // The insets are returned unconsumed, so they still reach child views.
            insets
        }
    }

    private fun setupStaticContent() {
        // The agreement row appears only when registering, and the password row is hidden only for
        // a device reset.
        val isRegisterMode = mode == Mode.REGISTER
        val showPasswordInput = mode != Mode.DEVICE_RESET

        binding.btnSubmit.text = when (mode) {
            Mode.REGISTER -> getString(R.string.ui_register)
            Mode.RESET_PASSWORD -> getString(R.string.ui_reset_password)
            Mode.DEVICE_RESET -> getString(R.string.ui_confirm_reset)
        }
        binding.agreementContainer.visibility = if (isRegisterMode) View.VISIBLE else View.GONE
        binding.passwordContainer.visibility = if (showPasswordInput) View.VISIBLE else View.GONE
        binding.passwordDivider.visibility = if (showPasswordInput) View.VISIBLE else View.GONE

        LegalDocumentHelper.bindAgreementText(binding.tvAgreementText)
    }

    private fun setupActions() {
        // A single watcher is shared by all three fields, and only afterTextChanged does anything.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                updateSubmitButtonEnabled()
            }
        }

        binding.etEmail.addTextChangedListener(watcher)
        binding.etCode.addTextChangedListener(watcher)
        binding.etPassword.addTextChangedListener(watcher)
        binding.checkboxAgreement.setOnCheckedChangeListener { _, _ -> updateSubmitButtonEnabled() }

        binding.tvSendCode.setOnClickListener {
            // The email is trimmed and checked locally before any request goes out. A failure puts
            // the error on the email field and skips the send.
            val email = binding.etEmail.text?.toString().orEmpty().trim()
            if (!AuthInputValidator.isValidEmail(email)) {
                binding.tilEmail.error = getString(R.string.ui_invalid_email)
                binding.etEmail.requestFocus()
                return@setOnClickListener
            }

            binding.tilEmail.error = null
            // Device reset has its own send call. The other two modes share sendCode, with the
            // scene picked from the mode.
            if (mode == Mode.DEVICE_RESET) {
                viewModel.sendDeviceResetCode(email)
            } else {
                viewModel.sendCode(
                    email = email,
                    scene = if (mode == Mode.REGISTER) {
                        AuthRepository.EmailCodeScene.REGISTER
                    } else {
                        AuthRepository.EmailCodeScene.RESET_PASSWORD
                    },
                )
            }
        }

        binding.btnSubmit.setOnClickListener {
            submitCurrentFlow()
        }
    }

    private fun observeViewModel() {
        lifecycleScope.launch {
            // Both collectors run only while the activity is at least STARTED. They are cancelled
            // on stop and relaunched on start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.uiState.collect { state ->
                        render(state)
                    }
                }
                launch {
                    // Three of the four events end the activity with a result. A toast is shown
                    // without closing the screen.
                    viewModel.events.collect { event ->
                        when (event) {
                            is EmailCodeAuthUiEvent.ShowToast -> toast(event.message.resolve(this@EmailCodeAuthActivity))
                            is EmailCodeAuthUiEvent.RegisterCompleted -> handleRegistrationCompleted(event)
                            is EmailCodeAuthUiEvent.PasswordResetCompleted -> {
                                // The email and the event's remembered password go back to the
                                // caller alongside the message.
                                setResult(
                                    RESULT_OK,
                                    Intent()
                                        .putExtra(EXTRA_RESULT_TYPE, RESULT_TYPE_PASSWORD_RESET)
                                        .putExtra(EXTRA_AUTH_MESSAGE, event.message.resolve(this@EmailCodeAuthActivity))
                                        .putExtra(EXTRA_EMAIL, event.email)
                                        .putExtra(EXTRA_PASSWORD, event.rememberedPassword),
                                )
                                finish()
                            }
                            is EmailCodeAuthUiEvent.DeviceResetCompleted -> {
                                // The device reset result carries no password, only the type, the
                                // message and the email.
                                setResult(
                                    RESULT_OK,
                                    Intent()
                                        .putExtra(EXTRA_RESULT_TYPE, RESULT_TYPE_DEVICE_RESET)
                                        .putExtra(EXTRA_AUTH_MESSAGE, event.message.resolve(this@EmailCodeAuthActivity))
                                        .putExtra(EXTRA_EMAIL, event.email),
                                )
                                finish()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun render(state: EmailCodeAuthUiState) {
        // Sending is allowed only when the screen is idle: no send in flight, the countdown at
        // zero and no submit running. For example, secondsRemaining = 42 disables the button and
        // labels it "42s".
        val sendButtonEnabled = !state.isSendingCode && state.secondsRemaining == 0 && !state.isSubmitting
        binding.tvSendCode.isEnabled = sendButtonEnabled
        binding.tvSendCode.text = when {
            state.isSendingCode -> getString(R.string.ui_sending)
            state.secondsRemaining > 0 -> "${state.secondsRemaining}s"
            else -> getString(R.string.ui_send_verification_code)
        }

        binding.tilEmail.isEnabled = !state.isSubmitting
        binding.tilCode.isEnabled = !state.isSubmitting
        binding.tilPassword.isEnabled = !state.isSubmitting
        binding.checkboxAgreement.isEnabled = !state.isSubmitting
        // Enablement is recomputed from the live field contents, not from state. This keeps render
        // in agreement with the text watchers.
        binding.btnSubmit.isEnabled = !state.isSubmitting && canSubmitCurrentMode()
        // The submitting labels are checked first, so during a request they override the idle
        // label for each mode.
        binding.btnSubmit.text = when {
            state.isSubmitting && mode == Mode.REGISTER -> getString(R.string.ui_registering)
            state.isSubmitting && mode == Mode.RESET_PASSWORD -> getString(R.string.ui_resetting)
            state.isSubmitting -> getString(R.string.ui_submitting)
            mode == Mode.REGISTER -> getString(R.string.ui_register)
            mode == Mode.RESET_PASSWORD -> getString(R.string.ui_reset_password)
            mode == Mode.DEVICE_RESET -> getString(R.string.ui_confirm_reset)
            else -> getString(R.string.ui_submitting)
        }
    }

    private fun handleRegistrationCompleted(
        event: EmailCodeAuthUiEvent.RegisterCompleted,
    ) {
        val message = event.message.resolve(this)
        val reward = event.registrationReward
        // A missing reward, or a policy that declines the notice, skips the dialog and finishes
        // immediately with the message.
        if (reward == null ||
            !NewUserMembershipGiftPolicy.shouldShowRewardNotice(
                supportsDomesticAccount = DistributionChannel.supportsDomesticAccount,
                rewardGranted = reward.granted,
            )
        ) {
            finishRegistration(message = message)
            return
        }

        // If formatting returns null, the raw expireAt string is shown instead.
        val expireText = MembershipDisplayHelper.formatExpiryDate(reward.expireAt) ?: reward.expireAt
        // The dialog cannot be cancelled, so its positive button is the only way to dismiss it.
        // The registration result is therefore set only after the user taps that button.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.ui_new_user_membership_reward_title, reward.durationDays))
            .setMessage(getString(R.string.ui_new_user_membership_reward_message, expireText))
            .setPositiveButton(R.string.ui_new_user_membership_start_experience) { _, _ ->
                finishRegistration(message = message)
            }
            .setCancelable(false)
            .show()
    }

    private fun finishRegistration(
        message: String,
    ) {
        // The registration result carries only its type and message, with no email or password.
        setResult(
            RESULT_OK,
            Intent()
                .putExtra(EXTRA_RESULT_TYPE, RESULT_TYPE_AUTH_COMPLETED)
                .putExtra(EXTRA_AUTH_MESSAGE, message),
        )
        finish()
    }

    private fun submitCurrentFlow() {
        // Errors from an earlier attempt are cleared first. The checks below stop at the first
        // failure, so at most one field error shows at a time.
        clearErrors()
        val email = binding.etEmail.text?.toString().orEmpty().trim()
        val code = binding.etCode.text?.toString().orEmpty().trim()
        // Email and code are trimmed, but the password is not, so surrounding spaces count toward
        // the password rules.
        val password = binding.etPassword.text?.toString().orEmpty()

        when {
            !AuthInputValidator.isValidEmail(email) -> {
                binding.tilEmail.error = getString(R.string.ui_invalid_email)
                binding.etEmail.requestFocus()
            }
            // The only local check on the code is length after trimming. For example, " 123 "
            // becomes "123", has length 3, and is rejected.
            code.length < 4 -> {
                binding.tilCode.error = getString(R.string.ui_invalid_verification_code)
                binding.etCode.requestFocus()
            }
            // The password is validated only in the modes that show its field.
            mode != Mode.DEVICE_RESET && !AuthInputValidator.isValidPassword(password) -> {
                binding.tilPassword.error = getString(R.string.ui_password_rule)
                binding.etPassword.requestFocus()
            }
            mode == Mode.REGISTER && !binding.checkboxAgreement.isChecked -> {
                // The agreement has no error slot on a text field, so a toast is used instead.
                toast(getString(R.string.ui_agreement_required))
            }
            else -> when (mode) {
                Mode.REGISTER -> viewModel.register(email, code, password)
                Mode.RESET_PASSWORD -> viewModel.resetPassword(email, code, password)
                Mode.DEVICE_RESET -> viewModel.confirmDeviceReset(email, code)
            }
        }
    }

    private fun clearErrors() {
        binding.tilEmail.error = null
        binding.tilCode.error = null
        binding.tilPassword.error = null
    }

    /**
     * This is looser than submitCurrentFlow. It requires only non-blank fields and does not trim
     * them, so submit can be enabled for input that the tap then rejects.
     */
    private fun canSubmitCurrentMode(): Boolean {
        val email = binding.etEmail.text?.toString().orEmpty()
        val code = binding.etCode.text?.toString().orEmpty()
        val basicInputReady = email.isNotBlank() && code.isNotBlank()
        if (!basicInputReady) return false

        // Device reset needs no password, so the password check passes automatically in that mode.
        val passwordReady = mode == Mode.DEVICE_RESET ||
            !binding.etPassword.text?.toString().orEmpty().isBlank()
        if (!passwordReady) return false

        // The agreement checkbox counts only in register mode.
        val agreementReady = mode != Mode.REGISTER || binding.checkboxAgreement.isChecked
        return agreementReady
    }

    private fun updateSubmitButtonEnabled() {
        // Reads the current state value directly, because the watchers fire outside of render.
        binding.btnSubmit.isEnabled = !viewModel.uiState.value.isSubmitting && canSubmitCurrentMode()
    }

    companion object {
        /**
         * These public keys and result types are what the caller reads from the result intent.
         */
        const val EXTRA_RESULT_TYPE = "extra_result_type"
        const val EXTRA_AUTH_MESSAGE = "extra_auth_message"
        const val EXTRA_EMAIL = "extra_email"
        const val EXTRA_PASSWORD = "extra_password"
        const val RESULT_TYPE_AUTH_COMPLETED = "result_type_auth_completed"
        const val RESULT_TYPE_PASSWORD_RESET = "result_type_password_reset"
        const val RESULT_TYPE_DEVICE_RESET = "result_type_device_reset"

        /**
         * Private, so createIntent is the only place that writes the mode extra.
         */
        private const val EXTRA_MODE = "extra_mode"

        /**
         * Stores the mode's name, which the mode property parses back with valueOf.
         */
        fun createIntent(context: Context, mode: Mode): Intent {
            return Intent(context, EmailCodeAuthActivity::class.java)
                .putExtra(EXTRA_MODE, mode.name)
        }
    }
}
