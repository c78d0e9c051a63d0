/*
 * Carries the data for reading and writing audio tags: a read result, a write result with an
 * optional backup path, and the spec handed to the native writer. A TagEdit names its cover change
 * as a CoverEdit, whose three cases match TagWriteSpec's three cover modes. A TagSource says
 * whether the audio is reached as a file, as a uri or not at all.
 */
package unnamed

import android.net.Uri
import `fun`.upup.musicfree.audiotags.AudioProps
import java.io.File

/** One file's tags: status 0 on success, otherwise the code of TagCache, with no fields. */
class TagReadResult(
    @JvmField val status: Int,
    @JvmField val fields: Map<String, Array<String>>,
    @JvmField val audio: AudioProps,
    @JvmField val hasCoverArt: Boolean,
)

/** backupPath is set only with status 103, where the restore of a content uri failed. */
class TagWriteResult(
    @JvmField val status: Int,
    @JvmField val result: TagReadResult?,
    @JvmField val backupPath: String?,
)

/** What the native writer gets: coverMode 0 keeps the cover, 1 removes it, 2 replaces it. */
class TagWriteSpec(
    @JvmField val tags: HashMap<String, Array<String>>,
    @JvmField val removedKeys: Array<String>,
    @JvmField val coverMode: Int,
    @JvmField val coverData: ByteArray?,
    @JvmField val coverMime: String?,
)

class TagEdit(
    @JvmField val tags: HashMap<String, Array<String>>,
    @JvmField val removedKeys: Array<String>,
    @JvmField val cover: CoverEdit,
)

sealed class CoverEdit

object KeepCover : CoverEdit()

object RemoveCover : CoverEdit()

/**
 * imagePath names the image file to use as the new cover.
 */
class ReplaceCover(@JvmField val imagePath: String) : CoverEdit()

sealed class TagSource

class FileSource(@JvmField val file: File) : TagSource()

class UriSource(@JvmField val uri: Uri) : TagSource()

/**
 * For audio that can be reached neither as a file nor as a uri.
 */
object UnsupportedSource : TagSource()

class CoverOutcome(val status: Int, val data: CoverData?)

/**
 * byteCount is the size of the cover data stored at path.
 */
class CoverData(val path: String, val mime: String, val byteCount: Int)
