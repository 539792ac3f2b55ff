/*
 * Tests the skin manager end to end. It builds a real skin APK and a real compiled layout with
 * aapt, inflates a marked TextView through SkinLayoutInflater, then dispatches skins and checks
 * the view's colours. The singleton manager is initialised with a lambda that maps a skin name to
 * a SkinInfo. Results arrive through the LoadCallback set by setSkinLogger, and the test does not
 * assume dispatchTask has finished when it returns: awaitEvent polls the recorded events. The
 * third test bypasses the manager and applies a TextViewSkinItem directly.
 */
package com.zm.lib.skinmanager

import android.content.res.XmlResourceParser
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.wifi.R
import com.zm.lib.skinmanager.Dispatching.SkinInfo
import com.zm.lib.skinmanager.Dispatching.SkinResources
import com.zm.lib.skinmanager.SkinCallbacks.LoadCallback
import com.zm.lib.skinmanager.skinitem.TextViewSkinItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.io.FileNotFoundException
import java.util.Properties
import java.util.zip.ZipFile

/**
 * A skin is an APK of resources named like the app's. The tests build one with aapt: colorPrimary red.
 * The marked view comes from a layout compiled by aapt against the app's resources (a feature split
 * of the app's resource APK), so its attributes carry the app's resource ids as a real layout does.
 */
@RunWith(RobolectricTestRunner::class)
class SkinManagerTest {
    /**
     * Gives each test a fresh folder, deleted after the test.
     */
    @get:Rule
    val temp = TemporaryFolder()

    /**
     * The framework resource APK that aapt links against through -I, so android: attributes and
     * namespaces resolve.
     */
    private val framework = "/usr/share/android-framework-res/framework-res.apk"
    private val inflater = SkinLayoutInflater()
    /**
     * Holds entries such as "start red" and "success red" in the order the callback reported them.
     */
    private val events = mutableListOf<String>()
    /**
     * The exception passed to the last onFailure, if any.
     */
    private var failure: Exception? = null

    private val callback = object : LoadCallback {
        override fun onStart(skinName: String) {
            events.add("start $skinName")
        }

        override fun onSuccess(skinName: String) {
            events.add("success $skinName")
        }

        override fun onFailure(skinName: String?, msg: String?, exception: Exception?) {
            events.add("failure $skinName")
            failure = exception
        }
    }

    @After
    fun tearDown() {
        // Releases the items the inflater tracked, so no view stays registered into the next test.
        inflater.releaseItems()
    }

    private fun aapt(vararg args: String) {
        // Merging stderr into stdout puts all of the tool's output into the assertion message when
        // aapt exits non-zero.
        val process = ProcessBuilder(listOf("aapt") + args).redirectErrorStream(true).start()
        // Reading all output before waitFor keeps the tool from blocking on a full pipe.
        val output = process.inputStream.bufferedReader().readText()
        assertEquals(output, 0, process.waitFor())
    }

    /**
     * Only the colour name has to match the app's; the skin's package name differs.
     */
    private fun buildSkin(): File {
        val dir = temp.newFolder("skin")
        File(dir, "AndroidManifest.xml").writeText(
            """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.example.skin.red"/>"""
        )
        File(dir, "res/values").mkdirs()
        File(dir, "res/values/colors.xml").writeText(
            """<resources><color name="colorPrimary">#FFFF0000</color></resources>"""
        )
        val apk = File(temp.root, "red.skin")
        aapt("package", "-f", "-M", "$dir/AndroidManifest.xml", "-S", "$dir/res", "-I", framework, "-F", apk.path)
        return apk
    }

