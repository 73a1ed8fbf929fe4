/*
 * Immutable state of the smart input screen: mode, input and status text, loading flag, mapped
 * fields, selected field keys and an optional error. The defaults describe an empty voice session.
 */
package com.torlenor.wardrobe.ui.smartinput

import com.torlenor.wardrobe.utils.smartinput.MappedField

data class SmartInputUiState(
    val mode: SmartInputMode = SmartInputMode.Voice,
    val inputText: String = "",
    val statusText: String = "",
    val isLoading: Boolean = false,
    val mappedFields: List<MappedField> = emptyList(),
    val selectedFieldKeys: Set<String> = emptySet(),
    val errorText: String? = null
)
