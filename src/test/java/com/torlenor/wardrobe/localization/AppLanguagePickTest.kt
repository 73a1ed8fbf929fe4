/*
 * Drives the app from a fresh MainActivity through the privacy agreement, the profile tab and the
 * language list. It then does the platform's part of a locale change by hand: it reads the per-app
 * locales that the pick stored, applies them to the resources, and pushes a configuration change
 * through the Robolectric controller. The last check waits for the profile's Simplified Chinese
 * texts. The database singleton is then closed and reset, so a later test opens a fresh one.
 */
package com.torlenor.wardrobe.localization

import android.app.LocaleManager
import android.content.res.Configuration
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.settleUntil
import com.torlenor.wardrobe.tap
import com.torlenor.wardrobe.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** From the app's start: Profile → Language → 简体中文 shows the profile in Simplified Chinese. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class AppLanguagePickTest {

    @Test
    fun pickingSimplifiedChineseShowsTheProfileInIt() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        tap("Agree")
        controller.get().findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_profile
        tap("Language")
        tap("简体中文")

        // The system's part on a device: the app's configuration takes the chosen locales and the activity is recreated.
        val chosen = controller.get().getSystemService(LocaleManager::class.java).applicationLocales
        // LocaleList.toLanguageTags joins its tags with commas, so this equality holds only if the
        // pick stored exactly one locale.
        assertEquals("zh-Hans", chosen.toLanguageTags())
        val config = Configuration(controller.get().resources.configuration).apply { setLocales(chosen) }
        // The application's resources get the locale as well as the activity's, so strings read
        // through the application context also come out translated.
        controller.get().application.resources.updateConfiguration(config, null)
        controller.configurationChange(config).visible()

        // The assertion message is the list of shown texts, so a failure prints what the screen
        // showed instead.
        assertTrue(texts().toString(), settleUntil { texts().containsAll(listOf("数据备份", "语言", "简体中文")) })
        WardrobeDatabase.getInstance(controller.get()).close()
        resetDatabaseSingleton()
    }
}
