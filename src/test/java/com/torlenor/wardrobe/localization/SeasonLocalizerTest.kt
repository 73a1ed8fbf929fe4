/*
 * Checks how localizedSeasonMask turns a season bit mask into English text under the test's
 * default locale.
 */
package com.torlenor.wardrobe.localization

import android.app.Application
import android.content.Context

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SeasonLocalizerTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun namesTheSeasonsOfTheMaskInOrder() {
        // 5 is binary 0101, the first and third bits, and the assertion expects them to read as
        // Spring then Autumn in that order.
        assertEquals("Spring, Autumn", context.localizedSeasonMask(5))
    }

    @Test
    fun emptyAndFullMasksHaveTheirOwnWords() {
        // 0 and 0xF, no bits and all four low bits, must each give a single phrase rather than an
        // empty or four-name list.
        assertEquals("No season", context.localizedSeasonMask(0))
        assertEquals("All seasons", context.localizedSeasonMask(0xF))
    }
}
