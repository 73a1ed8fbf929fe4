package com.torlenor.wardrobe.ui.calendar

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.di.WeatherModule
import com.torlenor.wardrobe.ui.itemselection.ItemSelectionActivity
import com.torlenor.wardrobe.ui.itemselection.ItemSelectionAdapter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.YearMonth

/** The calendar tab from the app's start: items picked on the selection screen, remark and cover, weather from the stand-in, copy to other days. */
@RunWith(RobolectricTestRunner::class)
class CalendarFragmentTest {
    private lateinit var activity: MainActivity
    private lateinit var app: WardrobeApplication
    private var standIn: Process? = null
    private val fragment get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
        .childFragmentManager.primaryNavigationFragment as CalendarFragment
    private val wardrobeId get() = fragment.viewModel.getCurrentWardrobeId()

    @After
    fun tearDown() {
        standIn?.destroy()
        WeatherModule.run { listOf("host", "project_id", "key_id", "private_key").forEach { System.clearProperty(PROPERTY_PREFIX + it) } }
        app.database.close()
        resetDatabaseSingleton()
    }

    private fun settleUntil(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }
        return condition()
    }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun windows(): List<View> = WindowManagerGlobal.getInstance().let { g -> g.viewRootNames.mapNotNull { g.getRootView(it) } }

    /** Taps the shown view with this text in the topmost window that has one (a sheet, popup or dialog). */
    private fun clickText(text: String) {
        fun all() = windows().reversed().flatMap { views(it) }.filter { it.isShown && it is TextView }
        settleUntil { all().any { (it as TextView).text.toString() == text } }
        val all = all()
        var v: View = all.firstOrNull { (it as TextView).text.toString() == text }
            ?: throw AssertionError("no \"$text\" in " + all.map { (it as TextView).text })
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
    }

    private fun openCalendar() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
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
        if (calendar.findFirstVisibleMonth()?.yearMonth != YearMonth.from(date)) {
            calendar.scrollToMonth(YearMonth.from(date))
            settleUntil { calendar.findFirstVisibleMonth()?.yearMonth == YearMonth.from(date) }
        }
        // Leading days of the month before come first and carry high numbers, trailing days low ones.
        val matches = views(calendar).filter {
            it.id == R.id.day_text && (it as TextView).text == "${date.dayOfMonth}" && it.getGlobalVisibleRect(Rect())
        }
        return (if (date.dayOfMonth > 15) matches.last() else matches.first()).parent as View
    }

    private fun logs(date: LocalDate) = runBlocking { app.database.wearLogDao().getByDate(date.toString()) }

    /** Adds items to the selected day as a user does: + , "Select item", tick them on the selection screen, confirm. */
    private fun addItemsThroughSelection(vararg names: String) {
        val ids = runBlocking { names.map { n -> app.database.itemDao().insert(ItemModel().apply { name = n; wardrobeID = wardrobeId }) } }
        fragment.binding.fabAdd.performClick()
        clickText(activity.getString(R.string.core_remaining_select_item))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ItemSelectionActivity::class.java.name, started.intent.component!!.className)
        val picker = Robolectric.buildActivity(ItemSelectionActivity::class.java, started.intent).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.rv_items)
        val adapter = grid.adapter as ItemSelectionAdapter
        assertTrue(settleUntil { adapter.currentList.map { it.id }.containsAll(ids) })
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 4000)
        ids.forEach { id -> grid.findViewHolderForAdapterPosition(adapter.currentList.indexOfFirst { it.id == id })!!.itemView.performClick() }
        picker.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
    }

    private fun startWeatherStandIn() {
        val process = ProcessBuilder("java", "stubs/server/WeatherStandIn.java", "0").redirectErrorStream(true).start().also { standIn = it }
        val line = process.inputStream.bufferedReader().readLine()
        val url = Regex("http://\\S+").find(line)!!.value
        mapOf("host" to url, "project_id" to "wardrobe-local", "key_id" to "wardrobe-key",
            "private_key" to "MC4CAQAwBQYDK2VwBCIEICUxPjADWHFBmdyNIrMs9mCejIJ9ielENsKJPYFJddu1")
            .forEach { (k, v) -> System.setProperty(WeatherModule.PROPERTY_PREFIX + k, v) }
    }

    private fun placeDeviceAt(longitude: Double, latitude: Double) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            this.longitude = longitude; this.latitude = latitude; time = System.currentTimeMillis()
        })
    }

    private fun fetchInWeatherEditor(date: LocalDate) {
        cell(date).performClick()
        assertTrue(settleUntil { fragment.viewModel.selectedDate.value == date })
        val before = ShadowDialog.getLatestDialog()
        fragment.binding.weatherInfoContainer.performClick()
        assertTrue(settleUntil { dialog() !== before && dialog().findViewById<View>(R.id.btn_fetch_weather) != null })
        dialog().findViewById<View>(R.id.btn_fetch_weather).performClick()
    }

    @Test
    fun fetchingWeatherFromTheStandInFillsTheDayAndADayWithoutDataReportsTheFailure() {
        assertTrue(File("stubs/server/WeatherStandIn.java").exists())
        startWeatherStandIn()
        openCalendar()
        placeDeviceAt(116.4074, 39.9042)
        val today = LocalDate.now()
        fetchInWeatherEditor(today)
        val range = activity.getString(R.string.behavior_weather_temperature_range_format, "-3°", "6°")
        assertTrue(settleUntil { dialog().findViewById<TextView>(R.id.tv_weather_temperature)?.text == range })
        dialog().findViewById<View>(R.id.tv_right_confirm).performClick()
        assertTrue(settleUntil { fragment.binding.weatherInfoText.text.toString() == range })
        val saved = runBlocking { app.database.weatherInfoDao().getByWardrobeAndDate(wardrobeId, today.toString()) }!!
        assertEquals(-3f to 6f, saved.lowTemp to saved.highTemp)
        // The rest of the forecast is kept for the following days.
        assertTrue(settleUntil { runBlocking { app.database.weatherInfoDao().getByWardrobeAndDate(wardrobeId, today.plusDays(1).toString()) }?.highTemp == 7f })

        // Shanghai has forecasts only: a past day there has no data, and the editor says the fetch failed.
        placeDeviceAt(121.4737, 31.2304)
        val past = today.minusDays(3)
        fetchInWeatherEditor(past)
        assertTrue(settleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.behavior_weather_fetch_failed) })
        assertEquals(activity.getString(R.string.behavior_not_set), dialog().findViewById<TextView>(R.id.tv_weather_temperature).text)
    }
}
