package com.torlenor.wardrobe.ui.backup

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.ui.member.MemberActivity
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WardrobeApplication::class)
class LocalBackupActivityTest {
    private val app = RuntimeEnvironment.getApplication() as WardrobeApplication

    private fun settleUntil(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end && !condition()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        return condition()
    }

    @After
    fun tearDown() {
        WardrobeDatabase.getInstance(app).close()
        resetDatabaseSingleton()
    }

    /** Export from the screen's card into the picked file, then restore that file: the deleted item is back. */
    @Test
    fun exportsABackupAndRestoresItFromTheFile() {
        assertTrue(settleUntil { app.appInitializer.isInitCompleted })
        val db = WardrobeDatabase.getInstance(app)
        val wardrobe = app.preferenceManager.getLong("current_wardrobe_id", -1L)
        runBlocking { db.itemDao().insert(ItemModel(price = 10f).apply { name = "Shirt"; wardrobeID = wardrobe }) }
        // As the app opens it: the backup centre's local backup card.
        val center = Robolectric.buildActivity(BackupCenterActivity::class.java).setup().get()
        center.findViewById<View>(R.id.card_local_backup).performClick()
        val opened = shadowOf(center).nextStartedActivity
        shadowOf(center).nextStartedActivityForResult // startActivity is also logged as a request (code -1)
        val activity = Robolectric.buildActivity(LocalBackupActivity::class.java, opened).setup().get()
        val screen = shadowOf(activity)

        activity.findViewById<View>(R.id.card_export_cross_platform_backup).performClick()
        assertTrue(settleUntil { screen.peekNextStartedActivityForResult() != null })
        val picker = screen.nextStartedActivityForResult
        screen.nextStartedActivity
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.action)
        val target = File(app.filesDir, "picked.zip")
        val picked = Uri.parse("content://documents/picked.zip")
        shadowOf(app.contentResolver).registerOutputStreamSupplier(picked) { FileOutputStream(target) }
        shadowOf(app.contentResolver).registerInputStreamSupplier(picked) { target.inputStream() }
        screen.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
        val viewModel = ViewModelProvider(activity)[LocalBackupViewModel::class.java]
        assertTrue(settleUntil { target.length() > 0 && !viewModel.uiState.value.isExporting })

        // Importing a file is for members: logged out, the screen opens the membership page instead of the picker.
        activity.findViewById<View>(R.id.card_import_local_backup).performClick()
        assertTrue(settleUntil { screen.peekNextStartedActivity() != null })
        assertEquals(MemberActivity::class.java.name, screen.nextStartedActivity.component!!.className)

        WardrobeDatabase.getInstance(app).openHelper.writableDatabase.execSQL("DELETE FROM DB_Item")
        viewModel.restoreBackupFromLocalFile(picked, target.name)
        assertTrue(settleUntil { !viewModel.uiState.value.isRestoring })
        val names = runBlocking { WardrobeDatabase.getInstance(app).itemDao().getAll().map { it.name } }
        assertTrue(names.toString(), "Shirt" in names)
    }
}
