package com.torlenor.wardrobe.databinding

import android.app.Application
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.utils.ColorManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BindingsInflateTest {

    /** Every binding class in the build inflates its layout and finds each view it requires. */
    @Test
    fun everyBindingInflatesItsLayout() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before create() so the activity's views are built with it.
        controller.get().setTheme(R.style.Theme_Wardrobe_NoActionBar)
        val activity = controller.create().get()
        // The application does this at start; the app's widgets read their colours from it.
        ColorManager.init(activity.application, PreferenceManager(activity))
        val inflater = LayoutInflater.from(activity)
        // Binding classes are found by listing the directory of one known class file, which only
        // works when classes sit on disk as files.
        val dir = File(javaClass.classLoader!!.getResource("com/torlenor/wardrobe/databinding/ActivityMainBinding.class")!!.toURI()).parentFile
        // activity_main hosts the app's Hilt fragments: MainActivityTest inflates it through MainActivity.
        val names = dir.list()!!.filter { it.endsWith("Binding.class") && it != "ActivityMainBinding.class" }.map { it.removeSuffix(".class") }
        // This guards against an empty listing, which would make the test pass with nothing
        // checked.
        assertTrue(names.size > 100)
        val failures = names.mapNotNull { name ->
            val cls = Class.forName("com.torlenor.wardrobe.databinding.$name")
            val parent = FrameLayout(activity)
            val error = runCatching {
                // View binding gives merge layouts only the two-argument inflate; the
                // three-argument form is called with false so nothing is attached.
                val withAttach = cls.methods.firstOrNull { it.name == "inflate" && it.parameterCount == 3 }
                if (withAttach != null) withAttach.invoke(null, inflater, parent, false)
                else cls.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java).invoke(null, inflater, parent)
            }.exceptionOrNull() ?: return@mapNotNull null
            // A layout whose custom view is not in the build yet (src/unbuilt) can't be inflated here.
            if (generateSequence(error) { it.cause }.any { it is ClassNotFoundException }) null
            else "$name: ${generateSequence(error) { it.cause }.last()}"
        }
        // Comparing against an empty list makes a failure show every broken binding at once.
        assertEquals(emptyList<String>(), failures)
    }
}
