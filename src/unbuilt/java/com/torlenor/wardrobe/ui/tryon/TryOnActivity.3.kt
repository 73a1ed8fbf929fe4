package com.torlenor.wardrobe.ui.tryon

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.network.models.TryOnModelResponse
import com.torlenor.wardrobe.data.network.models.TryOnStatusResponse
import com.torlenor.wardrobe.databinding.ActivityTryOnBinding
import com.torlenor.wardrobe.ui.itemselection.ItemSelectionActivity
import com.torlenor.wardrobe.utils.ImagePickerHelper
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class TryOnActivity : Hilt_TryOnActivity() {
    lateinit var binding: ActivityTryOnBinding
    private var activeTask: TryOnActiveTask? = null
    private var pendingItemSlot: Slot? = null
    private lateinit var modelPickerLauncher: ActivityResultLauncher<Intent>
    private lateinit var itemPicker: ActivityResultLauncher<Intent>
    var isCreatingJob = false
    private var isRefreshingStatus = false
    private var isDownloadingResult = false
    private var selectedTopItemId: Long? = null
    private var selectedBottomItemId: Long? = null
    private var selectedDressItemId: Long? = null
    private var imagePreparationCount = 0
    private var status: TryOnStatusResponse? = null
    var selectedPersonImageName: String? = null
    var selectedTryOnModelName = ""

    private fun applyStatus(data: TryOnStatusResponse) {
        val enabledModels = data.models.filter { it.enabled }
        // Keep the current choice if still enabled, otherwise fall back to the default, then the first enabled model.
        val nextModelName = selectedTryOnModelName.takeIf { selected ->
            enabledModels.any { it.modelName == selected }
        } ?: data.defaultModel.takeIf { default ->
            enabledModels.any { it.modelName == default }
        } ?: enabledModels.firstOrNull()?.modelName.orEmpty()
        selectedTryOnModelName = nextModelName
        // The model switch is shown only when there are at least two enabled models to choose
        // between.
        binding.tryOnModelSection.visibility = if (enabledModels.size > 1) View.VISIBLE else View.GONE
        updateTryOnModelSelection(enabledModels)
    }

    private fun selectedTryOnModel(): TryOnModelResponse? {
        val data = status ?: return null
        return data.models.firstOrNull { it.modelName == selectedTryOnModelName }
    }

    private fun currentBilling(): Pair<Int, Boolean> {
        // Before status has loaded, billing reads as price 0 that cannot be afforded.
        val data = status ?: return 0 to false
        // The free trial applies only when trial uses remain and the selected model is the trial's
        // model; any other model is charged.
        val price = if (data.freeTrial.remaining > 0 && data.freeTrial.modelName == selectedTryOnModelName) {
            0
        } else {
            // Falls back to the next-billing price when the selected name matches no model, e.g.
            // before any model is chosen.
            selectedTryOnModel()?.priceCoins ?: data.nextBilling.priceCoins
        }
        // Affordability compares balance with price, so a zero price is always affordable, even
        // with a zero balance.
        return price to (data.coins.balanceCoins >= price)
    }

    internal fun updateBilling() {
        val data = status ?: return
        val (price, sufficient) = currentBilling()
        // This repeats the free-trial test instead of relying on price 0, so a model priced at 0
        // without a trial still shows cost and balance.
        binding.tvBilling.text = if (price == 0 && data.freeTrial.remaining > 0 && data.freeTrial.modelName == selectedTryOnModelName) {
            getString(R.string.try_on_free_remaining, data.freeTrial.remaining)
        } else {
            getString(R.string.try_on_cost_and_balance, price, data.coins.balanceCoins)
        }
        binding.btnGenerate.text = if (activeTask != null) {
            getString(R.string.try_on_view_progress)
        } else if (price == 0 && data.freeTrial.remaining > 0 && data.freeTrial.modelName == selectedTryOnModelName) {
            getString(R.string.try_on_free_remaining, data.freeTrial.remaining)
        } else {
            getString(R.string.try_on_generate_with_price, price)
        }
        // Generating stays enabled while a task is active so the button can open its progress
        // view, even when the balance would not cover the price.
        binding.btnGenerate.isEnabled = !isCreatingJob &&
            !isDownloadingResult &&
            !isRefreshingStatus &&
            imagePreparationCount == 0 &&
            data.enabled &&
            (activeTask != null || price == 0 || sufficient)
    }

    internal fun updateInputControls() {
        val enabled = !isTryOnBusy()
        binding.btnModelLibrary.isEnabled = enabled
        binding.btnModelPhoto.isEnabled = enabled
        binding.segmentMode.isEnabled = enabled
        binding.tryOnModelControl.isEnabled = enabled
        binding.cardTop.isEnabled = enabled
        binding.cardBottom.isEnabled = enabled
        binding.cardDress.isEnabled = enabled
    }

    /**
     * Unlike the generate button, a status refresh does not count as busy here, so inputs stay
     * editable while status reloads.
     */
    private fun isTryOnBusy(): Boolean =
        isCreatingJob || activeTask != null || isDownloadingResult || imagePreparationCount > 0

    private fun updateMode() {
        // Segment index 1 is the dress mode, which swaps the top and bottom cards for the dress
        // card.
        val dress = binding.segmentMode.selectedIndex == 1
        binding.cardTop.visibility = if (dress) View.GONE else View.VISIBLE
        binding.cardBottom.visibility = if (dress) View.GONE else View.VISIBLE
        binding.cardDress.visibility = if (dress) View.VISIBLE else View.GONE
    }

    private fun showModelPicker() {
        modelPickerLauncher.launch(
            Intent(this, TryOnModelPickerActivity::class.java).putExtra(
                "selected_image_name",
                selectedPersonImageName
            )
        )
    }

    internal fun selectTryOnModel(index: Int) {
        // The index counts enabled models only, the same list the control was filled from, so
        // disabled models never shift positions.
        val enabledModels = status?.models?.filter { it.enabled }.orEmpty()
        // An index outside the list is ignored and keeps the current selection.
        val selected = enabledModels.getOrNull(index) ?: return
        selectedTryOnModelName = selected.modelName
        updateTryOnModelSelection(enabledModels)
        updateBilling()
    }

    private fun updateTryOnModelSelection(models: List<TryOnModelResponse>) {
        // The control shows exactly two options; with fewer than two enabled models nothing is
        // updated, and any models past the second are ignored.
        val base = models.getOrNull(0) ?: return
        val plus = models.getOrNull(1) ?: return
        binding.tryOnModelControl.setTexts(localizedModelName(base), localizedModelName(plus))
        // Index 1 is chosen only for the second model; any other name, including an empty one,
        // selects index 0.
        binding.tryOnModelControl.setSelectedIndex(if (plus.modelName == selectedTryOnModelName) 1 else 0)
        val description = when {
            plus.modelName == selectedTryOnModelName -> getString(R.string.try_on_plus_model_description)
            (status?.freeTrial?.remaining ?: 0) > 0 -> getString(
                R.string.try_on_free_remaining,
                status?.freeTrial?.remaining ?: 0
            )
            else -> ""
        }
        binding.tvTryOnModelDescription.text = description
        // A blank description hides the label rather than leaving an empty gap.
        binding.tvTryOnModelDescription.visibility = if (description.isBlank()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * The two known model names get localized labels; any other model keeps its server display
     * name.
     */
    private fun localizedModelName(model: TryOnModelResponse): String = when (model.modelName) {
        "aitryon" -> getString(R.string.try_on_base_model)
        "aitryon-plus" -> getString(R.string.try_on_plus_model)
        else -> model.displayName
    }

    private fun pickModelPhoto() {
        ImagePickerHelper.launchSingleImagePickerNew(this) { uri: Uri? ->
            if (uri != null) preparePickedImage(uri, Slot.PERSON)
        }
    }

    private fun pickItem(slot: Slot) {
        val selectedId: Long?
        val titleRes: Int
        when (slot) {
            Slot.TOP -> {
                selectedId = selectedTopItemId
                titleRes = R.string.try_on_select_top
            }
            Slot.BOTTOM -> {
                selectedId = selectedBottomItemId
                titleRes = R.string.try_on_select_bottom
            }
            Slot.DRESS -> {
                selectedId = selectedDressItemId
                titleRes = R.string.try_on_select_dress
            }
            // The person photo is chosen with the image picker, not the item picker, so that slot
            // does nothing here.
            Slot.PERSON -> return
        }
        // The slot is stored before launching so the result callback knows which selection to
        // update.
        pendingItemSlot = slot
        itemPicker.launch(
            ItemSelectionActivity.createIntent(
                this,
                getString(titleRes),
                1,
                if (selectedId != null) longArrayOf(selectedId) else longArrayOf()
            )
        )
    }

    enum class Slot {
        PERSON,
        TOP,
        BOTTOM,
        DRESS
    }

    companion object
}
