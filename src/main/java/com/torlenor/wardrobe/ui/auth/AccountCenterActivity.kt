/*
 * Shows the account center screen. It renders account cells from the view model's uiState, opens
 * child screens for membership, email, password, devices and account deletion, and asks for
 * confirmation before logging out. Child screens started through accountActionLauncher report back
 * through string extras. Account deletion and a LoggedOut event both return RESULT_OK with
 * EXTRA_ACCOUNT_MESSAGE and EXTRA_ACCOUNT_LOGGED_OUT set to true, then finish, so the caller
 * learns the local login state was cleared. State is refreshed on every onResume, and each state
 * emission rebuilds the account cells from scratch.
 */
package com.torlenor.wardrobe.ui.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.ActivityAccountCenterBinding
import com.torlenor.wardrobe.extensions.toast
import com.torlenor.wardrobe.ui.common.widgets.SettingsItemView
import com.torlenor.wardrobe.ui.member.MemberActivity
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * 账户中心页。
 * 聚合账户基础信息、基础安全入口、注销账户和退出登录。
 */
@AndroidEntryPoint(AppCompatActivity::class)
class AccountCenterActivity : Hilt_AccountCenterActivity() {

    companion object {
        /** 账户中心返回给上一页的操作结果文案。 */
        const val EXTRA_ACCOUNT_MESSAGE = "extra_account_message"

        /** 标识当前操作已导致本地登录态被清理。 */
        const val EXTRA_ACCOUNT_LOGGED_OUT = "extra_account_logged_out"

        /**
         * 创建账户中心页面跳转意图。
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, AccountCenterActivity::class.java)
        }
    }

    /**
     * Inflated in onCreate before any helper runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityAccountCenterBinding

    /** 账户中心 ViewModel，统一处理登出和刷新。 */
            internal val viewModel: AccountCenterViewModel by viewModels()

    /** 账户安全子页面的结果回调启动器。 */
    private val accountActionLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // A password change only shows a toast, because the password cell always shows fixed
            // text that no state change affects.
            result.data?.getStringExtra("extra_password_message")?.let { message ->
                toast(message)
            }
            // An email change also calls refresh, because the email cell shows state.email.
            result.data?.getStringExtra("extra_email_message")?.let { message ->
                toast(message)
                viewModel.refresh()
            }
            // 账户已注销：把结果文案转交给上一页并关闭当前页
            result.data?.getStringExtra("extra_delete_account_message")?.let { message ->
                setResult(
                    RESULT_OK,
                    Intent()
                        .putExtra(EXTRA_ACCOUNT_MESSAGE, message)
                        .putExtra(EXTRA_ACCOUNT_LOGGED_OUT, true)
                )
                // Each extra is checked on its own, so one result intent carrying several messages
                // shows every toast before this finish runs. Nothing happens unless the child
                // returned RESULT_OK.
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters: binding must exist before the toolbar, insets and click setup touch
        // views. Observation starts last so the first render finds every view bound.
        binding = ActivityAccountCenterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        setupWindowInsets()
        setupActions()
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, including the first start, so data changed on
        // other screens is reloaded.
        viewModel.refresh()
    }

    /** 配置账户中心工具栏。 */
    private fun setupToolbar() {
        val toolbar = binding.toolbar
        toolbar.configureAsSecondaryPage(getString(R.string.ui_account_center))
        toolbar.setBackClickListener {
            finish()
        }
    }

    /** 为底部按钮区域预留系统导航栏空间。 */
    private fun setupWindowInsets() {
        // Captured once so repeated inset dispatches don't stack up. For example, 16 plus a 48 bar
        // inset gives 64 on every pass, not 112 on the second.
        val initialPaddingBottom = binding.contentScroll.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentScroll) { view, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(
                view.paddingLeft,
                view.paddingTop,
                view.paddingRight,
                initialPaddingBottom + systemBarsInsets.bottom
            )
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
    }

    /** 绑定账户安全动作入口和退出按钮。 */
    private fun setupActions() {
        binding.btnLogout.setOnClickListener {
            showLogoutConfirmDialog()
        }
        binding.btnDeleteAccount.setOnClickListener {
            accountActionLauncher.launch(DeleteAccountActivity.createIntent(this))
        }
    }

    /** 展示退出登录确认对话框，避免误触直接清理本地登录态。 */
    private fun showLogoutConfirmDialog() {
        // Reads the current state value, so no second confirmation dialog opens while a logout is
        // already running.
        if (viewModel.uiState.value.isLoggingOut) return

        AlertDialog.Builder(this)
            .setTitle(R.string.ui_logout_confirm_title)
            .setMessage(R.string.ui_logout_confirm_message)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ui_logout) { _, _ ->
                viewModel.logout()
            }
            .show()
    }

