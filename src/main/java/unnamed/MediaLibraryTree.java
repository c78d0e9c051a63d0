/*
 * Builds a media browse tree for a MediaLibrarySession. The tree has a root, three list nodes and
 * playable items under them, addressed by the ids "root", "hint/notReady", "list/<id>" and
 * "item/<list>/<key>". The createListItem and createItem methods build MediaItems under these ids,
 * and parseMediaId maps an id back to its target. Static state is shared by all methods: per-list
 * entries in listPending, pending play futures keyed by int id, and the current module with its
 * play and error callbacks. The attach method swaps that module and those callbacks, fails the
 * outstanding play requests and notifies subscribers if any list entries were held.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.session.MediaLibraryService.LibraryParams;
import androidx.media3.session.MediaLibraryService.MediaLibrarySession;

import com.google.common.util.concurrent.SettableFuture;

import fun.upup.musicfree.R;
import fun.upup.musicfree.audio.AudioEngine;
import fun.upup.musicfree.audio.NativeMediaLibraryModule;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public abstract class MediaLibraryTree {
    /**
     * Only these ids are valid list ids; parseMediaId rejects any other list or item prefix.
     */
    public static final List<String> LIST_IDS;
    public static final Handler mainHandler;
    /**
     * Starts as an immutable empty map and is reset to one by attach; refreshChildren reads list
     * sizes from it.
     */
    public static Map<String, List<MediaLibraryEntry>> listPending;
    /**
     * attach drains this map and fails every future left in it.
     */
    public static final HashMap<Integer, SettableFuture<Long>> playRequests;
    public static Object module;
    public static Function1 onPlay;
    public static Function1 onError;
    public static int requestCount;
    
    /**
     * Fails each future with IllegalStateException, then reports its id to onError when a callback
     * is given; with a null callback the futures are still failed.
     */
    public static void cancelRequests(final Map requests, final Function1 onError) {
        for (final Map.Entry entry : (Set<Map.Entry>) requests.entrySet()) {
            // Keys must be Numbers, or the cast throws before later entries are processed.
            final int requestId = ((Number) entry.getKey()).intValue();
            ((SettableFuture) entry.getValue()).setException(new IllegalStateException("play request cancelled"));
            if (onError != null) {
                try {
                    // Errors from the callback are swallowed so that one bad call does not leave
                    // later futures unfailed.
                    onError.invoke(requestId);
                } catch (Throwable t) {
                    // failures of the callback are ignored
                }
            }
        }
    }
    
    /**
     * Tells every connected controller that a list's children changed. Does nothing when there is
     * no session or the id is not a known list id.
     */
    public static void refreshChildren(final String parentId) {
        final MediaLibrarySession session = AudioEngine.mediaSession;
        if (session == null) {
            return;
        }
        // Item ids, the not-ready hint and unparseable ids give no ListTarget, so no notification
        // is sent for them.
        final BrowseTarget target = parseMediaId(parentId);
        if (!(target instanceof ListTarget)) {
            return;
        }
        final List list = (List) MediaLibraryTree.listPending.get(((ListTarget) target).listId);
        int size;
        if (list != null) {
            size = list.size();
        }
        else {
            // When nothing is cached for the list, 1 is reported as the child count, not 0.
            size = 1;
        }
        // Every browser subscribed to this parent is told.
        session.notifyChildrenChanged(parentId, size, null);
    }
    
    /**
     * Neither playable nor browsable; its id parses back to NotReadyTarget.
     */
    public static MediaItem createNotReadyItem(final Context context) {
        final MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();
        metadataBuilder.setTitle(context.getString(R.string.media_library_not_ready_title));
        metadataBuilder.setSubtitle(context.getString(R.string.media_library_not_ready_subtitle));
        metadataBuilder.setIsPlayable(Boolean.FALSE).setIsBrowsable(Boolean.FALSE);
        final MediaMetadata metadata = metadataBuilder.build();
        return new MediaItem.Builder().setMediaId("hint/notReady").setMediaMetadata(metadata).build();
    }
    
    /**
     * Returns the page of pageSize entries. Example: 25 entries, page=2, pageSize=10 gives subList(20, 25), and
     * page=3 gives an empty list. A negative page or a size of 0 or less returns the whole list. The result is
     * a view of the list, not a copy.
     */
    public static List pageOf(final int page, final int pageSize, final List list) {
        if (page >= 0 && pageSize > 0) {
            final long size = pageSize;
            // The offset is computed in long so that page times pageSize cannot overflow. For
            // example, page 300000 with size 10000 gives 3000000000, which is not below the list
            // size and so yields an empty list.
            final long offset = page * size;
            if (offset < list.size()) {
                // The int casts keep their values because the offset is below list.size() and the
                // end is capped at list.size().
                return list.subList((int)offset, (int)Math.min(list.size(), offset + size));
            }
            return Collections.emptyList();
        }
        return list;
    }
    
    /**
     * Returns the root item as a browsable, non-playable mixed folder with id "root", paired with
     * LibraryParams whose extras set both content-style hints to 1.
     */
    public static Pair<MediaItem, LibraryParams> rootPair() {
        final Bundle bundle = new Bundle();
        bundle.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1);
        bundle.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1);
        final MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();
        metadataBuilder.setIsBrowsable(Boolean.TRUE);
        metadataBuilder.setIsPlayable(Boolean.FALSE);
        metadataBuilder.setMediaType(MediaMetadata.MEDIA_TYPE_FOLDER_MIXED);
        final MediaMetadata metadata = metadataBuilder.build();
        final MediaItem root = new MediaItem.Builder().setMediaId("root").setMediaMetadata(metadata).build();
        final LibraryParams params = new LibraryParams.Builder().setExtras(bundle).build();
        return new Pair<>(root, params);
    }
    
    static {
        LIST_IDS = List.of("queue", "favorite", "history");
        // Bound to the main looper at class load, so runOnMain can post from any thread.
        mainHandler = new Handler(Looper.getMainLooper());
        MediaLibraryTree.listPending = Collections.emptyMap();
        playRequests = new HashMap<>();
    }
    
    /**
     * Runs the action inline on the main thread; otherwise it posts it and returns before the
     * action runs. Any result of the action is discarded.
     */
    public static void runOnMain(final Function0<?> action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.invoke();
        }
        else {
            MediaLibraryTree.mainHandler.post(action::invoke);
        }
    }
    
    /**
     * Any id other than "queue" or "favorite" gets the history title. The id "list/" + listId is what
     * parseMediaId turns back into a ListTarget.
     */
    public static MediaItem createListItem(final Context context, final String listId) {
        int titleRes;
        if (listId.equals("queue")) {
            titleRes = R.string.media_library_queue;
        }
        else if (listId.equals("favorite")) {
            titleRes = R.string.media_library_favorite;
        }
        else {
            titleRes = R.string.media_library_history;
        }
        // This id turns back into a ListTarget only when listId is one of LIST_IDS.
        final String mediaId = "list/" + listId;
        final MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();
        metadataBuilder.setTitle(context.getString(titleRes));
        metadataBuilder.setIsBrowsable(Boolean.TRUE);
        metadataBuilder.setIsPlayable(Boolean.FALSE);
        metadataBuilder.setMediaType(MediaMetadata.MEDIA_TYPE_PLAYLIST);
        final MediaMetadata metadata = metadataBuilder.build();
        return new MediaItem.Builder().setMediaId(mediaId).setMediaMetadata(metadata).build();
    }
    
    /**
     * Examples: "item/favorite/abc" gives ItemTarget("favorite", "abc"), and "item/queue/a/b"
     * keeps "a/b" as the key. "item/favorite/", "item//x", "list/other" and any unknown id give
     * null. A null id throws NullPointerException.
     */
    public static BrowseTarget parseMediaId(final String mediaId) {
        if (mediaId.equals("root")) {
            return RootTarget.INSTANCE;
        }
        if (mediaId.equals("hint/notReady")) {
            return NotReadyTarget.INSTANCE;
        }
        final List ids = MediaLibraryTree.LIST_IDS;
        if (mediaId.startsWith("list/")) {
            String listId = mediaId.substring("list/".length());
            if (!ids.contains(listId)) {
                listId = null;
            }
            if (listId != null) {
                return new ListTarget(listId);
            }
        }
        else if (mediaId.startsWith("item/")) {
            final String rest = mediaId.substring("item/".length());
            int slash = rest.indexOf('/');
            // Requiring slash above 0 rejects an empty list id such as "item//x".
            if (slash > 0) {
                final String listId = rest.substring(0, slash);
                slash++;
                final String key = rest.substring(slash);
                if (ids.contains(listId) && key.length() > 0) {
                    return new ItemTarget(listId, key);
                }
            }
        }
        return null;
    }
    
    public static void attach(final NativeMediaLibraryModule nativeModule, final Function1 playCallback, final Function1 errorCallback) {
        final HashMap<Integer, SettableFuture<Long>> requests = MediaLibraryTree.playRequests;
        // The requests are copied and the shared map is cleared first, so requests registered
        // later are not cancelled.
        final Map pending = new HashMap<>(requests);
        requests.clear();
        // pending requests are cancelled through the previous error callback
        final Function1 previousOnError = MediaLibraryTree.onError;
        MediaLibraryTree.module = nativeModule;
        MediaLibraryTree.onPlay = playCallback;
        MediaLibraryTree.onError = errorCallback;
        // Whether anything was cached is read before the reset, because the reset always leaves
        // the map empty.
        final boolean empty = listPending.isEmpty();
        listPending = Collections.emptyMap();
        // Cancellation runs after the new module and callbacks are installed, but it reports
        // through the error callback captured earlier.
        cancelRequests(pending, previousOnError);
        if (!empty) {
            final Iterator iterator = LIST_IDS.iterator();
            while (iterator.hasNext()) {
                // Each known list is refreshed, so every subscribed controller reloads it.
                refreshChildren("list/" + (String) iterator.next());
            }
        }
    }
    
    public static MediaItem createItem(final String listId, final MediaLibraryEntry itemSpec) {
        // A key containing slashes still round-trips, because parseMediaId treats everything after
        // the list id as the key.
        final String mediaId = "item/" + listId + "/" + itemSpec.key;
        final MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();
        metadataBuilder.setTitle(itemSpec.title);
        metadataBuilder.setArtist(itemSpec.artist);
        metadataBuilder.setAlbumTitle(itemSpec.album);
        metadataBuilder.setDurationMs(itemSpec.durationMs);
        final String artwork = itemSpec.artwork;
        Uri uri = null;
        // only local artwork uris are passed on
        if (artwork != null && !artwork.isBlank()) {
            final Uri parsed = Uri.parse(artwork);
            // A null or blank artwork value, or a scheme such as https, leaves the item without an
            // artwork uri.
            if ("content".equals(parsed.getScheme()) || "android.resource".equals(parsed.getScheme())) {
                uri = parsed;
            }
        }
        if (uri != null) {
            metadataBuilder.setArtworkUri(uri);
        }
        metadataBuilder.setIsBrowsable(Boolean.FALSE);
        metadataBuilder.setIsPlayable(Boolean.TRUE);
        metadataBuilder.setMediaType(MediaMetadata.MEDIA_TYPE_MUSIC);
        final MediaMetadata metadata = metadataBuilder.build();
        return new MediaItem.Builder().setMediaId(mediaId).setMediaMetadata(metadata).build();
    }
}
