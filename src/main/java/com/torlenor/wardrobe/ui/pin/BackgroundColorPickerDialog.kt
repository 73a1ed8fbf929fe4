/*
 * Presents the pin background palette as a bottom sheet and reports the picked color as an int.
 * The caller creates it through newInstance, which stores the current color in the arguments that
 * onCreate reads back, and registers the result callback with setOnColorSelectedListener. Once the
 * view exists, a five-column grid is filled with the ten palette colors, each resolved against the
 * context and flagged when it equals the current color. A tap forwards the chosen color to the
 * callback, if one is set, and then closes the sheet.
 */
package com.torlenor.wardrobe.ui.pin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torlenor.wardrobe.R

class BackgroundColorPickerDialog : BottomSheetDialogFragment() {
    companion object {
        private const val ARG_CURRENT_COLOR = "current_color"
        private const val GRID_SPAN_COUNT = 5

        fun newInstance(currentColor: Int): BackgroundColorPickerDialog {
            val fragment = BackgroundColorPickerDialog()
            val args = Bundle()
            args.putInt(ARG_CURRENT_COLOR, currentColor)
            fragment.arguments = args
            return fragment
        }
    }

    private var onColorSelected: ((Int) -> Unit)? = null
    /**
     * Opaque white is used when no arguments were supplied.
     */
    private var currentColorInt: Int = 0xFFFFFFFF.toInt()
    private lateinit var adapter: BackgroundColorAdapter
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ThemeOverlay_App_BottomSheetDialog)

        arguments?.let {
            currentColorInt = it.getInt(ARG_CURRENT_COLOR)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_background_color_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView(view)
    }

    private fun setupRecyclerView(view: View) {
        recyclerView = view.findViewById(R.id.rv_colors)
        val layoutManager = GridLayoutManager(requireContext(), GRID_SPAN_COUNT)
        recyclerView.layoutManager = layoutManager

        val colors = prepareColorList()
        // The callback field is read at tap time, so a listener set after the view is built still
        // receives the result.
        adapter = BackgroundColorAdapter(colors) { selectedColor ->
            onColorSelected?.invoke(selectedColor.colorInt)
            dismiss()
        }
        recyclerView.adapter = adapter
    }

    private fun prepareColorList(): List<BackgroundColor> {
        // Ten entries in a five-column grid give two full rows, and list order is grid order.
        val colorResIds = listOf(
            R.color.pin_bg_black,
            R.color.pin_bg_white,
            R.color.pin_bg_beige,
            R.color.pin_bg_pink,
            R.color.pin_bg_red,
            R.color.pin_bg_gold,
            R.color.pin_bg_blue,
            R.color.pin_bg_green,
            R.color.pin_bg_purple,
            R.color.pin_bg_gray
        )

        return colorResIds.map { colorId ->
            val colorInt = ContextCompat.getColor(requireContext(), colorId)
            BackgroundColor(
                colorRes = colorId,
                colorInt = colorInt,
                isSelected = colorInt == currentColorInt
            )
        }
    }

    fun setOnColorSelectedListener(listener: (Int) -> Unit) {
        onColorSelected = listener
    }
}
