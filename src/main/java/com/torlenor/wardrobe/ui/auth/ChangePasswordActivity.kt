/*
 * Lets the user enter the current password, a new one and its confirmation, and passes them to
 * ChangePasswordViewModel on submit. While started, it mirrors the view model's submitting flag
 * onto the button and reacts to its events. A message event shows a toast. On success, the page
 * sets RESULT_OK with the resolved message under EXTRA_PASSWORD_MESSAGE and finishes.
 */
package com.torlenor.wardrobe.ui.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.ActivityChangePasswordBinding
import com.torlenor.wardrobe.extensions.toast
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint(AppCompatActivity::class)
class ChangePasswordActivity : Hilt_ChangePasswordActivity() {

    private lateinit var binding: ActivityChangePasswordBinding

    private val viewModel: ChangePasswordViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChangePasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.configureAsSecondaryPage(getString(R.string.ui_change_password))
        binding.toolbar.setBackClickListener { finish() }
        // The padding is read once, before the listener is set, so each insets pass adds the bar
        // height to the layout's own padding and not to the last result. With 16 px of padding and
        // a 48 px bar, the result stays 64 on every pass.
        val bottomPadding = binding.contentScroll.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentScroll) { view, insets ->
            view.updatePadding(bottom = bottomPadding + insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom)
            insets
        }
        binding.btnSubmit.setOnClickListener { submit() }
        observeViewModel()
    }

    private fun observeViewModel() {
        lifecycleScope.launch {
            // Both collectors are cancelled when the screen drops below STARTED and relaunched
            // when it starts again, so no UI update runs while the screen is stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.uiState.collect { state ->
                        binding.btnSubmit.isEnabled = !state.isSubmitting
                        binding.btnSubmit.setText(
                            if (state.isSubmitting) R.string.ui_submitting else R.string.ui_change_password
                        )
                    }
                }
                launch {
                    viewModel.events.collect { event ->
                        when (event) {
                            is ChangePasswordUiEvent.ShowToast -> toast(event.message.resolve(this@ChangePasswordActivity))
                            // The account centre shows the message, since this page finishes now.
                            is ChangePasswordUiEvent.PasswordChanged -> {
                                // The extra carries the message as a resolved string, and the
                                // caller reads it under EXTRA_PASSWORD_MESSAGE.
                                setResult(
                                    RESULT_OK,
                                    Intent().putExtra(
                                        EXTRA_PASSWORD_MESSAGE,
                                        event.message.resolve(this@ChangePasswordActivity)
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

    private fun submit() {
        // orEmpty turns a missing field text into an empty string, so the view model always gets
        // three non-null values.
        viewModel.submit(
            currentPassword = binding.etCurrentPassword.text?.toString().orEmpty(),
            newPassword = binding.etNewPassword.text?.toString().orEmpty(),
            confirmPassword = binding.etConfirmPassword.text?.toString().orEmpty(),
        )
    }

    companion object {
        const val EXTRA_PASSWORD_MESSAGE = "extra_password_message"

        fun createIntent(context: Context): Intent {
            return Intent(context, ChangePasswordActivity::class.java)
        }
    }
}
