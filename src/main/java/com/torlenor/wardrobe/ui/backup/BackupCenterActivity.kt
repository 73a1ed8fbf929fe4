/*
 * Shows the backup hub page and routes each of its three cards to a separate backup screen through
 * one helper that starts an explicit intent. The official cloud card is hidden when
 * DistributionChannel.isGooglePlay is true, so its screen cannot be reached from this page on that
 * channel.
 */
package com.torlenor.wardrobe.ui.backup

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.ActivityBackupCenterBinding
import com.torlenor.wardrobe.utils.DistributionChannel

/**
 * 备份中心：本地备份、WebDAV 备份和官方云备份的入口。
 */
class BackupCenterActivity : AppCompatActivity() {

    private lateinit var binding: ActivityBackupCenterBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBackupCenterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.configureAsSecondaryPage(getString(R.string.account_data_backup))
        binding.toolbar.setBackClickListener { finish() }
        binding.cardLocalBackup.setOnClickListener { open(LocalBackupActivity::class.java) }
        binding.cardCloudBackup.setOnClickListener { open(WebDAVBackupActivity::class.java) }
        // 官方云备份在 Google Play 渠道不可用，该页面会直接关闭，因此不显示入口。
        binding.cardOfficialCloudBackup.visibility = if (DistributionChannel.isGooglePlay) View.GONE else View.VISIBLE
        binding.cardOfficialCloudBackup.setOnClickListener { open(OfficialCloudBackupActivity::class.java) }
    }

    /**
     * Starts target with a bare explicit intent and no extras; this activity stays below it in the
     * back stack.
     */
    private fun open(target: Class<*>) = startActivity(Intent(this, target))
}
