/*
 * Shows the signed-in user's devices as a list of rows and lets the user unbind one after
 * confirming. While the page is at least started, it collects two streams from the view model. The
 * state stream rebuilds the whole list on every emission. The event stream shows toasts, opens the
 * unbind confirmation dialog, or sends the user to the auth screen in a fresh task. The list is
 * reloaded on every resume, and row clicks and dialog confirmations are passed back to the view
 * model.
 */
package com.torlenor.wardrobe.ui.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.network.models.UserDeviceInfo
import com.torlenor.wardrobe.databinding.ActivityDeviceManagementBinding
import com.torlenor.wardrobe.extensions.toast
import com.torlenor.wardrobe.ui.base.ThemeAwareAppCompatActivity
import com.torlenor.wardrobe.ui.common.widgets.SettingsItemView
import dagger.hilt.android.AndroidEntryPoint
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * 设备管理页
 *
 * 这里只负责：
 * 1. 展示设备列表
 * 2. 展示设备的平台、版本和最近活跃/登录时间
 * 3. 确认后发起解绑
 */
@AndroidEntryPoint(ThemeAwareAppCompatActivity::class)
class DeviceManagementActivity : Hilt_DeviceManagementActivity() {

    companion object {
        /**
         * Minute precision gives 16 characters, the same length the fallback in formatTime keeps.
         */
        private val displayTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

        fun createIntent(context: Context): Intent {
            return Intent(context, DeviceManagementActivity::class.java)
        }
    }

