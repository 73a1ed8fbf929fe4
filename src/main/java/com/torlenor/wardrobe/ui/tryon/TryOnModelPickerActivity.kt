/*
 * Shows a full-screen chooser that lays out every name in TryOnActivity.MODEL_IMAGES as a card in
 * a three-column grid, loading each picture from the try_on_models assets. The caller passes the
 * current choice in EXTRA_SELECTED_IMAGE_NAME, and the matching card shows a selected marker.
 * Tapping a card finishes with RESULT_OK and the chosen name in EXTRA_MODEL_IMAGE_NAME, while the
 * toolbar back button finishes without setting a result.
 */
package com.torlenor.wardrobe.ui.tryon

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.GridLayout
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.ActivityTryOnModelPickerBinding
import com.torlenor.wardrobe.databinding.ItemTryOnModelBinding
import com.torlenor.wardrobe.ui.base.ThemeAwareAppCompatActivity

class TryOnModelPickerActivity : ThemeAwareAppCompatActivity() {

    private lateinit var binding: ActivityTryOnModelPickerBinding
    /**
     * Null when the caller sent no current choice, in which case no card is marked.
     */
    private var selectedImageName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTryOnModelPickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        selectedImageName = intent.getStringExtra(EXTRA_SELECTED_IMAGE_NAME)
        binding.toolbar.configureAsSecondaryPage(getString(R.string.try_on_select_builtin_model))
        binding.toolbar.setBackClickListener { finish() }
        renderModels()
    }

    /**
     * Cards are appended in list order and nothing is removed first, so each call adds another
     * full set; it runs once from onCreate.
     */
    private fun renderModels() {
        TryOnActivity.MODEL_IMAGES.forEachIndexed { index, imageName ->
            val itemBinding = ItemTryOnModelBinding.inflate(
                LayoutInflater.from(this),
                binding.modelGrid,
                false
            )
            itemBinding.tvSelected.isVisible = imageName == selectedImageName
            Glide.with(this)
                .load("file:///android_asset/try_on_models/$imageName")
                .into(itemBinding.ivModel)
            itemBinding.modelCard.setOnClickListener {
                setResult(
                    RESULT_OK,
                    Intent().putExtra(EXTRA_MODEL_IMAGE_NAME, imageName)
                )
                finish()
            }
            binding.modelGrid.addView(
                itemBinding.root,
                GridLayout.LayoutParams().apply {
                    // A zero width combined with the column weight of 1 lets the three columns
                    // split the grid width evenly.
                    width = 0
                    height = dp(MODEL_CARD_HEIGHT)
                    // For example, index 4 lands in row 4 / 3 = 1 and column 4 % 3 = 1, the middle
                    // of the second row.
                    rowSpec = GridLayout.spec(index / COLUMN_COUNT)
                    columnSpec = GridLayout.spec(index % COLUMN_COUNT, 1f)
                }
            )
        }
    }

    /**
     * Rounds to the nearest pixel: at density 1.3, the 156 dp card height gives 202.8 + 0.5, which
     * truncates to 203.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    companion object {
        const val EXTRA_SELECTED_IMAGE_NAME = "selected_image_name"
        const val EXTRA_MODEL_IMAGE_NAME = "model_image_name"
        private const val COLUMN_COUNT = 3
        private const val MODEL_CARD_HEIGHT = 156
    }
}
