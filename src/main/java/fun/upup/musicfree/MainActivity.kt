package `fun`.upup.musicfree

import android.app.Activity

/** The launcher activity. React Native's ReactActivity is not served, so it is a plain Activity. */
class MainActivity : Activity()
