/*
 * Runs the login screen: it checks the email, password and agreement checkbox, then hands the
 * login to AuthViewModel. It draws the view model's uiState and reacts to its one-off events.
 * Register, password-reset and device-reset links start EmailCodeAuthActivity for a result. That
 * result either prefills the fields or ends the login. A finished login either starts MainActivity
 * in a cleared task or returns RESULT_OK to the activity that started this one.
 */
package com.torlenor.wardrobe.ui.auth

import android.content.Intent
import android.os.Bundle
import android.text.TextWatcher
import android.text.Editable
import androidx.activity.viewModels
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.ActivityAuthBinding
import com.torlenor.wardrobe.extensions.toast
import com.torlenor.wardrobe.utils.LegalDocumentHelper
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint(AppCompatActivity::class)
class AuthActivity : Hilt_AuthActivity() {

    companion object {
        /**
         * This key is used three ways: for a toast message in the starting intent, inside results
         * read back from EmailCodeAuthActivity, and in the result this screen returns.
         */
        const val EXTRA_AUTH_MESSAGE = "extra_auth_message"
    }

    private lateinit var binding: ActivityAuthBinding
    private val viewModel by viewModels<AuthViewModel>()

    /**
     * Registered while the activity is being constructed, since launchers must be registered
     * before the activity is started. Results that are not RESULT_OK, have no data, or carry an
     * unknown result type are ignored.
     */
    private val authFlowLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != RESULT_OK) {
            return@registerForActivityResult
        }
        val data = result.data ?: return@registerForActivityResult
        when (data.getStringExtra("extra_result_type")) {
            "result_type_password_reset" -> {
                val email = data.getStringExtra("extra_email").orEmpty()
                val password = data.getStringExtra("extra_password").orEmpty()
                binding.etEmail.setText(email)
                binding.etPassword.setText(password)
                // The view model also records the prefill, so later renders only refill these
                // fields if they become blank.
                viewModel.applyPrefill(email, password)
                data.getStringExtra(EXTRA_AUTH_MESSAGE)?.let { toast(it) }
            }

            "result_type_device_reset" -> {
                val email = data.getStringExtra("extra_email").orEmpty()
                binding.etEmail.setText(email)
                // A device reset returns only an email, so any old password is cleared. Passing ""
                // means render never restores a password.
                binding.etPassword.setText("")
                viewModel.applyPrefill(email, "")
                data.getStringExtra(EXTRA_AUTH_MESSAGE)?.let { toast(it) }
            }

            "result_type_auth_completed" -> {
                // A registration that finishes in the child flow also ends this screen, through
                // the same path as a direct login.
                completeAuth(data.getStringExtra(EXTRA_AUTH_MESSAGE))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAuthBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupWindowInsets()
        setupAgreement()
        setupActions()
        setupInputWatcher()
        // Observation starts last, so the first render finds the binding and listeners already in
        // place.
        observeViewModel()

        intent.getStringExtra(EXTRA_AUTH_MESSAGE)
            ?.takeIf { it.isNotBlank() }
            ?.let { toast(it) }
    }

    private fun setupToolbar() {
        binding.toolbar.configureAsSecondaryPage(getString(R.string.ui_login))
        binding.toolbar.setBackClickListener {
            finish()
        }
    }

    private fun setupWindowInsets() {
        // The XML bottom padding is captured once, so repeated inset dispatches add the bar height
        // to the same base instead of stacking it.
        val bottomPaddingBase = binding.authScroll.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.authScroll) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(
                view.paddingLeft,
                view.paddingTop,
                view.paddingRight,
                bottomPaddingBase + systemBars.bottom
            )
            // Insets are returned unconsumed, so child views still receive them.
            insets
        }
    }

    private fun setupAgreement() {
        LegalDocumentHelper.bindAgreementText(binding.tvAgreementText)
    }

    private fun setupInputWatcher() {
        // One watcher serves both fields; only the final text matters for enabling the button.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                updateLoginButtonEnabled()
            }
        }
        binding.etEmail.addTextChangedListener(watcher)
        binding.etPassword.addTextChangedListener(watcher)
        binding.checkboxAgreement.setOnCheckedChangeListener { _, _ ->
            updateLoginButtonEnabled()
        }
    }

    private fun setupActions() {
        binding.btnSubmit.setOnClickListener {
            submitLogin()
        }
        binding.tvRegister.setOnClickListener {
            authFlowLauncher.launch(EmailCodeAuthActivity.createIntent(this, EmailCodeAuthActivity.Mode.REGISTER))
        }
        binding.tvForgotPassword.setOnClickListener {
            authFlowLauncher.launch(EmailCodeAuthActivity.createIntent(this, EmailCodeAuthActivity.Mode.RESET_PASSWORD))
        }
        binding.tvResetDevices.setOnClickListener {
            authFlowLauncher.launch(EmailCodeAuthActivity.createIntent(this, EmailCodeAuthActivity.Mode.DEVICE_RESET))
        }
    }

    private fun observeViewModel() {
        lifecycleScope.launch {
            // Collectors run only while the activity is at least STARTED; they are cancelled when
            // it stops and restarted when it is shown again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.uiState.collect { state -> render(state) }
                }
                launch {
                    viewModel.events.collect { event ->
                        when (event) {
                            is AuthUiEvent.ShowToast -> toast(event.message.resolve(this@AuthActivity))
                            is AuthUiEvent.ShowDeviceLimitDialog -> showDeviceLimitDialog(event.message.resolve(this@AuthActivity))
                            is AuthUiEvent.AuthCompleted -> completeAuth(event.message.resolve(this@AuthActivity))
                        }
                    }
                }
            }
        }
    }

    private fun render(state: AuthUiState) {
        if (binding.etEmail.text.isNullOrBlank() && state.prefillEmail.isNotBlank()) {
            binding.etEmail.setText(state.prefillEmail)
        }
        if (binding.etPassword.text.isNullOrBlank() && state.prefillPassword.isNotBlank()) {
            binding.etPassword.setText(state.prefillPassword)
        }
        binding.tilEmail.isEnabled = !state.isSubmitting
        binding.tilPassword.isEnabled = !state.isSubmitting
        binding.checkboxAgreement.isEnabled = !state.isSubmitting
        // Uses the same condition as updateLoginButtonEnabled, so state changes and typing always
        // agree on whether the button is enabled.
        binding.btnSubmit.isEnabled = !state.isSubmitting && canSubmitLogin()
        binding.btnSubmit.setText(if (state.isSubmitting) R.string.ui_logging_in else R.string.ui_login)
        binding.tvRegister.isEnabled = !state.isSubmitting
        binding.tvForgotPassword.isEnabled = !state.isSubmitting
        binding.tvResetDevices.isEnabled = !state.isSubmitting
    }

    /**
     * Checks run in order (email, then password, then agreement) and stop at the first failure.
     * Only the email is trimmed. A password of spaces is rejected, but other leading or trailing
     * spaces in the password are kept.
     */
    private fun submitLogin() {
        clearInputErrors()
        val email = binding.etEmail.text?.toString().orEmpty().trim()
        val password = binding.etPassword.text?.toString().orEmpty()
        if (!AuthInputValidator.isValidEmail(email)) {
            binding.tilEmail.error = getString(R.string.ui_invalid_email)
            binding.etEmail.requestFocus()
            return
        }
        if (password.isBlank()) {
            binding.tilPassword.error = getString(R.string.ui_enter_password)
            binding.etPassword.requestFocus()
            return
        }
        if (!binding.checkboxAgreement.isChecked) {
            toast(getString(R.string.ui_agreement_required))
            return
        }
        viewModel.submitLogin(email, password)
    }

    private fun clearInputErrors() {
        binding.tilEmail.error = null
        binding.tilPassword.error = null
    }

    private fun updateLoginButtonEnabled() {
        // Reads the current state value directly, because text and checkbox callbacks happen
        // outside the collector.
        binding.btnSubmit.isEnabled = !viewModel.uiState.value.isSubmitting && canSubmitLogin()
    }

    /**
     * Only tests that the fields are non-empty, not that the email is valid. A malformed email can
     * enable the button; submitLogin then shows the error.
     */
    private fun canSubmitLogin(): Boolean {
        return binding.checkboxAgreement.isChecked &&
            binding.etEmail.text?.toString().orEmpty().trim().isNotBlank() &&
            binding.etPassword.text?.toString().orEmpty().isNotBlank()
    }

    private fun showDeviceLimitDialog(message: String) {
        // A blank server message falls back to the generic device-limit text.
        val displayMessage = message.ifBlank { getString(R.string.ui_device_limit_message) }
        AlertDialog.Builder(this)
            .setTitle(R.string.ui_device_limit_title)
            .setMessage(displayMessage)
            .setPositiveButton(R.string.ui_got_it, null)
            .show()
    }

    /**
     * The message is shown as a toast only when this screen opens MainActivity itself. Otherwise
     * it is passed back to the caller as an extra, possibly null.
     */
    private fun completeAuth(message: String?) {
        if (shouldLaunchMainAfterSuccess()) {
            if (!message.isNullOrBlank()) {
                toast(message)
            }
            val intent = Intent(this, MainActivity::class.java).apply {
                // NEW_TASK together with CLEAR_TASK removes this screen and anything under it, so
                // pressing back from MainActivity does not return to login.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            startActivity(intent)
            finish()
            return
        }
        setResult(
            RESULT_OK,
            Intent().putExtra(EXTRA_AUTH_MESSAGE, message)
        )
        finish()
    }

    private fun shouldLaunchMainAfterSuccess(): Boolean {
        // True only when this activity is the root of its task and was not started for a result.
        // If it was started with a launcher, callingActivity is set, so completeAuth returns
        // RESULT_OK to the caller.
        return isTaskRoot && callingActivity == null
    }
}
