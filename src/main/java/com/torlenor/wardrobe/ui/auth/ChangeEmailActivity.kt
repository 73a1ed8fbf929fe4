/*
 * Runs the screen where a user with a bound email replaces it with a new one, using one
 * verification code sent to the current address and another sent to the new address. onCreate
 * wires the toolbar, insets, text watchers and click handlers, then collects the view model's
 * state and one-off events while the activity is started. render redraws labels from each state.
 * Button enablement combines state flags with the live field text, so it is recomputed both on
 * each state and on each edit. A successful change returns RESULT_OK with a message extra and
 * closes the screen.
 */
package com.torlenor.wardrobe.ui.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.ActivityChangeEmailBinding
import com.torlenor.wardrobe.extensions.toast
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * The long form of the Hilt annotation names AppCompatActivity as the real superclass, and the
 * generated Hilt_ChangeEmailActivity base sits between the two.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class ChangeEmailActivity : Hilt_ChangeEmailActivity() {
    private lateinit var binding: ActivityChangeEmailBinding
    /**
     * Scoped to this activity through viewModels(), so the same instance and its state survive
     * configuration changes.
     */
    private val viewModel: ChangeEmailViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChangeEmailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupWindowInsets()
        setupInputWatcher()
        setupActions()
        // Collection in observeViewModel only begins once the activity reaches STARTED, so the
        // first render happens after every view is wired.
        observeViewModel()
    }

    private fun setupToolbar() {
        binding.toolbar.configureAsSecondaryPage(
            title = getString(R.string.ui_change_email),
        )
        binding.toolbar.setBackClickListener { finish() }
    }

    private fun setupWindowInsets() {
        // Captured once so that each inset dispatch adds the bar height to the original padding
        // instead of stacking. For example, padding 16 and bar 48 gives 64 every time, not 64 then
        // 112.
        val initialScrollPadding = binding.contentScroll.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentScroll) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(bottom = initialScrollPadding + systemBars.bottom)
            // Insets are returned unconsumed so other views still receive them.
            insets
        }
    }

    private fun setupInputWatcher() {
        // One watcher is shared by all three fields, because canSendNewCode and canSubmit read
        // field text that is not part of the UI state.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                updateActionButtons()
            }
        }
        binding.etCurrentCode.addTextChangedListener(watcher)
        binding.etNewEmail.addTextChangedListener(watcher)
        binding.etNewCode.addTextChangedListener(watcher)
    }

    private fun setupActions() {
        binding.tvSendCurrentCode.setOnClickListener { viewModel.sendCurrentCode() }
        binding.tvSendNewCode.setOnClickListener {
            clearErrors()
            // Whitespace is trimmed so that a pasted address with a trailing space still
            // validates.
            val newEmail = binding.etNewEmail.text?.toString().orEmpty().trim()
            val boundEmail = viewModel.uiState.value.boundEmail
            when {
                boundEmail.isBlank() -> toast(getString(R.string.ui_account_no_email))
                !AuthInputValidator.isValidEmail(newEmail) -> {
                    binding.tilNewEmail.error = getString(R.string.ui_invalid_email)
                    binding.etNewEmail.requestFocus()
                }
                newEmail.equals(boundEmail, ignoreCase = true) -> {
                    binding.tilNewEmail.error = getString(R.string.ui_email_unchanged)
                    binding.etNewEmail.requestFocus()
                }
                else -> viewModel.sendNewCode(newEmail)
            }
        }
        binding.btnSubmit.setOnClickListener { submit() }
    }

    private fun observeViewModel() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // State and events run as two sibling coroutines because each collect suspends
                // indefinitely. repeatOnLifecycle cancels both when the activity stops and
                // relaunches them on the next start.
                launch {
                    viewModel.uiState.collect(::render)
                }
                launch {
                    viewModel.events.collect { event ->
                        when (event) {
                            is ChangeEmailUiEvent.ShowToast -> toast(event.message.resolve(this@ChangeEmailActivity))
                            is ChangeEmailUiEvent.EmailChanged -> {
                                // The message is resolved to a String here because the caller
                                // receives only the Intent extra and no resolvable message object.
                                setResult(
                                    RESULT_OK,
                                    Intent().putExtra(
                                        EXTRA_EMAIL_MESSAGE,
                                        event.message.resolve(this@ChangeEmailActivity),
                                    ),
                                )
                                finish()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun render(state: ChangeEmailUiState) {
        binding.tvCurrentEmailValue.text = when {
            // The loading text appears only while no masked email is known yet, so an email
            // already shown stays visible during a reload.
            state.isLoadingEmail && state.maskedEmail.isBlank() -> getString(R.string.ui_getting_email)
            state.maskedEmail.isNotBlank() -> state.maskedEmail
            else -> getString(R.string.ui_email_not_set)
        }
        binding.tilCurrentCode.isEnabled = !state.isSubmitting
        binding.tilNewEmail.isEnabled = !state.isSubmitting
        binding.tilNewCode.isEnabled = !state.isSubmitting

        // Branch order sets priority: loading, then sending, then countdown, then default. A state
        // that is loading with 30 seconds remaining shows the loading label.
        when {
            state.isLoadingEmail -> {
                binding.tvSendCurrentCode.text = getString(R.string.ui_loading)
            }
            state.isSendingCurrentCode -> {
                binding.tvSendCurrentCode.text = getString(R.string.ui_sending)
            }
            state.currentCodeSecondsRemaining > 0 -> {
                // Shows a countdown label such as "30s".
                binding.tvSendCurrentCode.text = "${state.currentCodeSecondsRemaining}s"
            }
            else -> {
                binding.tvSendCurrentCode.text = getString(R.string.ui_send_verification_code)
            }
        }

        when {
            state.isSendingNewCode -> {
                binding.tvSendNewCode.text = getString(R.string.ui_sending)
            }
            state.newCodeSecondsRemaining > 0 -> {
                binding.tvSendNewCode.text = "${state.newCodeSecondsRemaining}s"
            }
            else -> {
                binding.tvSendNewCode.text = getString(R.string.ui_send_verification_code)
            }
        }

        binding.btnSubmit.setText(if (state.isSubmitting) R.string.ui_submitting else R.string.ui_confirm_change)
        // The state being rendered is passed in explicitly instead of relying on the default
        // parameter.
        updateActionButtons(state)
    }

    private fun submit() {
        clearErrors()
        val state = viewModel.uiState.value
        val boundEmail = state.boundEmail
        val newEmail = binding.etNewEmail.text?.toString().orEmpty().trim()
        val currentCode = binding.etCurrentCode.text?.toString().orEmpty().trim()
        val newCode = binding.etNewCode.text?.toString().orEmpty().trim()

        // Checks run in order and stop at the first failure, so only one field gets an error per
        // tap. The first three mirror the send-new-code handler.
        when {
            boundEmail.isBlank() -> toast(getString(R.string.ui_account_no_email))
            !AuthInputValidator.isValidEmail(newEmail) -> {
                binding.tilNewEmail.error = getString(R.string.ui_invalid_email)
                binding.etNewEmail.requestFocus()
            }
            newEmail.equals(boundEmail, ignoreCase = true) -> {
                binding.tilNewEmail.error = getString(R.string.ui_email_unchanged)
                binding.etNewEmail.requestFocus()
            }
            // Lengths are measured after trimming, so "123" is rejected and "1234" passes.
            currentCode.length < 4 -> {
                binding.tilCurrentCode.error = getString(R.string.ui_invalid_verification_code)
                binding.etCurrentCode.requestFocus()
            }
            newCode.length < 4 -> {
                binding.tilNewCode.error = getString(R.string.ui_invalid_verification_code)
                binding.etNewCode.requestFocus()
            }
            else -> viewModel.submit(newEmail, currentCode, newCode)
        }
    }

    /**
     * The default lets the text watcher call this without a state, reading the view model's
     * current value instead.
     */
    private fun updateActionButtons(state: ChangeEmailUiState = viewModel.uiState.value) {
        val hasBoundEmail = state.boundEmail.isNotBlank()
        // The button is enabled only when the countdown is exactly zero and no load, send or
        // submit is in progress.
        binding.tvSendCurrentCode.isEnabled = hasBoundEmail &&
            !state.isLoadingEmail &&
            !state.isSendingCurrentCode &&
            state.currentCodeSecondsRemaining == 0 &&
            !state.isSubmitting
        binding.tvSendNewCode.isEnabled = canSendNewCode(state)
        // canSubmit only checks that fields are non-blank. Format and length rules are enforced
        // later in submit, so an enabled button can still lead to a field error.
        binding.btnSubmit.isEnabled = !state.isSubmitting &&
            !state.isLoadingEmail &&
            hasBoundEmail &&
            canSubmit()
    }

    /**
     * Mirrors the send-new-code click checks, so the button is already disabled for input that the
     * click would reject.
     */
    private fun canSendNewCode(state: ChangeEmailUiState): Boolean {
        if (state.isSubmitting || state.isSendingNewCode || state.newCodeSecondsRemaining > 0) return false
        val boundEmail = state.boundEmail
        if (boundEmail.isBlank()) return false
        val newEmail = binding.etNewEmail.text?.toString().orEmpty().trim()
        return AuthInputValidator.isValidEmail(newEmail) &&
            !newEmail.equals(boundEmail, ignoreCase = true)
    }

    private fun canSubmit(): Boolean {
        val currentCode = binding.etCurrentCode.text?.toString().orEmpty().trim()
        val newEmail = binding.etNewEmail.text?.toString().orEmpty().trim()
        val newCode = binding.etNewCode.text?.toString().orEmpty().trim()
        return currentCode.isNotBlank() && newEmail.isNotBlank() && newCode.isNotBlank()
    }

    /**
     * Runs before each validation so that errors from a previous attempt do not linger beside
     * corrected fields.
     */
    private fun clearErrors() {
        binding.tilCurrentCode.error = null
        binding.tilNewEmail.error = null
        binding.tilNewCode.error = null
    }

    companion object {
        /**
         * Key under which the resolved success message is placed in the result Intent.
         */
        const val EXTRA_EMAIL_MESSAGE = "extra_email_message"

        /**
         * Builds a plain launch Intent with no extras. The screen obtains the bound email from its
         * view model instead.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, ChangeEmailActivity::class.java)
        }
    }
}
