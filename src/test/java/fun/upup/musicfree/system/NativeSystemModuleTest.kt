/*
 * Tests the system module's permission checks, settings shortcuts, storage volume listing and
 * immersive bar control through Robolectric shadows. Each request method starts a settings
 * activity, which the tests read back from the shadow application. With checkActivities on, only
 * intents that resolve can start, which exposes the fallback order. Some tests change SDK_INT by
 * reflection, and it is restored to 35 after each test. The immersive test builds a real
 * MainActivity and resumes it through the React context, because the bar setting is applied on
 * resume.
 */
package `fun`.upup.musicfree.system

import android.Manifest
import android.app.AppOpsManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.UserHandle
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.provider.Settings
import android.view.WindowInsetsController
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import `fun`.upup.musicfree.MainActivity
import `fun`.upup.musicfree.call
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NativeSystemModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val context = ReactApplicationContext(app)
    private val module = NativeSystemModule(context)
    /**
     * The package URI that the settings intents must carry.
     */
    private val packageUri = Uri.parse("package:fun.upup.musicfree")

    @After
    fun restoreSdk() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)

    @Test
    fun overlayPermissionAndItsSettingsScreen() {
        // Overlay permission starts off and then follows ShadowSettings.
        assertEquals(false, call(module::canDrawOverlays).value)
        ShadowSettings.setCanDrawOverlays(true)
        assertEquals(true, call(module::canDrawOverlays).value)

        assertEquals(null, call(module::openOverlaySettings).code)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.action)
        assertEquals(packageUri, started.data)
        // Without an activity the intent starts a new task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun settingsFallBackInOrderAndRejectWhenNoneExists() {
        // With checkActivities on and no activities registered, nothing resolves, so the overlay
        // and battery shortcuts reject.
        shadowOf(app).checkActivities(true)
        assertEquals("E_OVERLAY", call(module::openOverlaySettings).code)
        assertEquals("E_BATTERY", call(module::requestIgnoreBatteryOptimizations).code)

        // Registering only the app details screen lets requestAllFilesAccess succeed through that
        // screen, since the dedicated screen does not resolve.
        val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri)
        shadowOf(app.packageManager).addResolveInfoForIntent(details, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "Details" }
        })
        assertEquals(null, call(module::requestAllFilesAccess).code)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun batteryOptimizations() {
        assertEquals(false, call(module::isIgnoringBatteryOptimizations).value)
        // The result follows the shadow PowerManager's setting for this package.
        shadowOf(app.getSystemService(android.os.PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        assertEquals(true, call(module::isIgnoringBatteryOptimizations).value)

        // The request asks about this package directly, not through a general list.
        call(module::requestIgnoreBatteryOptimizations)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.action)
        assertEquals(packageUri, started.data)
    }

    @Test
    fun allFilesAccess() {
        // Once an external dir exists, access counts as granted until the manage-external-storage
        // app-op is set to MODE_ERRORED.
        ShadowEnvironment.addExternalDir("sdcard")
        assertEquals(true, call(module::isAllFilesAccessGranted).value)
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ERRORED)
        assertEquals(false, call(module::isAllFilesAccessGranted).value)

        // At the default API level, the request opens the all-files access screen.
        call(module::requestAllFilesAccess)
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun beforeApi30AllFilesAccessNeedsBothStoragePermissions() {
        // On API 29, both read and write storage permissions are needed, and read alone is not
        // enough. The request opens the app details screen instead.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 29)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        assertEquals(false, call(module::isAllFilesAccessGranted).value)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertEquals(true, call(module::isAllFilesAccessGranted).value)

        call(module::requestAllFilesAccess)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun storageVolumesOnePerPath() {
        val storage = shadowOf(app.getSystemService(StorageManager::class.java))
        val card = File("/storage/CARD")
        // The helper sets removable to the opposite of primary, so a non-primary card reports
        // isRemovable true.
        fun volume(id: String, path: File, primary: Boolean, state: String) = StorageVolume(
            id, path, path, id, primary, !primary, primary, false, false, 0L, UserHandle.of(0), null, null, state)
        storage.addStorageVolume(volume("card", card, false, Environment.MEDIA_MOUNTED))
        // Two volumes at the same path collapse into one entry.
        storage.addStorageVolume(volume("again", card, false, Environment.MEDIA_MOUNTED))

        val volumes = call(module::getStorageVolumes).value as ReadableArray
        assertEquals(1, volumes.size())
        // name is left out of the comparison, so only the path and the three flags are checked.
        assertEquals(
            mapOf("path" to "/storage/CARD", "isPrimary" to false, "isRemovable" to true, "isMounted" to true),
            volumes.getMap(0)!!.toHashMap().filterKeys { it != "name" })
    }

    @Test
    fun storageVolumesRejectOnceInvalidated() {
        // After invalidate, the listing rejects with E_STORAGE_VOLUMES.
        module.invalidate()
        assertEquals("E_STORAGE_VOLUMES", call(module::getStorageVolumes).code)
    }

    @Test
    fun immersiveBarsAreAppliedAgainOnResume() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The flag is set before the resume. Resuming the host applies it to the activity window,
        // where bars reappear briefly on swipe.
        module.setImmersiveSystemBars(true)
        ShadowLooper.idleMainLooper()
        context.onHostResume(activity)
        ShadowLooper.idleMainLooper()
        val controller = activity.window.insetsController!!
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, controller.systemBarsBehavior)

        // Turning it off restores the default bar behavior on the same controller.
        module.setImmersiveSystemBars(false)
        ShadowLooper.idleMainLooper()
        assertEquals(WindowInsetsController.BEHAVIOR_DEFAULT, controller.systemBarsBehavior)
    }
}
