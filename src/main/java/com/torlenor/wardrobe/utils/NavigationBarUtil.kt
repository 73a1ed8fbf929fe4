/*
 * Pads views so their content clears the system bars. On API 35 and above,
 * applyNavigationBarPadding finds an activity's content view and hands it to
 * applyNavigationBarInsets, which installs an insets listener that adds the bottom system-bar
 * inset to the view's starting bottom padding. isPictureSelectorActivity is a separate check that
 * matches the activity's runtime class name against two fragments.
 */
package com.torlenor.wardrobe.utils

import android.app.Activity
import android.os.Build
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object NavigationBarUtil {
    
    /**
     * 为Activity应用导航栏适配
     */
    fun applyNavigationBarPadding(activity: Activity) {
        // Below API 35 nothing is installed, so the content view keeps its own padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val window = activity.window
            val rootView = window?.decorView?.findViewById<View>(android.R.id.content)
            
            rootView?.let {
                applyNavigationBarInsets(it)
            }
        }
    }
    
    /**
     * 判断Activity是否为PictureSelector相关页面
     */
    fun isPictureSelectorActivity(activity: Activity): Boolean {
        val className = activity.javaClass.name
        // The check uses contains, so any fully qualified name holding either fragment matches,
        // including names with a prefix or suffix.
        return className.contains("PictureSelectorSupporterActivity") ||
               className.contains("PictureSelectorTransparentActivity")
    }
    
    fun applyNavigationBarInsets(view: View) {
        // 保存原始的padding值
        val originalPaddingBottom = view.paddingBottom
        
        // The listener can run again on every insets dispatch, so it adds to the bottom padding
        // captured once above rather than the current one. With 8px of original padding and a 48px
        // bar, the result is always 56px instead of growing each time.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            
            // 在原始padding的基础上添加导航栏高度
            v.setPadding(
                v.paddingLeft,
                v.paddingTop,
                v.paddingRight,
                originalPaddingBottom + systemBars.bottom
            )
            
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        
        // 立即请求应用窗口插入
        ViewCompat.requestApplyInsets(view)
    }
}
