/*
 * Builds short lists of ActionSheetOption entries, each pairing a drawable, a localized title and
 * a click callback, and shows them in a draggable XPopupActionSheet bottom sheet. Most entry
 * points build their list and hand it to showCustomActionSheet; the match and calendar sheets set
 * up the same XPopup builder inline. The add-item flow is the only one that reads shared state: it
 * checks BackgroundRemovalUtil's ML Kit cutout setting and module state first. When the module is
 * not ready, it shows an AlertDialog, and only the dialog's continue button opens the sheet.
 * Whatever skipAutomaticCutout value was chosen is then passed to every callback in that sheet.
 * The object itself holds no state, so each call builds a new popup.
 */
package com.torlenor.wardrobe.ui.common.actionsheet

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.lxj.xpopup.XPopup
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.BackgroundRemovalUtil

/**
 * 自定义ActionSheet工具类
 * 提供方法来创建和管理使用XPopup实现的自定义操作列表（ActionSheet）
 */
object ActionSheetUtils {
    
    /**
     * 显示添加模式选择的ActionSheet
     * 
     * @param context 应用上下文
     * @param itemName 标题中显示的名称（如衣物名称）
     * @param onSingleAddClick 添加单件衣服的回调
     * @param onBatchAddClick 批量添加的回调
     * @param useViewMode 是否使用视图模式
     */
    fun showAddModeActionSheet(
        context: Context,
        itemName: String,
        onSingleAddClick: () -> Unit,
        onBatchAddClick: () -> Unit,
        useViewMode: Boolean = true
    ) {
        // List order is display order, so the single-add entry always sits above batch add; the
        // callbacks are passed through unchanged and take no arguments.
        val options = listOf(
            ActionSheetOption(
                iconResId = R.drawable.ic_option_square_plus,
                title = localizedString(context, R.string.core_remaining_add_one),
                action = onSingleAddClick
            ),
            ActionSheetOption(
                iconResId = R.drawable.ic_option_copy_plus,
                title = localizedString(context, R.string.core_remaining_batch_add),
                action = onBatchAddClick
            )
        )
        
        // itemName is formatted into the title resource, so the sheet shows a heading such as "add
        // <name>" rather than a fixed string.
        showCustomActionSheet(
            context = context,
            title = localizedString(context, R.string.core_remaining_add_named_item, itemName),
            options = options,
            useViewMode = useViewMode
        )
    }
    
    /**
     * 显示添加衣物选择的ActionSheet
     * 使用ML Kit自动抠图时，先根据模块状态决定直接显示选项、提示准备中或提示不可用
     * 
     * @param context 应用上下文
     * @param onCameraClick 相机点击回调，参数为是否跳过自动抠图
     * @param onSingleImageClick 单张图片点击回调
     * @param onMultipleImagesClick 多张图片点击回调
     * @param onWebImportClick 网页导入点击回调
     */
    fun showAddItemActionSheet(
        context: Context,
        onCameraClick: (Boolean) -> Unit,
        onSingleImageClick: (Boolean) -> Unit,
        onMultipleImagesClick: (Boolean) -> Unit,
        onWebImportClick: (Boolean) -> Unit
    ) {
        // When automatic cutout does not use ML Kit, the module state is irrelevant, so the sheet
        // opens at once with cutout left enabled (false is passed to every callback).
        if (!BackgroundRemovalUtil.usesMlKitForAutomaticCutout()) {
            showAddItemOptions(
                context = context,
                skipAutomaticCutout = false,
                onCameraClick = onCameraClick,
                onSingleImageClick = onSingleImageClick,
                onMultipleImagesClick = onMultipleImagesClick,
                onWebImportClick = onWebImportClick
            )
            return
        }
        // The state is read once, at the moment the sheet is requested; if the module finishes
        // preparing while a dialog is open, that dialog is not replaced.
        when (BackgroundRemovalUtil.mlKitModuleState.value) {
            BackgroundRemovalUtil.MlKitModuleState.READY -> {
                showAddItemOptions(
                    context = context,
                    skipAutomaticCutout = false,
                    onCameraClick = onCameraClick,
                    onSingleImageClick = onSingleImageClick,
                    onMultipleImagesClick = onMultipleImagesClick,
                    onWebImportClick = onWebImportClick
                )
            }

            BackgroundRemovalUtil.MlKitModuleState.IDLE,
            BackgroundRemovalUtil.MlKitModuleState.PREPARING -> {
                // Preparation is requested before the dialog appears, so the module keeps getting
                // ready even if the user picks "try later" and nothing is added this time.
                BackgroundRemovalUtil.requestMlKitModulePreparation(context)
                // Only the positive button reaches the options; they then pass true, so the chosen
                // add path skips automatic cutout instead of waiting for the module.
                showMlKitPreparingDialog(context) {
                    showAddItemOptions(
                        context = context,
                        skipAutomaticCutout = true,
                        onCameraClick = onCameraClick,
                        onSingleImageClick = onSingleImageClick,
                        onMultipleImagesClick = onMultipleImagesClick,
                        onWebImportClick = onWebImportClick
                    )
                }
            }

            BackgroundRemovalUtil.MlKitModuleState.FAILED -> {
                // FAILED does not start preparation on its own; a new attempt is made only if the
                // user taps the retry button in this dialog.
                showMlKitUnavailableDialog(context) {
                    showAddItemOptions(
                        context = context,
                        skipAutomaticCutout = true,
                        onCameraClick = onCameraClick,
                        onSingleImageClick = onSingleImageClick,
                        onMultipleImagesClick = onMultipleImagesClick,
                        onWebImportClick = onWebImportClick
                    )
                }
            }
        }
    }

