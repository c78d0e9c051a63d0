package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import fun.upup.musicfree.R;
import fun.upup.musicfree.audio.NativeMediaLibraryModule;

import java.util.AbstractCollection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

public abstract class MediaLibraryTree {
    public static final List LIST_IDS;
    public static final Handler mainHandler;
    public static Map listPending;
    public static final HashMap playRequests;
    public static Object module;
    public static Function1 onPlay;
    public static Function1 onError;
    public static int requestCount;
    
    /**
     * Fails every request with an IllegalStateException, then reports its key to the callback. A
     * null callback skips reporting. A throwing callback is ignored, so later requests are still
     * cancelled.
     */
    public static void cancelRequests(final Map map, final Function1 function1) {
        for (final Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            final int intValue = ((Number) entry.getKey()).intValue();
            ((PlayRequest) entry.getValue()).setException(new IllegalStateException("play request cancelled"));
            if (function1 != null) {
                try {
                    function1.invoke(intValue);
                } catch (Throwable t) {
                    // failures of the callback are ignored
                }
            }
        }
    }
    
    /**
     * Tells every connected controller that a list's children changed. Does nothing when there is
     * no track selector or the id is not a known list id.
     */
    public static void refreshChildren(final String s) {
        final TrackSelectorHolder profile = PlaybackController.trackSelector;
        if (profile == null) {
            return;
        }
        final BrowseTarget target = parseMediaId(s);
        if (!(target instanceof ListTarget)) {
            return;
        }
        final List list = (List) MediaLibraryTree.listPending.get(((ListTarget) target).listId);
        int size;
        if (list != null) {
            size = list.size();
        }
        else {
            // With nothing pending for this list, the reported child count defaults to 1.
            size = 1;
        }
        ArgumentChecks.checkArgument(!TextUtils.isEmpty(s));
        int i = 0;
        ArgumentChecks.checkArgument(size >= 0);
        final SelectionState session = profile.session;
        final SelectionState state = session.host.state;
        final ImmutableItemList items = state.controllers.entries.asList();
        final ImmutableItemList legacyItems = state.legacyControllers.entries.asList();
        final int size2 = items.size();
        final ItemListBuilder listBuilder = ImmutableItemList.builderWithCapacity(legacyItems.size() + size2);
        RegularItemList combined;
        // With filtering on, records for which isRandom is true are left out of both regular and
        // legacy controllers.
        if (!state.filterEnabled) {
            listBuilder.addAll(items);
            listBuilder.addAll(legacyItems);
            combined = listBuilder.build();
        }
        else {
            for (int j = 0; j < items.size(); ++j) {
                final ItemRecord itemRecord = (ItemRecord) items.get(j);
                if (!SelectionState.isRandom(itemRecord)) {
                    listBuilder.add(itemRecord);
                }
            }
            for (int k = 0; k < legacyItems.size(); ++k) {
                final ItemRecord itemRecord2 = (ItemRecord) legacyItems.get(k);
                if (!SelectionState.isRandom(itemRecord2)) {
                    listBuilder.add(itemRecord2);
                }
            }
            combined = listBuilder.build();
        }
        // Queue-state controllers, when present, are notified after the regular and legacy ones.
        final QueueState queue = state.getQueueState();
        if (queue != null) {
            final AbstractCollection queued = queue.items.asList();
            final int length = combined.length;
            final ItemListBuilder listBuilder2 = ImmutableItemList.builderWithCapacity(queued.size() + length);
            listBuilder2.addAll(combined);
            listBuilder2.addAll(queued);
            combined = listBuilder2.build();
        }
        while (i < combined.length) {
            session.notifyChildrenChanged((ItemRecord) combined.get(i), s, size, null);
            ++i;
        }
    }
    
    /**
     * Placeholder shown while the library is unavailable. It is neither browsable nor playable,
     * and its id parses back to NotReadyTarget.
     */
    public static MediaItemNode createNotReadyItem(final Context context) {
        final ClipSettingsBuilder clipBuilder = new ClipSettingsBuilder();
        final ItemListIterator emptyIterator = ImmutableItemList.EMPTY_ITERATOR;
        final RegularItemList emptyItems = RegularItemList.EMPTY;
        final List list = Collections.EMPTY_LIST;
        final RegularItemList emptyItems2 = RegularItemList.EMPTY;
        final LiveSettingsBuilder liveBuilder = new LiveSettingsBuilder();
        final RequestInfo requestInfo = RequestInfo.EMPTY;
        final ItemMetadataBuilder metadataBuilder = new ItemMetadataBuilder();
        metadataBuilder.title = context.getString(R.string.media_library_not_ready_title);
        metadataBuilder.subtitle = context.getString(R.string.media_library_not_ready_subtitle);
        metadataBuilder.isPlayable = metadataBuilder.isBrowsable = Boolean.FALSE;
        final ItemMetadata metadata = new ItemMetadata(metadataBuilder);
        return new MediaItemNode("hint/notReady", new ClipSettings(clipBuilder), null, new LiveSettings(liveBuilder), metadata, requestInfo);
    }
    
