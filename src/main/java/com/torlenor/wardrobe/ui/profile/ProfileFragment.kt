/*
 * Builds the profile tab: a settings-style list of rows, plus a toolbar that shows the current
 * wardrobe and an account entry. The fragment reads statistics, member status and version from
 * ProfileViewModel. It reads currency, season filter, theme and language from their managers and
 * preferences. Every change it observes rebuilds the whole row list with loadProfileData. Wardrobe
 * selection goes through WardrobeManager: the picker dialog hands its choice back through a
 * fragment result, and a successful switch reloads that wardrobe's statistics and the toolbar
 * title. Account screens run through an activity-result launcher so that session and membership
 * state can be refreshed when they return.
 */
package com.torlenor.wardrobe.ui.profile

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.WardrobeModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.RestoreDeletedWardrobeResult
import com.torlenor.wardrobe.databinding.FragmentProfileBinding
import com.torlenor.wardrobe.localization.AppLanguageManager
import com.torlenor.wardrobe.localization.currentAppLocale
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.CurrencyManager
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.about.AboutUsActivity
import com.torlenor.wardrobe.ui.auth.AccountCenterActivity
import com.torlenor.wardrobe.ui.auth.AuthActivity
import com.torlenor.wardrobe.ui.backup.BackupCenterActivity
import com.torlenor.wardrobe.ui.common.dialogs.CurrencyPickerDialog
import com.torlenor.wardrobe.ui.common.dialogs.SeasonPickerDialog
import com.torlenor.wardrobe.ui.common.dialogs.WardrobePickerDialog
import com.torlenor.wardrobe.ui.common.widgets.NavigationBarStyle
import com.torlenor.wardrobe.ui.common.widgets.StatisticsCardView
import com.torlenor.wardrobe.ui.itemimport.ExcelImportActivity
import com.torlenor.wardrobe.ui.member.MemberActivity
import com.torlenor.wardrobe.ui.navigation.navigateFromCurrent
import com.torlenor.wardrobe.ui.profile.adapter.ProfileAdapter
import com.torlenor.wardrobe.ui.profile.decoration.ProfileItemDecoration
import com.torlenor.wardrobe.ui.profile.model.BackgroundType
import com.torlenor.wardrobe.ui.profile.model.ProfileItem
import com.torlenor.wardrobe.ui.profile.model.ProfileItemType
import com.torlenor.wardrobe.ui.profile.model.StatisticsData
import com.torlenor.wardrobe.ui.tutorial.TutorialActivity
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.DistributionChannel
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class ProfileFragment : Hilt_ProfileFragment() {

    @Inject
    lateinit var preferenceManager: PreferenceManager

    @Inject
    lateinit var refreshEventManager: RefreshEventManager

    @Inject
    lateinit var wardrobeManager: WardrobeManager

    /**
     * Scoped to this fragment, so statistics, version and member status survive view recreation
     * and are re-delivered to the observers registered in setupObservers.
     */
    private val profileViewModel: ProfileViewModel by viewModels()

    /**
     * Set in onCreateView; updateAuthEntryText checks isInitialized on it to tell whether
     * onCreateView has run yet.
     */
    private lateinit var currencyManager: CurrencyManager

    /**
     * Non-null only between onCreateView and onDestroyView. Coroutine and callback paths that may
     * outlive the view read _binding with safe calls instead of binding.
     */
    private var _binding: FragmentProfileBinding? = null
    /**
     * Throws NullPointerException if used before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    private lateinit var profileAdapter: ProfileAdapter

    /**
     * Last wardrobe known to be current. It drives the toolbar title and the ID used to load
     * statistics; null means the title falls back to the built-in default name.
     */
    private var currentSelectedWardrobe: WardrobeModel? = null

    /**
     * Registered as a field initializer so the registration happens before the fragment reaches
     * STARTED, as the Activity Result API requires. It receives the result of the login or
     * account-center screen started by navigateToAuthCenter.
     */
    private val accountEntryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // The auth and account messages are independent extras, so both toasts can appear for
            // one result.
            result.data?.getStringExtra("extra_auth_message")?.let { message ->
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
            }
            result.data?.getStringExtra("extra_account_message")?.let { message ->
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
            }
            // A missing extra defaults to false, so the session is cleared only when the account
            // screen explicitly reports a logout.
            if (result.data?.getBooleanExtra("extra_account_logged_out", false) == true) {
                profileViewModel.clearUserSessionState()
            }
            // Passes true after an account flow, whereas onResume calls the no-argument form; the
            // ViewModel decides what the flag changes.
            profileViewModel.refreshMembershipStatus(true)
        }
        // Runs for every result code, including cancel, because login state may have changed even
        // without RESULT_OK.
        updateAuthEntryText()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Order matters here. currencyManager must exist before setupObservers and loadProfileData
        // read it, and setupRecyclerView must create profileAdapter before loadProfileData submits
        // to it.
        _binding = FragmentProfileBinding.inflate(inflater, container, false)
        currencyManager = CurrencyManager.getInstance(requireContext())

        setupRecyclerView()
        setupToolbar()
        setupObservers()
        // Builds an initial list from whatever the ViewModel holds now, possibly null statistics;
        // observers rebuild it once real values arrive.
        loadProfileData()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 监听主题颜色选择结果
        parentFragmentManager.setFragmentResultListener("theme_color_picker_result", viewLifecycleOwner) { _, bundle ->
            val selectedThemeId = bundle.getString("theme_identifier")
            // A null ID or a false return from setCurrentTheme leaves the activity as it is;
            // recreate only happens when the theme was actually changed.
            if (selectedThemeId != null && ColorManager.setCurrentTheme(selectedThemeId)) {
                // 重新创建Activity以应用新主题
                requireActivity().recreate()
            }
        }

        // Receives the wardrobe chosen in the dialog built by showWardrobeSwitchDialog, which uses
        // the same request key.
        parentFragmentManager.setFragmentResultListener(WARDROBE_PICKER_RESULT_KEY, viewLifecycleOwner) { _, bundle ->
            val selected = WardrobePickerDialog.selectedWardrobe(bundle)
            if (selected != null) {
                onWardrobeSelected(selected)
            }
        }

        setupWindowInsets()
        // Loads the current wardrobe once the view exists; statistics for it then arrive through
        // the statisticsData observer.
        initializeDefaultWardrobe()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes membership each time the tab becomes visible, so a purchase made in another
        // screen shows in the member row.
        profileViewModel.refreshMembershipStatus()
        updateAuthEntryText()
    }

    /**
     * The bottom padding is captured once, before the listener is set. Insets can be dispatched
     * many times, and re-reading paddingBottom inside the listener would fix whatever value a
     * previous pass left.
     */
    private fun setupWindowInsets() {
        val initialPaddingBottom = binding.rvProfile.paddingBottom

        ViewCompat.setOnApplyWindowInsetsListener(binding.rvProfile) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only left and right system-bar insets are applied; top keeps its current value and
            // bottom stays at the layout's original padding.
            view.setPadding(systemBars.left, view.paddingTop, systemBars.right, initialPaddingBottom)
            // Returned unconsumed so other views in the hierarchy still receive the insets.
            insets
        }
    }

    /**
     * The same page background color goes on both the list and the root, so no different color
     * shows around or below the rows.
     */
    private fun setupRecyclerView() {
        val pageBackgroundColor = ColorManager.getPageBackgroundColor(requireContext())

        profileAdapter = ProfileAdapter(
            onStatisticsClick = {
                // 跳转到统计详情页
                navigateToStatistics()
            },
            onItemClick = { item ->
                // 处理项目点击事件
                handleItemClick(item)
            }
        )

        binding.rvProfile.apply {
            setBackgroundColor(pageBackgroundColor)
            adapter = profileAdapter
            layoutManager = LinearLayoutManager(requireContext())

            // 添加分组间距装饰器
            addItemDecoration(ProfileItemDecoration())
        }
        binding.root.setBackgroundColor(pageBackgroundColor)
    }

    /**
     * Every refresh rebuilds the full row list from current values instead of patching single
     * rows; subtitles are read only here.
     */
    private fun loadProfileData() {
        val profileItems = createProfileItems(profileViewModel.statisticsData.value)

        profileAdapter.submitList(profileItems)
    }

    /**
     * Converts the card's statistics into display strings. With currencySymbol "¥" and totalPrice
     * 1234.6, "%.0f" gives "¥1235". When statisticsData is null the statistics row gets null data.
     */
    private fun createProfileItems(statisticsData: StatisticsCardView.StatisticsData? = null): List<ProfileItem> {
        val statisticsDataForAdapter = statisticsData?.let {
            StatisticsData(
                itemsCount = it.itemsCount.toString(),
                matchesCount = it.matchesCount.toString(),
                totalPrice = "${it.currencySymbol}${String.format("%.0f", it.totalPrice)}"
            )
        }

        // Row order is display order. After the three single rows, rows come in runs that start
        // with a TOP row, may have MIDDLE rows, and end with a BOTTOM row; a row added inside a
        // run should keep that sequence. The statistics and version rows have no action, so
        // handleItemClick does nothing for them.
        return listOf(
            ProfileItem(
                id = "statistics",
                title = getString(R.string.account_outfit_statistics),
                iconRes = R.drawable.ic_profile_statistics,
                backgroundType = BackgroundType.SINGLE,
                itemType = ProfileItemType.STATISTICS,
                statisticsData = statisticsDataForAdapter
            ),

            ProfileItem(
                id = "member",
                title = getString(R.string.account_member),
                subtitle = profileViewModel.memberStatus.value ?: getString(R.string.account_non_member),
                iconRes = R.drawable.ic_profile_member,
                backgroundType = BackgroundType.SINGLE,
                action = { navigateToMemberCenter() }
            ),
            ProfileItem(
                id = "data_backup",
                title = getString(R.string.account_data_backup),
                iconRes = R.drawable.ic_profile_backup,
                backgroundType = BackgroundType.SINGLE,
                action = { navigateToBackupCenter() }
            ),
            ProfileItem(
                id = "wardrobe_management",
                title = getString(R.string.account_wardrobe_management),
                iconRes = R.drawable.ic_profile_wardrobe_management,
                backgroundType = BackgroundType.TOP,
                action = { navigateToWardrobeManagement() }
            ),

            ProfileItem(
                id = "options_management",
                title = getString(R.string.account_options_management),
                iconRes = R.drawable.ic_profile_options_management,
                backgroundType = BackgroundType.MIDDLE,
                action = { navigateToOptionsManagement() }
            ),
            ProfileItem(
                id = "size_detail_management",
                title = getString(R.string.account_size_detail_management),
                iconRes = R.drawable.ic_profile_size_detail,
                backgroundType = BackgroundType.MIDDLE,
                action = { navigateToSizeDetailManagement() }
            ),
            ProfileItem(
                id = "body_data",
                title = getString(R.string.account_body_data),
                iconRes = R.drawable.ic_profile_body_data,
                backgroundType = BackgroundType.MIDDLE,
                action = { navigateToBodyData() }
            ),

            ProfileItem(
                id = "currency_unit",
                title = getString(R.string.account_currency_unit),
                subtitle = currencyManager.getCurrentCurrencyDisplayName() ?: "人民币 ¥ (CNY)",
                iconRes = R.drawable.ic_profile_currency,
                backgroundType = BackgroundType.BOTTOM,
                action = { showCurrencyPickerDialog() }
            ),

            ProfileItem(
                id = "wardrobe_season",
                title = getString(R.string.account_wardrobe_season),
                subtitle = getSeasonFilterText(),
                iconRes = R.drawable.ic_profile_season,
                backgroundType = BackgroundType.TOP,
                action = { showSeasonFilterDialog() }
            ),


            ProfileItem(
                id = "bottom_navigation",
                title = getString(R.string.account_bottom_navigation),
                iconRes = R.drawable.ic_profile_bottom_navigation,
                backgroundType = BackgroundType.MIDDLE,
                action = { navigateToBottomNavigationSettings() }
            ),

            ProfileItem(
                id = "theme_color",
                title = getString(R.string.theme_color_title),
                subtitle = getString(ColorManager.getCurrentTheme().displayNameRes),
                iconRes = R.drawable.ic_profile_theme_color,
                backgroundType = BackgroundType.MIDDLE,
                action = { showThemeColorPicker() }
            ),

            ProfileItem(
                id = "language",
                title = getString(R.string.settings_language),
                subtitle = getString(AppLanguageManager.currentLanguage.displayNameRes),
                iconRes = R.drawable.ic_profile_language,
                backgroundType = BackgroundType.MIDDLE,
                action = { showLanguageDialog() }
            ),

            ProfileItem(
                id = "more_settings",
                title = getString(R.string.account_more_settings),
                iconRes = R.drawable.ic_profile_more_settings,
                backgroundType = BackgroundType.BOTTOM,
                action = { navigateToSettings() }
            ),

            ProfileItem(
                id = "export_items",
                title = getString(R.string.account_export_items),
                iconRes = R.drawable.ic_profile_export_items,
                backgroundType = BackgroundType.TOP,
                action = { navigateToItemExport() }
            ),
            ProfileItem(
                id = "excel_import",
                title = getString(R.string.excel_import_profile_title),
                iconRes = R.drawable.ic_profile_excel_import,
                backgroundType = BackgroundType.MIDDLE,
                action = { navigateToExcelImport() }
            ),

            ProfileItem(
                id = "recycle_bin",
                title = getString(R.string.account_recycle_bin),
                iconRes = R.drawable.ic_profile_recycle_bin,
                backgroundType = BackgroundType.MIDDLE,
                action = { navigateToRecycleBin() }
            ),
            ProfileItem(
                id = "restore_data",
                title = getString(R.string.account_restore_data),
                iconRes = R.drawable.ic_profile_restore_data,
                backgroundType = BackgroundType.BOTTOM,
                action = { showRestoreDataDialog() }
            ),

            ProfileItem(
                id = "usage_tutorial",
                title = getString(R.string.tutorial_title),
                iconRes = R.drawable.ic_profile_tutorial,
                backgroundType = BackgroundType.TOP,
                action = { navigateToTutorial() }
            ),
            ProfileItem(
                id = "about_us",
                title = getString(R.string.account_about_us),
                iconRes = R.drawable.ic_profile_about,
                backgroundType = BackgroundType.BOTTOM,
                action = { navigateToAboutUs() }
            ),

            ProfileItem(
                id = "version",
                title = profileViewModel.versionInfo.value ?: "v 1.0",
                iconRes = 0,
                showArrow = false,
                itemType = ProfileItemType.VERSION
            )
        )
    }

    /**
     * Rows without an action (statistics and version) are ignored here; the statistics row's tap
     * reaches navigateToStatistics through the adapter's separate onStatisticsClick callback.
     */
    private fun handleItemClick(item: ProfileItem) {
        item.action?.invoke()
    }

    private fun navigateToStatistics() {
        navigateFromProfile(R.id.action_profile_to_statistics_overview)
    }

    private fun navigateToOptionsManagement() {
        navigateFromProfile(R.id.action_profile_to_options_management)
    }

    private fun navigateToSizeDetailManagement() {
        navigateFromProfile(R.id.action_profile_to_size_detail_management)
    }

    private fun navigateToBodyData() {
        navigateFromProfile(R.id.action_profile_to_body_data)
    }

    private fun navigateToRecycleBin() {
        navigateFromProfile(R.id.action_profile_to_recycle_bin)
    }

    private fun navigateToSettings() {
        navigateFromProfile(R.id.action_profile_to_settings)
    }

    private fun navigateToBottomNavigationSettings() {
        navigateFromProfile(R.id.action_profile_to_bottom_navigation_settings)
    }


    /**
     * Names are built in the same order as supportedLanguages, so the dialog index `which` maps
     * straight back to a language.
     */
    private fun showLanguageDialog() {
        val languages = AppLanguageManager.supportedLanguages
        val languageNames = languages
            .map { language -> getString(language.displayNameRes) }
            .toTypedArray()
        // indexOf returns -1 when the current language is not in the list, and the dialog then
        // shows no item checked.
        val checkedItem = languages.indexOf(AppLanguageManager.currentLanguage)

        AlertDialog.Builder(requireContext())
            .setTitle(R.string.settings_language_dialog_title)
            .setSingleChoiceItems(languageNames, checkedItem) { dialog, which ->
                dialog.dismiss()
                // The choice is recorded as user-made before the language is applied.
                preferenceManager.markAppLanguageUserSelected()
                AppLanguageManager.setApplicationLanguage(languages[which])
            }
            .show()
    }

    private fun showThemeColorPicker() {
        val dialog = ThemeColorPickerDialog()
        dialog.show(parentFragmentManager, "ThemeColorPickerDialog")
    }

    private fun navigateToItemExport() {
        navigateFromProfile(R.id.action_profile_to_item_export)
    }

    private fun navigateToExcelImport() {
        startActivity(Intent(requireContext(), ExcelImportActivity::class.java))
    }

    private fun navigateToTutorial() {
        val intent = Intent(requireContext(), TutorialActivity::class.java)
        startActivity(intent)
    }

    private fun navigateToWardrobeManagement() {
        navigateFromProfile(R.id.action_profile_to_wardrobe_management)
    }

    /**
     * Every navigation-graph route from this tab goes through here, naming navigation_profile as
     * the expected source destination. Any exception is logged and swallowed, so a failed
     * navigation leaves the user on this page.
     */
    private fun navigateFromProfile(@androidx.annotation.IdRes actionId: Int) {
        val navController = findNavController()
        try {
            navController.navigateFromCurrent(R.id.navigation_profile, actionId, onSkipped = NavigateFromProfileCallback(actionId))
        } catch (e: Exception) {
            Logger.e("ProfileFragment", "导航失败", e)
        }
    }

    /**
     * 跳转到备份中心
     */
    private fun navigateToBackupCenter() {
        // Launch failures show a generic toast rather than crashing the tab;
        // navigateToMemberCenter and navigateToAboutUs use the same pattern.
        try {
            val intent = Intent(requireContext(), BackupCenterActivity::class.java)
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(requireContext(), getString(R.string.account_operation_failed), Toast.LENGTH_LONG).show()
            e.printStackTrace()
        }
    }

    /**
     * 跳转到会员中心
     */
    private fun navigateToMemberCenter() {
        try {
            val intent = Intent(requireContext(), MemberActivity::class.java)
            // Passes the current status label, falling back to the regular-user string when the
            // ViewModel has none yet.
            intent.putExtra("extra_member_status", profileViewModel.memberStatus.value ?: getString(R.string.account_regular_user))
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(requireContext(), getString(R.string.account_operation_failed), Toast.LENGTH_LONG).show()
            e.printStackTrace()
        }
    }

    /**
     * Decodes the stored season bit mask: 1 spring, 2 summer, 4 autumn, 8 winter, and 0 means no
     * limit. For example, mask 5 gives the spring and autumn names joined by ", ". The order is
     * always spring, summer, autumn, winter, whatever order the bits were set in.
     */
    private fun getSeasonFilterText(): String {
        val seasonMask = preferenceManager.wardrobeSeasonFilter

        if (seasonMask == 0) {
            return getString(R.string.account_no_season_limit)
        }

        val seasons = mutableListOf<String>()

        if ((seasonMask and 1) != 0) {
            seasons.add(getString(R.string.account_spring))
        }
        if ((seasonMask and 2) != 0) {
            seasons.add(getString(R.string.account_summer))
        }
        if ((seasonMask and 4) != 0) {
            seasons.add(getString(R.string.account_autumn))
        }
        if ((seasonMask and 8) != 0) {
            seasons.add(getString(R.string.account_winter))
        }

        // A nonzero mask with none of the four low bits set, such as 16, produces no names and is
        // shown as no limit.
        return if (seasons.isEmpty()) {
            getString(R.string.account_no_season_limit)
        } else {
            seasons.joinToString(", ")
        }
    }


    /**
     * The picker starts from the stored mask. Its callback normalises and saves the new mask, and
     * only a real change triggers the refreshes below.
     */
    private fun showSeasonFilterDialog() {
        SeasonPickerDialog.newInstance()
            .setMode(SeasonPickerDialog.Mode.FILTER)
            .setInitialBitMask(preferenceManager.wardrobeSeasonFilter)
            .setOnSeasonSelected { _, mask ->
                // 选中全部四季等同于不限季节
                val newMask = if (mask == 15)
                    // All four bits (1+2+4+8 = 15) are stored as 0, so "every season" and "no
                    // limit" share one stored value.
                    0
                else
                    mask
                if (preferenceManager.wardrobeSeasonFilter != newMask) {
                    preferenceManager.wardrobeSeasonFilter = newMask
                    // No observer watches this preference, so the row's subtitle is refreshed by
                    // hand. The refresh event then tells other screens that the filter changed.
                    refreshProfileList()
                    refreshEventManager.onUserRefresh("衣橱季节筛选变更")
                }
            }
            .show(parentFragmentManager, "season_filter")
    }


    private fun refreshProfileList() {
        loadProfileData()
    }

    private fun showCurrencyPickerDialog() {
        // The currency row's subtitle is not rebuilt here: setCurrentCurrency feeds the
        // currentCurrency observer, which calls loadProfileData.
        val dialog = CurrencyPickerDialog.newInstance()
            .setCurrentSelectedCode(currencyManager.getCurrentCurrencyCode())
            .setOnCurrencySelected { selectedCurrency ->
                currencyManager.setCurrentCurrency(selectedCurrency)

                Toast.makeText(
                    requireContext(),
                    getString(
                        R.string.review_switched_to_currency,
                        selectedCurrency.getDisplayName(
                            currentAppLocale(requireContext()),
                            getString(R.string.behavior_currency_unknown)
                        )
                    ),
                    Toast.LENGTH_SHORT
                ).show()
            }

        dialog.show(parentFragmentManager, "CurrencyPickerDialog")
    }

    /**
     * Runs in the view lifecycle scope, so the work is cancelled when the view is destroyed. It is
     * also re-run after data restores and after the home refresh events handled in setupObservers.
     */
    private fun initializeDefaultWardrobe() {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val result = wardrobeManager.getCurrentWardrobe()
                when (result) {
                    is DataResult.Success -> {
                        // On success the local wardrobe is replaced even when the data is null, in
                        // which case the title falls back to the default name and no statistics
                        // are requested.
                        currentSelectedWardrobe = result.data
                        updateToolbarTitle()
                        currentSelectedWardrobe?.let { profileViewModel.loadStatisticsData(it.ID) }
                    }
                    is DataResult.Error -> {
                        Logger.e("ProfileFragment", "获取当前衣橱失败", result.exception)
                        // On failure the title is reset to the default name; the safe call skips
                        // this when the view is already gone.
                        _binding?.toolbar?.setLeftTitle(getString(R.string.builtin_wardrobe_default))
                    }
                    is DataResult.Loading -> {
                    }
                }
            } catch (e: Exception) {
                Logger.e("ProfileFragment", "初始化衣橱失败", e)
                _binding?.toolbar?.setLeftTitle(getString(R.string.builtin_wardrobe_default))
            }
        }
    }

    /**
     * 刷新当前衣橱信息
     * 获取最新的当前衣橱数据，更新标题并加载统计数据
     */
    private suspend fun refreshCurrentWardrobe() {
        // Unlike initializeDefaultWardrobe, this leaves the title unchanged on error and does not
        // catch exceptions, so any thrown by the manager reach the caller.
        when (val result = wardrobeManager.getCurrentWardrobe()) {
            is DataResult.Success -> {
                currentSelectedWardrobe = result.data
                updateToolbarTitle()
                currentSelectedWardrobe?.let { wardrobe ->
                    profileViewModel.loadStatisticsData(wardrobe.ID)
                }
            }

            is DataResult.Error -> {
                Logger.e("ProfileFragment", "刷新当前衣橱失败", result.exception)
            }

            is DataResult.Loading -> {
                // 加载状态，不做处理
            }
        }
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            setNavigationStyle(NavigationBarStyle.PRIMARY)
            // The dropdown arrow marks the left title as the wardrobe switcher wired below.
            setShowDropdownArrow(true)
            setDropdownTitleColor(ColorManager.getNavigationTintColor(requireContext()))
            setIconColor(ColorManager.getNavigationTintColor(requireContext()))
            // The account entry's text is set once here and again after each resume and each
            // account result.
            updateAuthEntryText()

            setLeftTitleClickListener {
                showWardrobeSwitchDialog()
            }

            // The right-hand button only gets a click handler when the distribution channel
            // supports accounts; otherwise updateAuthEntryText hides it.
            if (DistributionChannel.supportsDomesticAccount) {
                setRightTextClickListener {
                    navigateToAuthCenter()
                }
            }
        }
    }

    private fun navigateToAuthCenter() {
        try {
            // Logged-in users go to the account center and others to login. Both launch through
            // accountEntryLauncher so the result comes back to it.
            val intent = if (preferenceManager.isLoggedIn) {
                AccountCenterActivity.createIntent(requireContext())
            } else {
                Intent(requireContext(), AuthActivity::class.java)
            }
            accountEntryLauncher.launch(intent)
        } catch (e: Exception) {
            Toast.makeText(requireContext(), getString(R.string.account_operation_failed), Toast.LENGTH_LONG).show()
            e.printStackTrace()
        }
    }

    /**
     * Returns early unless onCreateView has run and the view still exists, because the launcher
     * callback and onResume may run outside that window.
     */
    private fun updateAuthEntryText() {
        if (!::currencyManager.isInitialized || _binding == null) return
        val isFeatureEnabled = DistributionChannel.supportsDomesticAccount
        if (!isFeatureEnabled) {
            binding.toolbar.hideRightTextButton()
            return
        }
        binding.toolbar.setRightButtonText(
            if (preferenceManager.isLoggedIn) {
                getString(R.string.account_account_center)
            } else {
                getString(R.string.account_login_register)
            }
        )
    }

    private fun getCurrentWardrobeName(): String {
        // System wardrobes get a localized name through localizedSystemName; with no wardrobe the
        // built-in default name is used.
        return currentSelectedWardrobe?.let { requireContext().localizedSystemName(it) }
            ?: getString(R.string.builtin_wardrobe_default)
    }

    /**
     * Fetches every wardrobe and shows the picker with the current ID marked. The choice comes
     * back through the fragment-result listener set in onViewCreated, not through a callback here.
     */
    private fun showWardrobeSwitchDialog() {
        lifecycleScope.launch {
            try {
                val result = wardrobeManager.getAllWardrobes()
                when (result) {
                    is DataResult.Success -> {
                        val wardrobes = result.data
                        // An empty list shows a toast and opens no dialog.
                        if (wardrobes.isEmpty()) {
                            Toast.makeText(requireContext(), R.string.account_no_available_wardrobe, Toast.LENGTH_SHORT).show()
                            return@launch
                        }
                        val currentWardrobeId = wardrobeManager.getCurrentWardrobeID()
                        WardrobePickerDialog.newInstance()
                            .setResultRequestKey(WARDROBE_PICKER_RESULT_KEY)
                            .setWardrobeList(wardrobes)
                            .setCurrentSelectedId(currentWardrobeId)
                            .show(parentFragmentManager, "WardrobeSwitchDialog")
                    }
                    is DataResult.Error -> {
                        Logger.e("ProfileFragment", "获取衣橱列表失败", result.exception)
                        Toast.makeText(requireContext(), R.string.account_wardrobe_list_failed, Toast.LENGTH_SHORT).show()
                    }
                    is DataResult.Loading -> {
                    }
                }
            } catch (e: Exception) {
                Logger.e("ProfileFragment", "显示衣橱切换弹窗失败", e)
                Toast.makeText(requireContext(), R.string.account_operation_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Local state, title and statistics change only after the manager reports a successful switch,
     * so a failed switch keeps showing the previous wardrobe.
     */
    private fun onWardrobeSelected(selectedWardrobe: WardrobeModel) {
        lifecycleScope.launch {
            try {
                val result = wardrobeManager.switchToWardrobe(selectedWardrobe.ID)
                when (result) {
                    is DataResult.Success -> {
                        currentSelectedWardrobe = selectedWardrobe
                        updateToolbarTitle()
                        // The reloaded statistics reach the list through the statisticsData
                        // observer.
                        profileViewModel.loadStatisticsData(selectedWardrobe.ID)
                        Toast.makeText(requireContext(), getString(R.string.review_switched_to_wardrobe, requireContext().localizedSystemName(selectedWardrobe)), Toast.LENGTH_SHORT).show()
                    }
                    is DataResult.Error -> {
                        Logger.e("ProfileFragment", "切换衣橱失败", result.exception)
                        Toast.makeText(requireContext(), getString(R.string.review_switch_failed), Toast.LENGTH_SHORT).show()
                    }
                    is DataResult.Loading -> {
                    }
                }
            } catch (e: Exception) {
                Logger.e("ProfileFragment", "切换衣橱时发生异常", e)
                Toast.makeText(requireContext(), R.string.review_switch_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Uses binding, which throws when there is no view.
     */
    private fun updateToolbarTitle() {
        binding.toolbar.setLeftTitle(getCurrentWardrobeName())
    }

    /**
     * 跳转到关于我们页面
     */
    private fun navigateToAboutUs() {
        try {
            val intent = Intent(requireContext(), AboutUsActivity::class.java)
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(requireContext(), getString(R.string.account_operation_failed), Toast.LENGTH_LONG).show()
            e.printStackTrace()
        }
    }

    /**
     * Asks for confirmation first; only the positive button starts the restore, and cancel does
     * nothing.
     */
    private fun showRestoreDataDialog() {
        androidx.appcompat.app.AlertDialog.Builder(requireContext())
            .setTitle(R.string.account_restore_data)
            .setMessage(R.string.account_restore_data_explanation)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.account_start_restore) { _, _ ->
                restoreDeletedWardrobeData()
            }
            .show()
    }

    /**
     * Restores previously deleted wardrobes through the ViewModel and reports the result to the
     * user.
     */
    private fun restoreDeletedWardrobeData() {
        viewLifecycleOwner.lifecycleScope.launch {
            when (val result = profileViewModel.restoreDeletedWardrobeData()) {
                is DataResult.Success -> {
                    // A count of zero shows a "nothing to restore" toast and skips every refresh
                    // and the summary dialog.
                    if (result.data.restoredWardrobeCount == 0) {
                        Toast.makeText(requireContext(), R.string.account_no_data_to_restore, Toast.LENGTH_SHORT).show()
                        return@launch
                    }
                    // Notifies other screens before local refresh. initializeDefaultWardrobe
                    // launches its own coroutine, so the summary dialog can show before the
                    // wardrobe reload finishes.
                    refreshEventManager.onDataChanged(
                        getString(R.string.account_restore_data),
                        getString(R.string.account_restored_wardrobes, result.data.restoredWardrobeCount)
                    )
                    initializeDefaultWardrobe()
                    loadProfileData()
                    showRestoreDataResultDialog(result.data)
                }
                is DataResult.Error -> {
                    Logger.e("ProfileFragment", "恢复数据失败", result.exception)
                    Toast.makeText(requireContext(), getString(R.string.account_operation_failed), Toast.LENGTH_LONG).show()
                }
                is DataResult.Loading -> {
                }
            }
        }
    }

    private fun showRestoreDataResultDialog(result: RestoreDeletedWardrobeResult) {
        // Restored wardrobe names are joined with ", ". For wardrobes named A and B, the summary
        // gets "A, B" followed by the wardrobe, item, class and match counts, in that argument
        // order.
        val wardrobeSummary = result.restoredWardrobes.joinToString(", ") { it.name }
        val message = getString(
            R.string.account_restore_summary,
            wardrobeSummary,
            result.restoredWardrobeCount,
            result.restoredItemCount,
            result.restoredClassCount,
            result.restoredMatchCount
        )

        androidx.appcompat.app.AlertDialog.Builder(requireContext())
            .setTitle(R.string.account_restore_complete)
            .setMessage(message)
            .setPositiveButton(R.string.ui_got_it, null)
            .show()
    }

    /**
     * Each source below rebuilds the whole list when it changes; LiveData also delivers its
     * current value on registration, so these can rebuild the list right after onCreateView.
     */
    private fun setupObservers() {
        // 观察统计缓存数据更新
        profileViewModel.statisticsData.observe(viewLifecycleOwner) {
            // 数据更新后重新加载页面数据
            loadProfileData()
        }
        profileViewModel.versionInfo.observe(viewLifecycleOwner) {
            loadProfileData()
        }
        profileViewModel.memberStatus.observe(viewLifecycleOwner) {
            loadProfileData()
        }

        currencyManager.currentCurrency.observe(viewLifecycleOwner) { _ ->
            loadProfileData()
        }

        // Only the five listed trigger sources reload the current wardrobe; any other trigger
        // source is ignored by this tab.
        refreshEventManager.homeRefreshEvent.observe(viewLifecycleOwner) { event ->
            when (event.triggerSource) {
                "data_change", "user_action", "wardrobe_switch", "app_initialization", "backup_restore" -> {
                    lifecycleScope.launch {
                        initializeDefaultWardrobe()
                    }
                }
            }
        }
    }

    /**
     * Drops the binding so the view hierarchy is not held after destruction; later access through
     * binding throws.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private companion object {
        /**
         * Shared by the picker's setResultRequestKey and the listener in onViewCreated; both must
         * use the same key or selections are never delivered.
         */
        const val WARDROBE_PICKER_RESULT_KEY = "profile_wardrobe_picker_result"
    }
}
