package unnamed;

import android.content.Context;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;

import fun.upup.musicfree.audio.NativeAudioEngineModule;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Pair;

/**
 * Static playback controller: builds media sources, tracks player state and
 * forwards progress, state and track changes to the native audio module.
 */
public final class PlaybackController {

  // ═══════════════════ State ═══════════════════
  public static Equalizer equalizer;
  public static boolean equalizerEnabled;
  public static boolean equalizerFailed;
  public static PowerManager.WakeLock wakeLock;
  public static MediaSessionHolder mediaSessionHolder;
  public static boolean ended;
  public static Pair pendingCommand;
  public static AudioPlayer player;
  public static TrackSelectorHolder trackSelectorHolder;
  public static volatile NativeAudioEngineModule engineModule;
  public static boolean stopped;
  public static boolean loading;
  public static boolean errored;
  public static String lastState;
  public static boolean progressActive;
  public static long lastProgressUpdateMs;
  public static Context context;
  public static CompositeFactory mediaSourceFactory;

  // Custom cache data source factory
  public static volatile PlaybackCache cacheDataSourceFactory;

  // Tracks player readiness for request rejection.
  public static volatile boolean ready;

  public static MessageDispatcher messageDispatcher;
  public static boolean initialized;
  public static int equalizerBand;

  public static final PlaybackController INSTANCE = new PlaybackController();

  public static final Handler mainHandler = new Handler(Looper.getMainLooper());

  public static long progressIntervalMs = 500L;

  public static long lastTrackId = Long.MIN_VALUE;
  public static long lastProgressId = Long.MIN_VALUE;

  // ═══════════════════ Progress ═══════════════════

  public static final ProgressQueue progressQueue = new ProgressQueue(8, (byte) 0);

  // Queue
  public static volatile List queue = EmptyListHolder.INSTANCE;

  // ═══════════════════ JS → Main: headers ═══════════════════

  public static final ConcurrentHashMap<Integer, PendingRequest> pendingRequests =
      new ConcurrentHashMap<>();
  public static final AtomicInteger requestIds = new AtomicInteger(0);

  public static final ExecutorService executor =
      Executors.newSingleThreadExecutor();

  // ═══════════════════ Artwork ═══════════════════

  public static final RenderHelper renderer = new RenderHelper(14);

  public static final PlayerEventListener artworkFetcher = new PlayerEventListener();

  public static final int artworkSize = 512;

  public static final int artworkRadius = 236;

  public static final int colorPrimary   = 0xFFF2F2F2;

  public static final int colorSecondary = 0xFF303030;

  public static final int colorAccent    = 0xFF666666;

  public static final int colorMuted     = 0xFFAAAAAA;

  public static final RetryPolicy retryPolicy = new RetryPolicy(19);

  // ═══════════════════ Message dispatcher ═══════════════════

  public static final EventFilter eventFilter = new EventFilter(0);
  public static final Set supportedTypes = ArrayUtil.toSet(new Integer[]{2, 3, 6});

  /**
   * Reports progress only for items whose tag is a positive Long id. At most one report is in
   * flight; while it is, each call overwrites the single waiting slot, so only the latest snapshot
   * is kept.
   */
  public static final void sendProgress(AudioPlayer playerOnly) {
    MediaItemNode mediaItem = playerOnly.getCurrentMediaItem();
    MediaItemMetadata metadata;
    Object tag;
    if (mediaItem != null && (metadata = mediaItem.metadata) != null) {
      tag = metadata.tag;
    } else {
      tag = null;
    }
    Long itemId = tag instanceof Long ? (Long) tag : null;
    if (itemId == null || itemId.longValue() <= 0L) {
      return;
    }

    // The fourth snapshot field carries the item id read from the tag.
    long startTime = itemId;
    ProgressSnapshot snapshot = new ProgressSnapshot(
        toSeconds(playerOnly.getCurrentPosition()),
        toSeconds(playerOnly.getDuration()),
        toSeconds(playerOnly.getBufferedPosition()),
        startTime);

    IndexedProgress queueEntry;
    if (progressQueue.inFlight != null) {
      progressQueue.next = snapshot;
      queueEntry = null;
    } else {
      // Monotonic id; wraps back to 1 after Integer.MAX_VALUE.
      int previousId = progressQueue.lastId;
      // Because of the wrap, ids after the first increment are never zero or negative, e.g.
      // Integer.MAX_VALUE is followed by 1.
      int newId = previousId == Integer.MAX_VALUE ? 1 : previousId + 1;
      progressQueue.lastId = newId;
      queueEntry = new IndexedProgress(newId, snapshot);
      progressQueue.inFlight = queueEntry;
    }

    if (queueEntry != null) {
      NativeAudioEngineModule modInstance = engineModule;
      // With no module, both slots are cleared so the next call starts a fresh report instead of
      // waiting on one that is never sent.
      if (modInstance == null) {
        progressQueue.inFlight = null;
        progressQueue.next = null;
        return;
      }
      ProgressSnapshot value = (ProgressSnapshot) queueEntry.value;
      modInstance.onProgress(
          queueEntry.id, value.position, value.duration,
          value.buffered, value.itemId);
    }
  }

