/*
 * Drives the calendar tab of MainActivity under Robolectric through its real screens. Every test
 * first calls openCalendar, which launches the activity, accepts the consent dialog, waits for
 * initialisation and switches to the calendar tab. The helpers select day cells, add items by
 * running ItemSelectionActivity from the recorded intent and handing its result back, and read
 * wear logs from the DAO. The weather tests also launch WeatherStandIn.java as a separate Java
 * process, point WeatherModule at it through system properties and place the device through the
 * shadowed LocationManager.
 */
package com.torlenor.wardrobe.ui.calendar

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.di.WeatherModule
import com.torlenor.wardrobe.ui.itemselection.ItemSelectionActivity
import com.torlenor.wardrobe.ui.itemselection.ItemSelectionAdapter
import com.torlenor.wardrobe.ui.matchcontainer.MatchContainerFragment
import com.torlenor.wardrobe.ui.pin.PinEditorActivity
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.settleUntil
import com.torlenor.wardrobe.views
import com.torlenor.wardrobe.windows
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.YearMonth

/** The calendar tab from the app's start: items picked on the selection screen, remark and cover, weather from the stand-in, copy/move/clear, quick match. */
@RunWith(RobolectricTestRunner::class)
class CalendarFragmentTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var app: WardrobeApplication
    /**
     * Set only by startWeatherStandIn; tearDown destroys the process whenever it is set, including
     * after a failing test.
     */
    private var standIn: Process? = null
    /**
     * A getter, so each read finds the calendar fragment anew after a recreation or tab switch.
     * The cast throws while another destination is primary, which is why the waits wrap it in
     * runCatching.
     */
    private val fragment get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
        .childFragmentManager.primaryNavigationFragment as CalendarFragment
    /**
     * Read from the fragment's view model on each use, so rows inserted straight into the DAO land
     * in the wardrobe the screen shows.
     */
    private val wardrobeId get() = fragment.viewModel.getCurrentWardrobeId()

    @After
    fun tearDown() {
        standIn?.destroy()
        // Clears the four properties that startWeatherStandIn sets, so a later test in the same
        // JVM doesn't pick up the server address.
        WeatherModule.run { listOf("host", "project_id", "key_id", "private_key").forEach { System.clearProperty(PROPERTY_PREFIX + it) } }
        app.database.close()
        resetDatabaseSingleton()
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Taps the shown view with this text in the topmost window that has one (a sheet, popup or dialog). */
    private fun clickText(text: String) {
        // Windows are reversed so the topmost comes first, and only shown TextViews count, which
        // skips the same text in windows underneath.
        fun all() = windows().reversed().flatMap { views(it) }.filter { it.isShown && it is TextView }
        // The result is ignored: if the text never appears, the lookup below fails with every
        // shown text in its message.
        settleUntil { all().any { (it as TextView).text.toString() == text } }
        val all = all()
        var v: View = all.firstOrNull { (it as TextView).text.toString() == text }
            ?: throw AssertionError("no \"$text\" in " + all.map { (it as TextView).text })
        // Climbs to the nearest clickable ancestor, since the label may sit inside the clickable
        // row, and stops at the root.
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
    }

    private fun openCalendar() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        app = activity.application as WardrobeApplication
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        dialog().findViewById<View>(R.id.btn_privacy_accept).performClick()
        assertTrue(settleUntil { app.appInitializer.isInitCompleted })
        activity.findViewById<View>(R.id.navigation_calendar).performClick()
        assertTrue(settleUntil { runCatching { fragment.isResumed }.getOrDefault(false) })
    }

    /** The month view's cell of a day, scrolled to its month first as a swipe does. */
    private fun cell(date: LocalDate): View {
        val calendar = fragment.binding.calendarView
        // Scrolls only when the first visible month differs, then waits until the calendar reports
        // the new month.
        if (calendar.findFirstVisibleMonth()?.yearMonth != YearMonth.from(date)) {
            calendar.scrollToMonth(YearMonth.from(date))
            settleUntil { calendar.findFirstVisibleMonth()?.yearMonth == YearMonth.from(date) }
        }
        // Leading days of the month before come first and carry high numbers, trailing days low ones.
        val matches = views(calendar).filter {
            // getGlobalVisibleRect leaves out the day texts of months laid out off screen.
            it.id == R.id.day_text && (it as TextView).text == "${date.dayOfMonth}" && it.getGlobalVisibleRect(Rect())
        }
        // For a day above 15 the last match is this month's, and for 15 or below the first. For
        // day 3, the trailing 3 of the next month comes later; for day 30, the leading 30 of the
        // month before comes earlier. The parent holds both the day text and the data_indicator
        // that cellShowsLog reads.
        return (if (date.dayOfMonth > 15) matches.last() else matches.first()).parent as View
    }

    /**
     * LocalDate.toString gives the ISO year-month-day form that the logs are looked up by.
     */
    private fun logs(date: LocalDate) = runBlocking { app.database.wearLogDao().getByDate(date.toString()) }

    /** Adds items to the selected day as a user does: + , "Select item", tick them on the selection screen, confirm. */
    private fun addItemsThroughSelection(vararg names: String): List<Long> {
        // The items go straight into the database in the shown wardrobe so the selection screen
        // lists them, and their row IDs are returned for comparison with the logs.
        val ids = runBlocking { names.map { n -> app.database.itemDao().insert(ItemModel().apply { name = n; wardrobeID = wardrobeId }) } }
        fragment.binding.fabAdd.performClick()
        clickText(activity.getString(R.string.core_remaining_select_item))
        // Robolectric only records the launch, so the test builds ItemSelectionActivity itself
        // from the recorded intent and later returns its result.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ItemSelectionActivity::class.java.name, started.intent.component!!.className)
        val picker = Robolectric.buildActivity(ItemSelectionActivity::class.java, started.intent).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.rv_items)
        val adapter = grid.adapter as ItemSelectionAdapter
        // The grid fills asynchronously; waiting for every inserted ID keeps indexOfFirst below
        // from returning -1.
        assertTrue(settleUntil { adapter.currentList.map { it.id }.containsAll(ids) })
        // Laid out by hand at a fixed size so the grid binds view holders; without a layout,
        // findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 4000)
        ids.forEach { id -> grid.findViewHolderForAdapterPosition(adapter.currentList.indexOfFirst { it.id == id })!!.itemView.performClick() }
        picker.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // Delivers the picker's result intent to MainActivity under the original request, as the
        // system does after the picker finishes.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        return ids
    }

    private fun selectDay(date: LocalDate) {
        cell(date).performClick()
        // Waits until the view model has taken the click, since the fragment's lists follow
        // selectedDate.
        assertTrue(settleUntil { fragment.viewModel.selectedDate.value == date })
    }

    /**
     * A day with logs shows its data_indicator, and going through cell scrolls its month into view
     * first.
     */
    private fun cellShowsLog(date: LocalDate) = cell(date).findViewById<View>(R.id.data_indicator).visibility == View.VISIBLE

    /** The day's list row at this position, scrolled into sight as a user does and laid out as on screen. */
    private fun row(position: Int): View {
        val list = fragment.binding.rvWardrobeItems
        // Scrolls on every poll until the list has the position and a bound holder for it; the
        // condition itself does the scrolling.
        assertTrue(settleUntil { (list.adapter?.itemCount ?: 0) > position && list.apply { scrollToPosition(position) }.findViewHolderForAdapterPosition(position) != null })
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps a day in the shown batch date picker. */
    private fun pickInBatchPicker(date: LocalDate) {
        // The picker is a child dialog fragment of the calendar fragment and is looked up by tag
        // once it has been added.
        assertTrue(settleUntil { fragment.childFragmentManager.findFragmentByTag("CalendarBatchDatePickerDialog") != null })
        val picker = fragment.childFragmentManager.findFragmentByTag("CalendarBatchDatePickerDialog") as CalendarBatchDatePickerDialog
        assertTrue(settleUntil { picker.dialog?.isShowing == true && views(picker.dialog!!.window!!.decorView).any { it.id == R.id.day_text } })
        // Day texts are matched by number alone, and the parent cell takes the click.
        val day = views(picker.dialog!!.window!!.decorView).first { it.id == R.id.day_text && (it as TextView).text == "${date.dayOfMonth}" }
        (day.parent as View).performClick()
    }

    @Test
    fun itemsPickedOnTheSelectionScreenAreLoggedOnTheChosenDayAndShowInItsCell() {
        openCalendar()
        // withDayOfMonth keeps the day in the current month, and each test uses its own day
        // number.
        val day = LocalDate.now().withDayOfMonth(5)
        selectDay(day)
        assertTrue(!cellShowsLog(day))
        val ids = addItemsThroughSelection("Linen shirt", "Jeans")
        // Both sides are sorted, since only the set of logged items is checked, not their order.
        assertTrue(settleUntil { logs(day).map { it.itemID }.sorted() == ids.sorted() })
        assertTrue(settleUntil { cellShowsLog(day) })
        // Both items and the remark card are listed under the calendar.
        assertTrue(settleUntil { fragment.binding.rvWardrobeItems.adapter?.itemCount == 3 })
        // The next day must stay unmarked, which shows the logs went only to the selected day.
        assertTrue(!cellShowsLog(day.plusDays(1)))
    }

    @Test
    fun aDaysRemarkAndCoverAreKept() {
        openCalendar()
        val day = LocalDate.now().withDayOfMonth(6)
        selectDay(day)
        addItemsThroughSelection("Coat", "Boots")
        assertTrue(settleUntil { logs(day).size == 2 })
        // Row 2 comes after the two item rows and is the remark card.
        row(2).performClick()
        // runCatching turns the null of a dialog that isn't shown yet into null, so the wait just
        // polls again.
        assertTrue(settleUntil { runCatching { dialog().findViewById<EditText>(R.id.et_remark_content) }.getOrNull() != null })
        dialog().findViewById<EditText>(R.id.et_remark_content).setText("Rainy walk")
        dialog().findViewById<View>(R.id.tv_right_confirm).performClick()
        // The remark is checked in storage, by wardrobe and ISO date, and not only on screen.
        assertTrue(settleUntil { runBlocking { app.database.calendarRemarkDao().getByWardrobeAndDate(wardrobeId, day.toString()) }?.content == "Rainy walk" })

        assertTrue(settleUntil { views(row(2)).any { it is TextView && it.text == "Rainy walk" } })
        // The second log's ID, read before the long click, is the one the cover must point to.
        val second = fragment.viewModel.getDataForDate(day)[1].wearLog.ID
        // A long click on an item row opens the menu with the set-as-cover option, which is tapped
        // by its text.
        row(1).performLongClick()
        clickText(activity.getString(R.string.core_remaining_set_as_cover))
        assertTrue(settleUntil { runBlocking { app.database.calendarCoverDao().getByWardrobeAndDate(wardrobeId, day.toString()) }?.wearLogID == second })

        // Away to the wardrobe tab and back: the day still shows its remark, and its cover is offered for removal.
        activity.findViewById<View>(R.id.navigation_wardrobe).performClick()
        // Runs the queued navigation before switching back to the calendar tab.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.navigation_calendar).performClick()
        assertTrue(settleUntil { runCatching { fragment.isResumed }.getOrDefault(false) })
        selectDay(day)
        assertTrue(settleUntil { views(row(2)).any { it is TextView && it.text == "Rainy walk" } })
        assertTrue(settleUntil { fragment.viewModel.getDataForDate(day).any { it.isCalendarCover } })
        // The cover row is found by its flag rather than assumed to be at position 1.
        val cover = fragment.viewModel.getDataForDate(day).indexOfFirst { it.isCalendarCover }
        assertEquals(second, fragment.viewModel.getDataForDate(day)[cover].wearLog.ID)
        // Long-clicking the cover row now offers removal instead of setting.
        row(cover).performLongClick()
        clickText(activity.getString(R.string.core_remaining_remove_cover))
        assertTrue(settleUntil { runBlocking { app.database.calendarCoverDao().getByWardrobeAndDate(wardrobeId, day.toString()) } == null })
    }

    @Test
    fun aBatchDatePickerRecreatedWithoutItsCallbackClosesInsteadOfDroppingThePicks() {
        openCalendar()
        val day = LocalDate.now().withDayOfMonth(4)
        selectDay(day)
        addItemsThroughSelection("Scarf")
        assertTrue(settleUntil { logs(day).size == 1 && fragment.viewModel.hasSelectedDateBatchContent() })
        fragment.binding.selectedDateActionButton.performClick()
        clickText(activity.getString(R.string.core_remaining_copy_to))
        assertTrue(settleUntil { fragment.childFragmentManager.findFragmentByTag(CalendarBatchDatePickerDialog.TAG) != null })
        // Recreated as a rotation does: the picker, which could no longer report a pick, is gone.
        controller.recreate()
        // recreate swaps the activity instance, and the field must follow it because the fragment
        // getter reads through it.
        activity = controller.get()
        assertTrue(settleUntil { runCatching { fragment.isResumed }.getOrDefault(false) })
        // Runs two seconds of queued work with a condition that never holds, so any late restore
        // of the picker happens before the check.
        settleUntil(2_000) { false }
        assertTrue(fragment.childFragmentManager.findFragmentByTag(CalendarBatchDatePickerDialog.TAG) == null)
    }

    @Test
    fun aDaysContentIsCopiedToTwoDatesMovedAndCleared() {
        openCalendar()
        // Days 3, 7, 9 and 11 all fall in this month, so cell never crosses a month boundary
        // between them.
        val month = LocalDate.now().withDayOfMonth(1)
        val (source, copyA, copyB, moveTo) = listOf(3, 7, 9, 11).map { month.withDayOfMonth(it) }
        selectDay(source)
        val ids = addItemsThroughSelection("Scarf")
        // The action sheet's copy, move and clear read the selected day's list the view model has loaded.
        assertTrue(settleUntil { logs(source).size == 1 && fragment.viewModel.hasSelectedDateBatchContent() })

        fragment.binding.selectedDateActionButton.performClick()
        clickText(activity.getString(R.string.core_remaining_copy_to))
        // Two picks leave the picker open, and its confirm button then copies to both days.
        pickInBatchPicker(copyA)
        pickInBatchPicker(copyB)
        val picker = fragment.childFragmentManager.findFragmentByTag("CalendarBatchDatePickerDialog") as CalendarBatchDatePickerDialog
        picker.dialog!!.findViewById<View>(R.id.tv_right_confirm).performClick()
        // Copying keeps the source's log and writes the same item to both picked days.
        assertTrue(settleUntil { listOf(source, copyA, copyB).all { d -> logs(d).map { it.itemID } == ids } })
        assertTrue(settleUntil { cellShowsLog(copyA) && cellShowsLog(copyB) })

        // Move one copy to another day: a single pick confirms at once.
        selectDay(copyB)
        assertTrue(settleUntil { fragment.viewModel.hasSelectedDateBatchContent() })
        fragment.binding.selectedDateActionButton.performClick()
        clickText(activity.getString(R.string.core_remaining_move_to))
        pickInBatchPicker(moveTo)
        assertTrue(settleUntil { logs(copyB).isEmpty() && logs(moveTo).map { it.itemID } == ids })

        // Clear the other copy, after confirming.
        selectDay(copyA)
        assertTrue(settleUntil { fragment.viewModel.hasSelectedDateBatchContent() })
        fragment.binding.selectedDateActionButton.performClick()
        // The first tap is the action sheet's entry. Idling lets the confirmation dialog show, and
        // the second tap, on the same text, confirms.
        clickText(activity.getString(R.string.core_remaining_clear_all))
        shadowOf(Looper.getMainLooper()).idle()
        clickText(activity.getString(R.string.core_remaining_clear_all))
        assertTrue(settleUntil { logs(copyA).isEmpty() && !cellShowsLog(copyA) })
        // The clear touched only the selected day: the source keeps its log.
        assertEquals(ids, logs(source).map { it.itemID })
    }

    private fun startWeatherStandIn() {
        // Runs the single Java source file with the java launcher and merges its error output into
        // standard output. The process is kept so tearDown can destroy it.
        val process = ProcessBuilder("java", "stubs/server/WeatherStandIn.java", "0").redirectErrorStream(true).start().also { standIn = it }
        // Blocks until the process prints its first line. The first http URL on that line becomes
        // the server's base address, and a line without one fails on !!.
        val line = process.inputStream.bufferedReader().readLine()
        val url = Regex("http://\\S+").find(line)!!.value
        // WeatherModule reads these under PROPERTY_PREFIX; these four keys are the ones tearDown
        // clears.
        mapOf("host" to url, "project_id" to "wardrobe-local", "key_id" to "wardrobe-key",
            "private_key" to "MC4MPIJbCRKIT8TmOUMZPMSyKwNLTQYJuckWKsCh3aQveGW2xfuIVzOGSGJCijx0")
            .forEach { (k, v) -> System.setProperty(WeatherModule.PROPERTY_PREFIX + k, v) }
    }

    private fun placeDeviceAt(longitude: Double, latitude: Double) {
        // Grants both permissions first; the approximate-location test then denies the fine one.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A GPS fix stamped with the current time, so it is recent when the weather editor asks
        // for a location.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            this.longitude = longitude; this.latitude = latitude; time = System.currentTimeMillis()
        })
    }

    private fun fetchInWeatherEditor(date: LocalDate) {
        cell(date).performClick()
        assertTrue(settleUntil { fragment.viewModel.selectedDate.value == date })
        // The previous dialog is kept so the wait below holds out for a new one with the fetch
        // button, not an older dialog.
        val before = ShadowDialog.getLatestDialog()
        fragment.binding.weatherInfoContainer.performClick()
        assertTrue(settleUntil { dialog() !== before && dialog().findViewById<View>(R.id.btn_fetch_weather) != null })
        dialog().findViewById<View>(R.id.btn_fetch_weather).performClick()
    }

    @Test
    fun fetchingWeatherFromTheStandInFillsTheDayAndADayWithoutDataReportsTheFailure() {
        // The source path is resolved against the working directory, so the test fails here rather
        // than on a missing URL.
        assertTrue(File("stubs/server/WeatherStandIn.java").exists())
        startWeatherStandIn()
        openCalendar()
        // Coordinates are given longitude first, the order placeDeviceAt takes.
        placeDeviceAt(116.4074, 39.9042)
        val today = LocalDate.now()
        fetchInWeatherEditor(today)
        // The expected text is built from the app's own format string, with -3° and 6° as the
        // server reports them for this place.
        val range = activity.getString(R.string.behavior_weather_temperature_range_format, "-3°", "6°")
        assertTrue(settleUntil { dialog().findViewById<TextView>(R.id.tv_weather_temperature)?.text == range })
        dialog().findViewById<View>(R.id.tv_right_confirm).performClick()
        assertTrue(settleUntil { fragment.binding.weatherInfoText.text.toString() == range })
        // The confirmed temperatures are stored as floats for this wardrobe and date.
        val saved = runBlocking { app.database.weatherInfoDao().getByWardrobeAndDate(wardrobeId, today.toString()) }!!
        assertEquals(-3f to 6f, saved.lowTemp to saved.highTemp)
        // The rest of the forecast is kept for the following days.
        assertTrue(settleUntil { runBlocking { app.database.weatherInfoDao().getByWardrobeAndDate(wardrobeId, today.plusDays(1).toString()) }?.highTemp == 7f })

        // Shanghai has forecasts only: a past day there has no data, and the editor says the fetch failed.
        placeDeviceAt(121.4737, 31.2304)
        val past = today.minusDays(3)
        fetchInWeatherEditor(past)
        // The failure is reported only by a toast; the dialog stays open with its temperature
        // unset, as the next check reads.
        assertTrue(settleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.behavior_weather_fetch_failed) })
        assertEquals(activity.getString(R.string.behavior_not_set), dialog().findViewById<TextView>(R.id.tv_weather_temperature).text)
    }

    @Test
    fun approximateLocationAloneIsEnoughToFetchTheWeather() {
        startWeatherStandIn()
        openCalendar()
        placeDeviceAt(116.4074, 39.9042)
        // The user chose "approximate" in the system prompt.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Fine location is denied while coarse stays granted, so the fetch has to work from the
        // coarse grant alone.
        fetchInWeatherEditor(LocalDate.now())
        val range = activity.getString(R.string.behavior_weather_temperature_range_format, "-3°", "6°")
        assertTrue(settleUntil { dialog().findViewById<TextView>(R.id.tv_weather_temperature)?.text == range })
    }

    @Test
    fun quickMatchFromADaysItemsReplacesTheirLogsWithTheSavedMatch() {
        openCalendar()
        val day = LocalDate.now().withDayOfMonth(8)
        selectDay(day)
        val ids = addItemsThroughSelection("Tee", "Shorts")
        assertTrue(settleUntil { logs(day).size == 2 })
        // The collage editor places each item by its image.
        runBlocking {
            // Writes a 60 by 80 solid blue PNG for each item and stores its file name in imgName.
            ids.forEachIndexed { i, id ->
                val name = "quick$i.png"
                File(ImageStorageUtils.getImagePath(app, name)).apply { parentFile!!.mkdirs() }.outputStream().use {
                    Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it)
                }
                app.database.itemDao().update(app.database.itemDao().getById(id)!!.apply { imgName = name })
            }
        }
        // The action reads the day's items from the view model, which loads them after the logs are written.
        assertTrue(settleUntil { fragment.viewModel.getDataForDate(day).count { it.item != null } == 2 })
        fragment.binding.selectedDateActionButton.performClick()
        clickText(activity.getString(R.string.core_remaining_create_outfit))
        // The launch may not be recorded yet. nextStartedActivityForResult removes what it
        // returns, so the wait only asks again while pick is still null.
        var pick = shadowOf(activity).nextStartedActivityForResult
        assertTrue(settleUntil { (pick ?: shadowOf(activity).nextStartedActivityForResult.also { pick = it }) != null })
        // The selection screen is built from the recorded intent, as in addItemsThroughSelection.
        val picker = Robolectric.buildActivity(ItemSelectionActivity::class.java, pick!!.intent).setup().get()
        // The day's loose items come preselected.
        assertTrue(settleUntil { picker.findViewById<View>(R.id.btn_confirm).isEnabled })
        picker.findViewById<View>(R.id.btn_confirm).performClick()
        // Its result goes back under the first request, and the app then starts the collage editor
        // checked below.
        shadowOf(activity).receiveResult(pick!!.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)

        val edit = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PinEditorActivity::class.java.name, edit.intent.component!!.className)
        // visible() attaches the editor's window, so its views are laid out and isShown holds for
        // the save text.
        val editor = Robolectric.buildActivity(PinEditorActivity::class.java, edit.intent).setup().visible().get()
        assertTrue(settleUntil { editor.binding.stickerContainer.hasContent() })
        // The save button is found by its shown text.
        views(editor.window.decorView).first { it is TextView && it.isShown && it.text.toString() == editor.getString(R.string.ui_save) }.performClick()
        assertTrue(settleUntil { shadowOf(editor).resultCode == Activity.RESULT_OK })
        // The editor's result is handed back to MainActivity under its own request.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)

        // The match container opens on the new collage; saving it comes back to the day.
        val nav = Navigation.findNavController(activity, R.id.nav_host_fragment_activity_main)
        assertTrue(settleUntil { nav.currentDestination?.id == R.id.navigation_match_container })
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
        assertTrue(settleUntil { host.childFragmentManager.primaryNavigationFragment is MatchContainerFragment })
        val container = host.childFragmentManager.primaryNavigationFragment as MatchContainerFragment
        // Waits until the view model holds the new match before saving it.
        assertTrue(settleUntil { container.viewModel.currentMatch.value != null })
        container.requireView().findViewById<View>(R.id.tv_right_text).performClick()
        // On failure, the message shows the latest toast.
        assertTrue("${ShadowToast.getTextOfLatestToast()}", settleUntil { nav.currentDestination?.id == R.id.navigation_calendar })
        val match = runBlocking { app.database.matchItemDao().getAll() }.single()
        // Exactly one match exists, and some log of the day now refers to it.
        assertTrue(settleUntil { logs(day).any { it.matchID == match.ID } })
        // No loose item log is left: each one has a match ID or related match IDs.
        assertTrue(logs(day).none { it.matchID == 0L && it.relatedMatchID.isNullOrBlank() })
    }

    @Test
    fun aReorderedDayKeepsItsOrderAfterAnotherDayIsTapped() {
        openCalendar()
        val day = LocalDate.now().withDayOfMonth(12)
        selectDay(day)
        addItemsThroughSelection("Hat", "Shirt", "Shoes")
        assertTrue(settleUntil { fragment.viewModel.getDataForDate(day).size == 3 })
        // The order a drop saves: the last entry dragged to the top, and so on.
        val reordered = fragment.viewModel.getDataForDate(day).map { it.wearLog.ID }.reversed()
        // Set from the callback's first argument, which tells whether the order was stored.
        var saved = false
        fragment.viewModel.updateCalendarSortOrder(reordered) { success, _ -> saved = success }
        assertTrue(settleUntil { saved })
        // The list object from before leaving the day. The wait below needs a different instance,
        // which shows the day was loaded again.
        val shown = fragment.viewModel.getDataForDate(day)
        selectDay(day.plusDays(1))
        selectDay(day)
        // The day is loaded again from storage, then listed.
        assertTrue(settleUntil { fragment.viewModel.getDataForDate(day) !== shown })
        // Lets the adapter take the reloaded list before its IDs are read.
        shadowOf(Looper.getMainLooper()).idle()
        // The adapter's item IDs are compared with the wear log IDs in shown order.
        assertEquals(reordered, (0 until 3).map { fragment.binding.rvWardrobeItems.adapter!!.getItemId(it) })
    }

    @Test
    fun anItemOpenedRightAfterItIsAddedShowsWithoutACrash() {
        openCalendar()
        val day = LocalDate.now().withDayOfMonth(14)
        selectDay(day)
        addItemsThroughSelection("Belt")
        // The save's toast comes just before the calendars' short delayed redraw; the user opens the item within it.
        val added = activity.getString(R.string.core_remaining_items_added_to_date, 1, day.toString())
        // stepMs = 0 is passed so the wait stops at the toast and the click below lands within the
        // redraw's delay.
        assertTrue(settleUntil(stepMs = 0) { ShadowToast.getTextOfLatestToast() == added })
        val list = fragment.binding.rvWardrobeItems
        // Laid out by hand so row 0 has a bound view holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val nav = Navigation.findNavController(activity, R.id.nav_host_fragment_activity_main)
        assertTrue(settleUntil(stepMs = 0) { nav.currentDestination?.id == R.id.navigation_item_container })
        // A failure in the app's coroutines reaches the thread's handler, which on a device ends the app.
        val crashes = mutableListOf<Throwable>()
        // The thread's handler is swapped for one that collects errors, and the finally block
        // restores it even if idling throws.
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        thread.setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            // Runs 500 ms of main-looper time, which covers the delayed redraw while the item
            // screen is open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
        // No error reached the handler, and the item screen is still the current destination.
        assertEquals(emptyList<Throwable>(), crashes)
        assertEquals(R.id.navigation_item_container, nav.currentDestination?.id)
        // The item's cards load in the background; they show before the test ends, so nothing of it runs in the next test.
        assertTrue(settleUntil { views(activity.window.decorView).any { it.id == R.id.rv_detail_cards && (it as RecyclerView).childCount > 0 } })
    }
}
