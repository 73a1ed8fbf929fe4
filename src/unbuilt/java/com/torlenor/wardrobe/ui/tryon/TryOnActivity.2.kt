package com.torlenor.wardrobe.ui.tryon

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.torlenor.wardrobe.data.network.NetworkResult
import com.torlenor.wardrobe.data.network.models.TryOnStatusResponse
import com.torlenor.wardrobe.data.repository.tryon.TryOnRepository
import com.torlenor.wardrobe.databinding.ActivityTryOnBinding
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint(BaseActivity::class)
class TryOnActivity : Hilt_TryOnActivity() {
    private enum class Slot {
        PERSON,
        TOP,
        BOTTOM,
        DRESS
    }

    @Inject
    lateinit var tryOnRepository: TryOnRepository

    internal lateinit var binding: ActivityTryOnBinding
    private var activeTask: TryOnActiveTask? = null
    private var isRefreshingStatus = false
    private var pendingItemSlot: Slot? = null
    internal var personImage: File? = null
    internal var topImage: File? = null
    internal var bottomImage: File? = null
    internal var dressImage: File? = null
    internal var selectedPersonImageName: String? = null
    private var selectedTopItemId: Long? = null
    private var selectedBottomItemId: Long? = null
    private var selectedDressItemId: Long? = null
    internal var selectedTryOnModelName = ""
    private var resultImageFile: File? = null
    private var resultHistoryRecord: TryOnHistoryRecord? = null
    private var status: TryOnStatusResponse? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The owner and wardrobe are saved so restoreUiState can reject this bundle after an
        // account or wardrobe switch.
        outState.putString("try_on_owner_user_id", preferenceManager.getUserId())
        outState.putLong("try_on_wardrobe_id", preferenceManager.getCurrentWardrobeId())
        outState.putString("try_on_pending_slot", pendingItemSlot?.name)
        outState.putString("try_on_person_image_path", personImage?.absolutePath)
        outState.putString("try_on_top_image_path", topImage?.absolutePath)
        outState.putString("try_on_bottom_image_path", bottomImage?.absolutePath)
        outState.putString("try_on_dress_image_path", dressImage?.absolutePath)
        outState.putString("try_on_person_image_name", selectedPersonImageName)
        // A bundle cannot hold a null Long, so an unset id is stored as 0 and read back as null.
        outState.putLong("try_on_top_item_id", selectedTopItemId ?: 0L)
        outState.putLong("try_on_bottom_item_id", selectedBottomItemId ?: 0L)
        outState.putLong("try_on_dress_item_id", selectedDressItemId ?: 0L)
        outState.putString("try_on_model_name", selectedTryOnModelName)
        outState.putInt("try_on_mode_index", binding.segmentMode.selectedIndex)
        outState.putString("try_on_result_image_path", resultImageFile?.absolutePath)
        outState.putSerializable("try_on_result_history_record", resultHistoryRecord)
    }

    /**
     * Returns true only when saved state was applied; false for no bundle or a bundle from another
     * user or wardrobe.
     */
    private fun restoreUiState(savedInstanceState: Bundle?): Boolean {
        savedInstanceState ?: return false
        val ownerUserId = savedInstanceState.getString("try_on_owner_user_id")
        val wardrobeId = savedInstanceState.getLong("try_on_wardrobe_id", 0L)
        // Only restore state saved for the current user and wardrobe.
        if (ownerUserId.isNullOrBlank() ||
            ownerUserId != preferenceManager.getUserId() ||
            wardrobeId != preferenceManager.getCurrentWardrobeId()
        ) {
            return false
        }
        // An unknown saved slot name restores as no pending slot instead of throwing.
        pendingItemSlot = savedInstanceState.getString("try_on_pending_slot")
            ?.let { key -> Slot.entries.firstOrNull { it.name == key } }
        personImage = savedInstanceState.restoredFile("try_on_person_image_path")
        topImage = savedInstanceState.restoredFile("try_on_top_image_path")
        bottomImage = savedInstanceState.restoredFile("try_on_bottom_image_path")
        dressImage = savedInstanceState.restoredFile("try_on_dress_image_path")
        selectedPersonImageName = savedInstanceState.getString("try_on_person_image_name")
        // Ids are saved as 0 when unset, so only positive values count as a selection.
        selectedTopItemId = savedInstanceState.getLong("try_on_top_item_id").takeIf { it > 0 }
        selectedBottomItemId = savedInstanceState.getLong("try_on_bottom_item_id").takeIf { it > 0 }
        selectedDressItemId = savedInstanceState.getLong("try_on_dress_item_id").takeIf { it > 0 }
        selectedTryOnModelName = savedInstanceState.getString("try_on_model_name").orEmpty()
        // Defaults to the first mode when no index was saved.
        binding.segmentMode.selectedIndex = savedInstanceState.getInt("try_on_mode_index", 0)

        showSelectedImage(personImage, binding.ivModel, binding.modelPlaceholder)
        showSelectedImage(topImage, binding.ivTop, binding.topPlaceholder)
        showSelectedImage(bottomImage, binding.ivBottom, binding.bottomPlaceholder)
        showSelectedImage(dressImage, binding.ivDress, binding.dressPlaceholder)

        resultImageFile = savedInstanceState.restoredFile("try_on_result_image_path")
        val record = savedInstanceState.getSerializable("try_on_result_history_record") as? TryOnHistoryRecord
        // The result record is kept only if it belongs to the same user and wardrobe and points at
        // the same restored result file; a missing file makes its path null, so the record is
        // dropped too.
        resultHistoryRecord = record?.takeIf {
            it.ownerUserId == ownerUserId &&
                it.wardrobeId == wardrobeId &&
                it.imagePath == resultImageFile?.absolutePath
        }
        // Shown only when the result file still exists on disk.
        resultImageFile?.let(::showResult)
        return true
    }

    // Returns the saved file only if it still exists as a regular file.
    private fun Bundle.restoredFile(key: String): File? =
        getString(key)
            ?.let(::File)
            ?.takeIf { it.isFile }

    private fun refreshHistory() {
        lifecycleScope.launch {
            // History is read off the main thread; the section is hidden when there are no
            // records.
            val records = withContext(Dispatchers.IO) { fetchHistoryRecords(this@TryOnActivity) }
            binding.historySection.isVisible = records.isNotEmpty()
            binding.rvHistoryPreview.adapter = HistoryPreviewAdapter(
                records,
                historyPreviewClickListener(this@TryOnActivity)
            )
        }
    }

    internal fun refreshStatus() {
        // Skips overlapping refreshes; the flag is cleared in finally so an error or cancellation
        // cannot leave it stuck.
        if (isRefreshingStatus || !preferenceManager.isLoggedIn()) return
        lifecycleScope.launch {
            // The flag is set before updateBilling so billing can reflect the in-progress refresh,
            // and billing is updated again once it clears.
            isRefreshingStatus = true
            updateBilling()
            try {
                when (val result = tryOnRepository.getStatus()) {
                    is NetworkResult.Success -> {
                        status = result.data
                        applyStatus(result.data)
                        // Only an active job with a non-blank number is resumed; any other
                        // recoverable job is ignored.
                        val recoverableJob = result.data.recoverableJob
                            ?.takeIf { isTryOnJobActive(it.status) }
                            ?.jobNo
                            ?.takeIf { jobNo -> jobNo.isNotBlank() }
                        // A running task for a job the server no longer reports as active is
                        // discarded, unless its result download failed, so that a download can
                        // still be retried.
                        activeTask
                            ?.takeIf { task ->
                                !task.resultDownloadFailed &&
                                    task.jobNo != null &&
                                    task.jobNo != recoverableJob
                            }
                            ?.let(::discardStaleActiveTask)
                        // Polling starts after the stale task is discarded, so the recovered job
                        // does not compete with it.
                        recoverableJob?.let { jobNo -> pollJob(jobNo, isRecovery = true) }
                    }

                    is NetworkResult.Error -> showError(result.message)

                    is NetworkResult.Loading -> Unit
                }
            } finally {
                isRefreshingStatus = false
                updateBilling()
            }
        }
    }

}
