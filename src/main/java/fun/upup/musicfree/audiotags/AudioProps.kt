/*
 * Plain value holder for a track's duration, bitrate, sample rate and channel count.
 */
package `fun`.upup.musicfree.audiotags

data class AudioProps(
    val durationMs: Long,
    val bitrateKbps: Long,
    val sampleRateHz: Long,
    val channels: Int,
)
