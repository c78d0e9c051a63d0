package unnamed;

import android.net.Uri;

import fun.upup.musicfree.audio.NativeAudioEngineModule;

import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Pair;

/**
 * Wraps an upstream source. Opens of "musicfree" URIs are resolved through the listener to a real
 * URL and headers. The resolved host and headers go into the slot's resultRef, so later opens of
 * plain URIs on that host get the same headers.
 */
public final class ResolvingDataSource implements DataSource {

    public final DataSource upstream;
    public final ResolveCallback slot;
    /**
     * Set before upstream.open runs, so close() still closes the upstream when open throws.
     * close() clears it, so a second close does nothing.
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
    public final void close() {
        if (opened) {
            opened = false;
            upstream.close();
        }
    }

    @Override
    public final long open(DataSpec dataSpec) throws InterruptedIOException, UnsupportedEncodingException,
            DataSourceException, ResolveException, PlaybackSourceException, DataTransferException,
            SourceStateException {
        String slotName = (String) slot.slotName;
        long requestId = slot.requestId;
        AtomicReference resultRef = (AtomicReference) slot.resultRef;
        DataSpec upstreamSpec = dataSpec;

        if (ObjectEquality.equal(dataSpec.uri.getScheme(), "musicfree")) {
            // musicfree URIs are resolved by the listener before the upstream is opened.
            QueueItem match = null;
            // Match on this play's requestId first. Fall back to the first queue entry with the
            // same slot name.
            for (Object item : PlaybackController.queue) {
                if (((QueueItem) item).requestId == requestId) {
                    match = (QueueItem) item;
                    break;
                }
            }
            if (match == null) {
                for (Object item : PlaybackController.queue) {
                    if (((QueueItem) item).slotName.equals(slotName)) {
                        match = (QueueItem) item;
                        break;
                    }
                }
            }
            if (match == null) {
                throw new ResolveException("resolve: unknown slot " + slotName);
            }
            // Clone with this play's requestId.
            match = new QueueItem(match.trackId, match.platform, requestId, match.slotName,
                match.title, match.artist, match.album, match.artwork,
                match.lyrics, match.duration, match.isLocal);

            NativeAudioEngineModule listener = PlaybackController.listener;
            if (listener == null) {
                throw new PlaybackSourceException(match, "resolve: no listener");
            }
            // Each resolve gets a fresh callId. It is registered before the listener is called, so
            // a reply that comes at once still finds its entry.
            int callId = PlaybackController.requestCounter.incrementAndGet();
            PendingResolve pending = new PendingResolve(slotName);
            PlaybackController.pendingRequests.put(callId, pending);

            // The slot may have left the queue in the meantime.
            boolean live = false;
            for (Object item : PlaybackController.queue) {
                if (((QueueItem) item).slotName.equals(slotName)) {
                    live = true;
                    break;
                }
            }
            // Drop the pending entry before throwing so the map keeps no entry for a slot that has
            // left the queue.
            if (!live) {
                PlaybackController.pendingRequests.remove(Integer.valueOf(callId));
                throw new ResolveException("resolve superseded: " + slotName);
            }

            try {
                listener.onResolveSource(callId, match);
                // Waits at most 25000 ms (25 s) for the listener's reply. If the latch is not
                // released in time, the source fails with the matched item.
                if (!pending.latch.await(25000L, TimeUnit.MILLISECONDS)) {
                    throw new PlaybackSourceException(match, "resolve timeout: " + slotName);
                }
            } catch (InterruptedException e) {
                // Restore the interrupt flag, which await cleared, before turning the interrupt
                // into a ResolveException.
                Thread.currentThread().interrupt();
                throw new ResolveException("resolve interrupted: " + slotName);
            } finally {
                // Runs on success, timeout and interrupt alike, so every callId is removed.
                PlaybackController.pendingRequests.remove(Integer.valueOf(callId));
            }

            // Check again after the wait. A slot removed during the resolve is cancelled rather
            // than played.
            live = false;
            for (Object item : PlaybackController.queue) {
                if (((QueueItem) item).slotName.equals(slotName)) {
                    live = true;
                    break;
                }
            }
            if (!live) {
                throw new ResolveException("resolve cancelled: " + slotName);
            }

            RequestResult result = pending.result;
            // A released latch with no result counts as a failed resolve.
            if (result == null) throw new PlaybackSourceException(match, "resolve failed: " + slotName);
            Uri resolved = Uri.parse(result.url);
            String host = resolved.getHost();
            if (host != null) {
                Locale root = Locale.ROOT;
                host = host.toLowerCase(root);
            }
            // Stored before the upstream opens, so follow-up opens on the same host already see
            // these headers.
            resultRef.set(new Pair<>(host, result.headers));
            DataSpecBuilder builder = dataSpec.buildUpon();
            builder.uri = resolved;
            Map headers = result.headers;
            Map specHeaders = dataSpec.httpRequestHeaders;
            // When only one side has headers, that map is used as it is. When both do, they are
            // merged.
            if (!specHeaders.isEmpty()) {
                if (headers.isEmpty()) {
                    headers = specHeaders;
                } else {
                    headers = MapUtils.merge(headers, specHeaders);
                }
            }
            builder.httpRequestHeaders = headers;
            // Results not marked cacheable are tagged through customData.
            if (!result.cacheable) {
                builder.customData = DataSourceConstants.UNCACHED_MARKER;
            }
            upstreamSpec = builder.build();
        } else {
            // Other URIs: re-apply the stored headers when the host matches the resolved one.
            Pair entry = (Pair) resultRef.get();
            String uriHost = dataSpec.uri.getHost();
            if (uriHost != null) {
                Locale root = Locale.ROOT;
                uriHost = uriHost.toLowerCase(root);
            }
            String entryHost = entry != null ? (String) entry.getFirst() : null;
            Map headers;
            if (entryHost != null && ObjectEquality.equal(entry.getFirst(), uriHost)) {
                headers = (Map) entry.getSecond();
            } else {
                headers = Collections.emptyMap();
            }
            // With nothing to add, the original dataSpec goes upstream unchanged.
            if (!headers.isEmpty()) {
                DataSpecBuilder builder = dataSpec.buildUpon();
                Map specHeaders = dataSpec.httpRequestHeaders;
                if (!specHeaders.isEmpty()) {
                    if (headers.isEmpty()) {
                        headers = specHeaders;
                    } else {
                        headers = MapUtils.merge(headers, specHeaders);
                    }
                }
                builder.httpRequestHeaders = headers;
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
    public final int read(byte[] buffer, int offset, int length) throws InterruptedIOException,
            UnsupportedEncodingException, DataSourceException, ResolveException, PlaybackSourceException,
            DataTransferException, SourceStateException {
        return upstream.read(buffer, offset, length);
    }

    @Override
    public final void addTransferListener(TransferListener transferListener) {
        upstream.addTransferListener(transferListener);
    }
}