    /**
     * Returns page n of size n2. Example: size 25, n=2, n2=10 gives subList(20, 25), and n=3 gives
     * an empty list. A negative page or a size of 0 or less returns the whole list. The result is
     * a view of the list, not a copy.
     */
    public static List pageOf(final int n, final int n2, final List list) {
        if (n >= 0 && n2 > 0) {
            // The offset is computed in long so that a large page times size cannot overflow int
            // before the bounds check.
            final long n3 = n2;
            final long n4 = n * n3;
            if (n4 < list.size()) {
                return list.subList((int)n4, (int)Math.min(list.size(), n4 + n3));
            }
            return EmptyLists.INSTANCE;
        }
        return list;
    }
    
    public static Pair rootPair() {
        final Bundle bundle = new Bundle();
        // These hints apply to the root's children, not to the root item itself.
        bundle.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1);
        bundle.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1);
        final ClipSettingsBuilder clipBuilder = new ClipSettingsBuilder();
        final ItemListIterator emptyIterator = ImmutableItemList.EMPTY_ITERATOR;
        final RegularItemList emptyItems = RegularItemList.EMPTY;
        final List list = Collections.EMPTY_LIST;
        final RegularItemList emptyItems2 = RegularItemList.EMPTY;
        final LiveSettingsBuilder liveBuilder = new LiveSettingsBuilder();
        final RequestInfo requestInfo = RequestInfo.EMPTY;
        final ItemMetadataBuilder metadataBuilder = new ItemMetadataBuilder();
        metadataBuilder.isBrowsable = Boolean.TRUE;
        metadataBuilder.isPlayable = Boolean.FALSE;
        metadataBuilder.mediaType = 20;
        final ItemMetadata metadata = new ItemMetadata(metadataBuilder);
        final MediaItemNode root = new MediaItemNode("root", new ClipSettings(clipBuilder), null, new LiveSettings(liveBuilder), metadata, requestInfo);
        final Bundle emptyBundle = Bundle.EMPTY;
        final RootConfig rootConfig = new RootConfig(bundle, false, false, false);
        return new Pair<>(root, rootConfig);
    }
    
    static {
        // The order here sets the order in which attach refreshes the lists.
        LIST_IDS = ListUtils2.listOf(new String[] { "queue", "favorite", "history" });
        mainHandler = new Handler(Looper.getMainLooper());
        MediaLibraryTree.listPending = EmptyMaps.INSTANCE;
        playRequests = new HashMap<>();
    }
    
    /**
     * Runs inline when already on the main thread; otherwise posts. Callers must not rely on the
     * action having run when this returns.
     */
    public static void runOnMain(final Action action) {
        if (ObjectUtils.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            action.invoke();
        }
        else {
            final MainThreadRunnable runnable = new MainThreadRunnable(1, action);
            MediaLibraryTree.mainHandler.post(runnable);
        }
    }
    
    /**
     * Any id other than "queue" or "favorite" gets the history title. The id "list/" + s is what
     * parseMediaId turns back into a ListTarget.
     */
    public static MediaItemNode createListItem(final Context context, final String s) {
        int n;
        if (ObjectUtils.areEqual(s, "queue")) {
            n = R.string.media_library_queue;
        }
        else if (ObjectUtils.areEqual(s, "favorite")) {
            n = R.string.media_library_favorite;
        }
        else {
            n = R.string.media_library_history;
        }
        final ClipSettingsBuilder clipBuilder = new ClipSettingsBuilder();
        final ItemListIterator emptyIterator = ImmutableItemList.EMPTY_ITERATOR;
        final RegularItemList emptyItems = RegularItemList.EMPTY;
        final List list = Collections.EMPTY_LIST;
        final RegularItemList emptyItems2 = RegularItemList.EMPTY;
        final LiveSettingsBuilder liveBuilder = new LiveSettingsBuilder();
        final RequestInfo requestInfo = RequestInfo.EMPTY;
        final String mediaId = ValueUtils.concat("list/", s);
        final ItemMetadataBuilder metadataBuilder = new ItemMetadataBuilder();
        metadataBuilder.title = context.getString(n);
        metadataBuilder.isBrowsable = Boolean.TRUE;
        metadataBuilder.isPlayable = Boolean.FALSE;
        metadataBuilder.mediaType = 13;
        final ItemMetadata metadata = new ItemMetadata(metadataBuilder);
        return new MediaItemNode(mediaId, new ClipSettings(clipBuilder), null, new LiveSettings(liveBuilder), metadata, requestInfo);
    }
    
    /**
     * Returns null for any id it does not recognise, including "list/" with an unknown list name.
     * Throws on a null id.
     */
    public static BrowseTarget parseMediaId(final String s) {
        if (s.equals("root")) {
            return RootTarget.INSTANCE;
        }
        if (s.equals("hint/notReady")) {
            return NotReadyTarget.INSTANCE;
        }
        final boolean isList = TextPrefixes.startsWith(s, "list/", false);
        final List ids = MediaLibraryTree.LIST_IDS;
        if (isList) {
            String s2 = TextExtensions.removePrefix(s, "list/");
            if (!ids.contains(s2)) {
                s2 = null;
            }
            if (s2 != null) {
                return new ListTarget(s2);
            }
        }
        else if (TextPrefixes.startsWith(s, "item/", false)) {
            final String rest = TextExtensions.removePrefix(s, "item/");
            // Splits at the first slash after "item/", so the item part may itself contain
            // slashes. Example: "item/queue/a/b" gives list "queue" and item "a/b".
            int slash = TextExtensions.indexOf(rest, '/', 0, 6);
            // A slash at position 0 would mean an empty list name, which is rejected.
            if (slash > 0) {
                final String substring = rest.substring(0, slash);
                slash++;
                final String substring2 = rest.substring(slash);
                if (ids.contains(substring) && substring2.length() > 0) {
                    return new ItemTarget(substring, substring2);
                }
            }
        }
        return null;
    }
    
    public static void attach(final NativeMediaLibraryModule nativeModule, final NativeCallback playCallback, final NativeCallback errorCallback) {
        final HashMap requests = MediaLibraryTree.playRequests;
        // The snapshot is taken before clearing, so cancellation walks a copy and the live map is
        // empty when the new module is installed.
        final Map pending = MapSnapshots.copyOf(requests);
        requests.clear();
        // pending requests are cancelled through the previous error callback
        final Function1 previousOnError = MediaLibraryTree.onError;
        MediaLibraryTree.module = nativeModule;
        MediaLibraryTree.onPlay = playCallback;
        MediaLibraryTree.onError = errorCallback;
        final boolean empty = listPending.isEmpty();
        // Pending lists are dropped. If there were any, every list is refreshed once the new
        // callbacks are in place, so controllers reload their contents.
        listPending = EmptyMaps.INSTANCE;
        cancelRequests(pending, previousOnError);
        if (!empty) {
            final Iterator iterator = LIST_IDS.iterator();
            while (iterator.hasNext()) {
                refreshChildren("list/" + (String) iterator.next());
            }
        }
    }
    
    public static MediaItemNode createItem(final String s, final ItemSpec itemSpec) {
        final ClipSettingsBuilder clipBuilder = new ClipSettingsBuilder();
        final ItemListIterator emptyIterator = ImmutableItemList.EMPTY_ITERATOR;
        final RegularItemList emptyItems = RegularItemList.EMPTY;
        final List list = Collections.EMPTY_LIST;
        final RegularItemList emptyItems2 = RegularItemList.EMPTY;
        final LiveSettingsBuilder liveBuilder = new LiveSettingsBuilder();
        final RequestInfo requestInfo = RequestInfo.EMPTY;
        // Builds "item/<list>/<id>". Slashes in the id still parse, because parseMediaId splits at
        // the first slash only.
        final String mediaId = "item/" + s + "/" + itemSpec.id;
        final ItemMetadataBuilder metadataBuilder = new ItemMetadataBuilder();
        metadataBuilder.title = itemSpec.title;
        metadataBuilder.artist = itemSpec.artist;
        metadataBuilder.albumTitle = itemSpec.album;
        metadataBuilder.setDescription(itemSpec.description);
        final String artwork = itemSpec.artwork;
        Uri uri = null;
        // only local artwork uris are passed on
        if (artwork != null && !TextExtensions.isBlank(artwork)) {
            final Uri parsed = Uri.parse(artwork);
            if (ObjectUtils.areEqual(parsed.getScheme(), "content") || ObjectUtils.areEqual(parsed.getScheme(), "android.resource")) {
                uri = parsed;
            }
        }
        // A null, blank or non-local artwork string leaves the artwork uri unset.
        if (uri != null) {
            metadataBuilder.artworkUri = uri;
        }
        metadataBuilder.isBrowsable = Boolean.FALSE;
        metadataBuilder.isPlayable = Boolean.TRUE;
        metadataBuilder.mediaType = 1;
        final ItemMetadata metadata = new ItemMetadata(metadataBuilder);
        return new MediaItemNode(mediaId, new ClipSettings(clipBuilder), null, new LiveSettings(liveBuilder), metadata, requestInfo);
    }
}
