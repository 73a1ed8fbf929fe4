/*
 * Robolectric tests that build PinEditorActivity directly and idle the main looper by hand after
 * each action. One presses save on an empty canvas and expects the editor to stay open with
 * RESULT_CANCELED and no match rows stored. Another recreates the activity while a text popup is
 * showing and expects the popup to be gone. The last adds a text sticker and drags its rotate and
 * scale handles with synthetic touch events computed from the sticker's centre. Each test releases
 * the database itself, as there is no @After.
 */
package com.torlenor.wardrobe.ui.pin

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.closeAppDatabase
import com.torlenor.wardrobe.ui.pin.dialogs.TextEditPopupView
import com.torlenor.wardrobe.settleUntil
import com.torlenor.wardrobe.views
import kotlinx.coroutines.runBlocking
import kotlin.math.cos
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The collage editor as the add-match sheet opens it: saving an empty canvas is refused; a sticker turns and grows with its handles. */
@RunWith(RobolectricTestRunner::class)
class PinEditorActivityTest {

    @Test
    fun savingEmptyCollageIsRefused() {
        val editor = Robolectric.buildActivity(PinEditorActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The save button is found by its visible text rather than by id.
        val save = views(editor.window.decorView).first { it is TextView && it.isShown && it.text.toString() == editor.getString(R.string.ui_save) }
        save.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!editor.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).resultCode)
        val db = WardrobeDatabase.getInstance(editor)
        assertEquals(0, runBlocking { db.matchItemDao().getAll() }.size)
        // Closing and resetting the singleton lets the next test open a fresh database.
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

    @Test
    fun rotateAndScaleHandlesWorkOnAnAlreadyRotatedSticker() {
        val editor = Robolectric.buildActivity(PinEditorActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        editor.binding.btnText.performClick()
        editor.binding.etTextInput.setText("Hi")
        // Typing "Hi" and closing the text panel is what creates the text sticker.
        editor.binding.btnDismissTextPanel.performClick()
        val sticker = { views(editor.binding.stickerContainer).filterIsInstance<TextStickerView>().firstOrNull() }
        // Elvis binds tighter than >, so a missing sticker reads as width 0; a positive width
        // means it has been laid out.
        assertTrue(settleUntil { sticker()?.width ?: 0 > 0 })
        val view = sticker()!!
        // The finger starts on the handle (child 3 rotates, child 4 scales) and goes round the sticker's
        // centre by [turn] degrees, or away from it to [stretch] times the distance, in three steps.
        fun drag(handle: View, turn: Double, stretch: Float) {
            // The container's screen origin plus the sticker's x and y gives its centre in the
            // same coordinates the decor view receives.
            val origin = IntArray(2).also { editor.binding.stickerContainer.getLocationOnScreen(it) }
            val cx = origin[0] + view.x + view.width / 2f
            val cy = origin[1] + view.y + view.height / 2f
            // The handle's offset from the unrotated centre, scaled; rotating it by the current
            // rotation at step 0 places the finger on the handle.
            val dx = (handle.left + handle.width / 2f - view.width / 2f) * view.scaleX
            val dy = (handle.top + handle.height / 2f - view.height / 2f) * view.scaleY
            val start = view.rotation
            val time = SystemClock.uptimeMillis()
            (0..3).forEach { step ->
                val a = Math.toRadians(start + turn * step / 3)
                // For stretch 1.5 the radius factor runs 1, 1.17, 1.33, 1.5; the second 90° turn
                // starts at 90° and passes 120°, 150° and 180°.
                val r = 1 + (stretch - 1) * step / 3
                val x = cx + r * (dx * cos(a) - dy * sin(a)).toFloat()
                val y = cy + r * (dx * sin(a) + dy * cos(a)).toFloat()
                val action = if (step == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
                // Events are 20 ms apart, and UP comes at +80 ms on the last point so the gesture
                // ends where it stopped.
                editor.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, action, x, y, 0))
                if (step == 3) editor.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time + 80, MotionEvent.ACTION_UP, x, y, 0))
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
        drag(view.getChildAt(3), 90.0, 1f)
        // Allows 1° of error from the rounding in the touch coordinates.
        assertEquals(90f, view.rotation, 1f)
        drag(view.getChildAt(3), 90.0, 1f)
        assertEquals(180f, view.rotation, 1f)
        drag(view.getChildAt(4), 0.0, 1.5f)
        assertEquals(1.5f, view.scaleX, 0.02f)
    }
}
