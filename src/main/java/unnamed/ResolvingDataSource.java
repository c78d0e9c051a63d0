/*
 * A DataSource wrapper that, for musicfree-scheme URIs, blocks the loading thread while the audio
 * engine's module resolves a queued slot into a real URL and headers, then opens upstream on that
 * URL. It finds the slot in the engine's static queue by slot id, falling back to the cache key.
 * The resolve is abandoned if that key leaves the queue before or after the wait. The resolved
 * host and headers are stored in the callback's shared reference, so later requests for other URIs
 * to the same host carry those headers too. Reads, response headers, listeners and the URI pass
 * straight through to upstream.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import fun.upup.musicfree.audio.AudioEngine;
import fun.upup.musicfree.audio.NativeAudioEngineModule;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Pair;

public final class ResolvingDataSource implements DataSource {

    public final DataSource upstream;
    public final ResolveCallback slot;
    /**
     * Set just before upstream.open, so close() still closes upstream if that open throws; it is
     * cleared on close, so a second close does nothing.
     */
    public boolean opened;

    public ResolvingDataSource(DataSource upstream, ResolveCallback slot) {
        this.upstream = upstream;
        this.slot = slot;
    }

    @Override
    public final Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public final void close() throws IOException {
        if (opened) {
            opened = false;
            upstream.close();
        }
    }

    @Override
    public final long open(DataSpec dataSpec) throws IOException {
        // resultRef is written after a successful resolve and read by later opens of non-musicfree
        // URIs.
        String slotName = slot.cacheKey;
        long requestId = slot.slotId;
        AtomicReference<Pair<String, Map<String, String>>> resultRef = slot.resultRef;
        DataSpec upstreamSpec = dataSpec;

        if ("musicfree".equals(dataSpec.uri.getScheme())) {
            // musicfree URIs are resolved by the listener before the upstream is opened.
            ResolveSlotInfo match = null;
            // The slot id is tried first; the cache-key search below is the fallback when no
            // queued entry carries this id.
            for (ResolveSlotInfo item : AudioEngine.queue) {
                if (item.slotId == requestId) {
                    match = item;
                    break;
                }
            }
            if (match == null) {
                for (ResolveSlotInfo item : AudioEngine.queue) {
                    if (item.cacheKey.equals(slotName)) {
                        match = item;
                        break;
                    }
                }
            }
            if (match == null) {
                throw new ResolveException("resolve: unknown slot " + slotName);
            }
            // Clone with this play's requestId.
            match = new ResolveSlotInfo(match.platform, match.id, requestId, match.cacheKey,
                match.streamType, match.title, match.artist, match.album, match.artwork,
                match.duration, match.extractEmbeddedArtwork);

            // With no engine module nothing can answer, so this fails before any pending entry is
            // registered.
            NativeAudioEngineModule listener = AudioEngine.engineModule;
            if (listener == null) {
                throw new PlaybackSourceException(match, "resolve: no listener");
            }
            // Each call takes a new id from the shared counter. Its pending entry is registered
            // before the listener is called and is removed again on every exit path below.
            int callId = AudioEngine.requestIds.incrementAndGet();
            PendingResolve pending = new PendingResolve(slotName);
            AudioEngine.pendingRequests.put(callId, pending);

            // The slot may have left the queue in the meantime.
            boolean live = false;
            // Checked after registering, so a slot dropped from the queue since the lookup is
            // rejected without calling the listener.
            for (ResolveSlotInfo item : AudioEngine.queue) {
                if (item.cacheKey.equals(slotName)) {
                    live = true;
                    break;
                }
            }
            if (!live) {
                AudioEngine.pendingRequests.remove(Integer.valueOf(callId));
                throw new ResolveException("resolve superseded: " + slotName);
            }

            try {
                listener.onResolveSource(callId, match);
                // Waits at most 25 seconds. A timeout fails with the slot attached, whereas the
                // superseded and cancelled cases throw ResolveException.
                if (!pending.latch.await(25000L, TimeUnit.MILLISECONDS)) {
                    throw new PlaybackSourceException(match, "resolve timeout: " + slotName);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the loading thread still sees it after this
                // exception.
                Thread.currentThread().interrupt();
                throw new ResolveException("resolve interrupted: " + slotName);
            } finally {
                AudioEngine.pendingRequests.remove(Integer.valueOf(callId));
            }

            // Checked again after the wait: if the key left the queue while resolving, the result
            // is discarded instead of opened.
            live = false;
            for (ResolveSlotInfo item : AudioEngine.queue) {
                if (item.cacheKey.equals(slotName)) {
                    live = true;
                    break;
                }
            }
            if (!live) {
                throw new ResolveException("resolve cancelled: " + slotName);
            }

            RequestResult result = pending.result;
            // The latch was released but no result was stored, so the resolve counts as failed.
            if (result == null) throw new PlaybackSourceException(match, "resolve failed: " + slotName);
            Uri resolved = Uri.parse(result.url);
            // Lowercased with the root locale so the later match ignores case, e.g. host
            // "CDN.Host" is stored as "cdn.host". A URL without a host stores null, which never
            // matches.
            String host = resolved.getHost();
            if (host != null) {
                host = host.toLowerCase(Locale.ROOT);
            }
            resultRef.set(new Pair<>(host, result.headers));
            DataSpec.Builder builder = dataSpec.buildUpon();
            builder.setUri(resolved);
            Map<String, String> headers = result.headers;
            Map<String, String> specHeaders = dataSpec.httpRequestHeaders;
            // With no spec headers the resolved map is used as is. If the resolved map is empty
            // the spec headers are used alone; otherwise the two are merged and spec keys win.
            if (!specHeaders.isEmpty()) {
                if (headers.isEmpty()) {
                    headers = specHeaders;
                } else {
                    headers = merge(headers, specHeaders);
                }
            }
            builder.setHttpRequestHeaders(headers);
            if (!result.cacheable) {
                builder.setCustomData(DataSourceConstants.UNCACHED_MARKER);
            }
            // Fields of the spec other than the URI, headers and custom data carry over unchanged
            // through buildUpon.
            upstreamSpec = builder.build();
        } else {
            // Other URIs: re-apply the stored headers when the host matches the resolved one.
            Pair<String, Map<String, String>> entry = resultRef.get();
            // Lowercased the same way as the stored host so the comparison ignores case.
            String uriHost = dataSpec.uri.getHost();
            if (uriHost != null) {
                uriHost = uriHost.toLowerCase(Locale.ROOT);
            }
            String entryHost = entry != null ? entry.getFirst() : null;
            Map<String, String> headers;
            // A null entryHost covers both "nothing resolved yet" and "resolved URL had no host";
            // either way no headers are added.
            if (entryHost != null && entry.getFirst().equals(uriHost)) {
                headers = entry.getSecond();
            } else {
                headers = Collections.emptyMap();
            }
            // When no stored headers apply, the spec goes to upstream unchanged.
            if (!headers.isEmpty()) {
                DataSpec.Builder builder = dataSpec.buildUpon();
                Map<String, String> specHeaders = dataSpec.httpRequestHeaders;
                if (!specHeaders.isEmpty()) {
                    if (headers.isEmpty()) {
                        headers = specHeaders;
                    } else {
                        headers = merge(headers, specHeaders);
                    }
                }
                builder.setHttpRequestHeaders(headers);
                upstreamSpec = builder.build();
            }
        }

        opened = true;
        return upstream.open(upstreamSpec);
    }

    @Override
    public final Map<String, List<String>> getResponseHeaders() {
        return upstream.getResponseHeaders();
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        return upstream.read(buffer, offset, length);
    }

    @Override
    public final void addTransferListener(TransferListener transferListener) {
        upstream.addTransferListener(transferListener);
    }

    // The spec's own headers win over the resolved ones.
    private static Map<String, String> merge(Map<String, String> resolved, Map<String, String> spec) {
        // Copies the resolved headers, then lets spec entries overwrite equal keys: resolved
        // {Referer: a, Cookie: c} and spec {Referer: b} give {Referer: b, Cookie: c}. Keys that
        // differ only in case stay as separate entries.
        Map<String, String> merged = new HashMap<>(resolved);
        merged.putAll(spec);
        return merged;
    }
}
