/*
 * Builds a settings screen with three switches that show or hide bottom navigation tabs.
 * onCreateView inflates the binding, sets up the toolbar and adds switch rows seeded from
 * PreferenceManager; onViewCreated then applies theme colors. Each switch change writes the new
 * value through its preference setter and, when the host is MainActivity, asks it to refresh the
 * tabs. The binding exists only between onCreateView and onDestroyView.
 */
package com.torlenor.wardrobe.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.databinding.FragmentBottomNavigationSettingsBinding
import com.torlenor.wardrobe.ui.common.widgets.NavigationBarStyle
import com.torlenor.wardrobe.ui.common.widgets.SettingsItemView
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar
import com.torlenor.wardrobe.utils.ColorManager
import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 底部导航设置
 */
@AndroidEntryPoint(Fragment::class)
class BottomNavigationSettingsFragment : Hilt_BottomNavigationSettingsFragment() {

    /**
     * Nullable so onDestroyView can release the view tree; binding throws NullPointerException if
     * read outside that window.
     */
    private var _binding: FragmentBottomNavigationSettingsBinding? = null
    private val binding get() = _binding!!

    /**
     * Hilt injects this before onCreateView, which reads it to seed the switch states.
     */
    @Inject
    lateinit var preferenceManager: PreferenceManager

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment system adds the returned root to container
        // itself.
        _binding = FragmentBottomNavigationSettingsBinding.inflate(inflater, container, false)
        // Both setup calls read binding, so they must run after inflate.
        setupToolbar()
        setupSettingsItems()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
        binding.tvFooter.setTextColor(ColorManager.getDetailTextColor(requireContext()))
    }

    private fun setupToolbar() {
        val toolbar: WardrobeToolbar = binding.toolbar
        toolbar.setNavigationStyle(NavigationBarStyle.SECONDARY)
        val title = getString(R.string.ui_bottom_navigation)
        toolbar.setTitleText(title)
        // The back arrow routes through the activity's back handling instead of closing the
        // fragment directly.
        toolbar.setBackClickListener { requireActivity().onBackPressed() }
    }

    /**
     * Rows go into a freshly inflated container on each onCreateView, so they are not duplicated;
     * the groupPosition strings top, middle, bottom follow the row order.
     */
    private fun setupSettingsItems() {
        // 穿搭页
        binding.settingsContainer.addView(createSwitchItem(
            title = getString(R.string.title_match),
            checked = preferenceManager.showMatchTab,
            groupPosition = "top"
        ) { updateTabVisibility(it) { v -> preferenceManager.showMatchTab = v } })

        // 穿搭日历页
        binding.settingsContainer.addView(createSwitchItem(
            title = getString(R.string.title_calendar),
            checked = preferenceManager.showCalendarTab,
            groupPosition = "middle"
        ) { updateTabVisibility(it) { v -> preferenceManager.showCalendarTab = v } })

        // 灵感页
        binding.settingsContainer.addView(createSwitchItem(
            title = getString(R.string.title_inspiration),
            checked = preferenceManager.showInspirationTab,
            groupPosition = "bottom"
        ) { updateTabVisibility(it) { v -> preferenceManager.showInspirationTab = v } })
    }

    private fun createSwitchItem(
        title: String,
        checked: Boolean,
        groupPosition: String,
        onChanged: (Boolean) -> Unit
    ): SettingsItemView {
        // onChanged is registered as the switch listener, and checked sets the switch's starting
        // state.
        return SettingsItemView.Builder(requireContext())
            .setTitle(title)
            .setGroupPosition(groupPosition)
            .setShowSwitch(true)
            .setSwitchChecked(checked)
            .setOnSwitchChangedListener(onChanged)
            .build()
    }

    /**
     * Saves before refreshing so the refresh runs after the new value is stored; if the host is
     * not MainActivity or the fragment is detached, the value is still saved but no refresh
     * happens.
     */
    private fun updateTabVisibility(visible: Boolean, saveAction: (Boolean) -> Unit) {
        saveAction(visible)
        val mainActivity = activity as? MainActivity
        mainActivity?.refreshBottomNavigationTabs()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep the destroyed views alive.
        _binding = null
    }
}
