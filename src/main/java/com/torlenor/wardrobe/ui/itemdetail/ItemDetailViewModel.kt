package com.torlenor.wardrobe.ui.itemdetail

import android.content.Context
import androidx.lifecycle.ViewModel
import com.torlenor.wardrobe.data.repository.ItemRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

@HiltViewModel
class ItemDetailViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val itemRepository: ItemRepository
) : ViewModel()
