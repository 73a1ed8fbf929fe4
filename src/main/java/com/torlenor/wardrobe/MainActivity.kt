/*
 * Hosts the app's bottom-navigation shell: it links the bottom bar to the Navigation controller,
 * shows or hides the bar per destination, and rebuilds tab visibility, icons, colors and enabled
 * state from preferences whenever the destination or settings change. A privacy consent dialog is
 * offered on create and on every resume until it is accepted; accepting starts the
 * privacy-dependent services, while rejecting closes the task. A one-time ML Kit ready dialog is
 * retried from resume, window focus gain and the module state flow, and appears only when all its
 * guards pass. Both dialogs are kept in fields so repeated triggers never stack them and onDestroy
 * can dismiss them.
 */
package com.torlenor.wardrobe

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.databinding.ActivityMainBinding
import com.torlenor.wardrobe.databinding.DialogPrivacyConsentBinding
import com.torlenor.wardrobe.localization.AppLanguageBootstrapper
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.utils.BackgroundRemovalUtil
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.DistributionChannel
import com.torlenor.wardrobe.utils.PrivacyConsentManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint(androidx.appcompat.app.AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {

    companion object {
        /**
         * Fraction of the screen width used for the privacy dialog, e.g. 1080 px wide gives (1080
         * * 0.84).toInt() = 907 px.
         */
        private const val PRIVACY_DIALOG_WIDTH_RATIO = 0.84f
        /**
         * Cap on the privacy dialog height as a fraction of screen height, e.g. 2000 px tall gives
         * 1560 px.
         */
        private const val PRIVACY_DIALOG_MAX_HEIGHT_RATIO = 0.78f
    }

    /**
     * Null until onCreate inflates the layout; the public methods return early while it is null.
     */
    private var binding: ActivityMainBinding? = null
    private var navController: NavController? = null

    @Inject
    lateinit var refreshEventManager: RefreshEventManager

    @Inject
    lateinit var preferenceManager: PreferenceManager

    /**
     * Holds the dialog currently shown; the dismiss listener clears it only if it still points at
     * that same dialog, so dismissing an older dialog never drops a newer one.
     */
    private var privacyConsentDialog: AlertDialog? = null
    private var mlKitReadyDialog: AlertDialog? = null
    /**
     * Kept as a field because updateBottomNavigationItems reapplies it on every rebuild, so a
     * disabled state survives tab and icon refreshes.
     */
    private var bottomNavigationInteractionEnabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // The language setup runs before the layout is inflated, so the inflated views and strings
        // are created after it.
        AppLanguageBootstrapper.applyPreparedLanguageIfNeeded(this)
        preferenceManager.migrateLegacyLanguageIfNeeded()

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        val navView: BottomNavigationView = binding!!.navView

        // 使用Navigation组件设置导航
        navController = findNavController(R.id.nav_host_fragment_activity_main)

        // 设置底部导航与NavController的联动
        navView.setupWithNavController(navController!!)
        // Sets tab visibility and icons for the starting destination before the destination
        // listener is attached.
        updateBottomNavigationItems(navView, navController?.currentDestination?.id)

        // 设置导航监听器来更新底部导航的状态和可见性
        setupNavigationListener(navController!!, navView)

        // 设置底部导航刷新观察者
        setupBottomNavigationRefreshObserver()

        setupMlKitModuleObserver()

        setupWindowInsets()
        // Also called from onResume; the second call returns early while the dialog is already
        // showing.
        maybeShowPrivacyConsentDialog()
    }

    override fun onResume() {
        super.onResume()
        val currentBinding = binding
        val currentNavController = navController
        if (currentBinding != null && currentNavController != null) {
            // Preferences may have changed while the activity was in the background, so tab
            // visibility and icons are rebuilt on every resume.
            updateBottomNavigationItems(currentBinding.navView, currentNavController.currentDestination?.id)
            // Redirects to the wardrobe tab if the current destination is a tab the user has just
            // hidden.
            ensureVisibleTabSelected(currentNavController)
        }
        maybeShowPrivacyConsentDialog()
        maybeShowMlKitReadyDialog()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // The ML Kit dialog requires window focus, so it is retried whenever focus comes back,
            // for example after another window that held focus closes.
            maybeShowMlKitReadyDialog()
        }
    }

    override fun onDestroy() {
        // Both dialogs are dismissed before super.onDestroy so their windows do not outlive the
        // activity.
        privacyConsentDialog?.dismiss()
        privacyConsentDialog = null
        mlKitReadyDialog?.dismiss()
        mlKitReadyDialog = null
        super.onDestroy()
    }

    fun refreshBottomNavigationTabs() {
        val currentBinding = binding ?: return
        val currentNavController = navController ?: return
        updateBottomNavigationItems(currentBinding.navView, currentNavController.currentDestination?.id)
        ensureVisibleTabSelected(currentNavController)
    }

    fun setBottomNavigationInteractionEnabled(enabled: Boolean) {
        bottomNavigationInteractionEnabled = enabled
        binding?.let { applyBottomNavigationInteractionState(it.navView) }
    }

    /**
     * 设置底部导航刷新观察者
     * 应用初始化完成后刷新底部导航标签
     */
    private fun setupBottomNavigationRefreshObserver() {
        // Only a value of exactly true triggers a refresh; false or null updates are ignored.
        refreshEventManager.appInitializedEvent.observe(this) { initialized ->
            if (initialized == true) {
                refreshBottomNavigationTabs()
            }
        }
    }

    private fun setupMlKitModuleObserver() {
        lifecycleScope.launch {
            // Collection runs only while the activity is at least STARTED; it is cancelled on stop
            // and starts again on the next start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                BackgroundRemovalUtil.mlKitModuleState.collect { state ->
                    if (state == BackgroundRemovalUtil.MlKitModuleState.READY) {
                        maybeShowMlKitReadyDialog()
                    }
                }
            }
        }
    }

    private fun maybeShowMlKitReadyDialog() {
        // Every guard below must pass; if any fails, the pending flag stays set, so the next
        // resume, focus gain or READY emission tries again.
        if (!DistributionChannel.isGooglePlay) return
        if (!preferenceManager.isMlKitReadyNotificationPending) return
        if (!BackgroundRemovalUtil.usesMlKitForAutomaticCutout()) return
        if (BackgroundRemovalUtil.mlKitModuleState.value != BackgroundRemovalUtil.MlKitModuleState.READY) return
        // Never shown on top of the privacy dialog, which must be answered first.
        if (privacyConsentDialog?.isShowing == true) return
        if (mlKitReadyDialog?.isShowing == true) return
        if (!hasWindowFocus()) return
        if (isFinishing || isDestroyed) return

        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.item_flow_mlkit_ready_title)
            .setMessage(R.string.item_flow_mlkit_ready_message)
            .setPositiveButton(R.string.item_flow_mlkit_ready_confirm, null)
            .create()
        dialog.setOnDismissListener {
            if (mlKitReadyDialog === dialog) {
                mlKitReadyDialog = null
            }
        }
        dialog.show()
        mlKitReadyDialog = dialog
        // Cleared only after the dialog is shown, so the notice appears at most once once it has
        // been displayed.
        preferenceManager.isMlKitReadyNotificationPending = false
    }

    private fun setupNavigationListener(navController: NavController, navView: BottomNavigationView) {
        navController.addOnDestinationChangedListener { _, destination, _ ->
            // 根据当前目的地更新底部导航状态
            updateBottomNavigationItems(navView, destination.id)

            // The five top-level tabs show the bar; the item detail screen and every other
            // destination hide it, so both non-tab branches act the same.
            when (destination.id) {
                R.id.navigation_wardrobe,
                R.id.navigation_match,
                R.id.navigation_calendar,
                R.id.navigation_inspiration,
                R.id.navigation_profile -> {
                    showBottomNavigation(navView)
                }
                R.id.navigation_item_detail -> {
                    hideBottomNavigation(navView)
                }
                else -> {
                    hideBottomNavigation(navView)
                }
            }
        }

    }

    private fun updateBottomNavigationItems(navView: BottomNavigationView, selectedItemId: Int?) {
        val menu = navView.menu
        // Only these three tabs can be hidden by preferences; wardrobe and profile are never
        // hidden here.
        menu.findItem(R.id.navigation_match)?.isVisible = preferenceManager.showMatchTab
        menu.findItem(R.id.navigation_calendar)?.isVisible = preferenceManager.showCalendarTab
        menu.findItem(R.id.navigation_inspiration)?.isVisible = preferenceManager.showInspirationTab

        // Each tab gets its selected or normal icon depending on selectedItemId; a null id leaves
        // every tab on its normal icon.
        menu.findItem(R.id.navigation_wardrobe)?.icon =
            createBottomTabIcon(
                if (selectedItemId == R.id.navigation_wardrobe) {
                    R.drawable.ic_tabbar_ios_wardrobe_selected
                } else {
                    R.drawable.ic_tabbar_ios_wardrobe_normal
                }
            )
        menu.findItem(R.id.navigation_match)?.icon =
            createBottomTabIcon(
                if (selectedItemId == R.id.navigation_match) {
                    R.drawable.ic_tabbar_ios_match_selected
                } else {
                    R.drawable.ic_tabbar_ios_match_normal
                }
            )
        menu.findItem(R.id.navigation_calendar)?.icon =
            createBottomTabIcon(
                if (selectedItemId == R.id.navigation_calendar) {
                    R.drawable.ic_tabbar_ios_calendar_selected
                } else {
                    R.drawable.ic_tabbar_ios_calendar_normal
                }
            )
        menu.findItem(R.id.navigation_inspiration)?.icon =
            createBottomTabIcon(
                if (selectedItemId == R.id.navigation_inspiration) {
                    R.drawable.ic_tabbar_ios_inspiration_selected
                } else {
                    R.drawable.ic_tabbar_ios_inspiration_normal
                }
            )
        menu.findItem(R.id.navigation_profile)?.icon =
            createBottomTabIcon(
                if (selectedItemId == R.id.navigation_profile) {
                    R.drawable.ic_tabbar_ios_mine_selected
                } else {
                    R.drawable.ic_tabbar_ios_mine_normal
                }
            )

        // Theme and interaction state are reapplied after the icons change, so the new icons
        // receive the tint and the menu items keep the enabled flag.
        applyBottomNavigationTheme(navView)
        applyBottomNavigationInteractionState(navView)
    }

    private fun createBottomTabIcon(resId: Int): Drawable? {
        // mutate gives each tab its own drawable state, so tinting one icon does not change other
        // uses of the same resource.
        return AppCompatResources.getDrawable(this, resId)?.mutate()
    }

    private fun applyBottomNavigationTheme(navView: BottomNavigationView) {
        // The first matching state set wins: checked items take the selected color, and the empty
        // set matches every other item.
        val colorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
            ),
            intArrayOf(
                ColorManager.getBottomNavSelectedColor(this),
                ColorManager.getBottomNavUnselectedColor(this)
            )
        )
        navView.itemIconTintList = colorStateList
        navView.itemTextColor = colorStateList
        navView.setBackgroundColor(ColorManager.getChromeBackgroundColor(this))
        // The classic theme gets an 8 dp shadow, e.g. 22 px at density 2.75; other themes have
        // none.
        navView.elevation = if (ColorManager.isClassicTheme()) {
            8f * resources.displayMetrics.density
        } else {
            0f
        }
    }

    private fun applyBottomNavigationInteractionState(navView: BottomNavigationView) {
        // Both the view and each menu item are toggled, so taps on individual tabs are blocked as
        // well as the bar itself.
        navView.isEnabled = bottomNavigationInteractionEnabled
        val menu = navView.menu
        for (index in 0 until menu.size()) {
            menu.getItem(index).isEnabled = bottomNavigationInteractionEnabled
        }
    }

    private fun showBottomNavigation(navView: BottomNavigationView) {
        navView.visibility = View.VISIBLE
    }

    private fun hideBottomNavigation(navView: BottomNavigationView) {
        navView.visibility = View.GONE
    }

    private fun ensureVisibleTabSelected(navController: NavController) {
        // With no current destination there is nothing to check.
        val destinationId = navController.currentDestination?.id ?: return
        val tabVisible = when (destinationId) {
            R.id.navigation_match -> preferenceManager.showMatchTab
            R.id.navigation_calendar -> preferenceManager.showCalendarTab
            R.id.navigation_inspiration -> preferenceManager.showInspirationTab
            else -> true
        }

        if (!tabVisible) {
            navController.navigate(R.id.navigation_wardrobe)
        }
    }

    private fun setupWindowInsets() {
        // 不对窗口边距做任何处理，原样返回insets
        ViewCompat.setOnApplyWindowInsetsListener(binding!!.container) { _, windowInsets ->
            windowInsets
        }
    }

    /**
     * Returns once the policy is accepted or the activity is finishing, so resumes after
     * acceptance do nothing.
     */
    private fun maybeShowPrivacyConsentDialog() {
        if (preferenceManager.isPrivacyPolicyAccepted || isFinishing) {
            return
        }

        if (privacyConsentDialog?.isShowing == true) {
            return
        }

        val dialogBinding = DialogPrivacyConsentBinding.inflate(layoutInflater)
        dialogBinding.tvPrivacyTitle.setText(R.string.privacy_consent_dialog_title)
        // LinkMovementMethod is what makes the ClickableSpan react to taps; the transparent
        // highlight avoids a colored box on press.
        dialogBinding.tvPrivacyMessage.movementMethod = LinkMovementMethod.getInstance()
        dialogBinding.tvPrivacyMessage.highlightColor = Color.TRANSPARENT
        dialogBinding.tvPrivacyMessage.text = buildPrivacyConsentMessage()
        dialogBinding.btnPrivacyAccept.setText(R.string.privacy_consent_accept)
        dialogBinding.tvPrivacyReject.setText(R.string.privacy_consent_reject)

        val dialog = AlertDialog.Builder(this)
            .setView(dialogBinding.root)
            .setCancelable(false)
            .create()
        dialog.setCanceledOnTouchOutside(false)
        // Sizing waits for show, when the dialog window exists and its layout can be changed.
        dialog.setOnShowListener {
            configurePrivacyConsentDialogWindow(dialog, dialogBinding)
        }
        dialog.setOnDismissListener {
            if (privacyConsentDialog === dialog) {
                privacyConsentDialog = null
            }
        }

        dialogBinding.btnPrivacyAccept.setOnClickListener {
            // Ignores clicks that arrive after the dialog has already been dismissed, such as a
            // quick double tap.
            if (!dialog.isShowing) {
                return@setOnClickListener
            }
            // Acceptance is saved before the services start, so code started by them already sees
            // the policy as accepted.
            preferenceManager.isPrivacyPolicyAccepted = true
            (application as WardrobeApplication).initializePrivacyDependentServices()
            dialog.dismiss()
        }

        dialogBinding.tvPrivacyReject.setOnClickListener {
            if (!dialog.isShowing) {
                return@setOnClickListener
            }
            // Rejecting dismisses the dialog and then finishes every activity in this task
            // affinity.
            dialog.dismiss()
            if (!isFinishing) {
                finishAffinity()
            }
        }

        dialog.show()
        privacyConsentDialog = dialog
    }

    private fun configurePrivacyConsentDialogWindow(
        dialog: AlertDialog,
        dialogBinding: DialogPrivacyConsentBinding
    ) {
        dialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(
                getPrivacyDialogWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        // Posted so the heights read by limitPrivacyConsentDialogHeight come from a finished
        // layout pass.
        dialogBinding.root.post {
            limitPrivacyConsentDialogHeight(dialogBinding)
        }
    }

    private fun limitPrivacyConsentDialogHeight(dialogBinding: DialogPrivacyConsentBinding) {
        // Example: a 2000 px screen gives a cap of 1560 px; a 1800 px root gives an overflow of
        // 240 px, and a 1000 px content area shrinks to 760 px, but never below dialog_min_height.
        val maxDialogHeight = (resources.displayMetrics.heightPixels * PRIVACY_DIALOG_MAX_HEIGHT_RATIO).toInt()
        val overflow = dialogBinding.root.height - maxDialogHeight
        if (overflow <= 0) {
            return
        }

        val minContentHeight = resources.getDimensionPixelSize(R.dimen.dialog_min_height)
        val currentContentHeight = dialogBinding.svPrivacyContent.height
        // A content height of zero means it has not been measured yet, so no height is forced.
        if (currentContentHeight <= 0) {
            return
        }

        val targetContentHeight = (currentContentHeight - overflow).coerceAtLeast(minContentHeight)
        dialogBinding.svPrivacyContent.updateLayoutParams<ViewGroup.LayoutParams> {
            height = targetContentHeight
        }
        // Requests a new layout so the root picks up the smaller content height.
        dialogBinding.root.requestLayout()
    }

    private fun getPrivacyDialogWidth(): Int {
        return (resources.displayMetrics.widthPixels * PRIVACY_DIALOG_WIDTH_RATIO).toInt()
    }

    private fun buildPrivacyConsentMessage(): CharSequence {
        val fullText = getString(R.string.privacy_consent_dialog_message)
        val localizedPrivacyPolicyName = getString(R.string.privacy_policy_entry)
        // Prefers the policy name wrapped in 《》 when the message contains it, otherwise the bare
        // name; if neither appears, the plain text is returned without links.
        val spanText = "《$localizedPrivacyPolicyName》".takeIf { fullText.contains(it) } ?: localizedPrivacyPolicyName
        if (spanText !in fullText) {
            return fullText
        }

        val spannable = SpannableString(fullText)
        val linkColor = ColorManager.getAccentTextColor(this)
        var searchStart = 0

        // Every occurrence of the name gets its own click span and color span; moving searchStart
        // to the end of each match keeps spans from overlapping and moves the loop forward.
        while (true) {
            val start = fullText.indexOf(spanText, searchStart)
            if (start < 0) {
                break
            }
            val end = start + spanText.length
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    PrivacyConsentManager.openPrivacyPolicy(this@MainActivity)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // The underline is turned off here, and the link color comes from the separate
                    // ForegroundColorSpan.
                    ds.isUnderlineText = false
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(
                ForegroundColorSpan(linkColor),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            searchStart = end
        }

        return spannable
    }
}
