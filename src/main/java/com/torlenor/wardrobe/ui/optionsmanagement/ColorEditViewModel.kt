/*
 * Holds the state of a colour editor screen as LiveData: the record being edited, its hex string
 * and HSB form, a name, add-or-edit mode, and save progress and result. initializeEditor should
 * run first, since it sets the mode and seeds the colour with a red default or a colour loaded
 * from ColorDao. Edits go through setHSBColor or setHexColor, which keep hex and HSB in step.
 * saveColor then inserts a new ColorModel into the current wardrobe or updates the loaded one.
 * Failures are reported through showError from BaseViewModel.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.model.ColorModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.localization.systemKeyAfterNameEdit
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.base.BaseViewModel
import com.torlenor.wardrobe.utils.ColorUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 颜色编辑器ViewModel
 * 负责管理色环选择、颜色预览等状态
 */
@HiltViewModel
class ColorEditViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val colorDao: ColorDao,
    private val wardrobeManager: WardrobeManager
) : BaseViewModel() {

    // 当前编辑的颜色
    private val _currentColor = MutableLiveData<ColorModel?>(null)
    /**
     * Null in add mode; in edit mode it holds the loaded record that saveColor changes in place
     * and passes to update.
     */
    val currentColor: LiveData<ColorModel?> = _currentColor

    // HSB颜色值
    private val _hsbColor = MutableLiveData(ColorUtils.HSBColor(0f, 1f, 1f))
    /**
     * Hue 0 with full saturation and brightness, which matches the #FF0000 default of hexColor.
     */
    val hsbColor: LiveData<ColorUtils.HSBColor> = _hsbColor

    // 十六进制颜色值
    private val _hexColor = MutableLiveData("#FF0000")
    val hexColor: LiveData<String> = _hexColor

    // 颜色名称
    private val _colorName = MutableLiveData("")
    val colorName: LiveData<String> = _colorName

    // 是否为添加模式
    private val _isAddMode = MutableLiveData(true)
    /**
     * Read by saveColor to choose between insert and update.
     */
    val isAddMode: LiveData<Boolean> = _isAddMode

    // 保存状态
    private val _isSaving = MutableLiveData(false)
    val isSaving: LiveData<Boolean> = _isSaving

    // 保存结果
    private val _saveResult = MutableLiveData<DataResult<Unit>?>(null)
    /**
     * Null means nothing pending; set to Loading while saving, then to Success or Error, and reset
     * to null by clearSaveResult.
     */
    val saveResult: LiveData<DataResult<Unit>?> = _saveResult

    /**
     * 初始化编辑器
     * @param colorId 颜色ID，如果为null则为添加模式
     */
    fun initializeEditor(colorId: Long?) {
        viewModelScope.launch {
            if (colorId == null) {
                // 添加模式
                _isAddMode.value = true
                _currentColor.value = null
                _colorName.value = ""
                // With updateHsb false only hexColor is written and hsbColor is left as it was.
                setHexColor("#FF0000", false) // 默认红色
            } else {
                // 编辑模式
                _isAddMode.value = false
                // If the lookup returns null or throws, only an error is shown: the mode stays
                // edit and currentColor keeps its earlier value.
                try {
                    val color = colorDao.getById(colorId)
                    if (color != null) {
                        _currentColor.value = color
                        // The editor shows the localized system name rather than the raw stored
                        // name.
                        _colorName.value = localizedSystemName(context, color)
                        // Stored colours with no hex fall back to black; hsbColor is synced to the
                        // loaded hex.
                        setHexColor(color.hex ?: "#000000", true)
                    } else {
                        showError(localizedString(context, R.string.leftovers_color_not_found))
                    }
                } catch (e: Exception) {
                    showError(localizedString(context, R.string.ui_load_failed))
                }
            }
        }
    }

    /**
     * 更新HSB颜色值
     */
    fun setHSBColor(hue: Float, saturation: Float, brightness: Float) {
        // No range checks are done here; the values go straight to ColorUtils.
        val newHSB = ColorUtils.HSBColor(hue, saturation, brightness)
        _hsbColor.value = newHSB
        _hexColor.value = ColorUtils.hsbToHex(newHSB)
    }

    /**
     * 设置十六进制颜色值
     */
    fun setHexColor(hex: String, updateHsb: Boolean = true) {
        // Normalizing before validating lets any form that normalizeHex can map to valid hex be
        // accepted. On invalid input neither hex nor HSB changes. If hexToHsb returns null, hex
        // changes but HSB keeps its old value.
        val normalizedHex = ColorUtils.normalizeHex(hex)
        if (ColorUtils.isValidHex(normalizedHex)) {
            _hexColor.value = normalizedHex
            if (updateHsb) {
                val hsb = ColorUtils.hexToHsb(normalizedHex)
                if (hsb != null) {
                    _hsbColor.value = hsb
                }
            }
        } else {
            showError(localizedString(context, R.string.leftovers_invalid_color_code))
        }
    }

    /**
     * 设置颜色名称
     */
    fun setColorName(name: String) {
        _colorName.value = name
    }

    /**
     * 保存颜色
     */
    fun saveColor() {
        viewModelScope.launch {
            _isSaving.value = true
            _saveResult.value = DataResult.Loading

            try {
                val currentWardrobeId = wardrobeManager.getCurrentWardrobeID()
                val hex = _hexColor.value ?: "#000000"
                // Blank names are stored as null, so "  " becomes null.
                val name = _colorName.value?.takeIf { it.isNotBlank() }

                if (_isAddMode.value == true) {
                    // 添加新颜色
                    val maxIndex = colorDao.getMaxIndex(currentWardrobeId) ?: 0L
                    val newColor = ColorModel().apply {
                        this.hex = hex
                        this.name = name
                        this.wardrobeID = currentWardrobeId
                        this.idx = maxIndex + 1
                    }
                    colorDao.insert(newColor)
                } else {
                    // 更新现有颜色
                    val colorToUpdate = _currentColor.value
                        ?: throw IllegalStateException(localizedString(context, R.string.leftovers_color_not_found))
                    // This must run before hex is overwritten. If the hex is the same apart from
                    // case ("#ff0000" against "#FF0000"), systemKeyAfterNameEdit decides the key;
                    // any other hex change clears it to null.
                    colorToUpdate.systemKey = if (colorToUpdate.hex.equals(hex, ignoreCase = true)) {
                        systemKeyAfterNameEdit(context, colorToUpdate, name)
                    } else {
                        null
                    }
                    colorToUpdate.hex = hex
                    colorToUpdate.name = name
                    colorDao.update(colorToUpdate)
                }

                // Reached only when insert or update returned without throwing.
                _saveResult.value = DataResult.Success(Unit)
            } catch (e: Exception) {
                _saveResult.value = DataResult.Error(e)
                showError(localizedString(context, R.string.leftovers_save_failed))
            } finally {
                // Runs on both success and failure, so the saving flag is always cleared.
                _isSaving.value = false
            }
        }
    }

    /**
     * 验证输入是否有效
     */
    fun isValidInput(): Boolean {
        // Only the hex is checked; the name may be blank because saveColor stores a blank name as
        // null.
        return ColorUtils.isValidHex(_hexColor.value ?: "")
    }

    /**
     * 获取当前颜色的整型值
     */
    fun getCurrentColorInt(): Int {
        // A null hex falls back to "#000000"; if hexToColor cannot parse the hex, the result is
        // opaque black as an ARGB int.
        return ColorUtils.hexToColor(_hexColor.value ?: "#000000") ?: 0xFF000000.toInt()
    }

    /**
     * 清除错误消息
     */
    fun clearErrorMessage() {
        // Clears the message by passing an empty string to showError.
        showError("")
    }

    /**
     * 清除保存结果
     */
    fun clearSaveResult() {
        _saveResult.value = null
    }

    /**
     * 获取颜色描述（用于生成默认颜色名称）
     */
    fun getSuggestedColorName(): String {
        // Returns an empty string when no HSB value is set.
        val hsb = _hsbColor.value ?: return ""
        return ColorUtils.getColorDescription(hsb)
    }
}
