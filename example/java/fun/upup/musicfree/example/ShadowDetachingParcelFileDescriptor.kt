/*
 * Replaces ParcelFileDescriptor.detachFd under Robolectric, so the returned number stays open
 * after the Java objects are gone. detachFd reads the fd, stops the FileDescriptor's cleanup and
 * sets its fd field to -1, so that closing it closes nothing, then closes the object and its
 * mGuard.
 */
package `fun`.upup.musicfree.example

import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowParcelFileDescriptor
import org.robolectric.util.ReflectionHelpers
import java.io.FileDescriptor

/**
 * A patch to the host stand-in, Robolectric, not project code: `detachFd()` hands the raw fd over to
 * its new owner, as Android does, so the JVM never closes that number. Registered in
 * robolectric.properties; it needs `--add-opens java.base/java.io=ALL-UNNAMED`.
 */
@Implements(ParcelFileDescriptor::class)
class ShadowDetachingParcelFileDescriptor : ShadowParcelFileDescriptor() {
    @RealObject
    private lateinit var real: ParcelFileDescriptor

    @Implementation
    protected fun detachFd(): Int {
        val fd = getFd()
        val descriptor = getFileDescriptor()
        // Without unregistering, the descriptor's cleanup could close the number once it is
        // collected, while the new owner still uses it.
        FileDescriptor::class.java.getDeclaredMethod("unregisterCleanup").apply { isAccessible = true }.invoke(descriptor)
        FileDescriptor::class.java.getDeclaredField("fd").apply { isAccessible = true }.setInt(descriptor, -1)
        close()
        ReflectionHelpers.callInstanceMethod<Any>(ReflectionHelpers.getField(real, "mGuard"), "close")
        return fd
    }
}
