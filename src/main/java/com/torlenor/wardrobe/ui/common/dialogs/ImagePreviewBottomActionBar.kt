package com.torlenor.wardrobe.ui.common.dialogs

/**
 * 预览页底部操作区配置。
 *
 * 中心文案与中心回调均为可选。
 *
 * @property leadingIconRes 左侧图标资源。
 * @property leadingContentDescription 左侧按钮无障碍描述。
 * @property onLeadingRequested 左侧按钮点击回调。
 * @property centerTitle 可选中间按钮文案。
 * @property onCenterRequested 可选中间按钮点击回调。
 * @property trailingIconRes 右侧图标资源。
 * @property trailingContentDescription 右侧按钮无障碍描述。
 * @property onTrailingRequested 右侧按钮点击回调。
 */
internal data class ImagePreviewBottomActionBar(
    val leadingIconRes: Int,
    val leadingContentDescription: String,
    val onLeadingRequested: (source: String) -> Unit,
    val centerTitle: String? = null,
    val onCenterRequested: ((source: String) -> Unit)? = null,
    val trailingIconRes: Int,
    val trailingContentDescription: String,
    val onTrailingRequested: (source: String) -> Unit,
)
