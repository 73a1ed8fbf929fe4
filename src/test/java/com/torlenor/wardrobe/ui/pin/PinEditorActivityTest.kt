package com.torlenor.wardrobe.ui.pin

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.closeAppDatabase
import com.torlenor.wardrobe.ui.pin.dialogs.TextEditPopupView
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
        shadowOf(Looper.getMainLooper()).idle()
        val save = views(editor.window.decorView).first { it is TextView && it.isShown && it.text.toString() == editor.getString(R.string.ui_save) }
        save.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!editor.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).resultCode)
        val db = WardrobeDatabase.getInstance(editor)
        assertEquals(0, runBlocking { db.matchItemDao().getAll() }.size)
        db.close()
        resetDatabaseSingleton()
    }

    @Test
    fun aTextPopupRecreatedWithoutItsConfirmListenerClosesInsteadOfDroppingTheEdit() {
        val controller = Robolectric.buildActivity(PinEditorActivity::class.java).setup()
        // A text sticker's own editor shows the popup on the editor's fragment manager.
        TextEditPopupView.show(controller.get().supportFragmentManager, "Hello", onConfirm = {})
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(controller.get().supportFragmentManager.findFragmentByTag("TextEditPopupView") != null)
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(controller.get().supportFragmentManager.findFragmentByTag("TextEditPopupView") == null)
        closeAppDatabase()
    }
}
