/*
 * Exercises BackupManager end to end on Robolectric. It covers a local backup and restore with
 * items and image files, a cross-platform zip export and restore, and WebDAV upload and listing
 * against a MockWebServer. backupManager() waits for app initialisation, reopens the database
 * singleton on this test's directory and wires the collaborators by hand around that one database.
 * The tests write rows and files, back them up, change or delete them, restore and compare. WebDAV
 * requests are answered from queued responses in order.
 */
package com.torlenor.wardrobe.data.backup

import android.net.Uri
import com.google.gson.Gson
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.data.backup.crossplatform.AndroidCrossPlatformBackupExporter
import com.torlenor.wardrobe.data.backup.crossplatform.AndroidCrossPlatformBackupImporter
import com.torlenor.wardrobe.data.backup.crossplatform.CrossPlatformBackupJsonReader
import com.torlenor.wardrobe.data.backup.crossplatform.CrossPlatformBackupJsonWriter
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.webdav.WebDAVClient
import com.torlenor.wardrobe.data.webdav.WebDAVConfigManager
import com.torlenor.wardrobe.data.webdav.models.WebDAVConfig
import com.torlenor.wardrobe.data.webdav.models.WebDAVErrorType
import com.torlenor.wardrobe.manager.AppInitializer
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.utils.DatabaseSchemaValidator
import com.torlenor.wardrobe.utils.ImagePathManager
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.Credentials
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WardrobeApplication::class)
class BackupManagerTest {
    private val app = RuntimeEnvironment.getApplication() as WardrobeApplication
    private val gson = Gson()
    /**
     * One instance is shared with the BackupManager, so a config the test saves is the one its
     * backups use.
     */
    private val configManager = WebDAVConfigManager(app, gson)
    private val server = MockWebServer()
    /**
     * Assigned only in backupManager(); tearDown checks isInitialized before closing it.
     */
    private lateinit var db: WardrobeDatabase

