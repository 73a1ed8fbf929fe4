/*
 * Base activity that applies the accent theme overlay ahead of super.onCreate, then sets the
 * status bar to the navigation background color.
 */
package com.torlenor.wardrobe.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.torlenor.wardrobe.utils.ColorManager

open class ThemeAwareAppCompatActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        ColorManager.applyAccentThemeOverlay(this)
        super.onCreate(savedInstanceState)
        window.statusBarColor = ColorManager.getNavigationBackgroundColor(this)
    }
}
