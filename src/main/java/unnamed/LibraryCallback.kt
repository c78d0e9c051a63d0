/*
 * Answers controllers of a media library session: it hands out the browse tree kept in
 * MediaLibraryTree, turns a play request on a browsed item into a pending future that JS settles,
 * and forwards the notification button command. Browse calls parse each id into a BrowseTarget and
 * build MediaItems from the lists JS published in listPending. Play requests share state with
 * MediaLibraryTree: a counter for ids, the playRequests map of open futures and the onPlay and
 * onError callbacks. Whichever of the JS answer, the timeout or the teardown removes a request
 * from playRequests first is the only one that settles it.
 */
package unnamed

import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService.LibraryParams
import androidx.media3.session.MediaLibraryService.MediaLibrarySession
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.google.common.util.concurrent.SettableFuture
import `fun`.upup.musicfree.audio.AudioEngine
import `fun`.upup.musicfree.audio.RemoteCommand
import java.util.concurrent.TimeoutException

/**
 * The engine session's callback: the browse tree of MediaLibraryTree for car and controller apps,
 * their play requests, and the notification buttons' command.
 */
class LibraryCallback : MediaLibrarySession.Callback {
    /**
     * Every controller is accepted with the default session and library commands plus
     * NOTIFICATION_BUTTON, so that custom command is among the commands it may send.
     */
    override fun onConnect(session: MediaSession, controller: MediaSession.ControllerInfo): MediaSession.ConnectionResult =
        MediaSession.ConnectionResult.AcceptedResultBuilder(session)
            .setAvailableSessionCommands(
                MediaSession.ConnectionResult.DEFAULT_SESSION_AND_LIBRARY_COMMANDS.buildUpon()
                    .add(SessionCommand(NOTIFICATION_BUTTON, Bundle.EMPTY)).build())
            .build()

    override fun onCustomCommand(
        session: MediaSession,
        controller: MediaSession.ControllerInfo,
        customCommand: SessionCommand,
        args: Bundle,
    ): ListenableFuture<SessionResult> {
        // Only the notification button is acted on, and the button name is read from the extras
        // under "button". Every custom command, known or not, is answered with success.
        if (customCommand.customAction == NOTIFICATION_BUTTON) {
            RemoteCommand(5).invoke(customCommand.customExtras.getString("button"))
        }
        return Futures.immediateFuture(SessionResult(SessionResult.RESULT_SUCCESS))
    }

    /**
     * The root comes from rootPair, so this call and onGetItem("root") hand out the same item. The
     * browser's params are not used.
     */
    override fun onGetLibraryRoot(
        session: MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        params: LibraryParams?,
    ): ListenableFuture<LibraryResult<MediaItem>> {
        val (root, rootParams) = MediaLibraryTree.rootPair()
        return Futures.immediateFuture(LibraryResult.ofItem(root, rootParams))
    }

    override fun onGetChildren(
        session: MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        parentId: String,
        page: Int,
        pageSize: Int,
        params: LibraryParams?,
    ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
        val context = AudioEngine.context
        // Root lists one item per entry of LIST_IDS, and a list id lists its published entries.
        // Any other id, including an item id or the not-ready hint, is a bad value.
        val children = when (val target = MediaLibraryTree.parseMediaId(parentId)) {
            is RootTarget -> MediaLibraryTree.LIST_IDS.map { MediaLibraryTree.createListItem(context, it) }
            is ListTarget -> {
                // Each publish replaces listPending with a new map, so this read sees one
                // published version of the list.
                val entries = MediaLibraryTree.listPending[target.listId]
                // Before a module is attached, or while this list is unpublished, the browser gets
                // one not-ready item instead of an empty list. After a teardown clears
                // listPending, every list shows that item.
                if (MediaLibraryTree.module == null || entries == null) listOf(MediaLibraryTree.createNotReadyItem(context))
                else entries.map { MediaLibraryTree.createItem(target.listId, it) }
            }
            else -> return Futures.immediateFuture(LibraryResult.ofError(LibraryResult.RESULT_ERROR_BAD_VALUE))
        }
        // The whole list is built first and then sliced by pageOf. The cast is unchecked, so
        // pageOf must return the MediaItems it was given.
        @Suppress("UNCHECKED_CAST")
        val paged = MediaLibraryTree.pageOf(page, pageSize, children) as List<MediaItem>
        return Futures.immediateFuture(LibraryResult.ofItemList(paged, params))
    }