    /** BackupManager on the app's database file and the same collaborators Hilt gives it. */
    private fun backupManager(): BackupManager {
        // Polls every 50 ms for up to 30 s; on timeout it carries on without failing.
        val deadline = System.currentTimeMillis() + 30_000
        while (!app.appInitializer.isInitCompleted && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // The database singleton outlives Robolectric's per-test data directory: open it on this test's one.
        resetDatabaseSingleton()
        // Every DAO call in the tests goes through this instance, the same one passed to the
        // collaborators and to BackupManager.
        db = WardrobeDatabase.getInstance(app)
        // AppInitializer's wardrobeManager field is read by reflection, and renaming that field
        // makes getDeclaredField throw.
        val wardrobeManager = AppInitializer::class.java.getDeclaredField("wardrobeManager")
            .apply { isAccessible = true }.get(app.appInitializer) as WardrobeManager
        // The same compressor instance goes to BackupManager and to the cross-platform exporter.
        val compressor = FileCompressor(app, gson)
        return BackupManager(
            app, WebDAVClient(), configManager, BackupDataCollector(app, db, app.itemCreationDraftStore), compressor,
            DatabaseSchemaValidator(app), IOSDataMigrator(db),
            AndroidCrossPlatformBackupImporter(app, db, wardrobeManager, CrossPlatformBackupJsonReader()),
            AndroidCrossPlatformBackupExporter(app, CrossPlatformBackupJsonWriter(), compressor), ImportedBackupStore(app, gson), db
        )
    }

    @After
    fun tearDown() {
        server.shutdown()
        if (::db.isInitialized) db.close()
        resetDatabaseSingleton()
    }

    @Test
    fun aLocalBackupBringsBackItsItemsAndImages() = runBlocking {
        val manager = backupManager()
        // The current wardrobe ID comes from preferences, or -1 if none is stored.
        val wardrobe = app.preferenceManager.getLong("current_wardrobe_id", -1L)
        db.itemDao().insert(ItemModel(price = 10f).apply { name = "Shirt"; wardrobeID = wardrobe })
        // An image file with known text, so the restore can be checked by content.
        val image = File(ImagePathManager.getOriginalImagesDirectory(app), "shirt.jpg").apply { writeText("jpeg") }
        // The backup is copied to filesDir under its own name before cleanupTemporaryBackupFile
        // runs on the original; the copy is what gets restored.
        val made = manager.createTemporaryBackupFile().getOrNull()!!
        val backup = made.copyTo(File(app.filesDir, made.name))
        manager.cleanupTemporaryBackupFile(made)

        // The snapshot leaves Room's connection open, so the DAOs' prepared statements still write.
        db.itemDao().insert(ItemModel().apply { name = "Jeans"; wardrobeID = wardrobe })
        // Raw SQL empties DB_Item after the backup, so only the restore can bring Shirt back, and
        // Jeans, added after the backup, must stay gone.
        db.openHelper.writableDatabase.execSQL("DELETE FROM DB_Item")
        image.delete()
        // The restore brings back both the table rows and the deleted image file.
        assertTrue(manager.restoreBackupFromPreparedFile(backup).isSuccess())
        val names = db.itemDao().getAll().map { it.name }
        assertEquals(listOf("Shirt"), names)
        assertEquals("jpeg", image.readText())

        // A .wyw file that isn't a zip must fail the restore, and the data restored above must
        // stay.
        val broken = File(app.filesDir, "broken.wyw").apply { writeText("not a zip") }
        assertTrue(manager.restoreBackupFromPreparedFile(broken).isError())
        assertTrue("Shirt" in db.itemDao().getAll().map { it.name })
    }

    /** The zip the local export writes restores its items: its manifest carries the app's version. */
    @Test
    fun anExportedCrossPlatformBackupRestoresItsItems() = runBlocking {
        val manager = backupManager()
        db.itemDao().insert(ItemModel().apply { name = "Shirt"; wardrobeID = app.preferenceManager.getLong("current_wardrobe_id", -1L) })
        val zip = File(app.filesDir, "export.zip")
        assertTrue(manager.exportCrossPlatformBackupToUri(Uri.fromFile(zip), zip.name).isSuccess)
        db.openHelper.writableDatabase.execSQL("DELETE FROM DB_Item")
        assertTrue(manager.restoreBackupFromPreparedFile(zip).isSuccess())
        assertEquals(listOf("Shirt"), db.itemDao().getAll().map { it.name })
    }

    @Test
    fun uploadsABackupToWebDavAndListsIt() = runBlocking {
        val manager = backupManager()
        // The mock server's URL is plain http and is passed with allowUnsafeConnections = true.
        configManager.saveConfig(WebDAVConfig.create("me@mail.com", "pw", server.url("/dav/").toString(), allowUnsafeConnections = true))
        // Queued responses answer requests in order: 404 to the folder probe, 201 to the folder
        // creation and 201 to the upload, as the methods checked below confirm.
        server.enqueue(MockResponse().setResponseCode(404))
        server.enqueue(MockResponse().setResponseCode(201))
        server.enqueue(MockResponse().setResponseCode(201))
        val name = manager.performBackup().getOrNull()!!
        val requests = List(3) { server.takeRequest() }
        assertEquals(listOf("PROPFIND", "MKCOL", "PUT"), requests.map { it.method })
        val put = requests[2]
        // The upload carries HTTP Basic credentials built from the saved config.
        assertEquals(Credentials.basic("me@mail.com", "pw"), put.getHeader("Authorization"))
        // The upload goes into the backup folder under the configured base path, named after the
        // returned name plus .wyw.
        assertEquals(listOf("dav", "无忧衣橱", "$name.wyw"), put.requestUrl!!.pathSegments)

        // One WebDAV response entry: the href, the resource type, and the content length filled in
        // through %d.
        val entry = "<d:response><d:href>%s</d:href><d:propstat><d:prop><d:resourcetype>%s</d:resourcetype>" +
            "<d:getcontentlength>%d</d:getcontentlength></d:prop></d:propstat></d:response>"
        // The listing holds a collection and the uploaded file at its encoded path with its byte
        // size, and only the file may come back.
        server.enqueue(MockResponse().setResponseCode(207).setBody("<d:multistatus xmlns:d=\"DAV:\">" +
            entry.format("/dav/x/", "<d:collection/>", 0) + entry.format(put.requestUrl!!.encodedPath, "", put.bodySize) + "</d:multistatus>"))
        val listed = manager.listCloudBackups().getOrNull()!!
        assertEquals(listOf("$name.wyw"), listed.map { it.name })
        // The listed size is taken from getcontentlength.
        assertEquals(put.bodySize, listed.single().size)

        server.enqueue(MockResponse().setResponseCode(401))
        // A 401 comes back as an AUTHENTICATION_FAILED error result rather than a thrown
        // exception.
        assertEquals(WebDAVErrorType.AUTHENTICATION_FAILED, manager.listCloudBackups().getErrorOrNull()!!.type)
    }

    /** The server lists the directory itself first, under its encoded path: a listing leaves it out. */
    @Test
    fun listingADirectoryLeavesOutTheDirectoryItself() = runBlocking {
        val client = WebDAVClient()
        // A bare client, so listing is checked without BackupManager.
        assertTrue(client.initialize(WebDAVConfig.create("me@mail.com", "pw", server.url("/dav/").toString(), allowUnsafeConnections = true)))
        val entry = "<d:response><d:href>%s</d:href><d:propstat><d:prop><d:resourcetype>%s</d:resourcetype></d:prop></d:propstat></d:response>"
        // The first entry is the listed directory's own href; the others are a subdirectory and a
        // file inside it.
        server.enqueue(MockResponse().setResponseCode(207).setBody("<d:multistatus xmlns:d=\"DAV:\">" +
            entry.format("/dav/%E6%97%A0%E5%BF%A7%E8%A1%A3%E6%A9%B1/", "<d:collection/>") +
            entry.format("/dav/%E6%97%A0%E5%BF%A7%E8%A1%A3%E6%A9%B1/old/", "<d:collection/>") +
            entry.format("/dav/%E6%97%A0%E5%BF%A7%E8%A1%A3%E6%A9%B1/a.wyw", "") + "</d:multistatus>"))
        // The subdirectory is kept; only the directory itself is dropped.
        assertEquals(listOf("old", "a.wyw"), client.listFiles("无忧衣橱").getOrNull()!!.map { it.name })
    }
}
