/*
 * Checks that each of MainApplication's packages builds every module it lists, under the listed
 * name and as a TurboModule, and that an unknown name gives null.
 */
package unnamed

import com.facebook.react.bridge.ReactApplicationContext
import `fun`.upup.musicfree.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReactPackageSelectorTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val context = ReactApplicationContext(app)

    @Test
    fun eachPackageMakesItsModulesAndNamesThem() {
        // The app's packages, in the order that MainApplication hands them to the React host.
        val expected = listOf(
            listOf("ReactNativeFs"), listOf("NativeAudioEngine", "NativeMediaLibrary", "NativeSessionLyric"),
            listOf("NativeDownloadEngine"), listOf("NativeSystem"), listOf("NativeTimer"), listOf("NativeAudioTags"),
            listOf("NativeFloatingLyric"), listOf("NativeMediaScanner"), listOf("NativeSharedStorage"),
            listOf("NativeAppWidget"),
        )
        // Compares, package by package and in order, the module names each package's info provider
        // lists.
        assertEquals(expected, app.packages.map { it.reactModuleInfoProvider.reactModuleInfos.keys.toList() })
        for (pkg in app.packages) {
            val infos = pkg.reactModuleInfoProvider.reactModuleInfos
            for (name in infos.keys) {
                val module = pkg.getModule(name, context)!!
                assertEquals(name, module.name)
                assertEquals(name, infos.getValue(name).name())
                assertEquals(true, infos.getValue(name).isTurboModule)
                // Each built module is invalidated right after its checks, so none stays live
                // while the next one is built.
                module.invalidate()
            }
            assertNull(pkg.getModule("NativeUnknown", context))
        }
        // Ten packages are listed above, and a selector built with 10 lists no modules at all.
        assertEquals(emptyMap<String, Any>(), ReactPackageSelector(10).reactModuleInfoProvider.reactModuleInfos)
    }
}
