/*
 * A dialog fragment for editing a WebDAV connection setting. The config given to newInstance is
 * read back from the arguments in onCreate and copied into the form once the view exists. On save
 * it is checked, rebuilt as a new WebDAVConfig and passed to onConfigSaved before the dialog
 * closes. The view binding exists only between onCreateView and onDestroyView, so every form
 * access must happen in that window. On the Google Play channel the compatibility switch is hidden
 * and treated as off, so only https URLs can pass the checks there.
 */
package com.torlenor.wardrobe.ui.backup

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.lxj.xpopup.XPopup
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.webdav.models.WebDAVConfig
import com.torlenor.wardrobe.databinding.DialogWebdavConfigBinding
import com.torlenor.wardrobe.utils.DistributionChannel

/**
 * WebDAV配置弹窗 - 简洁的配置输入界面
 */
class WebDAVConfigDialog : DialogFragment() {


    /**
     * Backing field for binding; it is null outside the view lifecycle so the fragment does not
     * keep its views after onDestroyView.
     */
    private var _binding: DialogWebdavConfigBinding? = null
    /**
     * Non-null accessor that throws if it is read before onCreateView or after onDestroyView, for
     * example from a late click or callback.
     */
    private val binding get() = _binding!!

    /**
     * Starts as the default config and is replaced only when the arguments carry one;
     * loadCurrentConfig reads it to fill the form.
     */
    private var currentConfig: WebDAVConfig = WebDAVConfig.createDefault()

    /**
     * 配置保存回调
     */
    var onConfigSaved: ((WebDAVConfig) -> Unit)? = null

    companion object {
        private const val ARG_CONFIG = "config"

        /**
         * 创建WebDAV配置弹窗实例
         */
        fun newInstance(config: WebDAVConfig): WebDAVConfigDialog {
            // The config travels in the arguments Bundle rather than a constructor parameter, so
            // it is still there when the system recreates the fragment.
            return WebDAVConfigDialog().apply {
                val args = Bundle()
                args.putParcelable(ARG_CONFIG, config)
                arguments = args
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is created, which is why it happens here and not
        // in onStart.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog)

        // 获取传入的配置
        arguments?.getParcelable<WebDAVConfig>(ARG_CONFIG)?.let {
            currentConfig = it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogWebdavConfigBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupUI()
        // The listeners and the Google Play hiding are set up first, then the fields are filled
        // from currentConfig.
        loadCurrentConfig()
    }

    override fun onStart() {
        super.onStart()

        // 设置对话框宽度为屏幕宽度的90%
        dialog?.window?.let { window ->
            val params = window.attributes
            // Applied in onStart because the dialog window exists by then; for example, a screen
            // 1080 px wide gives a dialog 972 px wide.
            params.width = (resources.displayMetrics.widthPixels * 0.9).toInt()
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = params
        }
    }

    private fun setupUI() {
        // 设置工具栏
        binding.toolbar.apply {
            setTitleText(requireContext().getString(R.string.account_webdav_settings))
            setShowBackButton(false) // 对话框不显示返回按钮
        }

        // Hide the compatibility-mode switch on the Google Play channel.
        if (DistributionChannel.isGooglePlay) {
            binding.switchCompatibilityMode.visibility = View.GONE
            binding.tvCompatibilityModeHelp.visibility = View.GONE
        }

        // 设置按钮点击监听器
        binding.btnSave.setOnClickListener { saveConfig() }

        binding.btnCancel.setOnClickListener { dismiss() }

        // 设置帮助按钮点击监听器
        binding.btnHelp.setOnClickListener {
            showHelpDialog()
        }
    }

    private fun loadCurrentConfig() {
        binding.apply {
            // 加载当前配置的值到表单
            etServerUrl.setText(currentConfig.serverUrl)
            etUsername.setText(currentConfig.username)
            etPassword.setText(currentConfig.password)
            // On Google Play the switch is never shown checked, even if the stored config allows
            // unsafe connections.
            switchCompatibilityMode.isChecked =
                !DistributionChannel.isGooglePlay && currentConfig.allowUnsafeConnections
        }
    }

    private fun saveConfig() {
        val serverUrl = binding.etServerUrl.text.toString().trim()
        val username = binding.etUsername.text.toString().trim()
        // The password is trimmed too, so leading or trailing spaces typed in it are dropped.
        val password = binding.etPassword.text.toString().trim()
        val isGooglePlay = DistributionChannel.isGooglePlay
        // Forced to false on Google Play whatever state the switch is in.
        val allowUnsafeConnections = !isGooglePlay && binding.switchCompatibilityMode.isChecked

        // 验证输入
        if (TextUtils.isEmpty(serverUrl)) {
            binding.etServerUrl.error = requireContext().getString(R.string.account_enter_server_url)
            return
        }

        if (!isValidUrl(serverUrl)) {
            binding.etServerUrl.error = requireContext().getString(R.string.account_enter_valid_server_url)
            return
        }

        if (isGooglePlay && !serverUrl.startsWith("https://", ignoreCase = true)) {
            binding.etServerUrl.error =
                requireContext().getString(R.string.account_google_play_webdav_https_required)
            return
        }

        if (serverUrl.startsWith("http://", ignoreCase = true) && !allowUnsafeConnections) {
            binding.etServerUrl.error =
                requireContext().getString(R.string.account_http_requires_compatibility)
            return
        }

        if (TextUtils.isEmpty(username)) {
            binding.etUsername.error = requireContext().getString(R.string.account_enter_username)
            return
        }

        if (TextUtils.isEmpty(password)) {
            binding.etPassword.error =
                requireContext().getString(R.string.account_enter_webdav_password)
            return
        }

        // 创建新的配置对象
        val newConfig = WebDAVConfig.create(
            username = username,
            password = password,
            serverUrl = if (serverUrl.endsWith("/")) serverUrl else "$serverUrl/",
            allowUnsafeConnections = allowUnsafeConnections
        )

        // 回调保存配置
        onConfigSaved?.invoke(newConfig)

        // 关闭弹窗
        dismiss()
    }

    /**
     * Only the scheme prefix is checked, case-sensitively; the host and path are not looked at.
     */
    private fun isValidUrl(url: String): Boolean {
        return url.startsWith("http://") || url.startsWith("https://")
    }

    private fun showHelpDialog() {
        val screenWidth = resources.displayMetrics.widthPixels
        val marginInDp = 24 // 左右各24dp边距
        // With 24 dp on each side at density 3.0 the margins total 144 px, so a 1080 px screen
        // gives a popup maxWidth of 936 px.
        val marginInPx = (marginInDp * 2 * resources.displayMetrics.density).toInt()
        val maxWidth = screenWidth - marginInPx

        XPopup.Builder(requireContext())
            .maxWidth(maxWidth)
            .asConfirm(
                requireContext().getString(R.string.account_webdav_help_title),
                requireContext().getString(
                    if (DistributionChannel.isGooglePlay) {
                        R.string.account_google_play_webdav_help_message
                    } else {
                        R.string.account_webdav_help_message
                    }
                ),
                null, // 取消按钮文字
                requireContext().getString(R.string.ui_got_it), // 确认按钮文字
                null, // 确认回调
                null, // 取消回调
                true // 隐藏取消按钮
            )
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so the destroyed views are not held while the fragment object itself
        // lives on.
        _binding = null
    }
}