  /**
   * Fires once per change of the queue head's id, and only while playing. The Long.MIN_VALUE start
   * value lets the first track be reported.
   */
  public static final void notifyTrackStartedInternal() {
    AudioPlayer current = player;
    if (current != null && current.isPlaying()) {
      QueueItem item = (QueueItem) CollectionUtil.firstOrNull(queue);
      if (item != null) {
        long id = item.id;
        if (id != lastTrackId) {
          lastTrackId = id;
          NativeAudioEngineModule modInstance = engineModule;
          if (modInstance != null) {
            modInstance.onStarted(item);
          }
        }
      }
    }
  }

  /**
   * Files are named by the MD5 hex of the bytes, so identical artwork maps to one file and is
   * written only once. The extension comes from the JPEG (FF D8 FF) or PNG (89 50 4E 47)
   * signature, otherwise ".img". Returns a file URI string, or null if writing or renaming fails.
   */
  public static final String cacheArtwork(Context context, byte[] data) {
    try {
      File dir = new File(context.getCacheDir(), "embeddedArtwork");
      dir.mkdirs();

      byte[] digest = MessageDigest.getInstance("MD5").digest(data);
      StringBuilder hexBuilder = new StringBuilder();
      for (byte b : digest)
        hexBuilder.append(String.format("%02x", b));
      String hex = hexBuilder.toString();

      String ext;
      if (data.length >= 3 && data[0] == (byte) 0xFF
          && data[1] == (byte) 0xD8 && data[2] == (byte) 0xFF) {
        ext = ".jpg";
      } else if (data.length >= 4 && data[0] == (byte) 0x89
          && data[1] == (byte) 0x50 && data[2] == (byte) 0x4E && data[3] == (byte) 0x47) {
        ext = ".png";
      } else {
        ext = ".img";
      }
      hex = hex + ext;

      File file = new File(dir, hex);
      if (file.exists()) {
        // Refreshes the modification time of an artwork that is used again.
        file.setLastModified(System.currentTimeMillis());
        trimCache(dir, file);
        return Uri.fromFile(file).toString();
      }

      // Write to a temporary file first, then move it into place.
      File tmp = new File(dir, hex + ".part");
      boolean renamed;
      try {
        FileUtil.writeBytes(tmp, data);
        renamed = tmp.renameTo(file);
      } catch (Exception e) {
        // Ordinary failures become a null result. Errors are rethrown after the temp file is
        // removed.
        if (tmp.exists()) tmp.delete();
        return null;
      } catch (Throwable t) {
        if (tmp.exists()) tmp.delete();
        throw t;
      }
      if (renamed) {
        if (tmp.exists()) tmp.delete();
        trimCache(dir, file);
        return Uri.fromFile(file).toString();
      }
      if (tmp.exists()) tmp.delete();
      return null;
    } catch (Throwable t) {
      // Lets checked exceptions such as a missing digest algorithm escape without a throws clause.
      throw sneakyThrow(t);
    }
  }

  // ═══════════════════ MediaSource creation ═══════════════════

