/*
 * Loads the audiotags native library on first use of the object and wraps three JNI calls, each
 * working on a raw file descriptor. readTags and readPrimaryCover turn a null native result into
 * status 4 with empty or zero data. readTags rebuilds the native parallel arrays into an ordered
 * map, and writeTags does the reverse, flattening the field map into parallel key and value arrays
 * before passing the descriptor on.
 */
package `fun`.upup.musicfree.audiotags

import android.os.ParcelFileDescriptor

import unnamed.TagReadResult

internal object TagLibNative {
    init {
        System.loadLibrary("audiotags")
    }

    private external fun nativeReadTags(fd: Int): NativeTagResult?

    private external fun nativeWriteTags(
        fd: Int,
        setKeys: Array<String>,
        setValues: Array<Array<String>>,
        removeFields: Array<String>,
        coverOp: Int,
        coverData: ByteArray?,
        coverMime: String?,
    ): Int

    private external fun nativeReadPrimaryCover(fd: Int): CoverReadResult?

    private fun closeFd(fd: Int) {
        try {
            // adoptFd takes ownership of the raw descriptor so close() releases it, and any error
            // from closing is swallowed.
            ParcelFileDescriptor.adoptFd(fd).close()
        } catch (_: Throwable) {}
    }

    fun readTags(fd: Int): TagReadResult {
        val raw = nativeReadTags(fd) ?: return TagReadResult(4, emptyMap(),
            AudioProps(0, 0, 0, 0), false)
        return TagReadResult(
            status = raw.errorCode,
            fields = LinkedHashMap<String, Array<String>>(raw.keys.size).also { map ->
                raw.keys.forEachIndexed { i, k -> map[k] = raw.values[i] }
            },
            audio = raw.audio,
            hasCoverArt = raw.hasCoverArt,
        )
    }

    fun writeTags(
        fd: Int,
        setFields: Map<String, Array<String>>,
        removeFields: Array<String>,
        coverOp: Int,
        cover: ByteArray?,
        coverMime: String?,
    ): Int {
        val setKeys: Array<String>
        val setValues: Array<Array<String>>
        try {
            val entries = setFields.entries.toList()
            setKeys = Array(entries.size) { entries[it].key }
            setValues = Array(entries.size) { entries[it].value }
        } catch (t: Throwable) {
            // If building the arrays throws, nativeWriteTags never receives the descriptor, so it
            // is closed here before the error propagates.
            closeFd(fd)
            throw t
        }
        return nativeWriteTags(fd, setKeys, setValues, removeFields, coverOp, cover, coverMime)
    }

    fun readPrimaryCover(fd: Int): CoverReadResult {
        return nativeReadPrimaryCover(fd) ?: CoverReadResult(4, null)
    }
}
