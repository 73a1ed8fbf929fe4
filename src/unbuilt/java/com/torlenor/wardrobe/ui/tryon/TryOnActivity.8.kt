package com.torlenor.wardrobe.ui.tryon

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.databinding.ActivityTryOnBinding
import com.torlenor.wardrobe.ui.pin.PinEditorActivity
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint(AppCompatActivity::class)
class TryOnActivity : Hilt_TryOnActivity() {

    /**
     * Set once the layout is inflated; clearSelectedInputs and the result views read it, so none
     * of them may run before that.
     */
    private lateinit var binding: ActivityTryOnBinding

    @Inject
    lateinit var itemRepository: ItemRepository

    private var personImage: File? = null
    private var topImage: File? = null
    private var bottomImage: File? = null
    private var dressImage: File? = null
    private var selectedPersonImageName: String? = null
    private var selectedTopItemId: Long? = null
    private var selectedBottomItemId: Long? = null
    private var selectedDressItemId: Long? = null
    private var resultImageFile: File? = null
    private var resultHistoryRecord: TryOnHistoryRecord? = null
    private var activeJobNo: String? = null
    private var activeTask: TryOnActiveTask? = null
    private var loadedOwnerUserId: String? = null
    private var isDownloadingResult = false

    /**
     * Stores the job number before it becomes the visible task, so a restart can resume polling
     * it. A blank or missing user id with no base task leaves everything unchanged.
     */
    internal fun rememberActiveJob(
        jobNo: String,
        baseTask: TryOnActiveTask? = activeTask
    ) {
        val task = baseTask ?: run {
            val ownerUserId = preferenceManager.userId?.takeIf { it.isNotBlank() } ?: return
            TryOnActiveTask(
                ownerUserId = ownerUserId,
                wardrobeId = preferenceManager.currentWardrobeId,
                submitKey = "",
                jobNo = jobNo
            )
        }
        // The job number is always the one passed in, even when the base task already carried
        // another.
        val updatedTask = task.copy(jobNo = jobNo)
        if (!activeTaskStore.save(updatedTask)) {
            Logger.e("TryOnActivity", "保存 AI 试衣任务编号失败")
        }
        // The task is saved under its owner either way, but the screen only adopts it while that
        // owner is still the signed-in user.
        if (preferenceManager.userId == updatedTask.ownerUserId) {
            activateTask(updatedTask)
        }
    }

    private fun activateTask(activeTask: TryOnActiveTask) {
        this.activeTask = activeTask
        activeJobNo = activeTask.jobNo
        updateInputControls()
        updateBilling()
    }

    /**
     * Runs on each entry and reloads only when the signed-in user changes. A switch to a different
     * user finishes the screen rather than showing another user's task or inputs.
     */
    private fun loadActiveTaskForCurrentOwner() {
        val ownerUserId = preferenceManager.userId?.takeIf { it.isNotBlank() }
            ?: return
        if (loadedOwnerUserId != null && loadedOwnerUserId != ownerUserId) {
            finish()
            return
        }
        // Same owner as last time: the in-memory task is current, so the store is not read again.
        if (loadedOwnerUserId == ownerUserId) return
        loadedOwnerUserId = ownerUserId
        val task = activeTaskStore.load(ownerUserId)
        if (task != null) {
            activateTask(task)
            adoptPersistedTaskInputs(task)
            // A result that failed to download is kept on the task, so the retry prompt reappears
            // after a restart.
            if (task.resultDownloadFailed) showResultDownloadFailed()
        } else {
            activeTask = null
            activeJobNo = null
            updateInputControls()
            updateBilling()
        }
    }

    /**
     * A dress excludes top and bottom. The unused slots and any unselected item are sent as 0. For
     * a dress with item 42 this gives type 1, ids (0, 0, 42).
     */
    private fun currentHistorySelection(isDress: Boolean): TryOnHistorySelection {
        return TryOnHistorySelection(
            productType = if (isDress) 1 else 0,
            topItemId = if (isDress) 0L else selectedTopItemId ?: 0L,
            bottomItemId = if (isDress) 0L else selectedBottomItemId ?: 0L,
            dressItemId = if (isDress) selectedDressItemId ?: 0L else 0L
        )
    }

    /**
     * In-memory state is cleared first so the controls unlock even if the store fails. With no
     * task it falls back to the last loaded owner, and clears with an empty key if there is none.
     */
    internal fun clearActiveJob() {
        val finishedTask = activeTask
        activeJobNo = null
        activeTask = null
        updateInputControls()
        updateBilling()
        val cleared = activeTaskStore.clear(finishedTask?.ownerUserId ?: loadedOwnerUserId.orEmpty())
        if (!cleared) {
            Logger.e("TryOnActivity", "清理 AI 试衣任务编号失败")
        }
        // The request folder is removed only after the stored task is cleared. If that clear
        // fails, the folder stays so the persisted task still has its inputs.
        finishedTask?.requestNo
            ?.takeIf { it.isNotBlank() && cleared }
            ?.let { requestNo ->
                File(
                    filesDir,
                    "try_on/requests/${TryOnActiveTaskStore.ownerStorageKey(finishedTask.ownerUserId)}/$requestNo"
                ).deleteRecursively()
            }
        clearSelectedInputs()
    }

