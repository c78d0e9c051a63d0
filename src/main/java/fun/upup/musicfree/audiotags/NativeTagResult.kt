/*
 * Raw native tag read in which values[i] holds every value for keys[i], plus audio properties and
 * a cover flag.
 */
package `fun`.upup.musicfree.audiotags

class NativeTagResult(
    val errorCode: Int,
    val keys: Array<String>,
    val values: Array<Array<String>>,
    val audio: AudioProps,
    val hasCoverArt: Boolean,
)
