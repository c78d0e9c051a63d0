/*
 * Holds the value types of the browse tree, plus three callables through which the JS module
 * drives MediaLibraryTree. These callables attach a module or publish a list, complete a play
 * request, and tear the module down. Publishing and teardown act only for the module that is
 * currently attached, so a stale module can't overwrite or clear a newer one's state.
 */
package unnamed

import `fun`.upup.musicfree.audio.NativeMediaLibraryModule

/** What a browse id names: "root", "hint/notReady", "list/<id>" or "item/<list>/<key>". */
sealed class BrowseTarget

object RootTarget : BrowseTarget()

object NotReadyTarget : BrowseTarget()

class ListTarget(@JvmField val listId: String) : BrowseTarget()

class ItemTarget(@JvmField val listId: String, @JvmField val key: String) : BrowseTarget()

/** One entry of a list that JS published. */
class MediaLibraryEntry(
    @JvmField val key: String,
    @JvmField val title: String,
    @JvmField val artist: String?,
    @JvmField val album: String?,
    @JvmField val durationMs: Long?,
    @JvmField val artwork: String?,
)

/** A controller asked to play an entry; JS answers with completePlayRequest before deadlineMs. */
class PlayRequest(val requestId: Int, val listId: String, val key: String, val deadlineMs: Long, val startPositionMs: Long)

/** kind 1 attaches the module with its play and cancel callbacks; kind 0 publishes one list. */
class MediaLibraryBinding(
    private val module: NativeMediaLibraryModule,
    private val first: Any,
    private val second: Any,
    private val kind: Int,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        // Kind 1 goes through no module check, and its two values are handed to attach as they
        // are.
        if (kind == 1) {
            MediaLibraryTree.attach(module, first as Function1<*, *>, second as Function1<*, *>)
        } else if (MediaLibraryTree.module === module) {
            // The new map replaces this list id's entries as a whole and keeps the other lists.
            // Republishing a list therefore drops its earlier entries.
            MediaLibraryTree.listPending = MediaLibraryTree.listPending + (first as String to second as List<MediaLibraryEntry>)
            // The "list/<id>" form is the one parseMediaId reads as a ListTarget.
            MediaLibraryTree.refreshChildren("list/$first")
        }
    }
}

/** JS played the request's entry as slotId. */
class MediaLibraryPlayDone(private val module: NativeMediaLibraryModule, private val requestId: Int, private val slotId: Long) : () -> Unit {
    override fun invoke() {
        // If the timeout or a teardown removed the request first, nothing is set. Otherwise the
        // slot id completes the future that onSetMediaItems returned.
        MediaLibraryTree.playRequests.remove(requestId)?.set(slotId)
    }
}

/** The module goes away: its requests are cancelled and its lists withdrawn. */
class MediaLibraryTeardown(private val kind: Int, private val module: NativeMediaLibraryModule) : () -> Unit {
    override fun invoke() {
        // A teardown from a module that is no longer attached is ignored.
        if (MediaLibraryTree.module !== module) return
        // The requests are copied and the map emptied before any cancel. A timer or late answer
        // then finds nothing, so each request is settled once.
        val pending = HashMap(MediaLibraryTree.playRequests)
        MediaLibraryTree.playRequests.clear()
        MediaLibraryTree.cancelRequests(pending, MediaLibraryTree.onError)
        // The module and callbacks are cleared only after cancelRequests, which still receives
        // onError. From here on, browse calls show the not-ready item.
        MediaLibraryTree.module = null
        MediaLibraryTree.onPlay = null
        MediaLibraryTree.onError = null
        MediaLibraryTree.listPending = emptyMap()
        // Every known list is refreshed, since each one now has no entries.
        MediaLibraryTree.LIST_IDS.forEach { MediaLibraryTree.refreshChildren("list/$it") }
    }
}
