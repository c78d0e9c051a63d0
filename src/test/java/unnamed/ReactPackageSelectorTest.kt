package unnamed

import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReactPackageSelectorTest {
    private val context = ReactApplicationContext(RuntimeEnvironment.getApplication())

    @Test
    fun eachPackageMakesItsModulesAndNamesThem() {
        val expected = mapOf(
            0 to listOf("NativeAppWidget"), 1 to listOf("NativeAudioEngine", "NativeMediaLibrary", "NativeSessionLyric"),
            2 to listOf("NativeAudioTags"), 3 to listOf("NativeDownloadEngine"), 4 to listOf("NativeFloatingLyric"),
            5 to listOf("NativeMediaScanner"), 6 to listOf("NativeSharedStorage"), 7 to listOf("NativeSystem"),
            8 to listOf("NativeTimer"), 13 to listOf("ReactNativeFs"),
        )
        for ((id, names) in expected) {
            val pkg = ReactPackageSelector(id)
            val infos = pkg.reactModuleInfoProvider.reactModuleInfos
            assertEquals(names, infos.keys.toList())
            for (name in names) {
                val module = pkg.getModule(name, context)!!
                assertEquals(name, module.name)
                assertEquals(name, infos.getValue(name).name())
                assertEquals(true, infos.getValue(name).isTurboModule)
                module.invalidate()
            }
            assertNull(pkg.getModule("NativeUnknown", context))
        }
        assertEquals(emptyMap<String, Any>(), ReactPackageSelector(10).reactModuleInfoProvider.reactModuleInfos)
    }
}
