/*
 * Carries one small deferred task as a Runnable: kind picks the task, and target and argument are
 * its two operands. run() switches on kind, casts both operands to the types that branch expects,
 * and does the step once; a kind/operand mismatch shows up only at run time as a
 * ClassCastException. The branches cover media-session result replies, cancelling input futures,
 * playback-metrics reports, installing a new session player, controller bookkeeping, React Native
 * module calls, network-type detection, touch-gesture follow-ups and an install-referrer
 * connection made by reflection. No state is kept beyond the three final fields, which are set
 * once in the constructor.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.media3.session.MediaSessionService;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.queue.MessageQueueThreadImpl;
import com.facebook.react.common.futures.SimpleSettableFuture;
import com.swmansion.reanimated.pseudoSelectors.PseudoSelectorManager;

import fun.upup.musicfree.audio.MusicFreeAudioService;
import fun.upup.musicfree.floatingLyric.NativeFloatingLyricModule;
import fun.upup.musicfree.system.NativeSystemModule;
import fun.upup.musicfree.tags.NativeAudioTagsModule;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kotlin.jvm.functions.Function1;

public final class DispatchRunnable implements Runnable {

    /**
     * Chooses the branch in run(); 0 to 21 and 25 to 28 have their own cases.
     */
    public final int kind;
    /**
     * First operand; its required type depends on kind, and a mismatch shows only as a
     * ClassCastException when run() casts it.
     */
    public final Object target;
    /**
     * Second operand, cast per branch like target; in most branches it is passed straight into a
     * single call.
     */
    public final Object argument;

    /**
     * Only stores the three values; nothing is checked until run().
     */
    public DispatchRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ResultHolder resultHolder = (ResultHolder) this.target;
                ActionResult resultFuture = (ResultFutureImpl) this.argument;
                try {
                    // the stored value stands for the future's outcome, which may carry these failures
                    if (false) {
                        throw (ExecutionException) null;
                    }
                    if (false) {
                        throw (InterruptedException) null;
                    }
                    // The stored value is read directly as a BundledItem; checkNotNull is applied
                    // before its extras are used.
                    BundledItem sessionResult = (BundledItem) resultHolder.value;
                    Checks.checkNotNull("SessionResult must not be null", sessionResult);
                    // Only the extras bundle is forwarded; the result code is dropped here, unlike
                    // kind 9, which sends both.
                    resultFuture.sendResult(sessionResult.extras);
                } catch (CancellationException | ExecutionException | InterruptedException e) {
                    ResultUnwrapper.warn("MLSLegacyStub", "Custom action failed", e);
                    // Each caught failure is reported through sendError instead, so the caller
                    // also gets a reply on failure.
                    resultFuture.sendError();
                }
                return;
            }
            case 1: {
                // Does work only when the aggregate's value is a CancelledState; any other outcome
                // returns and leaves the inputs as they are.
                FutureBase aggregate = (TaskHolder) this.target;
                ArrayList futures = (ArrayList) this.argument;
                // propagate a cancellation to all input futures
                if (aggregate.value instanceof CancelledState) {
                    for (int index = 0; index < futures.size(); index++) {
                        // Null entries in the list are skipped; every other entry is cast to
                        // Cancelable and cancelled with false.
                        if (futures.get(index) != null) {
                            ((Cancelable) futures.get(index)).cancel(false);
                        }
                    }
                }
                return;
            }
            // Kinds 2 to 6 each forward one android.media.metrics object to the reporter's
            // PlaybackSession in a single report call, on whatever thread runs this runnable.
            case 2: {
                PlaybackMetricsReporter reporter = (PlaybackMetricsReporter) this.target;
                reporter.playbackSession.reportTrackChangeEvent((TrackChangeEvent) this.argument);
                return;
            }
            case 3: {
                PlaybackMetricsReporter reporter = (PlaybackMetricsReporter) this.target;
                reporter.playbackSession.reportNetworkEvent((NetworkEvent) this.argument);
                return;
            }
            case 4: {
                PlaybackMetricsReporter reporter = (PlaybackMetricsReporter) this.target;
                reporter.playbackSession.reportPlaybackErrorEvent((PlaybackErrorEvent) this.argument);
                return;
            }
            case 5: {
                PlaybackMetricsReporter reporter = (PlaybackMetricsReporter) this.target;
                reporter.playbackSession.reportPlaybackMetrics((PlaybackMetrics) this.argument);
                return;
            }
            case 6: {
                PlaybackMetricsReporter reporter = (PlaybackMetricsReporter) this.target;
                reporter.playbackSession.reportPlaybackStateEvent((PlaybackStateEvent) this.argument);
                return;
            }
            case 7: {
                // collectResult is evaluated when the runnable runs and is handed straight to the
                // callback.
                MediaSessionCore session = (MediaSessionCore) this.target;
                ((ResultCallback) this.argument).onResult(session.collectResult());
                return;
            }
            case 8: {
                MediaSessionCore session = (MediaSessionCore) this.target;
                Controller controller = (Controller) this.argument;
                SessionLegacyStub legacyStub = session.legacyStub;
                // The controller becomes the session's player and gets a listener before anyone is
                // notified, so listener callbacks and the code below already see it as current.
                session.playerWrapper = controller;
                controller.addListener(new SessionPlayerListener(session, controller));
                // Legacy media1 callbacks are told of the new player; a RemoteException is only
                // logged, and setup still goes on.
                try {
                    // the callback may fail with a remote error
                    if (false) {
                        throw (RemoteException) null;
                    }
                    legacyStub.controllerLegacyCallback.onPlayerChanged(0, controller);
                } catch (RemoteException e) {
                    ResultUnwrapper.error("MediaSessionImpl", "Exception in using media1 API", e);
                }
                ((SessionCompatImpl) legacyStub.sessionCompat.impl).mediaSession.setActive(true);
                // The compat session was set active just above; now a complete PlayerState
                // snapshot is built from the controller. Getters guarded by isCommandAvailable are
                // called only when that command is available; otherwise fixed defaults fill in:
                // EMPTY playlist metadata, cues and tracks, DEFAULT audio attributes, volume 1.0F
                // and device volume 0.
                session.playerInfo = new PlayerState(controller.getPlayerError(), 0,
                        controller.createSessionPositionInfo(), controller.createPositionInfo(),
                        controller.createPositionInfo(), 0, controller.getPlaybackParameters(),
                        controller.getRepeatMode(), controller.getShuffleModeEnabled(), controller.getVideoSize(),
                        controller.getCurrentTimeline(), 0,
                        controller.isCommandAvailable(18) ? controller.getPlaylistMetadata() : MetadataInfo.EMPTY,
                        controller.isCommandAvailable(22) ? controller.getVolume() : 1.0F, 1.0F,
                        controller.isCommandAvailable(21) ? controller.getAudioAttributes() : AudioAttrs.DEFAULT, 0,
                        controller.isCommandAvailable(28) ? controller.getCurrentCues() : CueList.EMPTY,
                        controller.getDeviceInfo(),
                        controller.isCommandAvailable(23) ? controller.getDeviceVolume() : 0,
                        controller.isDeviceMuted(), controller.getPlayWhenReady(), 1,
                        controller.getPlaybackSuppressionReason(), controller.getPlaybackState(),
                        controller.isPlaying(), controller.isLoading(), controller.getMediaMetadata(),
                        controller.getSeekBackIncrement(), controller.getSeekForwardIncrement(),
                        controller.getMaxSeekToPreviousPosition(),
                        controller.isCommandAvailable(30) ? controller.getCurrentTracks() : TrackSet.EMPTY,
                        controller.getTrackSelectionParameters());
                // Available commands are applied last, when playerInfo already reflects the new
                // controller.
                session.onAvailableCommandsChanged(controller.getAvailableCommands());
                return;
            }
            case 9: {
                ResultHolder resultHolder = (ResultHolder) this.target;
                ResultReceiver resultReceiver = (ResultReceiver) this.argument;
                BundledItem result;
                try {
                    // the stored value stands for the future's outcome, which may carry these failures
                    if (false) {
                        throw (ExecutionException) null;
                    }
                    if (false) {
                        throw (InterruptedException) null;
                    }
                    result = (BundledItem) resultHolder.value;
                    Checks.checkNotNull("SessionResult must not be null", result);
                } catch (CancellationException e2) {
                    ResultUnwrapper.warn("MediaSessionLegacyStub", "Custom command cancelled", e2);
                    result = new BundledItem(1);
                } catch (ExecutionException | InterruptedException e3) {
                    ResultUnwrapper.warn("MediaSessionLegacyStub", "Custom command failed", e3);
                    result = new BundledItem(-1);
                }
                // Each caught path reaches this send: the stored result on success, otherwise the
                // BundledItem built in the catch block, so the receiver is answered even when the
                // command fails.
                resultReceiver.send(result.resultCode, result.extras);
                return;
            }
            case 10: {
                MediaSessionCore session = (MediaSessionCore) this.target;
                Intent intent = (Intent) this.argument;
                int serviceState = MediaSessionService.z;
                SessionControllerInfo controllerInfo = session.getMediaNotificationControllerInfo();
                // The session's media-notification controller is used when one exists; a false
                // return from onMediaButtonEvent is only logged, and the intent is not handed
                // anywhere else.
                if (!session.onMediaButtonEvent(controllerInfo == null ? MediaSessionService.c(intent) : controllerInfo, intent)) {
                    ResultUnwrapper.warn("MSessionService", "Ignored unrecognized media button intent.");
                }
                return;
            }
            case 11: {
                MediaSessionService service = (MusicFreeAudioService) this.target;
                NotificationActionsFilter provider = (NotificationActionsFilter) this.argument;
                int serviceState = MediaSessionService.z;
                service.d(provider).z = provider;
                return;
            }
            case 12: {
                ControllerStub controllerStub = (ControllerStub) this.target;
                IInterface caller = (MediaControllerInterface) this.argument;
                ConnectedControllers connectedControllers = controllerStub.connectedControllers;
                // Controllers are looked up by the caller's binder; a binder that was never
                // registered or was already removed gives null and is ignored.
                SessionControllerInfo controllerInfo = connectedControllers.getController(caller.asBinder());
                if (controllerInfo != null) {
                    connectedControllers.removeController(controllerInfo);
                }
                return;
            }
            case 13: {
                ControllerStub controllerStub = (ControllerStub) this.target;
                SessionControllerInfo controllerInfo = (SessionControllerInfo) this.argument;
                // Counterpart of kind 12, which removes a controller by its binder.
                controllerStub.connectedControllers.registerController(controllerInfo);
                return;
            }
            // Kinds 14 to 19 only forward target and argument to one call; all their work happens
            // in the callee.
            case 14:
                ((Consumer) target).accept((ConsumerArg) argument);
                return;
            case 15:
                MessageQueueThreadImpl.a((SimpleSettableFuture) target, (Callable) argument);
                return;
            case 16:
                ((ReactEventHolder) target).dispatchEvent((ReactEvent) argument);
                return;
            case 17:
                NativeAudioTagsModule.readTags((Promise) target, (Action) argument);
                return;
            case 18:
                NativeFloatingLyricModule.hideWindow((NativeFloatingLyricModule) target, (Promise) argument);
                return;
            case 19:
                NativeSystemModule.resolveStorageVolumesOn((NativeSystemModule) target, (Promise) argument);
                return;
            case 20: {
                ConnectivityMonitor this_doInBackground = (ConnectivityMonitor) this.target;
                Context $context = (Context) argument;
                // Subscribes to connectivity-change broadcasts on the given context with a
                // receiver built around this monitor; nothing in this branch unregisters it. Kind
                // 21 expects a receiver whose owner field holds such a monitor.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                $context.registerReceiver(new ConnectivityReceiver(4, this_doInBackground), intentFilter);
                return;
            }
            case 21: {
                ConnectivityReceiver this_doInBackground2 = (ConnectivityReceiver) this.target;
                Context context = (Context) this.argument;
                ConnectivityMonitor this_ConnectivityReceiver = (ConnectivityMonitor) this_doInBackground2.owner;
                ConnectivityManager connMgr = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // maps the active network to a network type code; 0 when it cannot be determined
                int bandwidth = 4;
                // The code starts at 4 and keeps it for subtypes 3 to 12, 14, 15 and 17; every
                // other path assigns its own code before leaving the labelled block.
                resolve: {
                    // A null ConnectivityManager skips to the assignment of 0 after this if.
                    if (connMgr != null) {
                        NetworkInfo networkInfo;
                        try {
                            networkInfo = connMgr.getActiveNetworkInfo();
                        } catch (SecurityException e) {
                            bandwidth = 0;
                            break resolve;
                        }
                        // No active network, or one that is not connected, gives 1.
                        if (networkInfo == null || !networkInfo.isConnected()) {
                            bandwidth = 1;
                            break resolve;
                        }
                        int type = networkInfo.getType();
                        // Types 0, 4 and 5 go on to the subtype switch; type 1 gives 2, 6 gives 5,
                        // 9 gives 7, and any other type gives 8, e.g. type 7 yields 8.
                        if (type != 0) {
                            if (type == 1) {
                                bandwidth = 2;
                                break resolve;
                            }
                            if (type != 4 && type != 5) {
                                if (type != 6) {
                                    if (type != 9) {
                                        bandwidth = 8;
                                        break resolve;
                                    }
                                    bandwidth = 7;
                                    break resolve;
                                }
                                bandwidth = 5;
                                break resolve;
                            }
                        }
                        // Subtypes 1 or 2 give 3, 13 gives 5, 18 gives 2, and 20 gives 9 on API 29
                        // and later; unlisted subtypes such as 0, 16 or 19 give 6.
                        switch (networkInfo.getSubtype()) {
                            case 1:
                            case 2:
                                bandwidth = 3;
                                break resolve;
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 17:
                                break resolve;
                            case 13:
                                bandwidth = 5;
                                break resolve;
                            case 18:
                                bandwidth = 2;
                                break resolve;
                            case 20:
                                if (Build.VERSION.SDK_INT >= 29) {
                                    bandwidth = 9;
                                    break resolve;
                                }
                                // Below API 29, subtype 20 leaves the switch with a plain break
                                // and so reaches the assignment of 0.
                                break;
                            default:
                                bandwidth = 6;
                                break resolve;
                        }
                    }
                    // Reached only for a null ConnectivityManager or subtype 20 below API 29; all
                    // other paths break out of resolve first.
                    bandwidth = 0;
                }
                // On API 31 and later, a result of 5 (from type 6 or subtype 13) is not reported
                // here: a DisplayInfoCallback is registered on the owner's executor and then
                // unregistered, and only a RuntimeException from these calls reports 5 directly.
                if (Build.VERSION.SDK_INT >= 31 && bandwidth == 5) {
                    try {
                        TelephonyManager systemService = (TelephonyManager)
                                context.getSystemService(Context.TELEPHONY_SERVICE);
                        DisplayInfoCallback callback = new DisplayInfoCallback(this_ConnectivityReceiver);
                        systemService.registerTelephonyCallback(this_ConnectivityReceiver.executor, callback);
                        systemService.unregisterTelephonyCallback(callback);
                    } catch (RuntimeException e) {
                        this_ConnectivityReceiver.updateNetworkType(5);
                    }
                } else {
                    // Every other result is reported as computed, e.g. 2 for a connected type 1
                    // network.
                    this_ConnectivityReceiver.updateNetworkType(bandwidth);
                }
                return;
            }
            case 25:
                ((ViewHolder) target).handleEvent((EventArgs) argument);
                return;
            case 26:
                PseudoSelectorManager.k((View) target, (ViewArgs) argument);
                return;
            case 27: {
                final TouchController touchController = (TouchController) target;
                final GestureEvent event = (GestureEvent) argument;
                // The pending long-press is cleared and longPressFired is set before dispatch, so
                // both are already updated while the LongPress gesture is handled.
                touchController.pendingLongPress = null;
                touchController.longPressFired = true;
                touchController.dispatchGesture(GestureType.LongPress, event);
                return;
            }
            case 28: {
                TouchController touchController = (TouchController) target;
                final PendingEvent pendingEvent = (PendingEvent) argument;
                // Emits the pending tap's event, then at most one queued event; queuedEvent is
                // nulled before that second emit, so an event queued during it is kept rather than
                // lost.
                touchController.pendingTap = null;
                touchController.emitEvent(pendingEvent);
                PendingEvent nextEvent = touchController.queuedEvent;
                if (nextEvent != null) {
                    touchController.queuedEvent = null;
                    touchController.emitEvent(nextEvent);
                }
                return;
            }
            default: {
                // Also taken by kinds 22 to 24 and by any other kind without its own case.
                ReferrerClientBridge this$0 = (ReferrerClientBridge) this.target;
                Context context = (Context) this.argument;
                try {
                    Class clientBuilder = ReferrerClientBridge.clientClass;
                    // Builds the referrer client by reflection: the static newBuilder(Context) on
                    // clientClass, then build() on the returned builder.
                    Object builder = clientBuilder.getMethod("newBuilder", new Class[]{Context.class}).invoke(null, new Object[]{context});
                    this$0.client = builder.getClass().getMethod("build", new Class[0]).invoke(builder, new Object[0]);
                    Class listenerClass = ReferrerClientBridge.listenerClass;
                    // A dynamic proxy implements the listener interface and routes its calls to a
                    // ReferrerListener for this bridge; it is passed to startConnection on the
                    // built client.
                    this$0.listenerProxy = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, new ReferrerListener(this$0));
                    clientBuilder.getMethod("startConnection", new Class[]{listenerClass}).invoke(this$0.client, new Object[]{this$0.listenerProxy});
                } catch (Exception exception) {
                    System.err.println("RNInstallReferrerClient exception. getInstallReferrer will be unavailable: " + exception.getMessage());
                    exception.printStackTrace(System.err);
                }
                return;
            }
        }
    }
}
