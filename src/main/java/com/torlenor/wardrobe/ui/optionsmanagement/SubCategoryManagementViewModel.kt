/*
 * Loads, renames and deletes the subcategories of one category through ClassRepository, exposing
 * each operation's progress as DataResult values on its own LiveData. Each public method launches
 * a coroutine in viewModelScope that first posts Loading, then Success or Error. Rename and delete
 * first look the subcategory up by id and report a localized not-found error when it is missing.
 * The three streams are independent: only loadSubCategories writes the list stream, so an edit or
 * delete does not change it.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.SubClassModel
import com.torlenor.wardrobe.data.repository.ClassRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class SubCategoryManagementViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val classRepository: ClassRepository
) : ViewModel() {

    /**
     * Holds the result of the latest load; a later call for another category overwrites it.
     */
    private val _subCategories = MutableLiveData<DataResult<List<SubClassModel>>>()
    val subCategories: LiveData<DataResult<List<SubClassModel>>> = _subCategories

    private val _editResult = MutableLiveData<DataResult<Boolean>>()
    val editResult: LiveData<DataResult<Boolean>> = _editResult

    private val _deleteResult = MutableLiveData<DataResult<Boolean>>()
    val deleteResult: LiveData<DataResult<Boolean>> = _deleteResult

    fun loadSubCategories(categoryId: Long) {
        viewModelScope.launch {
            // Assigning value directly is valid because viewModelScope runs on the main
            // dispatcher; Loading is set before the repository call so observers can show
            // progress.
            _subCategories.value = DataResult.Loading
            try {
                val subCategories = classRepository.getSubClassesByCategory(categoryId)
                _subCategories.value = DataResult.Success(subCategories)
            } catch (e: Exception) {
                _subCategories.value = DataResult.Error(e)
            }
        }
    }

    fun updateSubCategoryName(subCategoryId: Long, newName: String) {
        viewModelScope.launch {
            _editResult.value = DataResult.Loading
            try {
                val subCategory = classRepository.getSubClassById(subCategoryId)
                // A null lookup means no subcategory has this id, and it is reported as an Error
                // with a localized message instead of an exception.
                if (subCategory != null) {
                    // Renaming changes the fetched model in place, and then the whole model is
                    // written back.
                    subCategory.name = newName
                    classRepository.updateSubClass(subCategory)
                    _editResult.value = DataResult.Success(true)
                } else {
                    _editResult.value = DataResult.Error(
                        Exception(
                            localizedString(
                                context,
                                R.string.leftovers_subcategory_not_found
                            )
                        )
                    )
                }
            } catch (e: Exception) {
                _editResult.value = DataResult.Error(e)
            }
        }
    }

    fun deleteSubCategory(subCategoryId: Long) {
        viewModelScope.launch {
            _deleteResult.value = DataResult.Loading
            try {
                val subCategory = classRepository.getSubClassById(subCategoryId)
                if (subCategory != null) {
                    // The fetched model, not the bare id, is handed to the repository for
                    // deletion.
                    classRepository.deleteSubClass(subCategory)
                    _deleteResult.value = DataResult.Success(true)
                } else {
                    _deleteResult.value = DataResult.Error(
                        Exception(
                            localizedString(
                                context,
                                R.string.leftovers_subcategory_not_found
                            )
                        )
                    )
                }
            } catch (e: Exception) {
                _deleteResult.value = DataResult.Error(e)
            }
        }
    }
}