    /** 监听账户中心 UI 状态与一次性事件。 */
    private fun observeViewModel() {
        lifecycleScope.launch {
            // Both collectors run only while the screen is at least STARTED. They are cancelled on
            // stop and relaunched on start, and the state collector then renders the latest state
            // again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.uiState.collect { state ->
                        render(state)
                    }
                }
                launch {
                    viewModel.events.collect { event ->
                        when (event) {
                            is AccountCenterUiEvent.ShowToast -> {
                                toast(event.message.resolve(this@AccountCenterActivity))
                            }

                            is AccountCenterUiEvent.LoggedOut -> {
                                // Same result shape as the account-deletion path, so the caller
                                // handles both kinds of logout the same way.
                                setResult(
                                    RESULT_OK,
                                    Intent()
                                        .putExtra(EXTRA_ACCOUNT_MESSAGE, event.message.resolve(this@AccountCenterActivity))
                                        .putExtra(EXTRA_ACCOUNT_LOGGED_OUT, true)
                                )
                                finish()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 渲染账户中心页状态。
     * 基础信息和安全入口都由 ViewModel 同步回的状态构建。
     */
            internal fun render(state: AccountCenterUiState) {
        // Both actions are disabled during logout, so deletion can't start while the local login
        // state is being cleared.
        binding.btnLogout.isEnabled = !state.isLoggingOut
        binding.btnDeleteAccount.isEnabled = !state.isLoggingOut
        binding.btnLogout.text = if (state.isLoggingOut) getString(R.string.ui_logging_out) else getString(R.string.ui_logout)
        bindAccountCells(state)
    }

    /**
     * 使用设置项卡片样式渲染账户资料分组。
     */
    private fun bindAccountCells(state: AccountCenterUiState) {
        // render runs on every state emission. Without this clear, each emission would add another
        // four cells.
        binding.accountInfoContainer.removeAllViews()

        // The cells are added below in the same order as their group positions: top, middle,
        // middle, bottom. That order keeps the grouped card styling correct.
        val memberStatusCell = SettingsItemView.Builder(this)
            .setTitle(getString(R.string.ui_member_status))
            .setRightText(state.memberStatus.ifBlank { getString(R.string.ui_non_member) })
            .showArrow(true)
            .setGroupPosition("top")
            .setOnItemClickListener {
                // Passes the status from the state this cell was built with, which may be stale if
                // a newer state hasn't rendered yet.
                startActivity(
                    Intent(this, MemberActivity::class.java)
                        .putExtra("extra_member_status", state.memberStatus)
                )
            }
            .build()
        memberStatusCell.showIcon(false)

        val emailCell = SettingsItemView.Builder(this)
            .setTitle(getString(R.string.ui_email))
            .setRightText(state.email.ifBlank { getString(R.string.ui_not_set) })
            .showArrow(true)
            .setGroupPosition("middle")
            .setOnItemClickListener {
                // Goes through accountActionLauncher so the returned message triggers a toast and
                // a refresh.
                accountActionLauncher.launch(ChangeEmailActivity.createIntent(this))
            }
            .build()
        emailCell.showIcon(false)

        val passwordCell = SettingsItemView.Builder(this)
            .setTitle(getString(R.string.ui_password))
            .setRightText(getString(R.string.ui_change_password))
            .setGroupPosition("middle")
            .setOnItemClickListener {
                accountActionLauncher.launch(ChangePasswordActivity.createIntent(this))
            }
            .build()
        passwordCell.showIcon(false)

        val deviceManagementCell = SettingsItemView.Builder(this)
            .setTitle(getString(R.string.ui_device_management))
            .setRightText(getString(R.string.ui_device_count, state.deviceCount))
            .setGroupPosition("bottom")
            .setOnItemClickListener {
                // Started without a result callback. Any device changes are picked up by the
                // refresh in onResume.
                startActivity(DeviceManagementActivity.createIntent(this))
            }
            .build()
        deviceManagementCell.showIcon(false)

        binding.accountInfoContainer.addView(memberStatusCell)
        binding.accountInfoContainer.addView(emailCell)
        binding.accountInfoContainer.addView(passwordCell)
        binding.accountInfoContainer.addView(deviceManagementCell)
    }
}
