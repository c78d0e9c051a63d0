/*
 * A React Native module that exposes Android system actions to JS: it opens settings screens for
 * overlay, all-files access and battery optimization, reports those grants, lists storage volumes,
 * toggles immersive system bars and ends the process. The settings-opening methods share
 * startFirstAvailable, which tries a list of intents in order and reports whether any launched.
 * Storage enumeration runs on a single background thread and checks the destroyed flag that
 * invalidate sets. The requested immersive state is kept in a field so the lifecycle listener
 * registered at construction can re-apply it on resume.
 */
package `fun`.upup.musicfree.system

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.os.Process
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.module.annotations.ReactModule
import `fun`.upup.musicfree.specs.NativeSystemSpec
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import kotlin.system.exitProcess

/**
 * Bridges small Android system-level capabilities to JS.
 */
@ReactModule(name = NativeSystemModule.NAME)
class NativeSystemModule(private val reactContext: ReactApplicationContext) :
    NativeSystemSpec(reactContext), LifecycleEventListener {

    // Written by invalidate(), read by the single IO thread job in progress.
    @Volatile
    private var destroyed = false

    // Remembered so the immersive bars can be re-applied on resume.
    @Volatile
    private var immersiveRequested = false

    // Reused for every enumeration: each call enqueues one task, and the thread
    // is reclaimed by shutdown() in invalidate().
    private val ioExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    init {
        // Registered for the module's whole life; invalidate is the only place it is removed.
        reactContext.addLifecycleEventListener(this)
    }

    // Re-apply immersive mode when the host comes back to the foreground.
    override fun onHostResume() {
        // Only an enabled request is re-applied; a disabled one leaves the bars as the system
        // restored them.
        if (immersiveRequested) {
            applyImmersiveSystemBars(true)
        }
    }

    override fun onHostPause() {}

    override fun onHostDestroy() {}

    // Detach so lifecycle callbacks stop referencing this instance, and tear the
    // IO pool down with it. Pending enumeration jobs reject their promise; new
    // work is refused.
    override fun invalidate() {
        // Set before shutdown so a task that is still queued sees the flag when it finally runs.
        destroyed = true
        ioExecutor.shutdown()
        reactContext.removeLifecycleEventListener(this)
        super.invalidate()
    }

    override fun openOverlaySettings(promise: Promise) {
        val packageUri = "package:${reactContext.packageName}".toUri()
        // Ordered from most to least specific: this app's overlay toggle, then the general overlay
        // list, then the app details page as a last resort.
        val intents = listOf(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri),
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION),
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri),
        )

        if (startFirstAvailable(intents)) {
            promise.resolve(null)
        } else {
            promise.reject("E_OVERLAY", "no overlay settings activity")
        }
    }

    override fun canDrawOverlays(promise: Promise) {
        promise.resolve(Settings.canDrawOverlays(reactContext))
    }

    override fun exitApp() {
        // finishAndRemoveTask also drops the task from recents; exitProcess only runs if
        // killProcess has not already ended the process.
        reactContext.currentActivity?.finishAndRemoveTask()
        Process.killProcess(Process.myPid())
        exitProcess(status = 0)
    }

    override fun isAllFilesAccessGranted(promise: Promise) {
        // From API 30 all-files access is a special grant queried by isExternalStorageManager;
        // below that both legacy storage permissions must be granted to resolve true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            promise.resolve(Environment.isExternalStorageManager())
            return
        }

        val readGranted =
            ContextCompat.checkSelfPermission(
                reactContext,
                Manifest.permission.READ_EXTERNAL_STORAGE,
            ) == PackageManager.PERMISSION_GRANTED
        val writeGranted =
            ContextCompat.checkSelfPermission(
                reactContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            ) == PackageManager.PERMISSION_GRANTED
        promise.resolve(readGranted && writeGranted)
    }

    override fun requestAllFilesAccess(promise: Promise) {
        val packageUri = "package:${reactContext.packageName}".toUri()
        // Before API 30 there is no all-files screen, so only the app details page, where storage
        // permissions can be granted, is tried.
        val intents = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            listOf(
                Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, packageUri),
                Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION),
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri),
            )
        } else {
            listOf(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri))
        }

        if (startFirstAvailable(intents)) {
            promise.resolve(null)
        } else {
            promise.reject("E_ALL_FILES_ACCESS", "no settings activity")
        }
    }

    override fun getStorageVolumes(promise: Promise) {
        try {
            // Keeps enumeration off the calling thread; after shutdown, execute throws instead of
            // queuing, which is mapped to a rejection.
            ioExecutor.execute { resolveStorageVolumes(promise) }
        } catch (_: RejectedExecutionException) {
            promise.reject("E_STORAGE_VOLUMES", "module destroyed")
        }
    }

    override fun isIgnoringBatteryOptimizations(promise: Promise) {
        val powerManager = reactContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        promise.resolve(powerManager.isIgnoringBatteryOptimizations(reactContext.packageName))
    }

    override fun requestIgnoreBatteryOptimizations(promise: Promise) {
        val packageUri = "package:${reactContext.packageName}".toUri()
        // The first intent shows the per-app exemption prompt; the second opens the general list
        // if that prompt is unavailable.
        val intents = listOf(
            Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, packageUri),
            Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
        )
        if (startFirstAvailable(intents)) {
            promise.resolve(null)
        } else {
            promise.reject("E_BATTERY", "no battery optimization settings activity")
        }
    }

    override fun setImmersiveSystemBars(enabled: Boolean) {
        // Stored before applying, so a request made while no activity is attached still takes
        // effect on the next resume.
        immersiveRequested = enabled
        applyImmersiveSystemBars(enabled)
    }

    // Window insets must be changed on the UI thread.
    private fun applyImmersiveSystemBars(enabled: Boolean) {
        UiThreadUtil.runOnUiThread {
            // With no current activity nothing is changed; onHostResume covers that case later.
            val window = reactContext.currentActivity?.window ?: return@runOnUiThread
            val controller = WindowInsetsControllerCompat(window, window.decorView)
            if (enabled) {
                // Swiping shows the bars only briefly, after which they hide again.
                controller.systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                controller.hide(WindowInsetsCompat.Type.systemBars())
            } else {
                // Bars are shown before the behavior is reset, undoing the enable branch in
                // reverse order.
                controller.show(WindowInsetsCompat.Type.systemBars())
                controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_SWIPE
            }
        }
    }

    // Raw enumeration, run on the IO executor.
    private fun resolveStorageVolumes(promise: Promise) {
        if (destroyed) {
            promise.reject("E_STORAGE_VOLUMES", "module destroyed")
            return
        }

        try {
            val result = Arguments.createArray()
            // Paths are deduplicated and the first entry wins, because several files dirs can map
            // to the same root.
            val seenPaths = HashSet<String>()
            for ((directory, volume, fallbackApplicable) in volumeDirectories()) {
                val path = directory.absolutePath
                if (!seenPaths.add(path)) continue

                // Without a StorageVolume, the root counts as primary only if it equals the legacy
                // external storage path, for example "/storage/emulated/0".
                val isPrimary = volume?.isPrimary
                    ?: (path == Environment.getExternalStorageDirectory()?.absolutePath)
                val state = volume?.state ?: Environment.getExternalStorageState(directory)

                result.pushMap(Arguments.createMap().apply {
                    putString("path", path)
                    putString("name", volume?.getDescription(reactContext).orEmpty())
                    putBoolean("isPrimary", isPrimary)
                    // When no volume is known, any non-primary root is assumed removable.
                    putBoolean("isRemovable", volume?.isRemovable ?: !isPrimary)
                    // MEDIA_UNKNOWN counts as mounted only for roots derived from app files dirs,
                    // which the system returned as existing directories.
                    putBoolean(
                        "isMounted",
                        state == Environment.MEDIA_MOUNTED ||
                            state == Environment.MEDIA_MOUNTED_READ_ONLY ||
                            (fallbackApplicable && state == Environment.MEDIA_UNKNOWN),
                    )
                })
            }
            promise.resolve(result)
        } catch (error: Exception) {
            // Any failure during enumeration rejects the whole call; no partial list is returned.
            promise.reject("E_STORAGE_VOLUMES", error.message ?: "cannot enumerate storage volumes")
        }
    }

    private fun startFirstAvailable(intents: List<Intent>): Boolean {
        // Read once, so every intent in the list is started the same way.
        val activity = reactContext.currentActivity

        for (intent in intents) {
            // Only ActivityNotFoundException moves on to the next intent; any other exception,
            // such as a SecurityException, escapes to the caller.
            try {
                if (activity != null) {
                    activity.startActivity(intent)
                } else {
                    // Starting from a non-activity context needs a new task, otherwise
                    // startActivity throws.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    reactContext.startActivity(intent)
                }
                return true
            } catch (_: ActivityNotFoundException) {
            }
        }

        // Reached when the list is empty or no intent had a matching activity.
        return false
    }

    private fun volumeDirectories(): List<VolumeDirectory> {
        // A missing storage service yields an empty list, so JS receives an empty array rather
        // than a rejection.
        val storageManager =
            reactContext.getSystemService(Context.STORAGE_SERVICE) as? StorageManager
                ?: return emptyList()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Volumes without a directory are dropped from the list.
            return storageManager.storageVolumes.mapNotNull { volume ->
                volume.directory?.let { VolumeDirectory(it, volume, fallbackApplicable = false) }
            }
        }

        // Before API 30 a StorageVolume exposes no directory, so the roots are
        // derived from the app's external files dirs.
        return reactContext.getExternalFilesDirs(null).filterNotNull().mapNotNull { filesDir ->
            val root = volumeRootOf(filesDir) ?: return@mapNotNull null
            // Any lookup failure becomes a null volume, and resolveStorageVolumes then falls back
            // to Environment-based values.
            val volume = runCatching { storageManager.getStorageVolume(filesDir) }.getOrNull()
            VolumeDirectory(root, volume, fallbackApplicable = true)
        }
    }

    // Strips the per-app "/Android/data/..." suffix to get the volume's mount root.
    private fun volumeRootOf(filesDir: File): File? {
        val path = filesDir.absolutePath
        // For "/storage/emulated/0/Android/data/com.example/files" the segment starts at index 19,
        // giving root "/storage/emulated/0"; an index of 0 or -1 returns null and the dir is
        // skipped.
        val relativeIndex = path.indexOf(ANDROID_DATA_SEGMENT)
        return if (relativeIndex > 0) File(path.substring(0, relativeIndex)) else null
    }

    /**
     * fallbackApplicable is true only for roots derived from files dirs before API 30, which
     * relaxes the mounted check.
     */
    private data class VolumeDirectory(
        val directory: File,
        val volume: StorageVolume?,
        val fallbackApplicable: Boolean,
    )

    companion object {
        private const val ANDROID_DATA_SEGMENT = "/Android/data/"
        const val NAME = "NativeSystem"
    }
}
