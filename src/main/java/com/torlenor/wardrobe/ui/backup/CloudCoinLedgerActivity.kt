/*
 * Shows the signed-in user's cloud coin balance and ledger entries, fetched once in onCreate
 * through the repository and drawn as plain text rows. Users who are not logged in trigger no
 * request; the activity just finishes. A network error only shows a toast and leaves the balance
 * and list as laid out.
 */
package com.torlenor.wardrobe.ui.backup

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.cloudbackup.CloudBackupRepository
import com.torlenor.wardrobe.extensions.toast
import com.torlenor.wardrobe.databinding.ActivityCloudCoinLedgerBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 云点明细：当前余额和按时间倒序的收支记录。
 */
@AndroidEntryPoint(AppCompatActivity::class)
class CloudCoinLedgerActivity : Hilt_CloudCoinLedgerActivity() {

    @Inject
    lateinit var cloudBackupRepository: CloudBackupRepository

    @Inject
    lateinit var preferenceManager: PreferenceManager

    private lateinit var binding: ActivityCloudCoinLedgerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCloudCoinLedgerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.configureAsSecondaryPage(getString(R.string.account_cloud_coin_change))
        binding.toolbar.setBackClickListener { finish() }
        binding.tvEmpty.setText(R.string.xml_no_cloud_point_details_yet)
        if (preferenceManager.isLoggedIn) loadLedger() else finish()
    }

    private fun loadLedger() {
        // The request runs in lifecycleScope, so it is cancelled if the activity is destroyed
        // before it returns.
        lifecycleScope.launch {
            // One request fetches at most PAGE_SIZE entries, and this screen shows only those.
            when (val result = cloudBackupRepository.getCloudCoinLedger(PAGE_SIZE)) {
                is NetworkResult.Success -> {
                    val page = result.data
                    binding.tvCloudCoinBalance.text = page.coins.balanceCoins.toString()
                    // Old rows are cleared before the new entries are added, so the list holds
                    // exactly this page.
                    binding.llEntries.removeAllViews()
                    page.entries.forEach { entry ->
                        val title = CloudCoinLedgerTitleMapper.title(entry.entryReason, entry.description, ::getString)
                        // Positive amounts get an explicit plus sign; negatives keep the minus
                        // from toString and zero stays 0, so 5 becomes +5 and -3 stays -3.
                        val amount = if (entry.amount > 0) "+${entry.amount}" else entry.amount.toString()
                        val time = CloudBackupDateTimeFormatter.format(entry.createdAt)
                        binding.llEntries.addView(TextView(this@CloudCoinLedgerActivity).apply {
                            // Blank parts, such as the empty time from a null or blank createdAt,
                            // are dropped before joining with two spaces, so no trailing gap is
                            // left.
                            text = listOf(title, amount, time).filter { it.isNotBlank() }.joinToString("  ")
                        })
                    }
                    binding.tvEmpty.visibility = if (page.entries.isEmpty()) View.VISIBLE else View.GONE
                }
                is NetworkResult.Error -> toast(result.message)
                is NetworkResult.Loading -> Unit
            }
        }
    }

    private companion object {
        const val PAGE_SIZE = 50
    }
}
