/*
 * Lets a user with a bound email request a verification code and then delete their account after
 * confirming in a dialog. onCreate inflates the view binding and wires the toolbar, insets,
 * code-field watcher and click handlers. It then collects the view model's state and one-off
 * events while the activity is started. Each state emission re-renders the email label, the
 * send-code control and the submit button, while typing only re-evaluates the submit button. On
 * deletion the activity returns RESULT_OK with a message extra and finishes.
 */
package com.torlenor.wardrobe.ui.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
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
import com.torlenor.wardrobe.databinding.ActivityDeleteAccountBinding
import com.torlenor.wardrobe.extensions.toast
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint(AppCompatActivity::class)
class DeleteAccountActivity : Hilt_DeleteAccountActivity() {

    private lateinit var binding: ActivityDeleteAccountBinding

    /**
     * viewModels() creates the view model lazily and scopes it to this activity, so it outlives
     * configuration changes and uiState is collected again afterwards.
     */
    private val viewModel: DeleteAccountViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDeleteAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupWindowInsets()
        setupInputWatcher()
        setupActions()
        observeViewModel()
    }

    private fun setupToolbar() {
        binding.toolbar.configureAsSecondaryPage(getString(R.string.ui_delete_account))
        binding.toolbar.setBackClickListener { finish() }
    }

    private fun setupWindowInsets() {
        // The layout's own bottom padding is read once, so each insets pass adds the bar height to
        // that base instead of stacking on the last result; with a 16px base and a 48px bar the
        // padding is 64px every time.
        val bottomPadding = binding.contentScroll.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentScroll) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(bottom = bottomPadding + systemBars.bottom)
            // Returning the insets unconsumed lets child views still receive them.
            insets
        }
    }

    private fun setupInputWatcher() {
        binding.etCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // Typing does not produce a new uiState, so the submit button's enabled flag is
                // recomputed here from the current state value.
                updateSubmitButtonEnabled()
            }
        })
    }

    private fun setupActions() {
        binding.tvSendCode.setOnClickListener {
            viewModel.sendCode()
        }
        binding.btnSubmit.setOnClickListener {
            submit()
        }
    }

    private fun observeViewModel() {
        lifecycleScope.launch {
            // Both collectors are cancelled when the activity drops below STARTED and relaunched
            // when it starts again, so no UI is touched while stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each collect suspends, so state and events each need their own child coroutine
                // to run side by side.
                launch {
                    viewModel.uiState.collect { state ->
                        render(state)
                    }
                }
                launch {
                    viewModel.events.collect { event ->
                        when (event) {
                            is DeleteAccountUiEvent.ShowToast -> {
                                toast(event.message.resolve(this@DeleteAccountActivity))
                            }
                            is DeleteAccountUiEvent.AccountDeleted -> {
                                // The caller receives the resolved message under
                                // EXTRA_DELETE_ACCOUNT_MESSAGE.
                                setResult(
                                    RESULT_OK,
                                    Intent().putExtra(
                                        EXTRA_DELETE_ACCOUNT_MESSAGE,
                                        event.message.resolve(this@DeleteAccountActivity)
                                    )
                                )
                                finish()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun render(state: DeleteAccountUiState) {
        binding.tvEmailValue.text = state.maskedEmail.ifBlank {
            getString(R.string.ui_email_not_bound)
        }
        // Sending needs a bound email, no load, send or submit in progress and a finished
        // cooldown; with 30 seconds left the control is disabled and reads "30s".
        val canSend = state.boundEmail.isNotBlank() &&
            !state.isLoadingEmail &&
            !state.isSendingCode &&
            state.secondsRemaining == 0 &&
            !state.isSubmitting
        binding.tvSendCode.isEnabled = canSend
        // Labels are checked in order, so loading the email outranks sending, which outranks the
        // countdown.
        binding.tvSendCode.text = when {
            state.isLoadingEmail -> getString(R.string.ui_loading)
            state.isSendingCode -> getString(R.string.ui_sending)
            state.secondsRemaining > 0 -> "${state.secondsRemaining}s"
            else -> getString(R.string.ui_send_verification_code)
        }
        binding.tilCode.isEnabled = !state.isSubmitting
        // Same rule as updateSubmitButtonEnabled; the two must change together or typing and state
        // updates will disagree.
        binding.btnSubmit.isEnabled = !state.isSubmitting &&
            !state.isLoadingEmail &&
            state.boundEmail.isNotBlank() &&
            canSubmit()
        binding.btnSubmit.setText(
            if (state.isSubmitting) R.string.ui_deleting_account else R.string.ui_delete_account
        )
    }

    private fun submit() {
        clearErrors()
        val code = binding.etCode.text?.toString()?.trim().orEmpty()
        // canSubmit only needs non-blank input, so the button enables for one to three characters
        // but submit then shows this error; "12 " trims to "12" and is rejected.
        if (code.length < 4) {
            binding.tilCode.error = getString(R.string.ui_invalid_verification_code)
            binding.etCode.requestFocus()
            return
        }
        showDeleteConfirmDialog(code)
    }

    private fun showDeleteConfirmDialog(code: String) {
        // Deletion starts only from the positive button; cancel just dismisses the dialog.
        AlertDialog.Builder(this)
            .setTitle(R.string.ui_delete_account_confirm_title)
            .setMessage(R.string.ui_delete_account_confirm_message)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ui_confirm_delete_account) { _, _ ->
                viewModel.deleteAccount(code)
            }
            .show()
    }

    private fun clearErrors() {
        binding.tilCode.error = null
    }

    private fun updateSubmitButtonEnabled() {
        val state = viewModel.uiState.value
        binding.btnSubmit.isEnabled = !state.isSubmitting &&
            !state.isLoadingEmail &&
            state.boundEmail.isNotBlank() &&
            canSubmit()
    }

    private fun canSubmit(): Boolean {
        val code = binding.etCode.text?.toString().orEmpty()
        // Whitespace-only input counts as empty, which keeps the submit button disabled.
        return code.trim().isNotBlank()
    }

    companion object {
        const val EXTRA_DELETE_ACCOUNT_MESSAGE = "extra_delete_account_message"

        fun createIntent(context: Context): Intent {
            return Intent(context, DeleteAccountActivity::class.java)
        }
    }
}