  /**
   * Maps a queue item to a media source. The item URI is a placeholder
   * ("musicfree://resolve/trackId") that the wrapped data source factory
   * resolves through {@link ResolveCallback}.
   */
  public static PlayableSource createMediaSource(QueueItem item) {
    // A null format counts as progressive. Only progressive items go through the cache factory.
    String format = item.format != null ? item.format : "progressive";
    boolean hasCache = format.equals("progressive");

    Object upstream = null;

    if (context != null && mediaSourceFactory != null) {
      if (hasCache && cacheDataSourceFactory != null) {
        upstream = new CachingSourceFactory(
            context,
            cacheDataSourceFactory,
            mediaSourceFactory,
            new DispatchingSupplier(7));
      } else {
        upstream = new ModuleRegistry(context, mediaSourceFactory);
      }
    }
    // Without a context and base factory no source can be built, so the caller gets null.
    if (upstream == null) return null;

    AtomicReference<RequestResult> resultRef = new AtomicReference<>(null);
    ResolveCallback resolverFlow = new ResolveCallback(
        resultRef, item.trackId, item.id);
    CompositeFactory dataSourceFactory = new CompositeFactory(18, upstream, resolverFlow);

    PlayableSource mediaSource = null;

    MediaItemBuilderInternal builder = new MediaItemBuilderInternal();
    // Encoding keeps a trackId containing "/" or other reserved characters inside one path
    // segment.
    builder.uri = Uri.parse("musicfree://resolve/" + Uri.encode(item.trackId));
    // sendProgress and getCurrentTrack read this id back to match the playing item to the queue.
    builder.tag = item.id;
    builder.metadata = buildMediaItem(item.title, item.artist, item.artwork);

    switch (format) {
      case "hls":
        HlsMediaSource.Factory mediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
        // retryPolicy must be non-null; a null policy is no longer replaced by a default.
        Checks.checkNotNull("MediaSource.Factory#setLoadErrorHandlingPolicy no longer handles null by instantiating a new DefaultLoadErrorHandlingPolicy. Explicitly construct and pass an instance in order to retain the old behavior.",
            retryPolicy);
        mediaSourceFactory.j = retryPolicy;
        mediaSource = mediaSourceFactory.c(builder.build());
        break;
      case "dash":
        DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(dataSourceFactory);
        Checks.checkNotNull("MediaSource.Factory#setLoadErrorHandlingPolicy no longer handles null by instantiating a new DefaultLoadErrorHandlingPolicy. Explicitly construct and pass an instance in order to retain the old behavior.",
            retryPolicy);
        dashFactory.e = retryPolicy;
        mediaSource = dashFactory.c(builder.build());
        break;
      case "progressive":
        AudioExtractorFactory progressiveFactory = new AudioExtractorFactory();
        ProgressiveParserFactory factory = new ProgressiveParserFactory(3, progressiveFactory);
        Object lock = new Object();
        Checks.checkNotNull("MediaSource.Factory#setLoadErrorHandlingPolicy no longer handles null by instantiating a new DefaultLoadErrorHandlingPolicy. Explicitly construct and pass an instance in order to retain the old behavior.",
            retryPolicy);

        builder.mediaId = item.trackId;
        MediaItemNode mediaItem = builder.build();
        DrmConfig drmConfig = mediaItem.metadata.drmConfig;
        DrmManager drmProvider;
        if (drmConfig == null) {
          // Without a DRM configuration the source uses the unsupported DRM manager.
          drmProvider = DrmManager.UNSUPPORTED;
        } else {
          synchronized (lock) {
            DefaultDrmManager drmSessionManager = null;
            if (!drmConfig.equals(null)) {
              drmSessionManager = DrmManagerFactory.create(drmConfig);
            }
            Objects.requireNonNull(drmSessionManager);
            drmProvider = drmSessionManager;
          }
        }

        mediaSource = new ProgressiveSource(
            mediaItem,
            dataSourceFactory,
            factory,
            drmProvider,
            retryPolicy,
            1048576,
            null);
        break;
      default:
        // Unknown formats yield no source.
        return null;
    }

    return mediaSource;
  }

  // ═══════════════════ Metadata ════════════════════

  public static TrackMetadata buildMediaItem(String title, String artist, String url) {
    TrackMetadataBuilder metadata = new TrackMetadataBuilder();
    metadata.title = title;
    metadata.artist = artist;
    // Artwork is set only for a non-blank URL, so an empty string never becomes a Uri.
    if (url != null && !TextUtil.isBlank(url)) {
      metadata.artworkUri = Uri.parse(url);
    }
    return new TrackMetadata(metadata);
  }

  // Releases waiting requests whose track is no longer in the queue.
  public static void pruneRequests() {
    // A request is kept while any queue item still has its trackId. The labelled continue skips to
    // the next request on the first match.
    pruneLoop:
    for (Map.Entry<Integer, PendingRequest> entry : pendingRequests.entrySet()) {
        int id = entry.getKey();
        PendingRequest pending = entry.getValue();
        for (Object item : queue) {
            if (((QueueItem) item).trackId.equals(pending.trackId)) continue pruneLoop;
        }
        // The two-argument remove only succeeds if the entry still maps to this request, so a
        // request replaced meanwhile is left alone. The latch is released without setting a
        // result.
        if (pendingRequests.remove(id, pending)) {
            pending.latch.countDown();
        }
    }
  }

  /**
   * Returns the queue head only when the player's current item tag equals its id, otherwise null.
   */
  public static QueueItem getCurrentTrack() {
    QueueItem item = (QueueItem) CollectionUtil.firstOrNull(queue);
    if (item != null) {
      AudioPlayer current = player;
      MediaItemNode mediaItem;
      MediaItemMetadata metadata;
      Object tag;
      if (current != null && (mediaItem = current.getCurrentMediaItem()) != null
          && (metadata = mediaItem.metadata) != null) {
        tag = metadata.tag;
      } else {
        tag = null;
      }
      Long itemId = tag instanceof Long ? (Long) tag : null;
      if (itemId != null && itemId.longValue() == item.id) {
        return item;
      }
    }
    return null;
  }

