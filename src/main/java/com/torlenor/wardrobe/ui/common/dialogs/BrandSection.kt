package com.torlenor.wardrobe.ui.common.dialogs

import com.torlenor.wardrobe.data.model.ItemBrandModel

/**
 * 品牌分组数据类
 *
 * 功能说明：
 * 1. 表示品牌选择对话框中的一个分组
 * 2. 包含分组标题和该分组下的所有品牌
 *
 * @property title 分组标题
 * @property _brands 该分组下的品牌列表（私有可变列表）
 */
data class BrandSection(
    val title: String,
    private val _brands: MutableList<ItemBrandModel> = mutableListOf(),
) {
  /**
   * 该分组下的品牌列表
   *
   * 获取方法：返回不可变的品牌数组的副本
   */
  val brands: List<ItemBrandModel> get() = _brands.toList()

  /**
   * 品牌列表（别名）
   *
   * 与 brands 属性功能相同
   */
  val brandList: List<ItemBrandModel> get() = _brands.toList()

  /**
   * 添加品牌到该分组
   *
   * @param brand 要添加的品牌数据模型
   */
  fun addBrand(brand: ItemBrandModel) {
    // This is the only way to change the list; brands and brandList return copies, so callers
    // cannot modify the section through them.
    _brands.add(brand)
  }

  /**
   * 获取该分组中的品牌数量
   *
   * @return 品牌总数
   */
  fun size(): Int = _brands.size

  /**
   * 判断分组是否为空（是否无品牌）
   *
   * @return 是否为空（true表示无品牌，false表示有品牌）
   */
  fun isEmpty(): Boolean = _brands.isEmpty()
}
