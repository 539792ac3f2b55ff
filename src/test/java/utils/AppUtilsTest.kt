/*
 * Installs fake packages in the shadow package manager, each backed by an APK of a chosen byte
 * length in a temporary folder, and checks how AppUtils lists and classifies them. Kind 0 lists
 * third-party apps with their APK size, kind 1 lists system apps, and kind 2 of getPackageInfoList
 * includes both. The FLAG_SYSTEM bit decides which list a package falls into.
 */
package utils

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {
    @get:Rule
    val temp = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()

    /**
     * The APK is filled with apkBytes zero bytes, so the listed size can be checked exactly, for
     * example 1234 for the game. Both source directories point to that file.
     */
    private fun install(name: String, flags: Int, apkBytes: Int) {
        val apk = temp.newFile("$name.apk")
        apk.writeBytes(ByteArray(apkBytes))
        val info = PackageInfo()
        info.packageName = name
        info.applicationInfo = ApplicationInfo().also {
            it.packageName = name
            it.flags = flags
            it.sourceDir = apk.path
            it.publicSourceDir = apk.path
        }
        shadowOf(app.packageManager).installPackage(info)
    }

    @Test
    fun installedAppsAreListedByKindWithTheirApkSize() {
        install("com.example.game", 0, 1234)
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM, 55)

        val thirdParty = AppUtils.getAppInfoList(app, 0).associate { it!!.packageInfo.packageName to it.size }
        assertEquals(1234L, thirdParty["com.example.game"])
        assertFalse("com.example.system" in thirdParty)
        val system = AppUtils.getAppInfoList(app, 1).map { it!!.packageInfo.packageName }
        assertTrue("com.example.system" in system)
        assertFalse("com.example.game" in system)
        assertEquals(setOf("com.example.game", "com.example.system"),
            AppUtils.getPackageInfoList(app, 2).map { it.packageName }.filter { it.startsWith("com.example.") }.toSet())

        assertTrue(AppUtils.isAppInstalled(app, "com.example.game"))
        assertTrue(AppUtils.isSystemApp("com.example.system"))
        assertFalse(AppUtils.isSystemApp("com.example.game"))
    }

    @Test
    fun unknownPackagesAreNotInstalled() {
        assertFalse(AppUtils.isAppInstalled(app, "com.example.none"))
        // An empty package name is reported as not installed rather than causing a failure.
        assertFalse(AppUtils.isAppInstalled(app, ""))
    }
}
