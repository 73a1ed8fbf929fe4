package com.torlenor.wardrobe.ui.tryon

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.ActivityTryOnBinding
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class TryOnActivity : Hilt_TryOnActivity() {

    private lateinit var binding: ActivityTryOnBinding
    private var personImage: File? = null
    private var selectedPersonImageName: String? = null
    private var topImage: File? = null
    private var bottomImage: File? = null
    private var dressImage: File? = null
    private val imagePreparationVersions = mutableMapOf<Slot, Long>()
    private var imagePreparationCount = 0

    private enum class Slot { PERSON, TOP, BOTTOM, DRESS }

    private fun preparePickedImage(uri: Uri, slot: Slot) {
        // On failure an error is already shown and no preparation is counted, so nothing needs
        // ending.
        val output = createStagingFile(slot.name.lowercase()) ?: return
        val version = beginImagePreparation(slot)
        lifecycleScope.launch {
            // The staging file is kept only once it has become the slot's image.
            var adopted = false
            try {
                val prepared = withContext(Dispatchers.IO) { pickedImageFile(uri, output) }
                if (prepared == null) {
                    showError(getString(R.string.try_on_image_invalid)); return@launch
                }
                // A newer pick for the same slot bumped the version while this one was loading, so
                // this result is stale and its file is discarded rather than shown over the newer
                // choice.
                if (imagePreparationVersions[slot] != version) {
                    prepared.delete(); return@launch
                }
                when (slot) {
                    Slot.PERSON -> {
                        replacePreparedImage(personImage, prepared); personImage = prepared
                        adopted = true
                        selectedPersonImageName = null; showSelectedImage(prepared, binding.ivModel, binding.modelPlaceholder)
                    }
                    Slot.TOP -> {
                        replacePreparedImage(topImage, prepared); topImage = prepared
                        adopted = true
                        showSelectedImage(prepared, binding.ivTop, binding.topPlaceholder)
                    }
                    Slot.BOTTOM -> {
                        replacePreparedImage(bottomImage, prepared); bottomImage = prepared
                        adopted = true
                        showSelectedImage(prepared, binding.ivBottom, binding.bottomPlaceholder)
                    }
                    Slot.DRESS -> {
                        replacePreparedImage(dressImage, prepared); dressImage = prepared
                        adopted = true
                        showSelectedImage(prepared, binding.ivDress, binding.dressPlaceholder)
                    }
                }
            } catch (error: CancellationException) { throw error } catch (error: Exception) {
                Logger.e("TryOnActivity", "准备相册图片失败", error)
                showError(getString(R.string.try_on_image_invalid))
            } finally {
                // Covers every early return, error and cancellation after the staging file was
                // created; once adopted the file belongs to the slot field and is deleted only
                // when replaced.
                if (!adopted) output.delete()
                endImagePreparation()
            }
        }
    }

    private fun beginImagePreparation(slot: Slot): Long {
        // Versions are per slot, so a pick for one slot never invalidates a pending pick for
        // another; the first pick for a slot gets version 1.
        val version = (imagePreparationVersions[slot] ?: 0L) + 1L
        imagePreparationVersions[slot] = version
        imagePreparationCount += 1
        updateInputControls(); updateBilling(); return version
    }

    private fun endImagePreparation() {
        // Clamped at zero so an unmatched end cannot drive the in-flight count negative.
        imagePreparationCount = (imagePreparationCount - 1).coerceAtLeast(0)
        updateInputControls(); updateBilling()
    }

    private fun replacePreparedImage(previous: File?, replacement: File) {
        // Guards against deleting the file just adopted when the same file is assigned again.
        if (previous != null && previous != replacement) deleteStagingFile(previous)
    }

    /**
     * Creates a uniquely named file such as "top-<random>.jpg"; returns null after logging and
     * showing an error if the directory or file cannot be made.
     */
    private fun createStagingFile(prefix: String): File? = runCatching {
        val directory = File(cacheDir, "try_on/staging").apply {
            check(exists() || mkdirs()) { "无法创建试衣图片暂存目录" }
        }
        File.createTempFile("$prefix-", ".jpg", directory)
    }.onFailure { Logger.e("TryOnActivity", "创建试衣图片暂存文件失败", it) }
        .getOrElse {
            showError(getString(R.string.try_on_image_invalid)); null
        }

    private fun deleteStagingFile(file: File?) {
        // Only files inside the staging directory are deleted, so persisted task inputs adopted
        // from elsewhere are left on disk.
        if (file?.parentFile == File(cacheDir, "try_on/staging")) file.delete()
    }

    private fun adoptPersistedTaskInputs(task: TryOnActiveTask) {
        fun adopt(current: File?, path: String?): File? {
            // A missing path or a path that is not an existing regular file clears the slot.
            val next = path?.let(::File)?.takeIf(File::isFile)
            // The previous value is dropped even when the new one is null, and is deleted only if
            // it was a staging file.
            deleteStagingFile(current)
            return next
        }
        personImage = adopt(personImage, task.personImagePath)
        topImage = adopt(topImage, task.topImagePath)
        bottomImage = adopt(bottomImage, task.bottomImagePath)
        dressImage = adopt(dressImage, task.dressImagePath)
    }

    companion object {
        private const val EXTRA_PREFILLED_ITEM_ID = "try_on_prefilled_item_id"

        private const val EXTRA_PREFILLED_SLOT = "try_on_prefilled_slot"

        fun createIntent(
            context: Context,
            itemId: Long,
            slot: PrefilledSlot,
        ): Intent = Intent(context, TryOnActivity::class.java).apply {
            putExtra(EXTRA_PREFILLED_ITEM_ID, itemId)
            // The slot travels as its enum name, so renaming a PrefilledSlot constant changes the
            // value read back.
            putExtra(EXTRA_PREFILLED_SLOT, slot.name)
        }
    }
}
