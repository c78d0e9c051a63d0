/*
 * Holds one ExoPlayer and its library session as static state, and passes their events to
 * NativeAudioEngineModule. initialize builds the player, its audio session id, the HTTP data
 * source factory, the wake lock and the session, guarded by initialized. shutdown releases them
 * and resets the flags, so initialize can run again. Queue items become media sources whose
 * placeholder uri is resolved when data is read. pendingRequests holds latched PendingResolve
 * entries that completeRequest fills and pruneRequests releases. Progress goes out one report at a
 * time through progressQueue, and a state is sent only when the derived state string changes.
 */
package fun.upup.musicfree.audio;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.session.MediaController;
import androidx.media3.session.MediaLibraryService.MediaLibrarySession;

import com.google.common.util.concurrent.ListenableFuture;

import fun.upup.musicfree.MainActivity;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Pair;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;

import unnamed.CachingSourceFactory;
import unnamed.CommandFilteringPlayer;
import unnamed.IndexedProgress;
import unnamed.LibraryCallback;
import unnamed.PendingResolve;
import unnamed.PlayerEventListener;
import unnamed.ProgressQueue;
import unnamed.RateLimiter;
import unnamed.RequestResult;
import unnamed.ResolveCallback;
import unnamed.ResolveSlotInfo;
import unnamed.ResolvingDataSource;
import unnamed.ProgressSnapshot;

/**
 * Static playback controller: builds media sources, tracks player state and
 * forwards progress, state and track changes to the native audio module.
 */
public final class AudioEngine {

  // ═══════════════════ State ═══════════════════
  public static Equalizer equalizer;
  /**
   * Applied to the equalizer when getEqualizer creates it.
   */
  public static boolean equalizerEnabled;
  /**
   * Once true, getEqualizer stops trying; only shutdown resets it.
   */
  public static boolean equalizerFailed;
  public static PowerManager.WakeLock wakeLock;
  public static MediaLibrarySession mediaSession;
  /**
   * True while progressTicker is scheduled; the ticker clears it when it stops rescheduling.
   */
  public static boolean progressTicking;
  public static Pair pendingCommand;
  public static ExoPlayer player;
  /**
   * Volatile because it is read across threads. Readers copy it into a local first, so a change
   * between the null check and the call cannot reach them.
   */
  public static volatile NativeAudioEngineModule engineModule;
  /**
   * stopped, loading and errored refine what getPlaybackState reports, and shutdown clears all
   * three.
   */
  public static boolean stopped;
  public static boolean loading;
  public static boolean errored;
  /**
   * The last state sent to the module. It is null until the first notifyStateChanged and is
   * assigned only there, so shutdown keeps it and an unchanged state is not sent again after a
   * restart.
   */
  public static String lastState;
  public static boolean progressActive;
  public static long lastProgressUpdateMs;
  public static Context context;
  /**
   * The plain HTTP factory from initialize, which createMediaSource wraps with caching or the
   * default data source.
   */
  public static DataSource.Factory mediaSourceFactory;

  // The cache of progressive items, opened by CacheTask
  public static volatile SimpleCache audioCache;

  // Tracks player readiness for request rejection.
  public static volatile boolean ready;

  // The controller connection that keeps MusicFreeAudioService started and bound
  public static ListenableFuture<MediaController> controllerFuture;
  // Set once the controller is released, until the next connect
  public static boolean suspended;
  public static boolean mixWithOthers;
  /**
   * The same limiter is wrapped as the session player's playbackGate in initialize.
   */
  public static final RateLimiter rateLimiter = new RateLimiter();
  /**
   * Guards initialize; only shutdown clears it.
   */
  public static boolean initialized;
  /**
   * Assigned in initialize. Until then it is 0, which getEqualizer refuses.
   */
  public static int audioSessionId;

  public static final AudioEngine INSTANCE = new AudioEngine();

  public static final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * At 500 ms, progressTicker reports twice a second while it runs.
   */
  public static long progressIntervalMs = 500L;

  public static long lastTrackId = Long.MIN_VALUE;
  public static long lastArtworkId = Long.MIN_VALUE;
  // While playing Long.MAX_VALUE; after a stop the ticker runs on until this uptime
  public static long progressUntil;

