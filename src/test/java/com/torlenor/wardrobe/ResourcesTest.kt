/*
 * Checks under Robolectric that the app's generated R resolves to real resources: a formatted
 * string and a plural come out in their expected English form, and one array keeps a fixed numeric
 * id.
 */
package com.torlenor.wardrobe

import android.app.Application

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    private val resources get() = RuntimeEnvironment.getApplication().resources

    @Test
    fun formatsStringsAndPluralsThroughTheAppR() {
        assertEquals("Delete the backup \"b1\"?", resources.getString(R.string.account_confirm_delete_local_backup, "b1"))
        // getQuantityString takes the quantity twice, once to pick the plural form and once as the
        // format argument, so 1 picks the singular and 3 the other form.
        assertEquals("1 item", resources.getQuantityString(R.plurals.ui_item_count_unit, 1, 1))
        assertEquals("3 items", resources.getQuantityString(R.plurals.ui_item_count_unit, 3, 3))
    }

    @Test
    fun keepsTheIdsOfTheFirstCommit() {
        assertEquals(0x7f030001, R.array.tutorial_questions)
        assertEquals(
            resources.getStringArray(R.array.tutorial_answers).size,
            resources.getStringArray(0x7f030001).size,
        )
    }
}
