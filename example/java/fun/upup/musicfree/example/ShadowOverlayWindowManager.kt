/*
 * Checks every window that is added under Robolectric: an application overlay throws
 * BadTokenException while Settings.canDrawOverlays is false for the app, and any other window is
 * added as usual. ExampleHost's "overlay on|off" line toggles that check.
 */
package `fun`.upup.musicfree.example

import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerImpl
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * A patch to the host stand-in, Robolectric, not project code: like Android, the window manager
 * refuses an overlay window while the app may not draw overlays. Registered in robolectric.properties.
 */
@Implements(WindowManagerImpl::class)
class ShadowOverlayWindowManager : ShadowWindowManagerImpl() {
    @Implementation
    override fun addView(view: View, layoutParams: ViewGroup.LayoutParams) {
        val type = (layoutParams as? WindowManager.LayoutParams)?.type
        // Other window types, and plain ViewGroup.LayoutParams, pass through without the check.
        if (type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY && !Settings.canDrawOverlays(RuntimeEnvironment.getApplication())) {
            throw WindowManager.BadTokenException("permission denied for window type $type")
        }
        super.addView(view, layoutParams)
    }
}
