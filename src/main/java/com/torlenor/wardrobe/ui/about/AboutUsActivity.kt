/*
 * Shows an About screen with a toolbar that closes the activity, the app name with its version,
 * and three tappable rows. onCreate inflates the view binding first, since every setup method
 * reads it, then fills the toolbar, header and rows in turn. The rows hand off to helpers that
 * open legal documents or a third-party profile. A failure of that last hand-off shows a toast.
 */
package com.torlenor.wardrobe.ui.about

import android.os.Bundle
import android.widget.Toast
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.ActivityAboutUsBinding
import com.torlenor.wardrobe.ui.base.ThemeAwareAppCompatActivity
import com.torlenor.wardrobe.ui.common.widgets.SettingsItemView
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar
import com.torlenor.wardrobe.utils.AppVersionHelper
import com.torlenor.wardrobe.utils.LegalDocumentHelper
import com.torlenor.wardrobe.utils.ThirdPartyAppHelper

class AboutUsActivity : ThemeAwareAppCompatActivity() {

    /**
     * Assigned in onCreate before any setup runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityAboutUsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutUsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupHeader()
        setupCells()
    }

    /**
     * 初始化工具栏。
     */
    private fun setupToolbar() {
        binding.toolbar.configureAsSecondaryPage(
            title = getString(R.string.account_about_us)
        )
        binding.toolbar.setBackClickListener {
            finish()
        }
    }

    /**
     * 初始化页面头部。
     */
    private fun setupHeader() {
        binding.tvAppName.text = getString(R.string.app_name)
        binding.tvVersion.text = getString(
            R.string.account_version_format,
            AppVersionHelper.getVersionName(this)
        )
    }

    /**
     * 初始化列表项。
     */
    private fun setupCells() {
        // Emptying the container first means a repeated call rebuilds the three rows instead of
        // appending a second set.
        binding.settingsContainer.removeAllViews()

        // The rows get the top, middle and bottom group positions in the order they are added
        // below, each with its icon hidden.
        val privacyItem = SettingsItemView.Builder(this)
            .setTitle(getString(R.string.privacy_policy_entry))
            .setGroupPosition("top")
            .setOnItemClickListener { LegalDocumentHelper.openPrivacyPolicy(this) }
            .build()
            .apply { showIcon(false) }

        val membershipNoticeItem = SettingsItemView.Builder(this)
            .setTitle(getString(R.string.account_membership_notice))
            .setGroupPosition("middle")
            .setOnItemClickListener { LegalDocumentHelper.openMembershipNotice(this) }
            .build()
            .apply { showIcon(false) }

        val contactUsItem = SettingsItemView.Builder(this)
            .setTitle(getString(R.string.account_contact_us))
            .setGroupPosition("bottom")
            .setOnItemClickListener { openContactUs() }
            .build()
            .apply { showIcon(false) }

        // The add order sets the on-screen order and must match the group positions given above.
        binding.settingsContainer.addView(privacyItem)
        binding.settingsContainer.addView(membershipNoticeItem)
        binding.settingsContainer.addView(contactUsItem)
    }

    /**
     * 打开小红书用户主页。
     */
    private fun openContactUs() {
        // Any exception the helper throws is caught and turned into a short retry toast, so a
        // failed hand-off leaves this screen open.
        try {
            ThirdPartyAppHelper.openXiaohongshuUserProfile(this)
        } catch (e: Exception) {
            Toast.makeText(this, R.string.account_open_failed_retry, Toast.LENGTH_SHORT).show()
        }
    }
}
