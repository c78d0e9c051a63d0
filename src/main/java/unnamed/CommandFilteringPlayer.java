package unnamed;

import android.util.SparseBooleanArray;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Wraps a player. It sends play, pause, next, prev and stop to controller as string commands,
 * ignores playlist edits, and overrides which commands are available.
 */
public final class CommandFilteringPlayer extends uc {

    // Commands that are always reported as available.
    public static final int[] seekCommands = {9, 8, 7, 6};
    // Commands that are never reported as available.
    public static final int[] excludedCommands = {10, 20};
    public final MediaDispatcher controller;
    public boolean bypassGate;
    public final IdentityHashMap<PlayerListener, DecoratedPlayerListener> metadataCache;
    public TaskRunner playbackGate;
    public MethodReference commandMapper;

    public CommandFilteringPlayer(AudioPlayer player, MediaDispatcher controller) {
        super(player);
        this.controller = controller;
        this.metadataCache = new IdentityHashMap<>();
    }

    @Override
    public final void B0() {
        this.controller.invoke("next");
    }

    @Override
    public final TrackMetadata E0() {
        // When commandMapper is set, the wrapped player's metadata passes through it before being
        // returned.
        TrackMetadata metadata = ((ml3) this.a).E0();
        MethodReference mapper = this.commandMapper;
        if (mapper != null) {
            return (TrackMetadata) mapper.invoke(metadata);
        }
        return metadata;
    }

    /**
     * These overrides do nothing, so playlist and item changes never reach the wrapped player.
     */
    @Override
    public final void F0(List list) {
    }

    @Override
    public final void I(int i, int i2, List list) {
    }

    @Override
    public final void K(int i) {
    }

    @Override
    public final void M(int i, int i2) {
    }

    /**
     * Seek commands always win and excluded commands always lose. Only other commands reach the
     * wrapped player. The loop bounds 4 and 2 match the array lengths and must change with them.
     */
    @Override
    public final boolean N0(int command) {
        int index = 0;
        int excludedIndex;
        while (true) {
            // Reset on every pass; only the value left when a loop ends is read.
            excludedIndex = -1;
            if (index >= 4) {
                index = -1;
                break;
            }
            if (command == seekCommands[index]) {
                break;
            }
            index++;
        }
        if (index >= 0) {
            return true;
        }
        for (int j = 0; j < 2; j++) {
            if (command == excludedCommands[j]) {
                excludedIndex = j;
                break;
            }
        }
        // Checked after the seek match, so a command in both arrays would count as available.
        if (excludedIndex >= 0) {
            return false;
        }
        return ((ml3) this.a).N0(command);
    }

    @Override
    public final void P() {
        this.controller.invoke("prev");
    }

    @Override
    public final void Q(List list, int i, long j) {
    }

    @Override
    public final void S(boolean playWhenReady) {
        // Only starting playback is gated; passing false always goes through.
        if (playWhenReady && !isPlaybackAllowed()) {
            return;
        }
        super.S(playWhenReady);
        this.controller.invoke(playWhenReady ? "play" : "pause");
    }

    @Override
    public final void T(int index) {
        // Only the current item is honoured; other indices are ignored.
        if (index == ((ml3) this.a).j0()) {
            A();
        }
    }

    @Override
    public final void W(int i, List list) {
    }

    @Override
    public final void Z() {
        this.controller.invoke("next");
    }

    /**
     * True when bypassGate is set or no gate exists; otherwise the gate's Boolean decides. A null
     * result would throw on unboxing.
     */
    public final boolean isPlaybackAllowed() {
        if (!this.bypassGate) {
            TaskRunner gate = this.playbackGate;
            if (gate != null && !(Boolean) gate.invoke()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void b() {
        if (!isPlaybackAllowed()) {
            return;
        }
        super.b();
    }

    @Override
    public final void h0() {
        if (!isPlaybackAllowed()) {
            return;
        }
        super.h0();
        this.controller.invoke("play");
    }

    @Override
    public final void m(int index, long positionMs) {
        // Seeks only within the current item; other indices do nothing.
        if (index == ((ml3) this.a).j0()) {
            L(positionMs);
        }
    }

    @Override
    public final void m0(MediaItemConfig config) {
    }

    @Override
    public final il3 n() {
        il3 available = ((ml3) this.a).n();
        CommandsBuilder builder = new CommandsBuilder(3);
        builder.addAll(available.a);
        // Seek commands are added after the wrapped player's commands. Exclusions are removed
        // last, so an excluded command is absent even when the wrapped player offers it.
        builder.addAll(Arrays.copyOf(seekCommands, 4));
        for (int command : Arrays.copyOf(excludedCommands, 2)) {
            // The flags may only be edited before build().
            Preconditions.checkState(!builder.built);
            ((SparseBooleanArray) builder.flags).delete(command);
        }
        return new il3(builder.build());
    }

    @Override
    public final void n0(int i, int i2) {
    }

    @Override
    public final void o(MediaItemConfig config, long j) {
    }

    @Override
    public final void o0(int i, int i2, int i3) {
    }

    @Override
    public final void pause() {
        // Pause is never gated; it reaches both the wrapped player and controller.
        super.pause();
        this.controller.invoke("pause");
    }

    @Override
    public final void q() {
    }

    @Override
    public final void q0(List list) {
    }

    /**
     * Stop goes only to controller, never to the wrapped player.
     */
    @Override
    public final void stop() {
        this.controller.invoke("stop");
    }

    @Override
    public final void t0(int i, MediaItemConfig config) {
    }

    @Override
    public final void u(PlayerListener listener) {
        DecoratedPlayerListener decorated;
        // An identity map keyed by instance keeps one wrapper per listener, so registering the
        // same listener again passes the same wrapper. The lock guards the map.
        synchronized (this.metadataCache) {
            IdentityHashMap<PlayerListener, DecoratedPlayerListener> identityHashMap = this.metadataCache;
            decorated = identityHashMap.get(listener);
            if (decorated == null) {
                decorated = new DecoratedPlayerListener(listener, new MethodReference(1, this, CommandFilteringPlayer.class, "decorate", "decorate(Landroidx/media3/common/MediaMetadata;)Landroidx/media3/common/MediaMetadata;", 0, 7));
                identityHashMap.put(listener, decorated);
            }
        }
        super.u(decorated);
    }

    @Override
    public final void v0(MediaItemConfig config) {
    }

    @Override
    public final void y() {
        this.controller.invoke("prev");
    }
}
