/*
 * Data carriers and small helpers that the audio engine shares: queue items, progress snapshots
 * and their delivery queue, pending resolves, the play gate, a data source factory that chooses
 * the cache per open, and the wake lock. Most fields are @JvmField so Java code reads them as
 * plain fields. The mutable holders, ProgressQueue and RateLimiter, carry no locking of their own.
 */
package unnamed

import android.content.Context
import android.net.Uri
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import `fun`.upup.musicfree.audio.AudioEngine
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/** A queue item as JS set it: the current track or the next one. slotId is JS's id of this enqueue. */
data class ResolveSlotInfo(
    @JvmField val platform: String,
    @JvmField val id: String,
    @JvmField val slotId: Long,
    @JvmField val cacheKey: String,
    @JvmField val streamType: String?,
    @JvmField val title: String?,
    @JvmField val artist: String?,
    @JvmField val album: String?,
    @JvmField val artwork: String?,
    @JvmField val duration: Double?,
    @JvmField val extractEmbeddedArtwork: Boolean,
)

/** A custom notification button: name "favorite" or "lyric", its state and its title. */
class ButtonSpec(@JvmField val name: String, @JvmField val state: String, @JvmField val title: String)

class EqualizerBand(val index: Int, val centerFreq: Int, val gain: Int, val minGain: Int, val maxGain: Int)

class ProgressSnapshot(@JvmField val position: Double, @JvmField val duration: Double, @JvmField val buffered: Double, @JvmField val itemId: Long)

/**
 * id is what AckProgressTask compares against inFlight to confirm this delivery.
 */
class IndexedProgress(@JvmField val id: Int, @JvmField val value: ProgressSnapshot)

/** At most one progress delivery is in flight; the latest snapshot waits in next until it is acked. */
class ProgressQueue {
    @JvmField var inFlight: IndexedProgress? = null
    @JvmField var next: ProgressSnapshot? = null
    @JvmField var lastId = 0
}

/** A resolve that waits for JS's provideSource. */
class PendingResolve(@JvmField val cacheKey: String) {
    /**
     * A count of one: the first countDown releases every waiter and the latch stays open from then
     * on.
     */
    @JvmField val latch = CountDownLatch(1)
    @JvmField val handled = AtomicBoolean()
    /**
     * Volatile, so a value written on one thread is seen by a reader on another.
     */
    @Volatile @JvmField var result: RequestResult? = null
}

class RequestResult(@JvmField val url: String, @JvmField val headers: Map<String, String>, @JvmField val cacheable: Boolean)

/** A resolve that no longer matters (the item left the queue); the player reports nothing for it. */
class ResolveException(message: String) : IOException(message)

/** A resolve that failed for this item; reported as E_RESOLVE. */
class PlaybackSourceException(@JvmField val item: ResolveSlotInfo, message: String) : IOException(message)

/** What a media source's resolving data sources share: the item, and the host and headers it resolved to. */
class ResolveCallback(
    @JvmField val resultRef: AtomicReference<kotlin.Pair<String, Map<String, String>>>,
    @JvmField val cacheKey: String,
    @JvmField val slotId: Long,
)

/** The play gate: while a controller's key has a live expiry, or before nextAllowedTime, play waits. */
class RateLimiter {
    @JvmField val expiries = HashMap<Any, Long>()
    /**
     * Starts at 0, which every current time has passed, so the gate opens with no wait until
     * something sets it.
     */
    @JvmField var nextAllowedTime = 0L
}

object DataSourceConstants {
    /** customData of a resolved spec that must not go through the cache. */
    @JvmField val UNCACHED_MARKER = Any()
}

/** Opens each spec through the cache while caching is on, unless the resolve said not to. */
class CachingSourceFactory(
    context: Context,
    private val cache: Cache,
    base: DataSource.Factory,
    private val ready: () -> Any?,
) : DataSource.Factory {
    /**
     * DefaultDataSource handles local schemes itself and sends network URIs to base.
     */
    private val upstream = DefaultDataSource.Factory(context, base)

    override fun createDataSource(): DataSource {
        val plain = upstream.createDataSource()
        // The cached source wraps its own upstream instance, so the plain and cached paths never
        // share a connection.
        val cached = CacheDataSource(cache, upstream.createDataSource())
        return object : DataSource {
            // Until open picks a source, reads go to the plain one.
            var current: DataSource = plain

            override fun addTransferListener(transferListener: TransferListener) {
                // A transfer listener goes to both sources, because which one carries the data is
                // known only at open.
                plain.addTransferListener(transferListener)
                cached.addTransferListener(transferListener)
            }

            override fun open(dataSpec: DataSpec): Long {
                // The choice is made anew on each open. Caching is used only when ready() returns
                // exactly true: a ready() returning null or a non-Boolean, or a spec carrying the
                // marker, goes to plain.
                current = if (ready() == true && dataSpec.customData !== DataSourceConstants.UNCACHED_MARKER) cached else plain
                return current.open(dataSpec)
            }

            override fun read(buffer: ByteArray, offset: Int, length: Int) = current.read(buffer, offset, length)
            override fun getUri(): Uri? = current.uri
            override fun getResponseHeaders() = current.responseHeaders
            // Only the source chosen at open is closed; the other was not opened for this spec.
            override fun close() = current.close()
        }
    }
}

/** The playback wake lock, held for a while after remote commands. */
object WakeLockHelper {
    @JvmStatic
    fun refresh() {
        // The lock releases itself 10 × 60 × 1000 = 600000 ms after acquire, unless it is released
        // sooner.
        AudioEngine.wakeLock?.acquire(10 * 60 * 1000L)
    }

    @JvmStatic
    fun release() {
        // Releasing a wake lock that isn't held throws, so release happens only while it is held.
        AudioEngine.wakeLock?.takeIf { it.isHeld }?.release()
    }
}
