/*
 * Two kinds of edit action, ADD and CLEAR.
 */
package com.torlenor.wardrobe.ui.sizedetailconfig

/**
 * 编辑动作类型
 */
enum class EditAction {
    ADD, CLEAR
}
