/*
 * Function objects that capture a call's arguments and, when invoked, act on AudioEngine's shared
 * state: the player, the queue, the audio cache, the equalizer and the progress queue. Several
 * classes choose their behaviour from a kind number, so one class serves more than one call. Those
 * that are also Runnable can be handed to an executor. Results go back through the captured
 * callback, or through runOnMainThread for artwork.
 */
package unnamed

import android.content.Context
import android.widget.TextView
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import `fun`.upup.musicfree.audio.AudioEngine
import `fun`.upup.musicfree.audio.NativeAudioEngineModule
import java.io.File
import kotlin.math.max

// The engine's steps that NativeAudioEngineModule queues with AudioEngine.runOnMainThread.

/** kind 0 attaches the module to the engine; kind 1 detaches it, if it is still the one attached. */
class ModuleListenerTask(private val module: NativeAudioEngineModule, private val kind: Int) : () -> Unit {
    override fun invoke() {
        if (kind == 0) {
            // Attaching replaces whatever module was attached before.
            AudioEngine.engineModule = module
        } else if (AudioEngine.engineModule === module) {
            AudioEngine.engineModule = null
        } else {
            // A detach that matched no module also leaves the progress queue untouched.
            return
        }
        // A delivery in flight to another module would hold progress back for good.
        AudioEngine.progressQueue.inFlight = null
        // A snapshot waiting for the old module is dropped as well, so the new module's progress
        // starts with a fresh delivery.
        AudioEngine.progressQueue.next = null
    }
}

/** kind 1 initializes the engine; kind 5, on the engine executor, empties the audio cache, then calls command. */
class ContextTask(private val kind: Int, private val context: Context?, private val command: (() -> Any?)?) : () -> Unit, Runnable {
    constructor(context: Context, kind: Int) : this(kind, context, null)

    override fun invoke() {
        if (kind == 1) {
            // Kind 1 needs a context; a null context throws at context!!.
            AudioEngine.initialize(context!!)
            return
        }
        val cache = AudioEngine.audioCache
        if (cache != null) {
            // Every resource is removed key by key, and the cache itself stays open for later use.
            cache.keys.toList().forEach(cache::removeResource)
        } else if (context != null) {
            // With no cache open, the files on disk and their index are deleted, so the next cache
            // to open starts empty. With no context either, nothing is removed.
            SimpleCache.delete(audioCacheDir(context), StandaloneDatabaseProvider(context))
        }
        // command runs after whichever branch was taken, even when nothing was deleted.
        command?.invoke()
    }

    override fun run() = invoke()
}

/**
 * Both the cache that CacheTask opens and the deletion above use this directory under the app's
 * cache dir.
 */
fun audioCacheDir(context: Context) = File(context.cacheDir, "audio")

/** Mixing with other apps means the player leaves audio focus alone. */
class MixTask(private val kind: Int, private val mix: Boolean) : () -> Unit {
    override fun invoke() {
        // The flag is stored before the player check, so it is kept even while no player exists.
        AudioEngine.mixWithOthers = mix
        AudioEngine.player?.setAudioAttributes(AudioEngine.musicAttributes(), !mix)
    }
}

class IntervalTask(private val ms: Long) : () -> Unit {
    override fun invoke() {
        // Stored as given: nothing checks for zero or negative values here.
        AudioEngine.progressIntervalMs = ms
    }
}

/** Turns the cache of progressive items on or off, opening it the first time it is on. */
class CacheTask(private val maxBytes: Long, private val enabled: Boolean) : () -> Unit {
    override fun invoke() {
        // ready changes before the context check, so it changes even when the cache cannot be
        // opened yet.
        AudioEngine.ready = enabled
        val context = AudioEngine.context ?: return
        // Turning caching off never closes an opened cache; it stays in audioCache for the next
        // enable.
        if (enabled && AudioEngine.audioCache == null) {
            // A maxBytes of 0 or less falls back to 512 × 1024 × 1024 = 536870912 bytes.
            val evictor = LeastRecentlyUsedCacheEvictor(if (maxBytes > 0) maxBytes else 512L * 1024 * 1024)
            // SimpleCache allows one open instance per folder, which is why one is created only
            // while audioCache is null.
            AudioEngine.audioCache = SimpleCache(audioCacheDir(context), evictor, StandaloneDatabaseProvider(context))
        }
    }
}