    override fun onGetItem(
        session: MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        mediaId: String,
    ): ListenableFuture<LibraryResult<MediaItem>> {
        val context = AudioEngine.context
        // An item id is found by its key in the published list. An unpublished list, an unknown
        // key or an id that parseMediaId can't read all end in the bad-value error below.
        val item = when (val target = MediaLibraryTree.parseMediaId(mediaId)) {
            is RootTarget -> MediaLibraryTree.rootPair().first
            is NotReadyTarget -> MediaLibraryTree.createNotReadyItem(context)
            is ListTarget -> MediaLibraryTree.createListItem(context, target.listId)
            is ItemTarget -> MediaLibraryTree.listPending[target.listId]?.firstOrNull { it.key == target.key }
                ?.let { MediaLibraryTree.createItem(target.listId, it) }
            null -> null
        } ?: return Futures.immediateFuture(LibraryResult.ofError(LibraryResult.RESULT_ERROR_BAD_VALUE))
        return Futures.immediateFuture(LibraryResult.ofItem(item, null))
    }

    /** A controller asks to play an entry: JS gets a play request, and the answer settles it. */
    override fun onSetMediaItems(
        mediaSession: MediaSession,
        controller: MediaSession.ControllerInfo,
        mediaItems: MutableList<MediaItem>,
        startIndex: Int,
        startPositionMs: Long,
    ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
        // A negative startIndex, such as C.INDEX_UNSET, is read as the first item. An empty list
        // gives null and is refused as not playable.
        val requested = mediaItems.getOrNull(if (startIndex >= 0) startIndex else 0)
        // Only an item id can be played. A root, list or hint id fails the cast and is refused.
        val target = requested?.let { MediaLibraryTree.parseMediaId(it.mediaId) } as? ItemTarget
        val onPlay = MediaLibraryTree.onPlay
        if (target == null || onPlay == null) return Futures.immediateFailedFuture(IllegalArgumentException("not playable"))
        // The shared counter only grows, so each open request gets its own key in playRequests.
        val requestId = ++MediaLibraryTree.requestCount
        val answer = SettableFuture.create<Long>()
        // The future is registered before onPlay runs, so an answer that arrives during that call
        // still finds it.
        MediaLibraryTree.playRequests[requestId] = answer
        // A zero or negative start, such as C.TIME_UNSET, becomes 0.
        val start = if (startPositionMs > 0) startPositionMs else 0L
        // JS gets a deadline of now plus PLAY_TIMEOUT_MS, which is the same window the timer below
        // waits.
        @Suppress("UNCHECKED_CAST")
        (onPlay as (PlayRequest) -> Any?)(PlayRequest(requestId, target.listId, target.key, System.currentTimeMillis() + PLAY_TIMEOUT_MS, start))
        // After PLAY_TIMEOUT_MS the request is removed and failed, unless it was already removed.
        // A late answer then finds nothing. onError hears the id only when the request really
        // timed out.
        MediaLibraryTree.mainHandler.postDelayed({
            val expired = MediaLibraryTree.playRequests.remove(requestId) ?: return@postDelayed
            expired.setException(TimeoutException("play request timed out"))
            @Suppress("UNCHECKED_CAST")
            (MediaLibraryTree.onError as ((Int) -> Any?)?)?.invoke(requestId)
        }, PLAY_TIMEOUT_MS)
        // A slot id set by JS completes the future, and the controller gets back its own items,
        // start index and start unchanged; the slot id is dropped. A timeout or cancellation fails
        // the returned future too.
        return Futures.transform(answer, { MediaSession.MediaItemsWithStartPosition(mediaItems, startIndex, start) },
            MoreExecutors.directExecutor())
    }

    companion object {
        const val NOTIFICATION_BUTTON = "fun.upup.musicfree.NOTIFICATION_BUTTON"
        /**
         * Used both for the deadline sent to JS and for the main-thread timeout.
         */
        const val PLAY_TIMEOUT_MS = 10_000L
    }
}