    /**
     * The flag is captured in each option's lambda, so every callback in one sheet receives the
     * same value. For example, FAILED, then continue, then the gallery option calls
     * onSingleImageClick(true).
     */
    private fun showAddItemOptions(
        context: Context,
        skipAutomaticCutout: Boolean,
        onCameraClick: (Boolean) -> Unit,
        onSingleImageClick: (Boolean) -> Unit,
        onMultipleImagesClick: (Boolean) -> Unit,
        onWebImportClick: (Boolean) -> Unit
    ) {
        // The add order sets the on-screen order: camera, single gallery image, multiple gallery
        // images, web import.
        val options = mutableListOf<ActionSheetOption>()
        options.add(
            ActionSheetOption(
                iconResId = R.drawable.ic_camera_alt,
                title = localizedString(context, R.string.core_remaining_take_photo),
                action = { onCameraClick(skipAutomaticCutout) }
            )
        )
        options.add(
            ActionSheetOption(
                iconResId = R.drawable.ic_image,
                title = localizedString(context, R.string.core_remaining_import_from_gallery),
                action = { onSingleImageClick(skipAutomaticCutout) }
            )
        )
        options.add(
            ActionSheetOption(
                iconResId = R.drawable.ic_collections,
                title = localizedString(context, R.string.core_remaining_import_multiple_from_gallery),
                action = { onMultipleImagesClick(skipAutomaticCutout) }
            )
        )
        // Web import reuses the same ic_image drawable as the single-image entry, so only the
        // title tells the two apart.
        options.add(
            ActionSheetOption(
                iconResId = R.drawable.ic_image,
                title = localizedString(context, R.string.web_product_import_entry),
                action = { onWebImportClick(skipAutomaticCutout) }
            )
        )
        
        // No title is passed and useViewMode keeps its default of true, so this sheet matches the
        // calendar and match sheets in behaviour.
        showCustomActionSheet(
            context = context,
            options = options
        )
    }

    /**
     * The negative button has a null listener, so it only closes the dialog and no callback runs.
     */
    private fun showMlKitPreparingDialog(
        context: Context,
        onContinueWithoutCutout: () -> Unit
    ) {
        AlertDialog.Builder(context)
            .setTitle(localizedString(context, R.string.item_flow_mlkit_preparing_title))
            .setMessage(localizedString(context, R.string.item_flow_mlkit_preparing_message))
            .setNegativeButton(localizedString(context, R.string.item_flow_mlkit_try_later), null)
            .setPositiveButton(localizedString(context, R.string.item_flow_mlkit_continue_without_cutout)) { _, _ ->
                onContinueWithoutCutout()
            }
            .show()
    }

    private fun showMlKitUnavailableDialog(
        context: Context,
        onContinueWithoutCutout: () -> Unit
    ) {
        // The retry button passes true as the second argument, unlike the plain call made for IDLE
        // and PREPARING. Either button closes the dialog, so after a retry the user must open the
        // add flow again.
        AlertDialog.Builder(context)
            .setTitle(localizedString(context, R.string.item_flow_mlkit_unavailable_title))
            .setMessage(localizedString(context, R.string.item_flow_mlkit_unavailable_message))
            .setNegativeButton(localizedString(context, R.string.item_flow_mlkit_retry_download)) { _, _ ->
                BackgroundRemovalUtil.requestMlKitModulePreparation(context, true)
            }
            .setPositiveButton(localizedString(context, R.string.item_flow_mlkit_continue_without_cutout)) { _, _ ->
                onContinueWithoutCutout()
            }
            .show()
    }
    
