/*
 * Holds one cover image's raw bytes along with its MIME type and description text.
 */
package `fun`.upup.musicfree.audiotags

class CoverBytes(
    val data: ByteArray,
    val mime: String,
    val description: String,
)
