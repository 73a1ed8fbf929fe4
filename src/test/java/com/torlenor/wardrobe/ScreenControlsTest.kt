/*
 * Opens the main activity's tabs, its item container and four backup activities under Robolectric,
 * and collects one message for every shown control with a click listener that has no size, nothing
 * visible inside it, or no visible area in its window. Each test asserts that the list is empty.
 * views walks the shown view tree, faults filters it to clickable views and classifies them, and
 * settle and settleUntil run the main looper between user actions. The first test must accept the
 * privacy dialog before any tab exists. It closes the database and clears its singleton before
 * asserting, so the next test opens a fresh file.
 */
package com.torlenor.wardrobe

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.navigation.fragment.FragmentNavigator
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.ui.backup.BackupCenterActivity
import com.torlenor.wardrobe.ui.backup.LocalBackupActivity
import com.torlenor.wardrobe.ui.backup.OfficialCloudBackupActivity
import com.torlenor.wardrobe.ui.backup.WebDAVBackupActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Screens as a user sees them: every shown view with a click listener has a size, content and a place in its window. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class ScreenControlsTest {

    /**
     * Runs the main looper for a fixed stretch of wall-clock time rather than just until idle, so
     * work that background threads post during that stretch also runs; the 50 ms sleep gives those
     * threads time between idles.
     */
    private fun settle(ms: Long = 1500) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /**
     * Polls every 50 ms for up to 20 seconds, idling the main looper each round; a throwing
     * condition counts as false while polling, but the last call after the deadline is unguarded,
     * so its exception or false reaches the caller.
     */
    private fun settleUntil(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (runCatching(condition).getOrDefault(false)) return true
            Thread.sleep(50)
        }
        return condition()
    }

    /**
     * Collects a shown view and then, depth first, its shown descendants; a hidden view drops its
     * whole subtree, and a ViewGroup whose id equals skipId is kept itself while its children are
     * not visited.
     */
    private fun views(view: View, skipId: Int = 0): List<View> =
        if (!view.isShown) emptyList()
        else listOf(view) + if (view is ViewGroup && view.id != skipId) (0 until view.childCount).flatMap { views(view.getChildAt(it), skipId) } else emptyList()

    /**
     * Uses the resource entry name when the id resolves; ids with no resource entry throw inside
     * runCatching and fall back to the class's simple name.
     */
    private fun name(v: View) = (if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null)
        ?: v.javaClass.simpleName

    /** Each clickable control of [screen]: zero-sized, empty (no shown child, text or image) or not visible in its window. */
    private fun faults(screen: String, root: View, skipId: Int = 0): List<String> = views(root, skipId).filter { it.hasOnClickListeners() }.mapNotNull { v ->
        v.requestRectangleOnScreen(Rect(0, 0, v.width, v.height), true)
        // The rectangle request just before this asks scrolling parents to bring the control into
        // view, so the later visibility check sees it where a user would scroll it. An EditText
        // never counts as empty because it can be typed into while blank; a TextView needs text or
        // a compound drawable, an ImageView needs a drawable or background, and other plain views
        // need a background.
        val empty = when (v) {
            is ViewGroup -> (0 until v.childCount).none { v.getChildAt(it).isShown }
            is EditText -> false
            is TextView -> v.text.isNullOrBlank() && v.compoundDrawables.all { it == null }
            is ImageView -> v.drawable == null && v.background == null
            else -> v.background == null
        }
        when {
            // The checks run in order and only the first failure is reported per control: a 0x48
            // button is reported for its size even if it also has no text.
            v.width == 0 || v.height == 0 -> "$screen: ${name(v)} is ${v.width}x${v.height}"
            empty -> "$screen: ${name(v)} is empty"
            // getGlobalVisibleRect returns false when no part of the view is within the window's
            // visible area, for example when its parents clip it away entirely.
            !v.getGlobalVisibleRect(Rect()) -> "$screen: ${name(v)} lies outside its window"
            else -> null
        }
    }

    /**
     * After the privacy dialog is accepted, a view reading "Tops" marks that the start screen's
     * content has loaded; then every usable tab is visited, followed by the item container opened
     * for a new item.
     */
    @Test
    fun tabsAndItemContainerShowEveryWiredControl() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        val root = activity.window.decorView
        assertTrue(settleUntil { views(root).any { it is TextView && it.text.toString() == "Tops" } })
        val faults = mutableListOf<String>()
        val nav = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        val graph = activity.findNavController(R.id.nav_host_fragment_activity_main).graph
        // Keeps visible menu items whose graph destination is a FragmentNavigator.Destination with
        // a loadable class; any other destination kind fails the cast, and runCatching drops that
        // tab instead of failing the test.
        val tabs = (0 until nav.menu.size()).map { nav.menu.getItem(it) }.filter { tab ->
            tab.isVisible && runCatching { Class.forName((graph.findNode(tab.itemId) as FragmentNavigator.Destination).className) }.isSuccess
        }
        // Requiring at least two tabs stops the walk from passing with nothing checked.
        assertTrue(tabs.size >= 2)
        for (tab in tabs) {
            nav.findViewById<View>(tab.itemId).performClick()
            settle()
            // The tab title is the screen label in each message.
            faults += faults(tab.title.toString(), root)
        }

        // The first tab is selected again before the item container is opened through a navigation
        // action, which Navigation resolves from the current destination.
        nav.findViewById<View>(tabs.first().itemId).performClick()
        settle()
        val db = WardrobeDatabase.getInstance(activity)
        // The container needs an existing class id, so the first class of the first wardrobe is
        // used; an empty table makes first() throw.
        val classId = runBlocking { db.classDao().getByWardrobeID(db.wardrobeDao().getAll().first().ID) }.first().ID
        val image = File(activity.cacheDir, "screen.png")
        // A transparent 40x60 PNG in the cache directory serves as both the original and the
        // processed image, so the container has an image to load.
        image.outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        activity.findNavController(R.id.nav_host_fragment_activity_main).navigate(R.id.action_wardrobe_to_item_container,
            bundleOf("isAddNew" to true, "isMulti" to false, "classID" to classId, "subClassID" to 0L,
                "originalImagePaths" to image.path, "processedImagePaths" to image.path))
        // The Save text appearing shows that the container's layout is in place; the fixed settle
        // after it lets more posted work run.
        assertTrue(settleUntil { views(root).any { it is TextView && it.text.toString() == activity.getString(R.string.ui_save) } })
        settle()
        // The image loads in the background; a slow machine may need longer than the settle.
        settleUntil { faults("item container", root).isEmpty() }
        // The wait's result is ignored and the faults are collected again, so a screen that never
        // settles still reports what is wrong with it.
        faults += faults("item container", root)
        // Cleanup comes before the assertion so it also runs when faults are found.
        db.close()
        resetDatabaseSingleton()
        assertEquals(emptyList<String>(), faults)
    }

    @Test
    fun backupScreensShowEveryWiredControl() {
        // Each backup activity is set up on its own and checked after a settle; their lists are
        // joined so one assertion reports all four screens.
        val faults = listOf(BackupCenterActivity::class.java, LocalBackupActivity::class.java,
            WebDAVBackupActivity::class.java, OfficialCloudBackupActivity::class.java).flatMap { cls ->
            val activity: Activity = Robolectric.buildActivity(cls).setup().get()
            settle()
            faults(cls.simpleName, activity.window.decorView)
        }
        assertEquals(emptyList<String>(), faults)
    }

    @After
    fun tearDown() = closeAppDatabase()
}
