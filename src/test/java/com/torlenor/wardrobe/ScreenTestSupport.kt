package com.torlenor.wardrobe

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.di.NetworkModule
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// Helpers the screen tests share. A test class's own member of the same name takes precedence over these.

/** Runs the main looper, moving its clock on by [stepMs] a round (0: not at all), until [condition] holds or [timeoutMs] has passed; with [idleFirst] it runs the looper once before the first check. A condition that throws (a view not there yet) counts as not holding until the last check. */
internal fun settleUntil(timeoutMs: Long = 20_000, stepMs: Long = 50, idleFirst: Boolean = false, condition: () -> Boolean): Boolean {
    // The deadline is wall-clock time, while the looper clock moves on by stepMs each round, so a
    // run of 20 000 ms covers far more looper time than that.
    val end = System.currentTimeMillis() + timeoutMs
    if (idleFirst) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
    while (System.currentTimeMillis() < end) {
        // A condition that throws, such as a lookup of a view not inflated yet, counts as false
        // here instead of failing the test.
        if (runCatching(condition).getOrDefault(false)) return true
        // idleFor only runs the main looper; the real sleep gives work on other threads time to
        // post its results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs)); Thread.sleep(20)
    }
    // This last check runs outside runCatching, so a condition that still throws fails with its
    // own exception.
    return condition()
}

/** [view] and every view below it. */
internal fun views(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

/** The root view of every window, bottom first. */
internal fun windows(): List<View> = WindowManagerGlobal.getInstance().let { g -> g.viewRootNames.mapNotNull { g.getRootView(it) } }

/** The shown views of every shown window. */
internal fun windowViews(): List<View> = windows().filter { it.isShown }.flatMap { views(it) }.filter { it.isShown }

/** The non-blank texts on screen. */
internal fun texts() = windowViews().filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }

/** The texts of the shown text views in [view]. */
internal fun texts(view: View): List<String> = when {
    // A hidden group hides everything below it, so its children are not searched.
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The first shown text view in [root] that reads [text], or null. */
internal fun shown(root: View, text: String) = views(root).firstOrNull { it.isShown && it is TextView && it.text.toString() == text }

/** Clicks [view], or its nearest clickable parent. */
internal fun click(view: View) {
    var v = view
    // This stops at the top of the hierarchy when no ancestor is clickable, and that view gets the
    // click.
    while (!v.isClickable && v.parent is View) v = v.parent as View
    v.performClick()
}

/** Clicks the shown [text] in [root], once it is there. */
internal fun tapText(root: View, text: String) {
    assertTrue(text, settleUntil { views(root).any { it.isShown && it is TextView && it.text.toString() == text } })
    click(views(root).first { it.isShown && it is TextView && it.text.toString() == text })
}

/** Taps the shown text as a user would: a popup menu's row through its list, anything else through its clickable parent. */
internal fun tap(text: String) {
    assertTrue("${text} in ${texts()}", settleUntil { windowViews().any { it is TextView && it.text.toString() == text } })
    // windows() is bottom first, so the last match is in the topmost window: a popup's or dialog's
    // text wins over the same text underneath.
    val target = windowViews().last { it is TextView && it.text.toString() == text }
    // A list row's click goes through the list's item click listener, not the row's own click.
    val list = generateSequence(target.parent) { it.parent }.filterIsInstance<ListView>().firstOrNull()
    if (list != null) {
        // The row is the list's direct child that contains the target.
        val row = generateSequence(target) { it.parent as? View }.first { it.parent === list }
        val position = list.getPositionForView(row)
        list.performItemClick(row, position, list.getItemIdAtPosition(position))
    } else {
        var v = target
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
    }
    // This runs whatever the click posted to the main looper before the caller checks the screen.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The shown view with [id], once there is one. */
internal fun shown(id: Int): View {
    assertTrue("$id not shown: ${texts()}", settleUntil { windowViews().any { it.id == id } })
    return windowViews().first { it.id == id }
}

/** Confirms the alert dialog on screen. */
internal fun confirm() {
    // The latest dialog may be an earlier one that is already dismissed, so this waits for one
    // that is showing.
    assertTrue("no alert: ${ShadowDialog.getLatestDialog()} ${texts()}", settleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
}

/** Closes the app's database, if one is open, and forgets it, so that the next test opens its own. */
internal fun closeAppDatabase() {
    (WardrobeDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.get(null) as WardrobeDatabase?)?.close()
    // The database is closed first so its file is released, and then the field is cleared so
    // getInstance opens a new one.
    resetDatabaseSingleton()
}

/** A local server answering with [respond], set as the app's API address (the app reads it when it starts, so before that). */
internal fun startApiServer(respond: (RecordedRequest) -> MockResponse): MockWebServer = MockWebServer().apply {
    dispatcher = object : Dispatcher() { override fun dispatch(request: RecordedRequest) = respond(request) }
    start()
    // url() includes the server's port, so it is read after start().
    System.setProperty(NetworkModule.API_BASE_URL_PROPERTY, url("/").toString())
}

/** Stops the server and clears the app's API address. */
internal fun MockWebServer.stopApiServer() { shutdown(); System.clearProperty(NetworkModule.API_BASE_URL_PROPERTY) }
