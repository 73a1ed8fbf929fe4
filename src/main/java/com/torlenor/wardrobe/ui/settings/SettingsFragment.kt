/*
 * Builds a settings screen in code by adding setting rows and helper texts, in a fixed order, into
 * the binding's settings container. Toggles and choices are written to PreferenceManager, except
 * weather sharing, which goes through a confirmation dialog and then WeatherRepository in a
 * coroutine, rolling the switch back if the call fails. The three nullable row fields are the
 * shared state that callbacks use to update rows after they are built. Changing the background
 * removal method clears the container and rebuilds every row from the current preferences. The
 * auto cutout switch shows or hides the method row.
 */
package com.torlenor.wardrobe.ui.settings

import android.app.AlertDialog
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.network.model.SmartRecognitionProvider
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.WeatherRepository
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.databinding.FragmentSettingsBinding
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.ui.common.widgets.NavigationBarStyle
import com.torlenor.wardrobe.ui.common.widgets.SettingsItemView
import com.torlenor.wardrobe.utils.BackgroundRemovalUtil
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.DistributionChannel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class SettingsFragment : Hilt_SettingsFragment() {

    /**
     * Holds a value only between onCreateView and onDestroyView; the binding getter throws if it
     * is read outside that window.
     */
    private var _binding: FragmentSettingsBinding? = null
    private val binding get() = _binding!!

    @Inject
    lateinit var preferenceManager: PreferenceManager

    @Inject
    lateinit var weatherRepository: WeatherRepository

    @Inject
    lateinit var refreshEventManager: RefreshEventManager
    /**
     * These references let later callbacks change row text or switch state. Each run of
     * setupSettingsItems replaces them, so after a rebuild they point at the new rows.
     */
    private var backgroundRemovalItem: SettingsItemView? = null
    private var shareWeatherItem: SettingsItemView? = null
    private var recognitionAIProviderItem: SettingsItemView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment attaches the returned root itself.
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        // Both setup calls read binding, so they must run after _binding is assigned.
        setupToolbar()
        setupSettingsItems()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The background colour is read from ColorManager with the fragment's context each time
        // the view is created.
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            setNavigationStyle(NavigationBarStyle.SECONDARY)
            setTitleText(getString(R.string.account_more_settings))
            setBackClickListener {
                // Back navigation is passed to the hosting activity's back handling.
                requireActivity().onBackPressed()
            }
        }
    }

    /**
     * The auto cutout row must be added first, because the visibility update finds it as container
     * child 0. Every row reads its starting state from the preferences, so a rerun after
     * removeAllViews shows the latest values.
     */
    private fun setupSettingsItems() {
        // 自动抠图开关
        val autoCutoutItem = SettingsItemView.Builder(requireContext())
            .setTitle(getString(R.string.account_auto_cutout))
            .setGroupPosition("top")
            .setShowSwitch(true)
            .setSwitchChecked(preferenceManager.isAutoCutoutEnabled)
            .setOnSwitchChangedListener { isChecked ->
                preferenceManager.isAutoCutoutEnabled = isChecked
                // Turning cutout on asks BackgroundRemovalUtil to prepare the ML Kit module;
                // turning it off requests nothing.
                if (isChecked) {
                    BackgroundRemovalUtil.requestMlKitModulePreparation(requireContext(), true)
                }
                val message = if (isChecked)
                    getString(R.string.account_auto_cutout_enabled)
                else
                    getString(R.string.account_auto_cutout_disabled)
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                // 更新抠图方式选项的可见性
                updateBackgroundRemovalItemVisibility(isChecked)
            }
            .build()
        // This row becomes child index 0, which updateBackgroundRemovalItemVisibility depends on.
        binding.settingsContainer.addView(autoCutoutItem)

        // 抠图方式选择（根据自动抠图开关状态显示）
        backgroundRemovalItem = SettingsItemView.Builder(requireContext())
            .setTitle(getString(R.string.account_background_removal_method))
            .setGroupPosition("middle")
            .setRightText(getBackgroundRemovalMethodText())
            .setOnItemClickListener {
                showBackgroundRemovalMethodDialog()
            }
            .build()
        binding.settingsContainer.addView(backgroundRemovalItem)

        // The 24dp top margin separates this row from the cutout group above it.
        shareWeatherItem = SettingsItemView.Builder(requireContext())
            .setTitle(getString(R.string.account_share_weather))
            .setGroupPosition("single")
            .setShowSwitch(true)
            .setSwitchChecked(preferenceManager.isWeatherSharingEnabled)
            .setOnSwitchChangedListener { isChecked ->
                handleShareWeatherSwitchChanged(isChecked)
            }
            .build()
            .also { item ->
                item.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = dpToPx(24) }
            }
        binding.settingsContainer.addView(shareWeatherItem)

        // An unclickable helper text shown directly under the weather sharing switch, with 16dp
        // side margins.
        val shareWeatherDescription = TextView(requireContext()).apply {
            text = getString(R.string.account_share_weather_description)
            setTextColor(ColorManager.getDetailTextColor(requireContext()))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = dpToPx(16)
                marginEnd = dpToPx(16)
                topMargin = dpToPx(8)
            }
        }
        binding.settingsContainer.addView(shareWeatherDescription)

        recognitionAIProviderItem = SettingsItemView.Builder(requireContext())
            .setTitle(getString(R.string.account_recognition_ai))
            .setGroupPosition("single")
            .setRightText(getRecognitionAIProviderText())
            .setOnItemClickListener {
                showRecognitionAIProviderDialog()
            }
            .build()
            .also { item ->
                item.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = dpToPx(24) }
            }
        binding.settingsContainer.addView(recognitionAIProviderItem)

        val recognitionAIDescription = TextView(requireContext()).apply {
            text = getString(R.string.account_recognition_ai_description)
            setTextColor(ColorManager.getDetailTextColor(requireContext()))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = dpToPx(16)
                marginEnd = dpToPx(16)
                topMargin = dpToPx(8)
            }
        }
        binding.settingsContainer.addView(recognitionAIDescription)

        // This row exists only when the channel supports domestic accounts. It is not kept in a
        // field, and its switch writes the preference directly, with no confirmation.
        if (DistributionChannel.supportsDomesticAccount) {
            SettingsItemView.Builder(requireContext())
                .setTitle(getString(R.string.account_show_smart_input_entry))
                .setSubtitle(getString(R.string.account_show_smart_input_entry_description))
                .setGroupPosition("single")
                .setShowSwitch(true)
                .setSwitchChecked(preferenceManager.showSmartInputEntry)
                .setOnSwitchChangedListener { isChecked ->
                    preferenceManager.showSmartInputEntry = isChecked
                }
                .build()
                .also { item ->
                    item.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = dpToPx(24)
                    }
                    binding.settingsContainer.addView(item)
                }
        }

        // Sets the method row's visibility and group shapes for the stored cutout state. This runs
        // on the first build and on every rebuild.
        updateBackgroundRemovalItemVisibility(preferenceManager.isAutoCutoutEnabled)
    }

    /**
     * 更新抠图方式选项的可见性
     */
    private fun updateBackgroundRemovalItemVisibility(isAutoCutoutEnabled: Boolean) {
        // Does nothing if the method row has not been built. With cutout enabled, the cutout card
        // is "top" and the visible method row is "bottom". With it disabled, the cutout card is
        // "single" and the method row is GONE. The method row is always re-marked "bottom", even
        // though it is built as "middle".
        backgroundRemovalItem?.let { item ->
            item.visibility = if (isAutoCutoutEnabled) View.VISIBLE else View.GONE

            val topPosition = if (isAutoCutoutEnabled) "top" else "single"
            // The safe cast gives null if child 0 is not a SettingsItemView, and then the cutout
            // card is left unchanged.
            val autoCutoutCard = binding.settingsContainer.getChildAt(0) as? SettingsItemView
            autoCutoutCard?.setGroupPosition(topPosition)
            item.setGroupPosition("bottom")
        }
    }

    private fun dpToPx(dp: Int): Int {
        // Scales by screen density and truncates. For example, 24dp at density 2.75 gives 66.0,
        // which becomes 66px.
        return (dp * resources.displayMetrics.density).toInt()
    }

    private fun handleShareWeatherSwitchChanged(isChecked: Boolean) {
        val currentValue = preferenceManager.isWeatherSharingEnabled
        // When the switch reports the state the preference already holds, nothing happens, so no
        // dialog or repository call is repeated.
        if (isChecked == currentValue) return

        // Enabling needs user confirmation first. Disabling calls the repository at once and
        // passes the current stored value for rollback.
        if (isChecked) {
            showEnableShareWeatherConfirmDialog()
        } else {
            switchWeatherSharing(false, currentValue)
        }
    }

    /**
     * The switch already shows on when this dialog opens, so Cancel and dismissing the dialog both
     * set it back to off. The cancel listener is attached to the dialog that show() returns.
     */
    private fun showEnableShareWeatherConfirmDialog() {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.account_share_weather_confirm)
            .setPositiveButton(R.string.ui_continue) { _, _ ->
                switchWeatherSharing(true, false)
            }
            .setNegativeButton(R.string.cancel) { _, _ ->
                shareWeatherItem?.setSwitchChecked(false)
            }
            .show()
            .setOnCancelListener {
                shareWeatherItem?.setSwitchChecked(false)
            }
    }

    /**
     * Runs in the view lifecycle scope, so the call is cancelled if the view is destroyed. On
     * success the switch is set to enabled and listeners are told with the "weather_sharing" key.
     * On error the switch goes back to previousValue and a toast is shown. Loading is ignored.
     */
    private fun switchWeatherSharing(enabled: Boolean, previousValue: Boolean) {
        viewLifecycleOwner.lifecycleScope.launch {
            when (weatherRepository.setWeatherSharingEnabled(enabled)) {
                is DataResult.Success -> {
                    shareWeatherItem?.setSwitchChecked(enabled)
                    refreshEventManager.onDataChanged("weather_sharing")
                }

                is DataResult.Error -> {
                    shareWeatherItem?.setSwitchChecked(previousValue)
                    Toast.makeText(
                        requireContext(),
                        R.string.account_switch_failed,
                        Toast.LENGTH_SHORT
                    ).show()
                }

                DataResult.Loading -> Unit
            }
        }
    }

    /**
     * Converts the stored preference string to a provider through fromPreference and shows that
     * provider's display name resource.
     */
    private fun getRecognitionAIProviderText(): String {
        return getString(
            SmartRecognitionProvider
                .fromPreference(preferenceManager.smartInputRecognitionAIProvider)
                .displayNameRes
        )
    }

    private fun showRecognitionAIProviderDialog() {
        // Only these two providers are offered, at index 0 and index 1. The options array is built
        // from them in the same order.
        val providers = arrayOf(
            SmartRecognitionProvider.DeepSeek,
            SmartRecognitionProvider.Bailian
        )
        val options = providers.map { getString(it.displayNameRes) }.toTypedArray()
        val currentProvider = SmartRecognitionProvider.fromPreference(
            preferenceManager.smartInputRecognitionAIProvider
        )
        // indexOf gives -1 when the stored provider is not in the array; coercing it to 0
        // preselects the first entry.
        val currentIndex = providers.indexOf(currentProvider).coerceAtLeast(0)

        AlertDialog.Builder(requireContext())
            .setTitle(R.string.account_select_recognition_ai)
            .setSingleChoiceItems(options, currentIndex) { dialog, which ->
                val provider = providers[which]
                // Choosing an entry writes the preference and updates only this row's text, with
                // no rebuild.
                preferenceManager.smartInputRecognitionAIProvider = provider.preferenceValue
                val providerName = getString(provider.displayNameRes)
                recognitionAIProviderItem?.setRightText(providerName)
                Toast.makeText(
                    requireContext(),
                    getString(R.string.account_switched_to, providerName),
                    Toast.LENGTH_SHORT
                ).show()
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * 获取当前抠图方式显示文本
     */
    private fun getBackgroundRemovalMethodText(): String {
        // "local" and any unknown value show the same name as "removebg".
        return when (preferenceManager.backgroundRemovalMethod) {
            "removebg" -> getRemoveBgDisplayName()
            "api" -> getString(R.string.account_api_processing)
            "local" -> getRemoveBgDisplayName()
            "mlkit" -> getMlKitDisplayName()
            else -> getRemoveBgDisplayName()
        }
    }

    /**
     * 显示抠图方式选择对话框
     */
    private fun showBackgroundRemovalMethodDialog() {
        // These are parallel lists: the key at index i belongs to the label at index i. On Google
        // Play the keys are [removebg, mlkit]; on other channels "api" is added at index 2.
        val availableMethods = mutableListOf<String>()
        val methodKeys = mutableListOf<String>()

        methodKeys.add("removebg")
        availableMethods.add(getRemoveBgDisplayName())
        methodKeys.add("mlkit")
        availableMethods.add(getMlKitDisplayName())

        if (!DistributionChannel.isGooglePlay) {
            methodKeys.add("api")
            availableMethods.add(getString(R.string.account_api_processing))
        }

        val currentMethod = preferenceManager.backgroundRemovalMethod
        // A stored key that is not in the list, such as "local", or "api" on Google Play, gives
        // -1, so removebg at index 0 is preselected.
        val currentIndex = methodKeys.indexOf(currentMethod).coerceAtLeast(0)

        AlertDialog.Builder(requireContext())
            .setTitle(R.string.account_select_background_removal)
            .setSingleChoiceItems(availableMethods.toTypedArray(), currentIndex) { dialog, which ->
                val selectedMethod = methodKeys.getOrNull(which)
                // getOrNull guards the index. A null key matches no branch, so the dialog stays
                // open and nothing changes.
                when (selectedMethod) {
                    "removebg" -> {
                        // Saving triggers a full rebuild of the rows, which happens before this
                        // dialog is dismissed.
                        selectBackgroundRemovalMethod("removebg")
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.account_switched_to, getRemoveBgDisplayName()),
                            Toast.LENGTH_SHORT
                        ).show()
                        dialog.dismiss()
                    }
                    "api" -> {
                        selectBackgroundRemovalMethod("api")
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.account_switched_to,
                                     getString(R.string.account_api_processing)),
                            Toast.LENGTH_SHORT
                        ).show()
                        dialog.dismiss()
                    }
                    "mlkit" -> {
                        // ML Kit goes through an availability check instead of being saved
                        // directly, so the saved method may end up as removebg.
                        validateAndSelectMlKit()
                        dialog.dismiss()
                    }
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()

    }

    /**
     * MLKit 可用时切换为 MLKit，否则降级为 removebg
     */
    private fun validateAndSelectMlKit() {
        // If the module is not available, removebg is saved and a toast names it as the method
        // that was chosen instead.
        if (BackgroundRemovalUtil.isMlKitAvailable(requireContext())) {
            selectBackgroundRemovalMethod("mlkit")
            Toast.makeText(
                requireContext(),
                getString(R.string.account_switched_to, getMlKitDisplayName()),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // MLKit 模块不可用，降级为 removebg
            selectBackgroundRemovalMethod("removebg")
            Toast.makeText(
                requireContext(),
                getString(R.string.account_mlkit_unavailable_switched, getRemoveBgDisplayName()),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * 选择抠图方式
     */
    private fun selectBackgroundRemovalMethod(method: String) {
        // The preference is written before the rebuild so the new rows read the new value;
        // choosing ML Kit also requests preparation of its module.
        preferenceManager.backgroundRemovalMethod = method
        if (method == "mlkit") {
            BackgroundRemovalUtil.requestMlKitModulePreparation(requireContext(), true)
        }
        updateBackgroundRemovalItemText()
    }

    /**
     * 获取 removebg 本地处理的显示名称
     */
    private fun getRemoveBgDisplayName(): String {
        return getString(R.string.account_local_processing_1)
    }

    private fun getMlKitDisplayName(): String {
        return getString(R.string.account_local_processing_2)
    }

    /**
     * Clearing the container and running the setup again is how the method row's right-hand text
     * is refreshed. It creates new row instances, replaces all three fields and resets every
     * switch from the preferences.
     */
    private fun updateBackgroundRemovalItemText() {
        // 重新创建设置项以更新显示的文本
        binding.settingsContainer.removeAllViews()
        setupSettingsItems()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the fragment from holding the destroyed view tree while it
        // stays alive.
        _binding = null
    }
}