/**
 * Sets the current item and the next one. With keepIntent a stopped engine keeps its stop and
 * callback gets false; otherwise the player is rebuilt and callback gets true.
 */
class SetAudioTask(
    private val callback: (Boolean) -> Unit,
    private val keepIntent: Boolean,
    private val autoPlay: Boolean,
    private val item: ResolveSlotInfo,
    private val next: ResolveSlotInfo?,
) : () -> Unit {
    override fun invoke() {
        val player = AudioEngine.player
        // In both of these cases the player and the queue are left exactly as they were.
        if (player == null || (keepIntent && AudioEngine.stopped)) return callback(false)
        val module = AudioEngine.engineModule
        val source = AudioEngine.createMediaSource(item)
        // Unsupported current item: queue and player are emptied and the error is reported, yet
        // the callback still gets true because the player changed.
        if (source == null) {
            AudioEngine.queue = emptyList()
            AudioEngine.pruneRequests()
            player.clearMediaItems()
            module?.onError(item, "current", "E_UNSUPPORTED", "unsupported streamType: ${item.streamType}")
            AudioEngine.notifyStateChanged()
            return callback(true)
        }
        val nextSource = next?.let(AudioEngine::createMediaSource)
        // An unsupported next item is reported, but the current item still plays without it.
        if (next != null && nextSource == null) {
            module?.onError(next, "next", "E_UNSUPPORTED", "unsupported streamType: ${next.streamType}")
        }
        // The queue mirrors the sources. If the item resolves and next does not, the queue is
        // [item] and the sources are [source].
        AudioEngine.queue = listOfNotNull(item, next.takeIf { nextSource != null })
        AudioEngine.pruneRequests()
        AudioEngine.stopped = false
        AudioEngine.errored = false
        AudioEngine.loading = true
        // true resets the position, so the new item starts from its default position.
        player.setMediaSources(listOfNotNull(source, nextSource), true)
        player.prepare()
        // After prepare, autoPlay false leaves the item prepared but paused.
        player.playWhenReady = autoPlay
        AudioEngine.notifyStateChanged()
        callback(true)
    }
}

/** The callback of a setAudio whose promise is already settled. */
class DetachedCallback(private val kind: Int) : (Boolean) -> Unit {
    override fun invoke(rebuilt: Boolean) {}
}

class SeekTask(private val seconds: Double) : () -> Unit {
    override fun invoke() {
        // Seconds become milliseconds, truncated and floored at zero: 1.2345 gives 1234 ms and -3
        // gives 0.
        AudioEngine.player?.seekTo(max(0L, (seconds * 1000).toLong()))
    }
}

/** kind 1 sets the volume, kind 0 the playback rate. */
class RateTask(private val value: Float, private val kind: Int) : () -> Unit {
    override fun invoke() {
        val player = AudioEngine.player ?: return
        // Volume is clamped, so 1.5 becomes 1. A rate of zero or less is ignored, and there is no
        // upper limit.
        if (kind == 1) player.volume = value.coerceIn(0f, 1f) else if (value > 0) player.setPlaybackSpeed(value)
    }
}

/** New title, artist or artwork for the queued items of one track; a null keeps what the item has. */
class MetaTask(
    private val platform: String?,
    private val id: String?,
    private val title: String?,
    private val artist: String?,
    private val artwork: String?,
) : () -> Unit {
    override fun invoke() {
        // The queue copy is updated first so the loop below reads the new title, artist and
        // artwork.
        AudioEngine.queue = AudioEngine.queue.map {
            if (it.platform != platform || it.id != id) it
            else it.copy(title = title ?: it.title, artist = artist ?: it.artist, artwork = artwork ?: it.artwork)
        }
        val player = AudioEngine.player ?: return
        for (i in 0 until player.mediaItemCount) {
            val media = player.getMediaItemAt(i)
            // A player item is matched to its queue entry by the tag in localConfiguration
            // equalling slotId. Items with no matching entry are skipped.
            val slot = AudioEngine.queue.firstOrNull { it.slotId == media.localConfiguration?.tag } ?: continue
            if (slot.platform != platform || slot.id != id) continue
            // buildUpon keeps the item's URI and tag and swaps only its metadata.
            player.replaceMediaItem(i, media.buildUpon()
                .setMediaMetadata(AudioEngine.buildMetadata(slot.title, slot.artist, slot.artwork)).build())
        }
    }
}

