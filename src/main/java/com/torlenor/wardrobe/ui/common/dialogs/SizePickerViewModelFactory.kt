/*
 * Supplies SizePickerViewModel instances bound to the given database and wardrobe ID to a
 * ViewModelProvider; requests for any unrelated class throw.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torlenor.wardrobe.data.database.WardrobeDatabase

/**
 * 尺码选择器ViewModel工厂
 */
class SizePickerViewModelFactory(
    private val database: WardrobeDatabase,
    private val currentWardrobeId: Long
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also accepts requests for a supertype such as ViewModel itself.
        if (modelClass.isAssignableFrom(SizePickerViewModel::class.java)) {
            return SizePickerViewModel(database, currentWardrobeId) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