    /**
     * Unlike clearActiveJob, this keeps the user's selected inputs and any request folder.
     */
    private fun discardStaleActiveTask(task: TryOnActiveTask) {
        activeTask = null
        activeJobNo = null
        updateInputControls()
        updateBilling()
        if (!activeTaskStore.clear(task.ownerUserId)) {
            Logger.e("TryOnActivity", "清理过期 AI 试衣任务编号失败")
        }
    }

    private fun clearSelectedInputs() {
        listOf(personImage, topImage, bottomImage, dressImage).forEach(::deleteStagingFile)
        personImage = null
        topImage = null
        bottomImage = null
        dressImage = null
        selectedPersonImageName = null
        selectedTopItemId = null
        selectedBottomItemId = null
        selectedDressItemId = null

        listOf(
            binding.ivModel to binding.modelPlaceholder,
            binding.ivTop to binding.topPlaceholder,
            binding.ivBottom to binding.bottomPlaceholder,
            binding.ivDress to binding.dressPlaceholder
        ).forEach { (imageView, placeholder) ->
            Glide.with(this).clear(imageView)
            // Glide's clear alone can leave the last drawable showing, so the view is also
            // emptied.
            imageView.setImageDrawable(null)
            imageView.visibility = View.GONE
            placeholder.visibility = View.VISIBLE
        }
    }

    /**
     * A null file leaves the slot as it was, placeholder included.
     */
    internal fun showSelectedImage(file: File?, imageView: ImageView, placeholder: View) {
        file ?: return
        placeholder.visibility = View.GONE
        imageView.visibility = View.VISIBLE
        Glide.with(this)
            .load(file)
            .fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(imageView)
    }

    private fun markResultDownloadFailed(task: TryOnActiveTask) {
        val updatedTask = task.copy(resultDownloadFailed = true)
        if (!activeTaskStore.save(updatedTask)) {
            Logger.e("TryOnActivity", "保存 AI 试衣结果下载失败状态失败")
        }
        activateTask(updatedTask)
    }

    internal fun showResultPending(messageRes: Int = R.string.try_on_processing) {
        binding.resultCard.visibility = View.VISIBLE
        binding.ivResult.visibility = View.GONE
        binding.resultPlaceholder.visibility = View.VISIBLE
        binding.tvResultStatus.text = getString(messageRes)
    }

    private fun showResult(file: File?) {
        binding.resultCard.visibility = View.VISIBLE
        binding.resultPlaceholder.visibility = View.GONE
        binding.ivResult.visibility = View.VISIBLE
        Glide.with(this).load(file).into(binding.ivResult)
    }

    private fun showResultDownloadFailed() {
        binding.resultCard.visibility = View.VISIBLE
        binding.ivResult.visibility = View.GONE
        binding.resultPlaceholder.visibility = View.VISIBLE
        binding.tvResultStatus.text = getString(R.string.try_on_result_download_retry)
    }

    private fun previewCurrentResult() {
        resultImageFile?.let { file ->
            previewResult(file, binding.ivResult, resultHistoryRecord)
            return
        }
        // With no downloaded result, tapping polls the active job again, but never while a
        // download is already running.
        activeJobNo?.takeIf { !isDownloadingResult }?.let(::pollJob)
    }

    internal fun previewHistoryRecord(
        record: TryOnHistoryRecord,
        sourceView: ImageView
    ) {
        previewResult(File(record.imagePath), sourceView, record)
    }

    private fun previewResult(
        source: File,
        sourceView: ImageView,
        historyRecord: TryOnHistoryRecord?
    ) {
        lifecycleScope.launch {
            val matchItems = historyRecord?.let { record ->
                loadMatchItems(record)
            }
            // The match lookup suspends, so the screen may have closed by the time it returns.
            if (isFinishing || isDestroyed) return@launch
            ImagePreviewDialog.show(
                context = this@TryOnActivity,
                source = source,
                sourceView = sourceView,
                matchItems = matchItems,
                onCreateMatch = ::createMatch
            )
        }
    }

    // Returns the record's top and bottom items only when both still exist in the record's wardrobe.
    internal suspend fun loadMatchItems(record: TryOnHistoryRecord): List<ItemModel>? {
        // A single dress has no top-bottom pair to turn into a match.
        if (!record.hasSeparateItemPair) return null
        return when (val result = itemRepository.getItemsByIds(listOf(record.topItemId, record.bottomItemId))) {
            is DataResult.Success -> {
                val itemIndex = result.data.associateBy { it.ID }
                // A null result means no match can be offered. That happens when either item is
                // missing, belongs to another wardrobe, or the lookup fails.
                listOfNotNull(
                    itemIndex[record.topItemId],
                    itemIndex[record.bottomItemId]
                ).takeIf { it.size == 2 && it.all { item -> item.wardrobeID == record.wardrobeId } }
            }
            is DataResult.Loading,
            is DataResult.Error -> null
        }
    }

    internal fun createMatch(items: List<ItemModel>) {
        startActivity(
            Intent(this, PinEditorActivity::class.java).apply {
                putParcelableArrayListExtra("INITIAL_ITEMS", ArrayList(items))
            }
        )
    }

}
