package com.torlenor.wardrobe.ui.tryon

import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.databinding.ActivityTryOnBinding
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint(BaseActivity::class)
class TryOnActivity : Hilt_TryOnActivity() {

    companion object {
        private const val EXTRA_PREFILLED_ITEM_ID = "try_on_prefilled_item_id"
        private const val EXTRA_PREFILLED_SLOT = "try_on_prefilled_slot"

        fun createIntent(context: Context, itemId: Long, slot: PrefilledSlot): Intent = Intent(context, TryOnActivity::class.java).apply {
            putExtra(EXTRA_PREFILLED_ITEM_ID, itemId)
            putExtra(EXTRA_PREFILLED_SLOT, slot.name)
        }
    }

    enum class PrefilledSlot { TOP, BOTTOM, DRESS }

    private lateinit var binding: ActivityTryOnBinding

    // 选择状态
    private var topImage: File? = null
    private var bottomImage: File? = null
    private var dressImage: File? = null
    private var selectedTopItemId: Long? = null
    private var selectedBottomItemId: Long? = null
    private var selectedDressItemId: Long? = null

    @Inject lateinit var itemRepository: ItemRepository

    private val imagePreparationVersions = mutableMapOf<Slot, Long>()

    private enum class Slot { PERSON, TOP, BOTTOM, DRESS }

    private fun prefillItemFromIntent() {
        val itemId = intent.getLongExtra(EXTRA_PREFILLED_ITEM_ID, 0L)
        val slotName = intent.getStringExtra(EXTRA_PREFILLED_SLOT) ?: return
        // An unknown slot name is ignored rather than crashing the activity.
        val prefilledSlot = runCatching { PrefilledSlot.valueOf(slotName) }.getOrNull() ?: return
        // A missing extra reads as 0, so any non-positive id means nothing was prefilled.
        if (itemId <= 0) return

        val mappedSlot = when (prefilledSlot) {
            PrefilledSlot.TOP -> Slot.TOP
            PrefilledSlot.BOTTOM -> Slot.BOTTOM
            PrefilledSlot.DRESS -> Slot.DRESS
        }
        // A dress needs the second mode segment selected before its image arrives, so the dress
        // views are the ones shown.
        if (mappedSlot == Slot.DRESS) {
            binding.segmentMode.setSelectedIndex(1)
            updateMode()
        }

        lifecycleScope.launch {
            when (val result = itemRepository.getItemById(itemId)) {
                is DataResult.Success -> {
                    val item = result.data
                    if (item != null) {
                        prepareSelectedItem(item, mappedSlot)
                    } else {
                        showError(getString(R.string.try_on_image_invalid))
                    }
                }
                is DataResult.Error, DataResult.Loading -> showError(getString(R.string.try_on_image_invalid))
            }
        }
    }

    private fun prepareSelectedItem(item: ItemModel, slot: Slot) {
        val originalImage = ImagePathManager.getOriginalImageFile(this, item.imgName)
        if (originalImage == null) {
            showError(getString(R.string.try_on_image_invalid))
            return
        }
        // If no staging file can be created the selection is silently dropped; no version is
        // started, so nothing needs ending.
        val outputFile = createStagingFile(slot.name.lowercase()) ?: return
        // Each call bumps the slot's version; only the result matching the latest version may be
        // applied.
        val version = beginImagePreparation(slot)
        lifecycleScope.launch {
            // Once the prepared image is assigned to a slot, the staging file must be kept
            var consumed = false
            try {
                val preparedImage = withContext(Dispatchers.IO) {
                    prepareImageFile(originalImage, outputFile)
                }
                if (preparedImage == null) {
                    showError(getString(R.string.try_on_image_invalid))
                } else if (imagePreparationVersions[slot] != version) {
                    preparedImage.delete()
                } else {
                    when (slot) {
                        Slot.TOP -> {
                            // The previous prepared file for this slot is handed over before the
                            // reference is overwritten, so it is not left orphaned.
                            replacePreparedImage(topImage, preparedImage)
                            selectedTopItemId = item.ID
                            topImage = preparedImage
                            consumed = true
                            showSelectedImage(preparedImage, binding.ivTop, binding.topPlaceholder)
                        }
                        Slot.BOTTOM -> {
                            replacePreparedImage(bottomImage, preparedImage)
                            selectedBottomItemId = item.ID
                            bottomImage = preparedImage
                            consumed = true
                            showSelectedImage(preparedImage, binding.ivBottom, binding.bottomPlaceholder)
                        }
                        Slot.DRESS -> {
                            replacePreparedImage(dressImage, preparedImage)
                            selectedDressItemId = item.ID
                            dressImage = preparedImage
                            consumed = true
                            showSelectedImage(preparedImage, binding.ivDress, binding.dressPlaceholder)
                        }
                        // PERSON is not a clothing slot, so a prepared file reaching here is left
                        // unconsumed and deleted.
                        Slot.PERSON -> Unit
                    }
                }
            } catch (cause: CancellationException) {
                throw cause
            } catch (exception: Exception) {
                Logger.e("TryOnActivity", "准备单品图片失败", exception)
                showError(getString(R.string.try_on_image_invalid))
            } finally {
                if (!consumed) outputFile.delete()
                endImagePreparation()
            }
        }
    }

}