    /** The start tag of a TextView marked skin:enable, with background and text colour @color/colorPrimary. */
    private fun markedTextView(): XmlResourceParser {
        val dir = temp.newFolder("layout")
        File(dir, "AndroidManifest.xml").writeText(
            """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.google.wifi" split="skintest"/>"""
        )
        File(dir, "res/layout").mkdirs()
        File(dir, "res/layout/skin_view.xml").writeText(
            """<TextView xmlns:android="http://schemas.android.com/apk/res/android"
                xmlns:skin="http://schemas.android.com/clskinmanager"
                android:layout_width="wrap_content" android:layout_height="wrap_content"
                skin:enable="true"
                android:background="@color/colorPrimary"
                android:textColor="@color/colorPrimary" />"""
        )
        val props = Properties()
        // The test config on the classpath gives the path of the app's resource APK, which
        // --feature-of uses below.
        javaClass.classLoader!!.getResourceAsStream("com/android/tools/test_config.properties").use { props.load(it) }
        val apk = File(temp.root, "layout.apk")
        aapt(
            "package", "-f", "-M", "$dir/AndroidManifest.xml", "-S", "$dir/res", "-I", framework,
            "--feature-of", props.getProperty("android_resource_apk"), "-F", apk.path
        )
        // Takes the compiled binary XML of the layout out of the built APK.
        val bytes = ZipFile(apk).use { zip -> zip.getInputStream(zip.getEntry("res/layout/skin_view.xml")).readBytes() }
        // XmlBlock is a hidden framework class. Reflection builds one from the bytes and opens a
        // parser over it, so the attributes arrive as in real inflation.
        val block = Class.forName("android.content.res.XmlBlock").getDeclaredConstructor(ByteArray::class.java)
            .apply { isAccessible = true }.newInstance(bytes)
        val parser = block.javaClass.getDeclaredMethod("newParser").apply { isAccessible = true }
            .invoke(block) as XmlResourceParser
        // The empty loop advances the parser to the first start tag, the TextView.
        while (parser.next() != XmlPullParser.START_TAG) {
        }
        return parser
    }

    /**
     * Polls for up to 10 s, sleeping 20 ms and idling the main looper on each pass so that posted
     * callbacks run. The failure message lists every event seen.
     */
    private fun awaitEvent(expected: String) {
        val deadline = System.currentTimeMillis() + 10_000
        while (expected !in events && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("$expected in $events", expected in events)
    }

    /**
     * Fails with a ClassCastException unless the background is a ColorDrawable, which a colour
     * resource gives.
     */
    private fun TextView.backgroundColor() = (background as ColorDrawable).color

    @Test
    fun markedViewsTakeTheSkinsResourcesAndGoBackToTheAppsOnRestore() {
        val skin = buildSkin()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val manager = SkinManager.getInstance()
        // Only "red" maps to the built skin; every other name gives null.
        manager.initialize(activity.application) { name, _ -> if (name == "red") SkinInfo("red", skin, null) else null }

        // The inflater reads skin:enable from the parsed attributes and tracks the new view.
        val view = inflater.onCreateView(null, "TextView", activity, markedTextView()) as TextView
        val appColor = activity.getColor(R.color.colorPrimary)
        assertEquals(appColor, view.backgroundColor())

        manager.setSkinLogger(callback)
        manager.dispatchTask("red")
        awaitEvent("success red")
        // Both attributes bound to colorPrimary take the skin's red.
        assertEquals(0xFFFF0000.toInt(), view.backgroundColor())
        assertEquals(0xFFFF0000.toInt(), view.currentTextColor)

        manager.dispatchTask("default")
        val deadline = System.currentTimeMillis() + 10_000
        // The test waits on the colour itself, not on a callback event.
        while (view.backgroundColor() != appColor && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(appColor, view.backgroundColor())
        assertEquals(appColor, view.currentTextColor)
    }

    @Test
    fun aMissingSkinFileFailsAndKeepsTheCurrentLook() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val manager = SkinManager.getInstance()
        val missing = File(temp.root, "missing.skin")
        // Every name maps to a file that does not exist.
        manager.initialize(activity.application) { name, _ -> SkinInfo(name, missing, null) }
        val view = inflater.onCreateView(null, "TextView", activity, markedTextView()) as TextView

        manager.setSkinLogger(callback)
        manager.dispatchTask("blue")
        awaitEvent("failure blue")
        assertTrue(failure is FileNotFoundException)
        // After the failure, the view keeps the app's colour.
        assertEquals(activity.getColor(R.color.colorPrimary), view.backgroundColor())
    }

    @Test
    fun aSkinnedStartDrawableKeepsTheEndDrawable() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = TextView(activity)
        val end = ColorDrawable(Color.BLUE)
        // The end drawable sits at index 2 of the relative compound drawables.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, end, null)
        val item = TextViewSkinItem(view)
        item.setAttributes(listOf(SkinAttribute("android_drawableStart", "drawable", R.drawable.bg_white_layout)))

        item.applySkin(SkinResources(activity))
        assertNotNull(view.compoundDrawablesRelative[0])
        // Applying the start drawable must leave the very same end drawable instance in place.
        assertSame(end, view.compoundDrawablesRelative[2])
    }
}