  // ═══════════════════ Progress ═══════════════════

  public static final ProgressQueue progressQueue = new ProgressQueue();

  // Queue
  public static volatile List<ResolveSlotInfo> queue = Collections.emptyList();

  // ═══════════════════ JS → Main: headers ═══════════════════

  public static final ConcurrentHashMap<Integer, PendingResolve> pendingRequests =
      new ConcurrentHashMap<>();
  /**
   * An atomic counter, so request ids can be drawn from any thread without a lock.
   */
  public static final AtomicInteger requestIds = new AtomicInteger(0);

  /**
   * A single worker thread, so tasks run one at a time in submission order.
   */
  public static final ExecutorService executor =
      Executors.newSingleThreadExecutor();

  // ═══════════════════ Artwork ═══════════════════

  public static final PlayerEventListener playerListener = new PlayerEventListener();

  public static final int artworkSize = 512;

  public static final int artworkRadius = 236;

  public static final int colorPrimary   = 0xFFF2F2F2;

  public static final int colorSecondary = 0xFF303030;

  public static final int colorAccent    = 0xFF666666;

  public static final int colorMuted     = 0xFFAAAAAA;

  /**
   * Shared by every HLS, DASH and progressive source that createMediaSource builds.
   */
  public static final LoadErrorHandlingPolicy retryPolicy = new DefaultLoadErrorHandlingPolicy();

  // ═══════════════════ Progress ticker ═══════════════════

  // The progress ticker: reports while playing and for a second after
  public static final Runnable progressTicker = new Runnable() {
    @Override
    public void run() {
      // Reports only when a player exists, then reschedules itself at progressIntervalMs until
      // uptime reaches progressUntil; a value of Long.MAX_VALUE keeps it going.
      if (player != null) sendProgress(player);
      if (android.os.SystemClock.uptimeMillis() < progressUntil) {
        mainHandler.postDelayed(this, progressIntervalMs);
      } else {
        progressTicking = false;
      }
    }
  };
  // Play-when-ready change reasons of involuntary pauses: focus loss, noisy output, suppressed too long
  public static final Set<Integer> involuntaryPauseReasons = Set.of(
      Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS,
      Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY,
      Player.PLAY_WHEN_READY_CHANGE_REASON_SUPPRESSED_TOO_LONG);

  /**
   * Reports progress only for items whose tag is a positive Long id. At most one report is in
   * flight; while it is, each call overwrites the single waiting slot, so only the latest snapshot
   * is kept.
   */
  public static final void sendProgress(Player source) {
    // Position, duration and buffered position go through toSeconds, so a duration that is not yet
    // known is sent as 0.
    MediaItem mediaItem = source.getCurrentMediaItem();
    MediaItem.LocalConfiguration configuration;
    Object tag;
    if (mediaItem != null && (configuration = mediaItem.localConfiguration) != null) {
      tag = configuration.tag;
    } else {
      tag = null;
    }
    Long itemId = tag instanceof Long ? (Long) tag : null;
    if (itemId == null || itemId.longValue() <= 0L) {
      return;
    }

    // The fourth snapshot field carries the item id read from the tag.
    ProgressSnapshot snapshot = new ProgressSnapshot(
        toSeconds(source.getCurrentPosition()),
        toSeconds(source.getDuration()),
        toSeconds(source.getBufferedPosition()),
        itemId);
    deliverProgress(snapshot);
  }