    private lateinit var binding: ActivityDeviceManagementBinding
    private val viewModel: DeviceManagementViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityDeviceManagementBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupWindowInsets()
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, not only after onCreate, so the list is fetched
        // again each time.
        viewModel.loadDevices()
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            configureAsSecondaryPage(getString(R.string.ui_device_management))
            setBackClickListener { finish() }
        }
    }

    private fun setupWindowInsets() {
        // 在原有底部内边距上加上系统导航栏高度，避免内容被遮挡。
        val initialBottomPadding = binding.contentScroll.paddingBottom
        // The base padding is read once outside the listener, so each inset pass recomputes from
        // it instead of adding the bar height again on top of earlier results.
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentScroll) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(bottom = initialBottomPadding + systemBars.bottom)
            // The insets are returned unconsumed, so other views still receive them.
            insets
        }
    }

    private fun observeViewModel() {
        lifecycleScope.launch {
            // Both collectors are cancelled when the page drops below STARTED and are relaunched
            // when it starts again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.uiState.collect(::render)
                }
                launch {
                    viewModel.events.collect { event ->
                        when (event) {
                            is DeviceManagementUiEvent.ShowToast -> {
                                toast(event.message.resolve(this@DeviceManagementActivity))
                            }

                            is DeviceManagementUiEvent.ConfirmUnbind -> {
                                showConfirmDialog(event.device)
                            }

                            is DeviceManagementUiEvent.NavigateToAuth -> {
                                navigateToAuth(event.message.resolve(this@DeviceManagementActivity))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * UI 只负责按状态渲染。
     */
    private fun render(state: DeviceManagementUiState) {
        // The spinner appears only while loading with nothing to show yet, so a reload over an
        // existing list keeps the rows visible. The empty text appears only once loading has
        // finished with no devices.
        binding.progressBar.visibility = if (state.isLoading && state.devices.isEmpty()) View.VISIBLE else View.GONE
        binding.tvEmpty.visibility = if (!state.isLoading && state.devices.isEmpty()) View.VISIBLE else View.GONE

        bindDevices(
            devices = state.devices,
            processingDeviceId = state.processingDeviceId
        )
    }

    private fun bindDevices(
        devices: List<UserDeviceInfo>,
        processingDeviceId: Long?
    ) {
        // Every state emission discards all rows and builds new ones, so no row view survives
        // between renders.
        binding.devicesContainer.removeAllViews()

        devices.forEachIndexed { index, device ->
            val groupPosition = when {
                devices.size == 1 -> "single"
                index == 0 -> "top"
                index == devices.lastIndex -> "bottom"
                else -> "middle"
            }

            val rightText = when {
                // The processing label takes precedence over the current-device label for the same
                // row.
                processingDeviceId == device.id -> getString(R.string.ui_processing)
                device.isCurrentDevice -> getString(R.string.ui_device_current)
                else -> getString(R.string.ui_remove)
            }

            // While any device is being processed, every row loses its click listener, so only one
            // unbind request can be started at a time.
            val item = SettingsItemView.Builder(this)
                .setTitle(device.deviceName.ifBlank { getString(R.string.ui_unnamed_device) })
                .setSubtitle(buildSubtitle(device))
                .setRightText(rightText)
                .showArrow(false)
                .setGroupPosition(groupPosition)
                .setOnItemClickListener(
                    if (processingDeviceId == null) {
                        { viewModel.requestUnbind(device) }
                    } else {
                        null
                    }
                )
                .build()

            item.showIcon(false)
            binding.devicesContainer.addView(item)
        }
    }

    private fun showConfirmDialog(device: UserDeviceInfo) {
        // The current device gets its own title and message because unbinding it is worded
        // differently from unbinding another device.
        val titleRes = if (device.isCurrentDevice) {
            R.string.ui_remove_current_device
        } else {
            R.string.ui_remove_device
        }
        val messageText = if (device.isCurrentDevice) {
            getString(R.string.ui_remove_current_device_message)
        } else {
            getString(R.string.ui_remove_device_message)
        }

        AlertDialog.Builder(this)
            .setTitle(titleRes)
            .setMessage(messageText)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ui_confirm_remove) { _, _ ->
                viewModel.confirmUnbind(device)
            }
            .show()
    }

    private fun navigateToAuth(message: String) {
        val intent = Intent(this, AuthActivity::class.java).apply {
            // Clearing the task removes this page and everything beneath it, so Back cannot return
            // here from the auth screen.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("extra_auth_message", message)
        }
        startActivity(intent)
        finish()
    }

    /**
     * 副标题包含：
     * - 平台与版本
     * - 最近活跃/最近登录
     */
    private fun buildSubtitle(device: UserDeviceInfo): String {
        val activityText = when {
            // The last-seen time is preferred over the last-login time. When neither is present,
            // the subtitle is only the platform and version line.
            !device.lastSeenAt.isNullOrBlank() -> getString(R.string.ui_last_active, formatTime(device.lastSeenAt))
            !device.lastLoginAt.isNullOrBlank() -> getString(R.string.ui_last_login, formatTime(device.lastLoginAt))
            else -> null
        }
        val coreInfo = buildDeviceInfoLine(device)

        // With an activity line, the subtitle has two lines: the info line first, then the time.
        return activityText?.let { "$coreInfo\n$it" } ?: coreInfo
    }

    private fun buildDeviceInfoLine(device: UserDeviceInfo): String {
        val platformText = device.platform
            ?.takeIf { it.isNotBlank() }
            ?.let(::formatPlatform)
        val versionText = device.appVersion
            ?.takeIf { it.isNotBlank() }
            ?.let { getString(R.string.ui_version_value, it) }

        // Blank fields are dropped before joining. For example, platform "ios" with a blank
        // version yields "iPhone" alone, and when both are missing the generic login-device text
        // is used.
        return listOfNotNull(platformText, versionText)
            .takeIf { it.isNotEmpty() }
            ?.joinToString(" · ")
            ?: getString(R.string.ui_login_device)
    }

    private fun formatPlatform(platform: String): String {
        // Locale.ROOT keeps the match independent of the device language. Platforms that are not
        // listed are shown exactly as received.
        return when (platform.uppercase(Locale.ROOT)) {
            "ANDROID" -> "Android"
            "IOS" -> "iPhone"
            else -> platform
        }
    }

    private fun formatTime(value: String): String {
        val zoneId = ZoneId.systemDefault()
        // Three parsers are tried in turn: an instant, an offset time, and a local time. Only the
        // first two are converted to the system zone; a local time is formatted as given.
        return runCatching {
            Instant.parse(value).atZone(zoneId).format(displayTimeFormatter)
        }.recoverCatching {
            OffsetDateTime.parse(value).atZoneSameInstant(zoneId).format(displayTimeFormatter)
        }.recoverCatching {
            LocalDateTime.parse(value).format(displayTimeFormatter)
        }.getOrElse {
            // When every parser fails, the T separator and a trailing Z are stripped and the first
            // 16 characters are kept. This matches the formatter's shape for ISO-like text, and
            // unparseable input is still shown rather than throwing.
            value.replace("T", " ").removeSuffix("Z").take(16)
        }
    }
}
