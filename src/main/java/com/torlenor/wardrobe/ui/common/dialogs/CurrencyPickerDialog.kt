package com.torlenor.wardrobe.ui.common.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.CurrencyModel
import com.torlenor.wardrobe.databinding.DialogCurrencyPickerBinding
import com.torlenor.wardrobe.ui.common.adapters.CommonSelectionAdapter

import kotlinx.coroutines.launch

/**
 * 货币选择对话框组件
 *
 * 功能说明：
 * 1. 展示系统货币列表，支持单选模式（单选）
 * 2. 从数据库加载所有货币数据
 * 3. 单选模式下，选中项立即返回并关闭（无需确认按钮）
 * 4. 支持当前选中货币的预选定
 * 5. 选中状态变化时实时回调，并自动关闭对话框
 * 6. 使用 CommonSelectionAdapter 单选模式实现
 *
 * 单选模式特点：
 * - 单选（SELECTION_MODE = SINGLE）
 * - 无右侧操作按钮（无确认/清除按钮）
 * - 选中即生效，立即返回并关闭对话框
 * - UI简洁，直接点击货币项即可完成选择
 *
 * @property currencyList 货币列表（从数据库加载）
 * @property currentSelectedCode 当前选中的货币代码（用于预选定，默认null）
 * @property adapter 单选模式的货币列表适配器
 * @property onCurrencySelected 货币选中回调（单选时选中即返回）
 */
class CurrencyPickerDialog : BottomSheetDialogBase<DialogCurrencyPickerBinding>() {

  /**
   * 单选适配器：用于货币列表的单选选择功能
   */
  private lateinit var adapter: CommonSelectionAdapter<CurrencyModel>

  /**
   * 货币列表：存储从数据库加载的所有系统货币
   */
  private val currencyList = mutableListOf<CurrencyModel>()

  /**
   * 货币选中回调：单选时选中项确认后立即触发
   */
  private var onCurrencySelected: ((CurrencyModel) -> Unit)? = null

  /**
   * 当前选中的货币代码（用于预选定）
   */
  private var currentSelectedCode: String? = null

  /**
   * 设置货币选择回调函数
   * 用于接收单选结果并处理选中后逻辑
   *
   * @param callback 选择回调函数，参数为选中的货币模型
   * @return 当前对话框实例（支持链式调用）
   */
  fun setOnCurrencySelected(callback: (CurrencyModel) -> Unit): CurrencyPickerDialog {
    onCurrencySelected = callback
    return this
  }

  /**
   * 设置当前选中的货币代码（用于预选定显示）
   *
   * @param code 货币代码（如 "USD", "EUR"）
   * @return 当前对话框实例（支持链式调用）
   */
  fun setCurrentSelectedCode(code: String?): CurrencyPickerDialog {
    currentSelectedCode = code
    return this
  }

  /**
   * 获取内容视图绑定
   * 返回对应的 DialogCurrencyPickerBinding
   */
  override fun getContentViewBinding(
    inflater: LayoutInflater,
    container: ViewGroup?,
  ): DialogCurrencyPickerBinding =
    DialogCurrencyPickerBinding.inflate(inflater, container, false)

  /**
   * 获取对话框标题
   * 显示为"选择货币"文本
   */
  override fun getDialogTitle(): String = getString(R.string.remaining_select_currency)

  /**
   * 获取选择模式
   * 单选模式：允许选择一个货币，选中即返回并关闭
   */
  override fun getSelectionMode(): SelectionMode = SelectionMode.SINGLE

  /**
   * 视图创建完成后初始化
   * 设置 RecyclerView、适配器和点击监听
   * 并从数据库加载系统货币数据
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // 设置 RecyclerView 和适配器
    setupRecyclerView()

    // 加载货币数据
    loadCurrencyData()
  }

  /**
   * 设置 RecyclerView 和适配器
   * 初始化单选适配器，配置单选模式和状态变化监听器
   */
  private fun setupRecyclerView() {
    // 创建单选适配器，绑定货币选中状态变化监听
    adapter =
      CommonSelectionAdapter<CurrencyModel>(CommonSelectionAdapter.SelectionMode.SINGLE) {
        currency,
        isSelected ->
        // 货币选中状态变化时的处理逻辑
        if (isSelected) {
          // 用户选中货币：立即回调并关闭对话框
          onCurrencySelected?.invoke(currency)
          // The callback runs first and then the dialog closes, so the callback still sees the
          // dialog attached.
          dismiss()
        }
      }

    // 配置 RecyclerView 布局和适配器
    getContentBinding().rvCurrencyList.apply {
      layoutManager = LinearLayoutManager(requireContext())
      adapter = this@CurrencyPickerDialog.adapter
    }
  }

  /**
   * 从数据库加载货币数据
   * 使用协程异步加载所有系统货币
   * 并预处理当前选中的货币状态（用于预选定显示）
   * 加载完成后更新适配器显示
   */
  private fun loadCurrencyData() {
    // The load is tied to this dialog's lifecycle, so it is cancelled if the dialog is destroyed
    // before it finishes.
    lifecycleScope.launch {
      try {
        // 从数据库获取所有系统货币
        val currencyDao = WardrobeDatabase.getInstance(requireContext()).currencyDao()
        val currencyData = currencyDao.getAll()

        // 填充货币列表数组
        currencyList.clear()
        // The list is cleared first, so a repeated load replaces the entries instead of adding
        // duplicates.
        currencyList.addAll(currencyData)

        // 更新适配器显示货币列表
        adapter.updateItems(currencyList.toList())

        // 预选定逻辑：如果有当前选中的货币代码，自动选中对应项
        if (!currentSelectedCode.isNullOrEmpty()) {
          // The code must match exactly. If no currency has it, nothing is preselected and no
          // error is raised.
          val selected = currencyList.firstOrNull { it.code == currentSelectedCode }
          selected?.let { adapter.setSelectedId(it.id) }
        }
      } catch (e: Exception) {
        // 捕获数据库加载异常，打印错误信息
        e.printStackTrace()
      }
    }
  }

  /**
   * 选择状态变化处理
   * 单选模式下：直接交由父类处理（货币已在选中时立即返回）
   */
  override fun onSelectionChanged(selectedItems: Set<Any>) {
    // The selection is already returned through the adapter listener, so no second callback is
    // sent here.
    super.onSelectionChanged(selectedItems)
    // 单选模式下选中即回调，无需在此再次回调
  }

  /**
   * 货币选择对话框不显示左侧设置按钮
   */
  override fun showLeftSettingsButton(): Boolean {
    return false
  }

  /**
   * 货币选择对话框不需要确认按钮
   * 单选模式下点击货币项即完成选择
   */
  override fun showRightConfirmButton(): Boolean {
    // Without a confirm button, the adapter listener's dismiss is the only way a choice is
    // returned.
    return false
  }

  /**
   * 货币选择对话框不需要清除按钮
   * 单选模式下无需清除功能
   */
  override fun showRightClearButton(): Boolean {
    return false
  }

  companion object {
    /**
     * 创建货币选择对话框实例
     *
     * @return 新的货币选择对话框实例
     * @apiNote 返回的对话框支持链式调用配置回调函数
     */
    fun newInstance() = CurrencyPickerDialog()
  }
}