  /** Sends the snapshot under a new delivery id, or keeps it waiting while one is in flight. */
  public static void deliverProgress(ProgressSnapshot snapshot) {
    IndexedProgress queueEntry;
    // The waiting slot holds a single snapshot: with three calls during one in-flight report, only
    // the third is kept.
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
      ProgressSnapshot value = queueEntry.value;
      // inFlight stays set after this call, so later calls only fill the waiting slot.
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
    ExoPlayer current = player;
    if (current != null && current.isPlaying()) {
      ResolveSlotInfo item = queue.isEmpty() ? null : queue.get(0);
      if (item != null) {
        long id = item.slotId;
        // A track that pauses and resumes keeps its id, so it is not reported a second time.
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
      // Two lowercase hex digits per byte turn the 16-byte MD5 into a 32-character name.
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
        // The returned file is passed as keep, so trimming never deletes the artwork being handed
        // back.
        trimCache(dir, file);
        return Uri.fromFile(file).toString();
      }

      // Write to a temporary file first, then move it into place.
      File tmp = new File(dir, hex + ".part");
      boolean renamed;
      try {
        FilesKt.writeBytes(tmp, data);
        // renameTo reports failure by returning false, which leads to the null return below.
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
  public static MediaSource createMediaSource(ResolveSlotInfo item) {
    // A null format counts as progressive. Only progressive items go through the cache factory.
    String format = item.streamType != null ? item.streamType : "progressive";
    boolean hasCache = format.equals("progressive");

    DataSource.Factory upstream = null;

    // Both are set by initialize; until it has run, no source is built.
    if (context != null && mediaSourceFactory != null) {
      if (hasCache && audioCache != null) {
        upstream = new CachingSourceFactory(
            context,
            audioCache,
            mediaSourceFactory,
            new TransportTask(7));
      } else {
        upstream = new DefaultDataSource.Factory(context, mediaSourceFactory);
      }
    }
    // Without a context and base factory no source can be built, so the caller gets null.
    if (upstream == null) return null;

    // One holder per media source, given to ResolveCallback together with the item's key and slot
    // id.
    AtomicReference<Pair<String, Map<String, String>>> resultRef = new AtomicReference<>(null);
    ResolveCallback resolveCallback = new ResolveCallback(
        resultRef, item.cacheKey, item.slotId);
    DataSource.Factory base = upstream;
    // Each call wraps a new upstream data source in a new ResolvingDataSource, but all of them
    // share the same resolveCallback.
    DataSource.Factory dataSourceFactory = () -> new ResolvingDataSource(base.createDataSource(), resolveCallback);

    MediaItem.Builder builder = new MediaItem.Builder();
    // Encoding keeps a trackId containing "/" or other reserved characters inside one path
    // segment.
    builder.setUri(Uri.parse("musicfree://resolve/" + Uri.encode(item.cacheKey)));
    // sendProgress and getCurrentTrack read this id back to match the playing item to the queue.
    builder.setTag(item.slotId);
    builder.setMediaMetadata(buildMetadata(item.title, item.artist, item.artwork));
    // The cache is keyed by the item, not by the url that each resolve may change.
    builder.setCustomCacheKey(item.cacheKey);

    // For example, "hls" builds an HLS source over the resolving factory, without the caching
    // factory, since only "progressive" enables that.
    switch (format) {
      case "hls":
        return new HlsMediaSource.Factory(dataSourceFactory)
            .setLoadErrorHandlingPolicy(retryPolicy).createMediaSource(builder.build());
      case "dash":
        return new DashMediaSource.Factory(dataSourceFactory)
            .setLoadErrorHandlingPolicy(retryPolicy).createMediaSource(builder.build());
      case "progressive":
        // Only progressive items get the cache key as their media id.
        builder.setMediaId(item.cacheKey);
        return new ProgressiveMediaSource.Factory(dataSourceFactory)
            .setLoadErrorHandlingPolicy(retryPolicy).createMediaSource(builder.build());
      default:
        // Unknown formats yield no source.
        return null;
    }
  }

  // ═══════════════════ Metadata ════════════════════

  public static MediaMetadata buildMetadata(String title, String artist, String url) {
    MediaMetadata.Builder metadata = new MediaMetadata.Builder();
    metadata.setTitle(title);
    metadata.setArtist(artist);
    // Artwork is set only for a non-blank URL, so an empty string never becomes a Uri.
    if (url != null && !url.isBlank()) {
      metadata.setArtworkUri(Uri.parse(url));
    }
    return metadata.build();
  }

  // Releases waiting requests whose track is no longer in the queue.
  public static void pruneRequests() {
    // A request is kept while any queue item still has its trackId. The labelled continue skips to
    // the next request on the first match.
    pruneLoop:
    for (Map.Entry<Integer, PendingResolve> entry : pendingRequests.entrySet()) {
        int id = entry.getKey();
        PendingResolve pending = entry.getValue();
        for (ResolveSlotInfo item : queue) {
            // Each request is compared with every queue item, so the cost grows with the number of
            // requests times the queue length.
            if (item.cacheKey.equals(pending.cacheKey)) continue pruneLoop;
        }
        // The two-argument remove only succeeds if the entry still maps to this request, so a
        // request replaced meanwhile is left alone. The latch is released without setting a
        // result.
        if (pendingRequests.remove(id, pending)) {
            // The waiter wakes with no result, just as after a completion with null headers.
            pending.latch.countDown();
        }
    }
  }

  /**
   * Returns the queue head only when the player's current item tag equals its id, otherwise null.
   */
  public static ResolveSlotInfo getCurrentTrack() {
    ResolveSlotInfo item = queue.isEmpty() ? null : queue.get(0);
    if (item != null) {
      ExoPlayer current = player;
      MediaItem mediaItem;
      MediaItem.LocalConfiguration configuration;
      Object tag;
      if (current != null && (mediaItem = current.getCurrentMediaItem()) != null
          && (configuration = mediaItem.localConfiguration) != null) {
        tag = configuration.tag;
      } else {
        tag = null;
      }
      Long itemId = tag instanceof Long ? (Long) tag : null;
      // When the player is still on an item from before the queue changed, the tags differ and
      // null is returned.
      if (itemId != null && itemId.longValue() == item.slotId) {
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
    if (player.getCurrentTimeline().getWindowCount() == 0) return "idle";
    switch (player.getPlaybackState()) {
      case Player.STATE_IDLE:
        return stopped ? "stopped" : "idle";
      case Player.STATE_BUFFERING: {
        return loading ? "loading" : "buffering";
      }
      case Player.STATE_READY: {
        // A ready player that is paused, or whose playback is suppressed, is not playing, so it
        // reports paused.
        return player.isPlaying() ? "playing" : "paused";
      }
      case Player.STATE_ENDED:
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
      // Read once into a local, because the volatile field may change between the check and the
      // call.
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

    if (equalizerFailed || audioSessionId == -1 || audioSessionId == 0) return null;
    Equalizer newEq = null;
    try {
      // The first argument is the priority, 0; the second attaches the equalizer to this player's
      // session.
      newEq = new Equalizer(0, audioSessionId);
      newEq.setEnabled(equalizerEnabled);
      // Stored only after setEnabled succeeds, so a failure never leaves a half-made equalizer in
      // the field.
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
    // TransportTask(3) goes through runOnMainThread, so on the main thread it runs at once.
    runOnMainThread(new TransportTask(3));
  }

  public static double toSeconds(long ms) {
    // C.TIME_UNSET maps to 0; otherwise 1500 ms gives 1.5.
    return ms == C.TIME_UNSET ? 0.0 : ms / 1000.0;
  }

  public static void completeRequest(
      int id, String headersJson, Map<String, String> hints, boolean ended) {
    PendingResolve pending = pendingRequests.get(id);
    // The compare-and-set lets only the first completion count. The entry stays in the map. A null
    // headersJson releases the waiter with no result set.
    if (pending == null || !pending.handled.compareAndSet(false, true)) return;

    if (headersJson != null) {
      // hints is copied into an unmodifiable map, so later changes to the caller's map do not
      // reach the result.
      pending.result = new RequestResult(headersJson, Map.copyOf(hints), ended);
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
    File[] files = dir.listFiles(File::isFile);
    if (files == null) return;

    long now = System.currentTimeMillis();
    ArrayList<File> abandoned = new ArrayList<>();
    for (File f : files) {
      // A younger ".part" file may belong to a cacheArtwork write still in progress, so only those
      // older than 60 s are removed.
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
    // Oldest first, so the least recently used artwork goes first.
    List<File> sorted = new ArrayList<>(completed);
    sorted.sort(Comparator.comparingLong(File::lastModified));
    ArrayList<File> kept = new ArrayList<>();
    for (File f : files) {
      if (!f.getName().endsWith(".part")) kept.add(f);
    }
    long total = 0;
    for (File f : kept) total += f.length();

    // Example: files of 20, 10 and 5 MiB plus a 4 MiB keep total 39 MiB. If the 20 MiB file is the
    // oldest, deleting it brings the total to 19 and the loop stops.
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
  public static void runOnMainThread(Function0<?> action) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      action.invoke();
      return;
    }
    // The action is wrapped in a Runnable, and its return value is dropped.
    mainHandler.post(action::invoke);
  }

  /**
   * Builds the player and its library session once, on the main thread. setup and
   * MusicFreeAudioService both call it, so the player exists before the service is bound.
   */
  public static void initialize(Context ctx) {
    if (initialized) return;
    initialized = true;
    context = ctx.getApplicationContext();
    // !mixWithOthers is passed as the handle-audio-focus argument, so mixing turns off focus
    // handling. mixWithOthers only takes effect if it is set before this runs.
    player = new ExoPlayer.Builder(context)
        .setAudioAttributes(musicAttributes(), !mixWithOthers)
        .setHandleAudioBecomingNoisy(true)
        .setWakeMode(C.WAKE_MODE_NETWORK)
        .build();
    // A session id of its own, so the equalizer can attach before any audio plays.
    audioSessionId = androidx.media3.common.util.Util.generateAudioSessionIdV21(context);
    player.setAudioSessionId(audioSessionId);
    player.addListener(playerListener);
    player.addListener(new unnamed.StateSyncCallback());
    mediaSourceFactory = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);
    wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MusicFree:playback");
    // Without reference counting, one release undoes any number of acquires.
    wakeLock.setReferenceCounted(false);
    // Session controllers reach the player through CommandFilteringPlayer rather than the
    // ExoPlayer directly.
    CommandFilteringPlayer sessionPlayer = new CommandFilteringPlayer(player, new RemoteCommand(4));
    sessionPlayer.playbackGate = new EngineTask(12, rateLimiter);
    // SINGLE_TOP lets a tap on the session reuse a MainActivity already on top, which then gets
    // onNewIntent.
    Intent launch = new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    mediaSession = new MediaLibrarySession.Builder(context, sessionPlayer, new LibraryCallback())
        .setSessionActivity(PendingIntent.getActivity(context, 0, launch,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
        .build();
    // The new player has an empty timeline, so this sends "idle" unless that was already the last
    // state sent.
    notifyStateChanged();
  }

  public static AudioAttributes musicAttributes() {
    return new AudioAttributes.Builder()
        .setUsage(C.USAGE_MEDIA)
        .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
        .build();
  }

  public static MediaLibrarySession getMediaSession() {
    return mediaSession;
  }

  public static boolean isPlaying() {
    return player != null && player.isPlaying();
  }

  /** Releases the controller, the session, the player and the equalizer; initialize starts over. */
  public static void shutdown() {
    new TransportTask(4).invoke();
    // The session is released before the player it wraps.
    if (mediaSession != null) mediaSession.release();
    if (player != null) player.release();
    if (equalizer != null) equalizer.release();
    mediaSession = null;
    player = null;
    equalizer = null;
    // Clearing equalizerFailed lets the next initialize try the equalizer again.
    equalizerFailed = false;
    if (audioCache != null) {
      audioCache.release();
      audioCache = null;
    }
    // The ticker and the state of the last queue go too.
    mainHandler.removeCallbacks(progressTicker);
    progressTicking = false;
    queue = Collections.emptyList();
    stopped = errored = loading = false;
    progressQueue.inFlight = null;
    progressQueue.next = null;
    // Resetting this means the first track after a restart is reported again.
    lastTrackId = Long.MIN_VALUE;
    initialized = false;
    // With the player now null this reports "idle", unless that was already the last state sent.
    notifyStateChanged();
  }

  public static void afterStop() {
    notifyStateChanged();
  }

  /** What a remote "play" does too: the service connection and the wake lock. */
  public static void beforePlay() {
    postProgressTick();
    unnamed.WakeLockHelper.refresh();
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is unchecked and erased, so the throwable leaves unchanged; the return type only
    // lets callers write throw sneakyThrow(t).
    throw (T) thrown;
  }
}
