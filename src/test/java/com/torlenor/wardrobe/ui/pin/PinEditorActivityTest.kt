package com.torlenor.wardrobe.ui.pin

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.views
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The collage editor as the add-match sheet opens it: saving an empty canvas is refused. */
@RunWith(RobolectricTestRunner::class)
class PinEditorActivityTest {

    @Test
    fun savingEmptyCollageIsRefused() {
        val editor = Robolectric.buildActivity(PinEditorActivity::class.java).setup().get()
        // Runs the posted setup work so the save button is shown.
        shadowOf(Looper.getMainLooper()).idle()
        val save = views(editor.window.decorView).first { it is TextView && it.isShown && it.text.toString() == editor.getString(R.string.ui_save) }
        save.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A refused save keeps the editor open and the result stays RESULT_CANCELED.
        assertTrue(!editor.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).resultCode)
        val db = WardrobeDatabase.getInstance(editor)
        // Nothing was written to the match table.
        assertEquals(0, runBlocking { db.matchItemDao().getAll() }.size)
        // Closing and resetting the singleton lets the next test open a fresh database.
        db.close()
        resetDatabaseSingleton()
    }
}
