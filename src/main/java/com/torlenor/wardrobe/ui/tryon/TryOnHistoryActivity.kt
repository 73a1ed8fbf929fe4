/*
 * Shows saved try-on results for the current wardrobe in a three-column grid, reloading them from
 * TryOnHistoryStore on an IO thread whenever the screen resumes. Tapping a cell opens a preview of
 * that record's image file. If the record names a separate top and bottom, and both load from
 * ItemRepository and belong to the record's wardrobe, the preview also gets a callback that starts
 * PinEditorActivity with the two items. The open preview is kept in a field so onDestroy can
 * dismiss it.
 */
package com.torlenor.wardrobe.ui.tryon

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.databinding.ActivityTryOnHistoryBinding
import com.torlenor.wardrobe.databinding.ItemTryOnHistoryBinding
import com.torlenor.wardrobe.ui.common.decoration.GridSpacingItemDecoration
import com.torlenor.wardrobe.ui.common.dialogs.ImagePreviewDialog
import com.torlenor.wardrobe.ui.pin.PinEditorActivity
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint(AppCompatActivity::class)
class TryOnHistoryActivity : Hilt_TryOnHistoryActivity() {

    private companion object {
        private const val HISTORY_COLUMN_COUNT = 3
        private const val HISTORY_GRID_SPACING = 10
    }

    @Inject
    lateinit var historyStore: TryOnHistoryStore

    @Inject
    lateinit var itemRepository: ItemRepository

    private lateinit var binding: ActivityTryOnHistoryBinding
    private var imagePreviewDialog: ImagePreviewDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTryOnHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.configureAsSecondaryPage(getString(R.string.try_on_history))
        binding.toolbar.setBackClickListener { finish() }

        binding.recyclerView.layoutManager = GridLayoutManager(this, HISTORY_COLUMN_COUNT)
        binding.recyclerView.addItemDecoration(
            GridSpacingItemDecoration(
                spanCount = HISTORY_COLUMN_COUNT,
                spacingPx = dp(HISTORY_GRID_SPACING),
                includeEdge = false
            )
        )
    }

    override fun onResume() {
        super.onResume()
        // Loading in onResume rather than onCreate picks up records saved while another screen was
        // in front; each load replaces the whole adapter.
        lifecycleScope.launch {
            val records = withContext(Dispatchers.IO) {
                historyStore.recordsForCurrentWardrobe()
            }
            binding.recyclerView.adapter = HistoryAdapter(records, ::previewRecord)
        }
    }

    private fun previewRecord(record: TryOnHistoryRecord, sourceView: ImageView) {
        lifecycleScope.launch {
            val matchItems = loadMatchItems(record)
            // The reference is kept so onDestroy can dismiss the dialog; opening another preview
            // overwrites it without dismissing the earlier one.
            imagePreviewDialog = TryOnResultPreview.show(
                activity = this@TryOnHistoryActivity,
                file = File(record.imagePath),
                sourceView = sourceView,
                onCreateMatch = matchItems?.let { items -> { createMatch(items) } }
            )
        }
    }

    /**
     * Returns [top, bottom] or null: null when the record has no separate pair, when the lookup
     * errors or is still loading, when either item is missing, or when an item belongs to another
     * wardrobe.
     */
    private suspend fun loadMatchItems(record: TryOnHistoryRecord): List<ItemModel>? {
        if (!record.hasSeparateItemPair) return null

        return when (val result = itemRepository.getItemsByIds(listOf(record.topItemId, record.bottomItemId))) {
            is DataResult.Success -> {
                // Indexing by ID keeps the top-then-bottom order whatever order the repository
                // returns; if only the bottom comes back, listOfNotNull yields one item and the
                // size check rejects it.
                val byId = result.data.associateBy { it.ID }
                listOfNotNull(byId[record.topItemId], byId[record.bottomItemId])
                    .takeIf { it.size == 2 && it.all { item -> item.wardrobeID == record.wardrobeId } }
            }
            is DataResult.Error -> null
            is DataResult.Loading -> null
        }
    }

    private fun createMatch(items: List<ItemModel>) {
        val intent = Intent(this, PinEditorActivity::class.java).apply {
            // The pair travels as a parcelable list under the INITIAL_ITEMS key, in
            // top-then-bottom order.
            putParcelableArrayListExtra("INITIAL_ITEMS", ArrayList(items))
        }
        startActivity(intent)
    }

    override fun onDestroy() {
        imagePreviewDialog?.dismissImmediately()
        imagePreviewDialog = null
        super.onDestroy()
    }

    /**
     * Converts dp to whole pixels, rounding to the nearest value; at density 2.75, 10 dp gives
     * 27.5 + 0.5 = 28.0, so 28 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    private class HistoryAdapter(
        private val records: List<TryOnHistoryRecord>,
        private val onClick: (TryOnHistoryRecord, ImageView) -> Unit
    ) : RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

        class ViewHolder(private val binding: ItemTryOnHistoryBinding) : RecyclerView.ViewHolder(binding.root) {
            /**
             * Each holder has its own formatter; createdAt is read as epoch milliseconds and shown
             * as month-day hour:minute.
             */
            private val formatter = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())

            fun bind(record: TryOnHistoryRecord, onClick: (TryOnHistoryRecord, ImageView) -> Unit) {
                Glide.with(binding.root)
                    .load(record.imagePath)
                    .fitCenter()
                    .into(binding.ivResult)
                binding.tvTime.text = formatter.format(Date(record.createdAt))
                // The result ImageView is passed along as the preview's source view.
                binding.root.setOnClickListener { onClick(record, binding.ivResult) }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = ItemTryOnHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(records[position], onClick)
        }

        override fun getItemCount(): Int = records.size
    }
}