    /**
     * 显示添加搭配的ActionSheet
     * 
     * @param context 应用上下文
     * @param onPinEditorClick Pin模式编辑器点击回调
     * @param onRandomComboClick 随机组合点击回调
     * @param onPhotoAnnotationClick 拍照标注点击回调
     * @param onBatchPhotoImportClick 批量从相册导入点击回调
     */
    fun showAddMatchActionSheet(
        context: Context,
        onPinEditorClick: () -> Unit,
        onRandomComboClick: () -> Unit,
        onPhotoAnnotationClick: () -> Unit,
        onBatchPhotoImportClick: () -> Unit
    ) {
        // The batch-import entry reuses the drawable and title of the multi-image gallery option
        // from the add-item sheet.
        val options = listOf(
            ActionSheetOption(
                iconResId = R.drawable.ic_match_action_pin,
                title = localizedString(context, R.string.core_remaining_collage),
                action = onPinEditorClick
            ),
            ActionSheetOption(
                iconResId = R.drawable.ic_match_action_random,
                title = localizedString(context, R.string.core_remaining_random_combination),
                action = onRandomComboClick
            ),
            ActionSheetOption(
                iconResId = R.drawable.ic_match_action_tags,
                title = localizedString(context, R.string.core_remaining_photo_annotation),
                action = onPhotoAnnotationClick
            ),
            ActionSheetOption(
                iconResId = R.drawable.ic_collections,
                title = localizedString(context, R.string.core_remaining_import_multiple_from_gallery),
                action = onBatchPhotoImportClick
            )
        )
        
        // The builder flags are the same as in showCustomActionSheet with its defaults: no
        // keyboard shift, drag enabled, view mode on, destroyed on dismiss. The title is null, so
        // the sheet has no heading.
        XPopup.Builder(context)
            .moveUpToKeyboard(false)
            .enableDrag(true)
            .isViewMode(true)
            .isDestroyOnDismiss(true)
            .asCustom(XPopupActionSheet(context, null, options))
            .show()
    }
    
    /**
     * 显示日历添加记录的ActionSheet
     *
     * @param context 应用上下文
     * @param onSelectItemsClick 选择衣物点击回调
     * @param onSelectOutfitsClick 选择搭配点击回调
     * @param onWeatherClick 选择天气点击回调
     * @param onSelectWearPhotoClick 选择穿搭照点击回调
     */
    fun showCalendarActionSheet(
        context: Context,
        onSelectWearPhotoClick: () -> Unit,
        onSelectItemsClick: () -> Unit,
        onSelectOutfitsClick: () -> Unit,
        onWeatherClick: () -> Unit
    ) {
        // Display order differs from parameter order: wear photo, weather, outfit, item. When
        // reordering, keep each callback matched to its icon and title rather than to its
        // position.
        val options = listOf(
            ActionSheetOption(
                iconResId = R.drawable.ic_calendar_action_photo,
                title = localizedString(context, R.string.core_remaining_wear_photo),
                action = onSelectWearPhotoClick
            ),
            ActionSheetOption(
                iconResId = R.drawable.ic_calendar_action_weather,
                title = localizedString(context, R.string.core_remaining_weather),
                action = onWeatherClick
            ),
            ActionSheetOption(
                iconResId = R.drawable.ic_calendar_action_match,
                title = localizedString(context, R.string.core_remaining_select_outfit),
                action = onSelectOutfitsClick
            ),
            ActionSheetOption(
                iconResId = R.drawable.ic_calendar_action_item,
                title = localizedString(context, R.string.core_remaining_select_item),
                action = onSelectItemsClick
            )
        )
        
        // The same inline builder setup as the match sheet; if showCustomActionSheet's settings
        // change, this block and the match sheet's block do not follow.
        XPopup.Builder(context)
            .moveUpToKeyboard(false)
            .enableDrag(true)
            .isViewMode(true)
            .isDestroyOnDismiss(true)
            .asCustom(XPopupActionSheet(context, null, options))
            .show()
    }
    
    /**
     * 显示自定义的ActionSheet
     * 这是一个通用方法，可以用于创建任意选项的ActionSheet
     * 
     * @param context 应用上下文
     * @param title 可选的标题文本
     * @param options 操作选项列表
     * @param useViewMode 是否使用视图模式
     */
    fun showCustomActionSheet(
        context: Context,
        title: String? = null,
        options: List<ActionSheetOption>,
        useViewMode: Boolean = true
    ) {
        // Destroy-on-dismiss means each popup is released after closing, so every call creates a
        // fresh XPopupActionSheet instead of reusing one.
        XPopup.Builder(context)
            .moveUpToKeyboard(false)
            .enableDrag(true)
            .isDestroyOnDismiss(true).apply {
                // apply returns the builder itself, so the chain continues either way. When
                // useViewMode is false, isViewMode is never called, and XPopup's own default
                // applies.
                if (useViewMode) {
                    isViewMode(true)
                }
            }
            .asCustom(XPopupActionSheet(context, title, options))
            .show()
    }
}