  public static String getPlaybackState() {
    // Order matters: error wins over every player state, and an empty timeline reads as idle
    // whatever the player state is.
    if (player == null) return "idle";
    if (errored) return "error";
    if (player.getTimeline().getWindowCount() == 0) return "idle";
    switch (player.getPlaybackState()) {
      case 1:
        return stopped ? "stopped" : "idle";
      case 2: {
        return loading ? "loading" : "buffering";
      }
      case 3: {
        return player.isPlaying() ? "playing" : "paused";
      }
      case 4:
        return "stopped";
      default:
        return "idle";
    }
  }

  public static void notifyStateChanged() {
    // The first call always notifies, because lastState starts null.
    String state = getPlaybackState();
    if (!state.equals(lastState)) {
      lastState = state;
      NativeAudioEngineModule modInstance = engineModule;
      if (modInstance != null) {
        modInstance.onStateChanged(state);
      }
    }
  }

  /**
   * Created lazily. The value is passed as the Equalizer audio session argument, and 0 or -1 is
   * refused. One failure sets equalizerFailed, and creation is never retried.
   */
  public static Equalizer getEqualizer() {
    if (equalizer != null) return equalizer;

    if (equalizerFailed || equalizerBand == -1 || equalizerBand == 0) return null;
    Equalizer newEq = null;
    try {
      newEq = new Equalizer(0, equalizerBand);
      newEq.setEnabled(equalizerEnabled);
      equalizer = newEq;
    } catch (Exception e) {
      if (newEq != null) {
        // setEnabled may throw after construction, so the half-made instance is released.
        try { newEq.release(); } catch (Exception ignored) {}
      }
      equalizerFailed = true;
      return null;
    }
    return equalizer;
  }

  public static void postProgressTick() {
    runOnMainThread(new DispatchingSupplier(3));
  }

  public static double toSeconds(long ms) {
    // Long.MIN_VALUE + 1 maps to 0; otherwise 1500 ms gives 1.5.
    return ms == -9223372036854775807L ? 0.0 : ms / 1000.0;
  }

  public static void completeRequest(
      int id, String headersJson, Map hints, boolean ended) {
    PendingRequest pending = pendingRequests.get(id);
    // The compare-and-set lets only the first completion count. The entry stays in the map. A null
    // headersJson releases the waiter with no result set.
    if (pending == null || !pending.handled.compareAndSet(false, true)) return;

    if (headersJson != null) {
      pending.result = new RequestResult(headersJson, MapUtil.toMap(hints), ended);
    }
    pending.latch.countDown();
  }

  /**
   * Caps completed artwork at 32 MiB and deletes ".part" files older than 60 s. keep counts toward
   * the total but is never deleted, so it may stay over the cap. The total drops only for files
   * actually deleted.
   */
  public static void trimCache(File dir, File keep) {
    final long MAX_CACHE_BYTES = 32L * 1024 * 1024;
    final long GRACE_MS = 60_000L;
    File[] files = dir.listFiles(new ArtworkFileFilter());
    if (files == null) return;

    long now = System.currentTimeMillis();
    ArrayList<File> abandoned = new ArrayList<>();
    for (File f : files) {
      if (f.getName().endsWith(".part") && f.lastModified() < now - GRACE_MS) {
        abandoned.add(f);
      }
    }
    for (File f : abandoned) f.delete();

    ArrayList<File> completed = new ArrayList<>();
    for (File f : files) {
      if (!f.getName().endsWith(".part") && !f.equals(keep)) {
        completed.add(f);
      }
    }
    List<File> sorted = (List<File>) CollectionUtil.sortedWith(completed, new FileComparator(2));
    ArrayList<File> kept = new ArrayList<>();
    for (File f : files) {
      if (!f.getName().endsWith(".part")) kept.add(f);
    }
    long total = 0;
    for (File f : kept) total += f.length();

    for (File f : sorted) {
      if (total <= MAX_CACHE_BYTES) break;
      long size = f.length();
      if (f.delete()) total -= size;
    }
  }

  /**
   * On the main thread the action runs at once, before already posted work. From any other thread
   * it is queued.
   */
  public static void runOnMainThread(Action action) {
    if (ObjectUtil.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
      action.invoke();
      return;
    }
    mainHandler.post(new MainThreadRunnable(0, action));
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
