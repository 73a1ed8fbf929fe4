package com.torlenor.wardrobe.ui.batchedit.smartinput

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.ui.common.UiText

/**
 * Immutable screen state; selectedSuggestionKeys holds keys into suggestions, and errorText
 * stays null until something fails.
 */
data class BatchSmartInputUiState(
    val inputText: String = "",
    val statusText: UiText = UiText.StringResource(R.string.item_flow_voice_or_manual_input),
    val isLoading: Boolean = false,
    val suggestions: List<BatchSmartInputSuggestion> = emptyList(),
    val selectedSuggestionKeys: Set<String> = emptySet(),
    val errorText: UiText? = null
)