/** JS took delivery [id]: the snapshot that waited goes out next. */
class AckProgressTask(private val id: Int) : () -> Unit {
    override fun invoke() {
        val queue = AudioEngine.progressQueue
        // A stale or repeated ack, whose id is not the one in flight, changes nothing.
        if (queue.inFlight?.id != id) return
        queue.inFlight = null
        val waiting = queue.next ?: return
        queue.next = null
        // With delivery 4 in flight, ack 4 clears it and sends the snapshot that was waiting. With
        // nothing waiting, the queue simply goes idle.
        AudioEngine.deliverProgress(waiting)
    }
}

class EqEnabledTask(private val enabled: Boolean, private val callback: () -> Unit) : () -> Unit {
    override fun invoke() {
        // The wanted state is stored before the equalizer is touched, so it holds even when
        // getting or enabling the equalizer fails.
        AudioEngine.equalizerEnabled = enabled
        try {
            AudioEngine.getEqualizer()?.enabled = enabled
        } catch (_: Exception) {
        }
        // The callback runs whether or not the equalizer accepted the change.
        callback()
    }
}

/** Writes one band's level in millibels; false when there is no equalizer or it refuses. */
class EqBandTask(private val index: Int, private val level: Int, private val callback: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        val written = try {
            val equalizer = AudioEngine.getEqualizer()
            // An index past the last band returns false without calling setBandLevel. For example,
            // with 5 bands index 5 is refused.
            if (equalizer == null || index >= equalizer.numberOfBands) false
            else {
                equalizer.setBandLevel(index.toShort(), level.toShort())
                true
            }
        } catch (_: Exception) {
            false
        }
        callback(written)
    }
}

/**
 * kind 6 gives the cache size to first; kind 2 removes the cached key first, then calls second; kind
 * 1 uses the equalizer preset named second, then calls first. Cache work runs on the engine executor.
 */
class CallbackTask(private val kind: Int, private val first: Any?, private val second: Any?) : () -> Unit, Runnable {
    constructor(kind: Int, first: Any?) : this(kind, first, null)

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            // The size is the cache's used space in bytes, or 0.0 when no cache is open.
            6 -> (first as (Double) -> Any?)(AudioEngine.audioCache?.cacheSpace?.toDouble() ?: 0.0)
            // Both the removal and the call to second run on the executor's thread, not the
            // caller's.
            2 -> AudioEngine.executor.execute {
                AudioEngine.audioCache?.removeResource(first as String)
                (second as () -> Any?)()
            }
            1 -> {
                try {
                    val equalizer = AudioEngine.getEqualizer()
                    if (equalizer != null) {
                        // The first preset whose name equals second exactly is used. If none
                        // matches, the preset stays as it was.
                        val preset = (0 until equalizer.numberOfPresets).firstOrNull { equalizer.getPresetName(it.toShort()) == second }
                        if (preset != null) equalizer.usePreset(preset.toShort())
                    }
                } catch (_: Exception) {
                }
                (first as () -> Any?)()
            }
        }
    }

    override fun run() = invoke()
}

/**
 * kind 0, on the engine executor: caches an item's embedded artwork (b) and tells JS where it is.
 * kind 8, after a lyric line faded out: the text view (a) takes the new text (b) and fades in.
 */
class BackgroundStyleTask(private val a: Any, private val b: Any, private val c: Any, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 8) {
            val target = a as TextView
            target.text = b as String
            // The secondary line fades in to 0.76 alpha and any other line to 1, over 120 ms.
            target.animate().alpha(if (target === (c as FloatingLyricView).secondaryTextView) 0.76f else 1f).setDuration(120L).start()
            return
        }
        // If caching the artwork yields no uri, the task ends without telling JS.
        val uri = AudioEngine.cacheArtwork(a as Context, b as ByteArray) ?: return
        // The module is read on the main thread when the report runs; if none is attached then,
        // the artwork report is dropped.
        AudioEngine.runOnMainThread { AudioEngine.engineModule?.onEmbeddedArtwork(c as ResolveSlotInfo, uri) }
    }
}

/** Posted after an automatic move to the next item: its progress goes out at once. */
class ClearWidgetTask(private val kind: Int) : Runnable {
    override fun run() {
        // Without a player nothing is sent.
        AudioEngine.player?.let(AudioEngine::sendProgress)
    }
}
