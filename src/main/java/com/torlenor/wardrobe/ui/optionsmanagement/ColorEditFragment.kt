/*
 * Edits one color's name, hex code and hue/saturation/brightness, keeping the values in
 * ColorEditViewModel and mirroring them back into the widgets. Slider moves and text edits are
 * pushed into the view model. Observers on hsbColor, hexColor and colorName then refresh the
 * sliders, text fields and oval preview. The isUpdatingUI flag is raised while the fragment writes
 * to its own widgets, so their listeners do not send those programmatic changes back. Saving
 * validates first, then reacts to saveResult with a toast and, on success, navigates away.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.material.textfield.TextInputEditText
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.ui.common.widgets.ColorSlider
import com.torlenor.wardrobe.ui.common.widgets.WardrobeToolbar
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ColorUtils
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(Fragment::class)
class ColorEditFragment : Hilt_ColorEditFragment() {

    private val viewModel: ColorEditViewModel by viewModels()

    /**
     * A missing arguments bundle and a missing "colorId" key both yield -1, which acts as the "no
     * id" sentinel.
     */
    private val colorId by lazy {
        arguments?.getLong("colorId", -1L) ?: -1L
    }

    // Set while the UI is being updated from view model state, so listeners don't echo changes back
    private var isUpdatingUI = false

    private lateinit var colorPreview: View
    private lateinit var hexEditText: TextInputEditText
    private lateinit var nameEditText: TextInputEditText
    private lateinit var hueSlider: ColorSlider
    private lateinit var saturationSlider: ColorSlider
    private lateinit var brightnessSlider: ColorSlider

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_color_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views must be bound first because the listener and observer setup steps read these
        // lateinit fields.
        initViews(view)
        setupColorSliders()
        setupTextWatchers()
        observeViewModel()

        // The editor receives null instead of -1 when no id argument was supplied.
        viewModel.initializeEditor(colorId.takeIf { it != -1L })
    }

    private fun initViews(view: View) {
        val toolbar = view.findViewById<WardrobeToolbar>(R.id.toolbar)
        toolbar.setBackClickListener {
            // The activity's back dispatcher is used only when the navigate-up/dismiss helper
            // reports false.
            if (!tryNavigateUpOrDismissOptionsDialog()) {
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }
        toolbar.setRightTextClickListener { saveColor() }

        colorPreview = view.findViewById(R.id.view_color_preview)
        hexEditText = view.findViewById(R.id.et_hex_color)
        nameEditText = view.findViewById(R.id.et_color_name)
        hueSlider = view.findViewById(R.id.slider_hue)
        saturationSlider = view.findViewById(R.id.slider_saturation)
        brightnessSlider = view.findViewById(R.id.slider_brightness)
    }

    private fun setupColorSliders() {
        hueSlider.setHueGradient()
        hueSlider.setOnColorChangedListener { position ->
            if (!isUpdatingUI) {
                // The slider position is scaled to degrees, so 0.5 becomes hue 180. Saturation and
                // brightness are kept from the current value.
                val hue = position * 360f
                // Before the view model holds a color, the fallback is hue 0 with full saturation
                // and brightness.
                val current = viewModel.hsbColor.value ?: ColorUtils.HSBColor(0f, 1f, 1f)
                viewModel.setHSBColor(hue, current.saturation, current.brightness)
            }
        }

        saturationSlider.setOnColorChangedListener { position ->
            if (!isUpdatingUI) {
                val current = viewModel.hsbColor.value ?: ColorUtils.HSBColor(0f, 1f, 1f)
                // The saturation position is passed as-is, unlike hue, which is scaled by 360.
                viewModel.setHSBColor(current.hue, position, current.brightness)
            }
        }

        brightnessSlider.setOnColorChangedListener { position ->
            if (!isUpdatingUI) {
                val current = viewModel.hsbColor.value ?: ColorUtils.HSBColor(0f, 1f, 1f)
                viewModel.setHSBColor(current.hue, current.saturation, position)
            }
        }
    }

    private fun setupTextWatchers() {
        hexEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (!isUpdatingUI) {
                    val hex = s?.toString().orEmpty()
                    // An emptied hex field is not pushed, so the view model keeps its last color.
                    if (hex.isNotEmpty()) {
                        viewModel.setHexColor(hex)
                    }
                }
            }
        })

        nameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (!isUpdatingUI) {
                    val name = s?.toString().orEmpty()
                    // The name is pushed even when empty, unlike the hex field.
                    viewModel.setColorName(name)
                }
            }
        })
    }

    private fun observeViewModel() {
        viewModel.isAddMode.observe(viewLifecycleOwner) { isAddMode ->
            val title = getString(if (isAddMode) R.string.leftovers_add_color else R.string.leftovers_edit_color)
            view?.findViewById<WardrobeToolbar>(R.id.toolbar)?.setTitleText(title)
        }

        viewModel.hsbColor.observe(viewLifecycleOwner) { hsb ->
            updateColorSliders(hsb)
            updateColorPreview()
        }

        viewModel.hexColor.observe(viewLifecycleOwner) { hex ->
            isUpdatingUI = true
            // setText is skipped when the text already matches, so typing is not interrupted by a
            // redundant rewrite of the field.
            if (hexEditText.text.toString() != hex) {
                hexEditText.setText(hex)
            }
            updateColorPreview()
            isUpdatingUI = false
        }

        viewModel.colorName.observe(viewLifecycleOwner) { name ->
            isUpdatingUI = true
            if (nameEditText.text.toString() != name) {
                nameEditText.setText(name)
            }
            isUpdatingUI = false
        }

        viewModel.saveResult.observe(viewLifecycleOwner) { result ->
            when (result) {
                is DataResult.Success -> {
                    Toast.makeText(requireContext(), R.string.leftovers_color_saved, Toast.LENGTH_SHORT).show()
                    // On success the fragment leaves the editor. Loading and null states are
                    // ignored.
                    tryNavigateUpOrDismissOptionsDialog()
                }
                is DataResult.Error -> {
                    Toast.makeText(requireContext(), R.string.leftovers_save_failed, Toast.LENGTH_SHORT).show()
                }
                is DataResult.Loading -> {}
                null -> {}
            }
        }

        viewModel.errorMessage.observe(viewLifecycleOwner) { errorMessage ->
            if (!errorMessage.isNullOrEmpty()) {
                Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_SHORT).show()
                // Clearing the message stops LiveData from showing the same toast again when it
                // redelivers the value to a new observer.
                viewModel.clearErrorMessage()
            }
        }
    }

    private fun updateColorSliders(hsbColor: ColorUtils.HSBColor) {
        isUpdatingUI = true

        // Hue in degrees is mapped back to the 0..1 thumb range, so 180 becomes 0.5.
        hueSlider.thumbPosition = hsbColor.hue / 360f
        saturationSlider.thumbPosition = hsbColor.saturation
        brightnessSlider.thumbPosition = hsbColor.brightness

        // The track gradients are redrawn because the saturation track depends on hue, and the
        // brightness track depends on both hue and saturation.
        saturationSlider.setSaturationGradient(hsbColor.hue)
        brightnessSlider.setBrightnessGradient(hsbColor.hue, hsbColor.saturation)

        isUpdatingUI = false
    }

    private fun updateColorPreview() {
        // The preview always reads the view model's current color, so both the hex and HSB
        // observers produce the same result.
        val colorInt = viewModel.getCurrentColorInt()
        colorPreview.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(colorInt)
            // The outline is 4 pixels wide and uses the theme's separator color.
            setStroke(4, ColorManager.getSeparatorColor(requireContext()))
        }
    }

    private fun saveColor() {
        // Invalid input only shows a hint toast and nothing is saved. A successful save is handled
        // by the saveResult observer.
        if (viewModel.isValidInput()) {
            viewModel.saveColor()
        } else {
            Toast.makeText(requireContext(), R.string.leftovers_valid_color_code_hint, Toast.LENGTH_SHORT).show()
        }
    }

}
