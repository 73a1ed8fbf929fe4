/*
 * Lists random match rules and sends the user to edit or create a rule, or to view the matches for
 * one. Rules, loading state and errors come from RandomMatchRulesViewModel as LiveData, and the
 * activity reloads the rules when the editor or the matches screen returns. The adapter is built
 * in initView and the observers are attached in initListeners, so the recycler setup must run
 * before the observers or the lateinit adapter is read unset.
 */
package com.torlenor.wardrobe.ui.randommatch

import com.torlenor.wardrobe.ui.base.BaseActivity
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.ActivityRandomMatchRulesBinding
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseActivity::class)
class RandomMatchRulesActivity : Hilt_RandomMatchRulesActivity<ActivityRandomMatchRulesBinding>() {

    private val viewModel: RandomMatchRulesViewModel by viewModels()
    private lateinit var adapter: RandomMatchRulesAdapter
    /**
     * Launchers are registered as field initializers, which meets the AndroidX rule that
     * registration happens before the activity starts; this one reloads whatever the result code,
     * so a cancelled edit also refreshes.
     */
    private val editRuleLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        viewModel.loadRules()
    }
    private val randomMatchesLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        // A pinned match is handed straight back to the caller
        if (result.resultCode == Activity.RESULT_OK && result.data?.hasExtra("pin_result_data") == true) {
            setResult(Activity.RESULT_OK, result.data)
            finish()
            return@registerForActivityResult
        }
        // Any other outcome, including a cancel, just refreshes the list.
        viewModel.loadRules()
    }

    override fun getViewBinding(): ActivityRandomMatchRulesBinding {
        return ActivityRandomMatchRulesBinding.inflate(layoutInflater)
    }

    override fun initView() {
        val bgColor = ColorManager.getBgColor(this)
        binding.root.setBackgroundColor(bgColor)
        binding.toolbar.setBackgroundColor(bgColor)
        // The status bar takes the same colour as the root and the toolbar.
        window.statusBarColor = bgColor

        setupToolbar()
        setupRecyclerView()
    }

    override fun initData() {
        viewModel.loadRules()
    }

    override fun initListeners() {
        binding.btnCreateRule.setOnClickListener {
            openRuleEditor(null)
        }
        setupObservers()
    }

    private fun setupToolbar() {
        binding.toolbar.run{
            configureAsSecondaryPage(getString(R.string.remaining_random_match_rules))
            setBackClickListener { finish() }
            hideRightButton1()
            hideRightButton2()
            hideRightTextButton()
        }
    }

    private fun setupRecyclerView() {
        adapter = RandomMatchRulesAdapter(
            onRuleClick = { rule ->
                val intent = Intent(this, RandomMatchesActivity::class.java).apply {
                    // Each list item wraps a rule, and only that rule's ID is passed on.
                    putExtra("extra_rule_id", rule.rule.ID)
                }
                randomMatchesLauncher.launch(intent)
            },
            onEditClick = { rule ->
                openRuleEditor(rule.rule.ID)
            },
        )
        binding.rvRules.layoutManager = LinearLayoutManager(this)
        binding.rvRules.adapter = adapter
    }

    private fun setupObservers() {
        viewModel.rules.observe(this) { rules ->
            adapter.submitList(rules)
            // Reads the current loading flag so a list that arrives mid-load stays hidden behind
            // the progress bar.
            val isLoading = viewModel.isLoading.value == true
            updateContentState(isLoading, rules.isNotEmpty())
        }

        viewModel.isLoading.observe(this) { isLoading ->
            updateContentState(isLoading, viewModel.rules.value.orEmpty().isNotEmpty())
        }

        viewModel.errorMessage.observe(this) { message ->
            if (!message.isNullOrBlank()) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun openRuleEditor(ruleId: Long?) {
        val intent = Intent(this, RandomMatchRuleEditActivity::class.java).apply {
            // A null or non-positive ID, such as the null from the create button or an ID of 0,
            // launches the editor with no rule extra.
            if (ruleId != null && ruleId > 0) {
                putExtra("extra_rule_id", ruleId)
            }
        }
        editRuleLauncher.launch(intent)
    }

    /**
     * Exactly one view is shown: the progress bar while loading, the list when loaded with rules,
     * and the empty layout when loaded with none.
     */
    private fun updateContentState(isLoading: Boolean, hasRules: Boolean) {
        binding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        binding.rvRules.visibility = if (!isLoading && hasRules) View.VISIBLE else View.GONE
        binding.layoutEmpty.visibility = if (!isLoading && !hasRules) View.VISIBLE else View.GONE
    }
}
