package com.torlenor.wardrobe

import android.app.Activity
import android.app.LocaleManager
import android.content.ClipData
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.navigation.NavigationBarView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Start command (README): launches the launcher activity, or -Dlaunch.activity with -Dlaunch.extras=k=v,k2=1,
 * settles, prints the visible texts, saves target/screenshots/<Activity>.png; -Dlaunch.click=Text[|Text2] clicks then repeats
 * (a view is found by its text, a field's hint or a content description, in the topmost window first; a shown bottom-bar
 * tab by its title; a step Text:=value types value into the field found by Text, or into the field of the row Text labels;
 * @view_id=text types into the view with that id, @view_id alone clicks it, @view_id~x1,y1,x2,y2 draws a finger across
 * it, in fractions of its size; a leading ! presses and holds instead (!Text, !@view_id, !@view_id~... holds, then drags);
 * >.ui.X starts that activity as the system would); an activity the app starts is followed (knowing its caller when
 * started for a result), and a finished one goes back to the one below it with its result; permission requests are
 * allowed; the device has an internet connection and -Dlaunch.location=lat,lon as its location fix;
 * -Dlaunch.pick=FILE[,FILE2] answers the last picker, document or camera request after a step with those files.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    /**
     * Every option is a "launch."-prefixed system property, trimmed, and read as empty when unset,
     * so each caller's empty check is its default.
     */
    private fun prop(name: String) = System.getProperty("launch.$name").orEmpty().trim()
    /**
     * The toast count already reported, so each report prints only a toast that is new since the
     * one before.
     */
    private var toasts = 0

    @Test
    fun launch() {
        prop("qualifiers").ifEmpty { "w360dp-h760dp-xhdpi" }.let { RuntimeEnvironment.setQualifiers(it) }
        val app = RuntimeEnvironment.getApplication()
        // A name that starts with "." is taken as relative to the app's package: ".ui.X" becomes
        // the package name followed by ".ui.X".
        fun named(it: String) = Intent().setClassName(app, if (it.startsWith(".")) app.packageName + it else it)
        // Without -Dlaunch.activity the app's launcher intent is used, and the run fails at once
        // if the app declares none.
        val intent = prop("activity").let { if (it.isEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)!! else named(it) }
        // The device's part: an internet connection and, if given, a location fix.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        // Entries that don't parse as numbers are dropped before the count check, so anything but
        // exactly two numbers sets no location fix.
        prop("location").split(',').mapNotNull { it.trim().toDoubleOrNull() }.takeIf { it.size == 2 }?.let { (lat, lon) ->
            shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon; time = System.currentTimeMillis() })
        }
        // Entries without '=' are ignored, and only the first '=' splits, so a value may hold '='
        // but never ','.
        prop("extras").split(',').filter { '=' in it }.forEach { kv ->
            val (k, v) = kv.split('=', limit = 2)
            // The order decides the type: "true" and "false" exactly become Boolean, then Int,
            // then Long, else String. So "n=7" is an Int, "n=3000000000" is a Long, and "TRUE" or
            // "1.5" stay Strings.
            when {
                v == "true" || v == "false" -> intent.putExtra(k, v.toBoolean())
                v.toIntOrNull() != null -> intent.putExtra(k, v.toInt())
                v.toLongOrNull() != null -> intent.putExtra(k, v.toLong())
                else -> intent.putExtra(k, v)
            }
        }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        // The stack's last entry is the foreground activity, and the bottom one is never popped.
        val stack = mutableListOf<ActivityController<out Activity>>(Robolectric.buildActivity(cls, intent).setup())
        val name = cls.simpleName
        // The system's and the user's answers to what the app asked for: permissions, pickers, camera, activities.
        fun answer() {
            allow(stack.last().get())
            // Every for-result request is drained once here, so pick and follow see the same list.
            val requests = generateSequence { shadowOf(stack.last().get()).nextStartedActivityForResult }.toList()
            if (prop("pick").isNotEmpty()) pick(stack.last().get(), requests)
            follow(stack, requests)
        }
        settle()
        answer()
        report(stack.last().get().javaClass.simpleName, "start", name)
        // Blank steps are skipped, and step i is saved as "<name>-(i+1)", so the first step gives
        // "<name>-1".
        prop("click").split('|').filter { it.isNotBlank() }.forEachIndexed { i, text ->
            val hold = text.startsWith("!")
            val step = text.removePrefix("!")
            // The four coordinates must be unsigned decimals, such as "@list~0.5,0.9,0.5,0.1", and
            // the whole step must match.
            val swipe = Regex("@(\\w+)~([\\d.]+),([\\d.]+),([\\d.]+),([\\d.]+)").matchEntire(step)
            // With "@id=" and nothing after it, group 2 is still non-empty, so the field's text is
            // cleared.
            val field = if (swipe != null) null else Regex("@(\\w+)(=(.*))?").matchEntire(step)
            val typed = step.split(":=", limit = 2)
            // Lookup order: text, hint or description in the topmost window first, then a
            // bottom-bar tab title, then scrolling the top window's lists.
            val target = if (field != null || swipe != null || step.startsWith(">")) null
                else top().firstNotNullOfOrNull { find(it, typed[0]) } ?: tab(typed[0]) ?: scrollTo(typed[0])
            fun tap(view: View) {
                var v: View = view
                // This climbs to the nearest clickable ancestor but stops at a list row, so rows
                // go through their list.
                while (!v.isClickable && v.parent is View && v.parent !is AdapterView<*>) v = v.parent as View
                // A disabled view takes no tap, as on a device.
                if (!view.isEnabled || !v.isEnabled) return println("!! \"$text\" is disabled")
                // A row of a plain list (a dialog's items) is tapped through its list.
                val list = v.parent as? AdapterView<*>
                // A row that is not clickable itself is passed to the list with its position and
                // id, as a tap on the row would be.
                if (list != null && !v.isClickable) list.getPositionForView(v).let { list.performItemClick(v, it, list.getItemIdAtPosition(it)) } else v.performClick()
            }
            // The activity is started from the application context, so it needs
            // FLAG_ACTIVITY_NEW_TASK, and follow then marks it as its task's root.
            if (step.startsWith(">")) app.startActivity(named(step.drop(1)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            else if (swipe != null) {
                val id = app.resources.getIdentifier(swipe.groupValues[1], "id", app.packageName)
                val view = top().firstNotNullOfOrNull { it.findViewById<View>(id) }
                // Groups 2 to 5 hold x1, y1, x2 and y2.
                if (view == null) println("!! no view @${swipe.groupValues[1]}") else drag(view, swipe.groupValues.drop(2).map { it.toFloat() }, hold)
            } else if (field != null) {
                val id = app.resources.getIdentifier(field.groupValues[1], "id", app.packageName)
                val input = top().firstNotNullOfOrNull { it.findViewById<View>(id) }
                if (input == null) println("!! no view @${field.groupValues[1]}")
                else if (field.groupValues[2].isNotEmpty()) (input as TextView).text = field.groupValues[3]
                else if (hold) drag(input, listOf(.5f, .5f, .5f, .5f), true) else tap(input)
            } else if (target == null) println("!! no visible view with text \"${typed[0]}\"")
            else if (typed.size == 2) (target as? EditText ?: rowField(target))?.setText(typed[1]) ?: println("!! \"${typed[0]}\" is no text field")
            else if (hold) drag(target, listOf(.5f, .5f, .5f, .5f), true)
            else tap(target)
            // After every step the app settles, requests are answered and a language change is
            // applied before the screen is reported.
            settle()
            answer()
            relocalize(stack)
            report(stack.last().get().javaClass.simpleName, "after click \"$text\"", "$name-${i + 1}")
        }
        // Activities are torn down from the top of the stack down.
        stack.asReversed().forEach { it.pause().stop().destroy() }
    }

    /** Goes back from a finished activity and into one the app started, as the system would. */
    private fun follow(stack: MutableList<ActivityController<out Activity>>, requests: List<IntentForResult>) {
        while (stack.size > 1 && stack.last().get().isFinishing) {
            val done = stack.removeAt(stack.lastIndex)
            val result = shadowOf(done.get())
            // One started for a result hands it to the activity below, as the system would.
            runCatching { shadowOf(stack.last().get()).receiveResult(done.get().intent, result.resultCode, result.resultIntent) }
            done.pause().stop().destroy()
            // The activity below was hidden when this one started, and it must be shown again to
            // count in windows().
            stack.last().get().window.decorView.visibility = View.VISIBLE
            stack.last().resume()
            settle()
        }
        val app = RuntimeEnvironment.getApplication()
        // All started activities are drained, and those of other packages are only printed.
        generateSequence { shadowOf(app).nextStartedActivity }.toList().forEach { next ->
            println("-- started: ${next.component?.className ?: next} ${next.extras?.keySet()?.associateWith { k -> next.extras!!.get(k) } ?: ""}")
            if (next.component?.packageName != app.packageName) return@forEach
            val caller = stack.last().get()
            // The caller's window is hidden, so only the top activity's views are searched and
            // drawn.
            caller.window.decorView.visibility = View.GONE
            @Suppress("UNCHECKED_CAST")
            val started = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<out Activity>, next)
            // A new task's first screen is its root; one started for a result knows its caller.
            shadowOf(started.get()).setIsTaskRoot(next.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
            // The request is matched by identity with the started intent, and a negative request
            // code asks for no result, as on Android.
            if ((requests.firstOrNull { it.intent === next }?.requestCode ?: -1) >= 0) shadowOf(started.get()).setCallingActivity(caller.componentName)
            stack += started.setup()
            settle()
        }
    }

    /**
     * The language tags applied last, so an unchanged choice costs nothing.
     */
    private var appLocales = ""

    /** Plays the system's part in a per-app language change: the app's configuration takes the chosen locales (the device's when none) and its activities are recreated. */
    private fun relocalize(stack: MutableList<ActivityController<out Activity>>) {
        val app = RuntimeEnvironment.getApplication()
        val chosen = app.getSystemService(LocaleManager::class.java).applicationLocales
        if (chosen.toLanguageTags() == appLocales) return
        appLocales = chosen.toLanguageTags()
        // A copy is changed, so the live configuration only changes through updateConfiguration.
        val config = Configuration(app.resources.configuration)
        config.setLocales(if (chosen.isEmpty) Resources.getSystem().configuration.locales else chosen)
        app.resources.updateConfiguration(config, app.resources.displayMetrics)
        stack.forEach { it.configurationChange(config).visible() }
        // visible() shows every activity again, so all but the top one are hidden again.
        stack.dropLast(1).forEach { it.get().window.decorView.visibility = View.GONE }
        settle()
    }

    /** Runs the main looper with time passing and lets real threads work until the screen stops changing, shows no spinner and no background work runs. */
    private fun settle() {
        // The limit is a wall-clock deadline per call, 15000 ms unless -Dlaunch.wait gives one.
        val limit = System.currentTimeMillis() + (prop("wait").toLongOrNull() ?: 15000)
        var last = ""
        var same = 0
        // Settled means five rounds in a row without change. Each round moves looper time 100 ms
        // and sleeps 50 ms, so settling takes at least about 250 ms of real time.
        while (same < 5 && System.currentTimeMillis() < limit) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
            // The view count per window catches a change in structure that leaves the texts the
            // same.
            val now = windows().joinToString("\n") { w -> texts(w).joinToString("\n") + "#" + count(w) }
            val busy = windows().any { w -> mutableListOf<View>().also { walk(w, it) }.any { it is ProgressBar && it.isIndeterminate } } ||
                Thread.getAllStackTraces().keys.any { it.state == Thread.State.RUNNABLE && Regex("DefaultDispatcher-worker|arch_disk_io").containsMatchIn(it.name) }
            // Any change, a pending looper task or busy work starts the count again.
            if (now == last && shadowOf(Looper.getMainLooper()).isIdle && !busy) same++ else same = 0
            last = now
        }
    }

    /** Answers the activity's last runtime-permission request as the user allowing it. */
    private var asked: Any? = null
    private fun allow(activity: Activity) {
        // Requests are compared by identity with the one answered last, so the same request is
        // never answered twice.
        val request = shadowOf(activity).lastRequestedPermission?.takeIf { it !== asked } ?: return
        asked = request
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        println("-- allowed ${request.requestedPermissions.joinToString()}")
        // An all-zero array reports every permission as PERMISSION_GRANTED, whose value is 0.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        settle()
    }

    /** The shown windows, topmost first. */
    private fun top() = windows().asReversed()

    private fun windows(): List<View> {
        val g = WindowManagerGlobal.getInstance()
        // Only shown windows with a width count. They are sorted by window type, so activity (1)
        // comes before dialog (2) and before sub-windows (1000 and up), and windows without
        // WindowManager params sort first.
        return g.viewRootNames.mapNotNull { g.getRootView(it) }.filter { it.isShown && it.width > 0 }
            .sortedBy { (it.layoutParams as? WindowManager.LayoutParams)?.type ?: 0 }
    }

    private fun count(v: View): Int = if (v is ViewGroup) (0 until v.childCount).sumOf { count(v.getChildAt(it)) } + 1 else 1

    private fun visible(v: View) = v.isShown && v.getGlobalVisibleRect(Rect())

    private fun walk(v: View, out: MutableList<View>) {
        // A root view is always kept, and a hidden or clipped child is pruned together with its
        // subtree.
        if (!visible(v) && v.parent is View) return
        out += v
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), out)
    }

    /** Scrolls the topmost window's lists down, a half page at a time, until a view with [text] (or that hint) comes into sight. */
    private fun scrollTo(text: String): View? {
        // At most 12 rounds, stopping early once no list in the top window can scroll further
        // down.
        repeat(12) {
            top().firstNotNullOfOrNull { find(it, text) }?.let { return it }
            val lists = top().take(1).flatMap { shown(it) }.filter { it.canScrollVertically(1) }
            if (lists.isEmpty()) return null
            lists.forEach { it.scrollBy(0, it.height / 2) }
            // Time passes, so the lists can lay out the rows the scroll brought in.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        }
        return null
    }

    /** Every shown view, also those scrolled out of sight. */
    private fun shown(v: View): List<View> = if (!v.isShown) emptyList()
        else listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { shown(v.getChildAt(it)) } else emptyList()

    private fun textViews(root: View) = mutableListOf<View>().also { walk(root, it) }.filterIsInstance<TextView>()

    /** A view's text as it reads (word joiners dropped, no-break spaces as spaces). */
    private fun seen(t: TextView) = t.text?.toString()?.replace("\u2060", "")?.replace('\u00A0', ' ')

    /**
     * Blank text falls back to the hint in brackets, and a view with neither is left out.
     */
    private fun texts(root: View) = textViews(root).mapNotNull { t ->
        seen(t)?.takeIf { it.isNotBlank() } ?: t.hint?.let { "[$it]" }
    }

    /** A shown view with [text] (one a finger can tap first, as a dialog's button before its title of the same words). */
    private fun find(root: View, text: String) = textViews(root).filter { seen(it) == text }
        .let { all -> all.firstOrNull { generateSequence(it as View) { v -> v.parent as? View }.any { v -> v.isClickable || v is AdapterView<*> } } ?: all.firstOrNull() }
        ?: textViews(root).firstOrNull { it is EditText && it.text.isNullOrEmpty() && it.hint?.toString() == text }
        ?: mutableListOf<View>().also { walk(root, it) }.firstOrNull { it.contentDescription?.toString() == text }

    /** The shown item view of a bottom-bar tab titled [title] (unselected tabs hide their labels). */
    private fun tab(title: String): View? = top().firstNotNullOfOrNull { w ->
        mutableListOf<View>().also { walk(w, it) }.filterIsInstance<NavigationBarView>().firstNotNullOfOrNull { bar ->
            (0 until bar.menu.size()).map { bar.menu.getItem(it) }.firstOrNull { it.isVisible && it.title?.toString() == title }
                ?.let { bar.findViewById<View>(it.itemId) }?.takeIf { visible(it) }
        }
    }

    /** The text field of the row that shows [label]: the first one in its nearest enclosing group that has one. */
    private fun rowField(label: View) = generateSequence(label.parent as? View) { it.parent as? View }
        .firstNotNullOfOrNull { row -> mutableListOf<View>().also { walk(row, it) }.firstOrNull { it is EditText } } as EditText?

    /**
     * A finger drawn across [view] from (x1, y1) to (x2, y2), given as fractions of its size. A [hold] first rests past the
     * long-press time and goes through the view's window as a touch does, so rows and lists see it on its way.
     */
    private fun drag(view: View, at: List<Float>, hold: Boolean = false) {
        // Without a hold the eleven events get made-up times 16 ms apart, 160 ms in all, in the
        // view's own coordinates.
        val start = SystemClock.uptimeMillis()
        // A hold goes to the window's root, so the view's offset in its window is added to every
        // point.
        val to = if (hold) view.rootView else view
        val off = IntArray(2).also { if (hold) view.getLocationInWindow(it) }
        (0..10).forEach { i ->
            val x = off[0] + view.width * (at[0] + (at[2] - at[0]) * i / 10f)
            val y = off[1] + view.height * (at[1] + (at[3] - at[1]) * i / 10f)
            // The first point presses down, the last lifts, and the nine between move.
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 10 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val time = if (hold) SystemClock.uptimeMillis() else start + i * 16L
            MotionEvent.obtain(start, time, action, x, y, 0).also { to.dispatchTouchEvent(it) }.recycle()
            // The press rests past the long-press time; after each move the time passes and a bounded number of due tasks
            // run, as a list's edge auto-scroll keeps posting while held.
            if (hold && i == 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
            else if (hold) ShadowSystemClock.advanceBy(Duration.ofMillis(50L))
            // The limit of 100 tasks ends each move even while auto-scroll keeps posting work.
            if (hold && i > 0) repeat(100) { shadowOf(Looper.getMainLooper()).takeUnless { it.isIdle }?.runOneTask() }
        }
    }

    /** Answers the last activity-for-result request (picker, document, camera) with the -Dlaunch.pick files. */
    private fun pick(activity: Activity, requests: List<IntentForResult>) {
        val shadow = shadowOf(activity)
        // The last request aimed outside the app's package that is not a permission request.
        val request = requests.lastOrNull { it.intent.component?.packageName != activity.packageName && "REQUEST_PERMISSIONS" !in it.intent.action.orEmpty() } ?: return
        // Relative paths resolve against the working directory.
        val uris = prop("pick").split(',').filter { it.isNotBlank() }.map { Uri.fromFile(File(it.trim()).absoluteFile) }
        // A camera app writes its photo to the uri the request gives.
        @Suppress("DEPRECATION")
        val output = request.intent.takeIf { it.action == MediaStore.ACTION_IMAGE_CAPTURE }?.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        if (output != null) {
            // The first file is copied into the request's output uri, so at least one file is
            // needed.
            activity.contentResolver.openOutputStream(output)!!.use { out -> File(uris.first().path!!).inputStream().use { it.copyTo(out) } }
            println("-- photo taken: ${uris.first()} to $output")
            // The result carries no data, because the photo is already at the output uri.
            shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent())
            return settle()
        }
        // The first file is both the data uri and the first clip item, and the others only join
        // the clip.
        val data = Intent().setData(uris.first())
        data.clipData = ClipData.newRawUri(null, uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        println("-- answered ${request.intent.action ?: request.intent} with $uris")
        shadow.receiveResult(request.intent, Activity.RESULT_OK, data)
        settle()
    }

    private fun report(name: String, step: String, file: String) {
        val ws = windows()
        println("== $name ($step) ==")
        ws.forEachIndexed { i, w ->
            val type = (w.layoutParams as? WindowManager.LayoutParams)?.type ?: 0
            // Window types: 1 is the base application window, 2 an application window, and 1000 to
            // 1999 are sub-windows.
            if (ws.size > 1) println("-- window ${i + 1}: " + when (type) { 1 -> "activity"; 2 -> "dialog"; in 1000..1999 -> "popup"; else -> "type $type" })
            texts(w).forEach { println(it) }
        }
        // Only the latest toast's text is printed, even if several were shown since the last
        // report.
        if (ShadowToast.shownToastCount() > toasts) println("-- toast: " + ShadowToast.getTextOfLatestToast())
        toasts = ShadowToast.shownToastCount()
        val dm = RuntimeEnvironment.getApplication().resources.displayMetrics
        val bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        for (w in ws) {
            val lp = w.layoutParams as? WindowManager.LayoutParams
            if (lp != null && lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                // The dim covers everything drawn so far, under the window that asked for it. A
                // dimAmount of 0.6 gives an alpha of 153.
                canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            }
            val at = IntArray(2).also { w.getLocationOnScreen(it) }
            // A smaller window that reports (0,0) is placed by its gravity, centered when it has
            // none. A 300×200 px dialog on the 720×1520 px default screen lands at 210, 660.
            if (at[0] == 0 && at[1] == 0 && lp != null && (w.width < bitmap.width || w.height < bitmap.height)) {
                val r = Rect()
                Gravity.apply(if (lp.gravity == 0) Gravity.CENTER else lp.gravity, w.width, w.height,
                    Rect(0, 0, bitmap.width, bitmap.height), lp.x, lp.y, r)
                at[0] = r.left; at[1] = r.top
            }
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            w.draw(canvas)
            canvas.restore()
        }
        // Paths are under the basedir property when it is set, otherwise under the working
        // directory.
        val out = File(System.getProperty("basedir") ?: ".", "target/screenshots/$file.png")
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $out")
    }
}
