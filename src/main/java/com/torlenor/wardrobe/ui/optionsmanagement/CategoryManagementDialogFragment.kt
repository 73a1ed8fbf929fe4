/*
 * Shows options management as a full-screen, edge-to-edge dialog that holds a nested navigation
 * host. The style is set in onCreate and the host layout is inflated in onCreateView.
 * onViewCreated routes the back key to the nested controller, and onStart resizes the window and
 * makes it transparent. Each dismissal posts an empty fragment result to the parent manager under
 * options_management_result.
 */
package com.torlenor.wardrobe.ui.optionsmanagement

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.core.view.WindowCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment

import com.torlenor.wardrobe.R

/**
 * 分类管理对话框
 * 全屏对话框样式，内部包含 NavHostFragment，支持返回键栈导航
 */
class CategoryManagementDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // setStyle must run before the dialog is created, and onCreate comes before that.
        super.onCreate(savedInstanceState)
        // 设置为全屏对话框样式
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_category_management, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 设置返回键监听，允许 NavHostFragment 处理返回键栈
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // 检查嵌套导航是否可以返回
                val navHostFragment = childFragmentManager
                    .findFragmentById(R.id.dialog_nav_host) as? NavHostFragment
                val navController = navHostFragment?.navController

                // popBackStack returns false at the nested start destination, so a back press
                // there closes the dialog; a missing host also closes it. In both cases the event
                // is consumed.
                if (navController != null && navController.popBackStack()) {
                    // 嵌套导航成功返回上一页
                    true
                } else {
                    // 已在根页面，关闭对话框
                    dismiss()
                    true
                }
            } else {
                false
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // 通知调用方对话框已关闭
        parentFragmentManager.setFragmentResult("options_management_result", Bundle.EMPTY)
    }

    override fun onStart() {
        super.onStart()
        // Applied in onStart, once the dialog window exists, and again on each start.
        dialog?.window?.apply {
            // 设置对话框窗口尺寸为全屏
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // 移除背景变暗
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // 透明背景
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // 设置 window flags，启用透明状态栏
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            // 关键：让内容延伸到系统栏下方
            WindowCompat.setDecorFitsSystemWindows(this, false)

            // 根据浅深色模式动态设置状态栏图标颜色
            syncStatusBarAppearance(this)
        }
    }

    private fun syncStatusBarAppearance(window: Window) {
        val activity = activity
        val activityWindow = activity?.window

        window.statusBarColor = Color.TRANSPARENT
        // The navigation bar takes the activity's color, or black when there is no activity
        // window.
        window.navigationBarColor = activityWindow?.navigationBarColor ?: Color.BLACK

        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        val activityInsetsController = activityWindow?.let {
            WindowCompat.getInsetsController(it, it.decorView)
        }

        // Icon appearance follows the host activity's light or dark setting. With no activity,
        // both bars default to light appearance, which means dark icons.
        if (activityInsetsController != null) {
            insetsController.isAppearanceLightStatusBars =
                activityInsetsController.isAppearanceLightStatusBars
            insetsController.isAppearanceLightNavigationBars =
                activityInsetsController.isAppearanceLightNavigationBars
        } else {
            insetsController.isAppearanceLightStatusBars = true
            insetsController.isAppearanceLightNavigationBars = true
        }
    }

    companion object {
        private const val TAG = "CategoryManagementDialog"

        /**
         * 显示分类管理对话框
         */
        fun show(manager: FragmentManager) {
            // 防止重复显示
            if (manager.findFragmentByTag(TAG) != null) {
                return
            }
            CategoryManagementDialogFragment().show(manager, TAG)
        }
    }
}
