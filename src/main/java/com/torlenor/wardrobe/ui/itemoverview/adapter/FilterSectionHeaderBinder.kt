/*
 * Styles a filter section title. It sets the text, then re-creates the current typeface at weight
 * 500 on API 28 and later or as bold on older versions, and applies ColorManager's text color for
 * the binding's context.
 */
package com.torlenor.wardrobe.ui.itemoverview.adapter

import android.graphics.Typeface
import android.os.Build
import com.torlenor.wardrobe.databinding.ItemFilterSectionBinding
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 筛选分组标题绑定工具。
 */
object FilterSectionHeaderBinder {

    fun bind(binding: ItemFilterSectionBinding, title: String) {
        binding.tvSectionTitle.text = title
        binding.tvSectionTitle.typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 字重 500（Medium）
            Typeface.create(binding.tvSectionTitle.typeface, 500, false)
        } else {
            Typeface.create(binding.tvSectionTitle.typeface, Typeface.BOLD)
        }
        binding.tvSectionTitle.setTextColor(ColorManager.getTextColor(binding.root.context))
    }
}
