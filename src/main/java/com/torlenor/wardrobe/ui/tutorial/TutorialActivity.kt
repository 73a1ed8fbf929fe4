/*
 * Shows the tutorial as a list of questions whose answers can each be opened and closed, and keeps
 * track of which are open when the activity is recreated. onCreate inflates the layout, loads the
 * saved open ids into expandedIds, and then sets up the toolbar and the list. The adapter is given
 * that same set to read while binding rows, and its callback writes each toggle back into the set.
 * onSaveInstanceState then writes the set into the bundle.
 */
package com.torlenor.wardrobe.ui.tutorial

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.ActivityTutorialBinding
import com.torlenor.wardrobe.ui.base.ThemeAwareAppCompatActivity
import com.torlenor.wardrobe.utils.ColorManager

class TutorialActivity : ThemeAwareAppCompatActivity() {

    private lateinit var binding: ActivityTutorialBinding
    /**
     * Holds the ids of open items and is shared by reference with the adapter. As a set it stores
     * each id once, however often it is added.
     */
    private val expandedIds = LinkedHashSet<Int>()

    private companion object {
        const val STATE_EXPANDED_IDS = "expanded_tutorial_ids"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTutorialBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // On first launch the bundle is null, so nothing is loaded. This runs before setupContent
        // so that the first bind already shows the restored items as open.
        savedInstanceState?.getIntegerArrayList(STATE_EXPANDED_IDS)?.let(expandedIds::addAll)
        setupToolbar()
        setupContent()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Copied into an ArrayList because the Bundle method takes an ArrayList of Int.
        outState.putIntegerArrayList(STATE_EXPANDED_IDS, ArrayList(expandedIds))
        super.onSaveInstanceState(outState)
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            configureAsSecondaryPage(getString(R.string.tutorial_title))
            setBackClickListener { finish() }
        }
    }

    private fun setupContent() {
        binding.root.setBackgroundColor(ColorManager.getBgColor(this))
        binding.tvIntro.setTextColor(ColorManager.getDetailTextColor(this))

        val questions = resources.getStringArray(R.array.tutorial_questions)
        val answers = resources.getStringArray(R.array.tutorial_answers)
        // zip stops at the shorter array, so 5 questions and 4 answers give 4 items. Ids are array
        // indexes, so saved ids only line up while the resource order stays the same.
        val tutorials = questions.zip(answers).mapIndexed { index, (question, answer) ->
            TutorialItem(id = index, question = question, answer = answer)
        }

        binding.rvTutorials.apply {
            layoutManager = LinearLayoutManager(this@TutorialActivity)
            // Changes the set the adapter reads, so the next bind of that row shows the new state.
            adapter = TutorialAdapter(expandedIds) { id, expanded ->
                if (expanded) {
                    expandedIds.add(id)
                } else {
                    expandedIds.remove(id)
                }
            }.apply { submitList(tutorials) }
        }
    }
}
