/*
 * Seeds the try-on history store with four results for different users and wardrobes and deletes
 * the stored image of one of them. It then opens the history activity and expects a single row.
 * Only J1 has user u1, wardrobe 1 and an image that still exists.
 */
package com.torlenor.wardrobe.ui.tryon

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** History screen: only the signed-in user's results of the current wardrobe whose image still exists. */
@RunWith(RobolectricTestRunner::class)
class TryOnHistoryActivityTest {
    @Test
    fun listsOnlyTheCurrentWardrobesKeptResults() {
        val app = RuntimeEnvironment.getApplication() as WardrobeApplication
        // Current user u1 with current wardrobe 1, so J2 (wardrobe 2) and J3 (user u2) do not
        // match.
        val prefs = PreferenceManager(app).apply { userId = "u1"; setCurrentWardrobeId(1L) }
        val store = TryOnHistoryStore(app, prefs)
        // A one-byte file in the cache directory.
        fun image(name: String) = File(app.cacheDir, name).apply { writeBytes(byteArrayOf(1)) }
        store.addResult("J1", image("a.jpg"), "u1", 1L)
        store.addResult("J2", image("b.jpg"), "u1", 2L)
        store.addResult("J3", image("c.jpg"), "u2", 1L)
        // addResult returns a record whose imagePath is deleted here, so J4 has no image; a null
        // return fails the test at !!.
        store.addResult("J4", image("d.jpg"), "u1", 1L)!!.let { File(it.imagePath).delete() }

        val activity = Robolectric.buildActivity(TryOnHistoryActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s, idling the main looper and sleeping 50 ms each round, until the
        // list gets its adapter.
        while (list.adapter == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50)
        }
        // A list that never got an adapter gives null, which fails the count check.
        assertEquals(1, list.adapter?.itemCount)
        app.database.close()
        resetDatabaseSingleton()
    }
}
