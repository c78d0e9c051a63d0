package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.uimanager.HasChildPressedStateDelay;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.swmansion.worklets.networking.Networking;

import fun.upup.musicfree.audio.MusicFreeAudioService;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.Unit;

// Class: DispatchingSupplier
// Supplies a value or runs an action chosen by caseIndex.
public final class DispatchingSupplier implements Action {

    /**
     * Fixed at construction; any value outside 0 to 28 takes the default branch.
     */
    public final int caseIndex;

    /**
     * The owner is not kept; such an instance always returns Boolean.TRUE from case 15.
     */
    public DispatchingSupplier(FlagOwner owner) {
        this.caseIndex = 15;
    }

    @Override
    public final Object invoke() {
        switch (this.caseIndex) {
            // The bound 2147418112 is Integer.MAX_VALUE minus 65535, so the largest draw,
            // 2147418111, plus 65536 is exactly 2147483647 and cannot overflow.
            case 0:
                // Random value from 65536 up to Integer.MAX_VALUE
                return RandomHolder.instance.random().nextInt(2147418112) + 65536;
            
            // Stop. With no player nothing changes. The flags are set before stop(), and seekTo(0)
            // makes the next play start from the beginning.
            case 1:
                final AudioPlayer audioPlayer = PlaybackState.player;
                if (audioPlayer == null) {
                    return Unit.INSTANCE;
                }
                PlaybackState.stopped = true;
                PlaybackState.errored = false;
                PlaybackState.loading = false;
                audioPlayer.stop();
                audioPlayer.seekTo(0L);
                PlaybackState.afterStop();
                PowerManager.WakeLock wakeLock = PlaybackState.wakeLock;
                // The isHeld check keeps release from being called on a lock that is not held,
                // which a reference-counted WakeLock rejects with an exception.
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
                WakeLockHelper.releaseWakeLock();
                // Queues case 23 so pending events are flushed after the stop.
                EventQueue.post(new DispatchingSupplier(23));
                return Unit.INSTANCE;
            
            // Play. beforePlay and stopped=false run before the state check, so they apply even
            // when state 1 returns early for lack of a current item.
            case 2:
                final AudioPlayer audioPlayer2 = PlaybackState.player;
                if (audioPlayer2 == null) {
                    return Unit.INSTANCE;
                }
                PlaybackState.beforePlay();
                PlaybackState.stopped = false;
                int mediaState = audioPlayer2.getState();
                switch (mediaState) {
                    // Only state 1 calls prepare, and only with a current item; loading is set
                    // true first.
                    case 1:
                        if (audioPlayer2.getCurrentItem() == null) {
                            return Unit.INSTANCE;
                        }
                        PlaybackState.errored = false;
                        PlaybackState.loading = true;
                        audioPlayer2.prepare();
                        audioPlayer2.setPlayWhenReady(true);
                        return Unit.INSTANCE;
                    
                    case 2:
                    case 3:
                        audioPlayer2.setPlayWhenReady(true);
                        return Unit.INSTANCE;
                    
                    // State 4 rewinds to zero before resuming, so play restarts the item.
                    case 4:
                        audioPlayer2.seekTo(0L);
                        audioPlayer2.setPlayWhenReady(true);
                        return Unit.INSTANCE;
                    
                    default:
                        audioPlayer2.setPlayWhenReady(true);
                        return Unit.INSTANCE;
                }
            
            // Connect. Skipped with no context or when a dispatcher already exists, so at most one
            // connection is live until case 4 clears it.
            case 3:
                final Context context = PlaybackState.context;
                if (context == null) {
                    return Unit.INSTANCE;
                }
                if (PlaybackState.dispatcher != null) {
                    return Unit.INSTANCE;
                }
                PlaybackState.playbackPaused = false;
                final ComponentName componentName = new ComponentName(context, MusicFreeAudioService.class);
                final ComponentHandle componentHandle = new ComponentHandle(context, componentName);
                final Bundle bundle = Bundle.EMPTY;
                final Looper looper = HandlerUtils.getLooper();
                final RenderHelper renderHelper = PlaybackState.renderer;
                final MessageDispatcher messageDispatcher = new MessageDispatcher(looper);
                ModuleRegistry controller = null;
                // The ModuleRegistry controller is built only when the component details report
                // legacy; otherwise SessionLink gets null.
                if (componentHandle.details.isLegacy()) {
                    final ContextHolder contextHolder = new ContextHolder(context);
                    final ServiceConnector serviceConnector = new ServiceConnector(contextHolder);
                    controller = new ModuleRegistry(serviceConnector);
                }
                SessionLink sessionLink = new SessionLink(context, componentHandle, bundle, renderHelper, looper, messageDispatcher, controller);
                final Handler handler = new Handler(looper);
                HandlerUtils.postOrRun(handler, new SessionTask(messageDispatcher, sessionLink, 0));
                // Set here so a later call returns at the guard above.
                PlaybackState.dispatcher = messageDispatcher;
                final CommandBinding asyncConnectionWithMediaSession = new CommandBinding(5, messageDispatcher);
                // Below API 28 the listener runs through a Handler on the context's main looper.
                final Executor executor = Build.VERSION.SDK_INT >= 28 ? ExecutorHelper.mainExecutor(context) : new HandlerBackedExecutor(new Handler(context.getMainLooper()), 0);
                messageDispatcher.addListener(asyncConnectionWithMediaSession, executor);
                return Unit.INSTANCE;
            
            // Disconnect. The dispatcher is cleared even when none was set, so case 3 can connect
            // again.
            case 4:
                PlaybackState.playbackPaused = true;
                MessageDispatcher messageDispatcher2 = PlaybackState.dispatcher;
                if (messageDispatcher2 != null) {
                    SessionLink.release(messageDispatcher2);
                }
                PlaybackState.dispatcher = null;
                return Unit.INSTANCE;
            
            // Pause only; with no player this does nothing.
            case 5:
                AudioPlayer audioPlayer3 = PlaybackState.player;
                if (audioPlayer3 != null) {
                    audioPlayer3.setPlayWhenReady(false);
                }
                return Unit.INSTANCE;
            
            // Full reset. Unlike case 1 it leaves stopped false. It also empties the queue and the
            // player items and drops both the in-memory and the on-disk cache.
            case 6:
                AudioPlayer audioPlayer4 = PlaybackState.player;
                if (audioPlayer4 == null) {
                    return Unit.INSTANCE;
                }
                PlaybackState.stopped = false;
                PlaybackState.errored = false;
                PlaybackState.loading = false;
                PlaybackState.queue = EmptyLists.instance;
                PlaybackState.pruneRequests();
                audioPlayer4.clearItems();
                PlaybackState.afterStop();
                PowerManager.WakeLock wakeLock2 = PlaybackState.wakeLock;
                if (wakeLock2 != null && wakeLock2.isHeld()) {
                    wakeLock2.release();
                }
                WakeLockHelper.releaseWakeLock();
                EventQueue.post(new DispatchingSupplier(23));
                MediaCache.currentItem = null;
                MediaCache.nextItem = null;
                Future loadTask = MediaCache.loadTask;
                if (loadTask != null) {
                    // cancel(true) may interrupt the task if it is already running.
                    loadTask.cancel(true);
                }
                MediaCache.loadTask = null;
                MediaCache.idle = true;
                MediaCache.lastResult = null;
                ((LinkedHashMap) MediaCache.memory.entries).clear();
                // The new generation and the store, which may be null, go to ClearCacheTask.
                int generation = MediaCache.generation.incrementAndGet();
                DiskStore diskStore = MediaCache.diskStore;
                if (diskStore != null) {
                    // The file delete runs under the store's lock.
                    synchronized (diskStore.lock) {
                        ((File) diskStore.file).delete();
                    }
                }
                MediaCache.executor.execute(new ClearCacheTask(generation, diskStore));
                MediaCache.requests.clear();
                MediaCache.refresh();
                return Unit.INSTANCE;
            
            case 7:
                return PlaybackState.ready;
            
            case 8:
                return new ObjectPool(12);
            
            case 9:
                // Splits on a hyphen, slash or space; a new Pattern is compiled on each call.
                return Pattern.compile("[-/ ]");
            
            case 10:
                ModuleSpec overlaySpec = ModuleSpec.Companion.viewManagerSpec(new ModuleProvider(22));
                return MapFactory.mapOf(new Pair<>("DebuggingOverlay", overlaySpec));
            
            case 11:
                return EmptyMaps.instance;
            
            case 12:
                Object obj4;
                try {
                    // Any Exception, a failed cast included, is logged and gives null.
                    Object newInstance = GeneratedModuleList.class.getConstructor(new Class[0]).newInstance(new Object[0]);
                    obj4 = (ModuleListProvider) newInstance;
                } catch (Exception e) {
                    Log.e("ExpoModulesHelper", "Couldn't get expo modules list.", e);
                    obj4 = null;
                }
                return (ModuleListProvider) obj4;
            
            case 13:
                List list;
                try {
                    // On failure the empty list is returned unsorted; otherwise the result is
                    // sorted with PackageComparator(7).
                    Object invoke = GeneratedModuleList.class.getMethod("getPackageList", new Class[0]).invoke(null, (Object[]) null);
                    list = ListHelpers.sortedWith((List) invoke, new PackageComparator(7));
                } catch (Exception e) {
                    Log.e("ExpoModulesPackage", "Couldn't get expo package list.", e);
                    list = EmptyLists.instance;
                }
                return list;
            
            case 14:
                return new PackageComponent();
            
            case 15:
                return Boolean.TRUE;
            
            case 16:
                try {
                    // If any of the three fields is missing, the shared failed accessor is
                    // returned instead of a new one.
                    InputMethodManager.class.getDeclaredField("mServedView").setAccessible(true);
                    InputMethodManager.class.getDeclaredField("mNextServedView").setAccessible(true);
                    InputMethodManager.class.getDeclaredField("mH").setAccessible(true);
                    return new InputMethodFieldAccessor();
                } catch (NoSuchFieldException e) {
                    return InputMethodFieldAccessor.failed;
                }
            
            case 17:
                // This case never returns a value.
                throw new IllegalStateException("CT type can't be obtain as KType");
            
            case 18:
                Method method = null;
                try {
                    // The three-argument "b" is tried first and the two-argument handleMotionEvent
                    // is the fallback; null means neither exists.
                    Class<?>[] clsArr = {MotionEvent.class, EventDispatcher.class, Boolean.TYPE};
                    method = MotionEventRouter.class.getMethod("b", clsArr);
                } catch (NoSuchMethodException e) {
                    try {
                        Class<?>[] clsArr2 = {MotionEvent.class, EventDispatcher.class};
                        method = MotionEventRouter.class.getMethod("handleMotionEvent", clsArr2);
                    } catch (NoSuchMethodException e2) {
                    }
                }
                return method;
            
            case 19:
                // Maps Android key codes to code-style names: letters, digits, modifiers split
                // left and right, and arrows. Codes 66 and 23 both map to Enter.
                return MapHelpers.mapOf(new Pair(29, "KeyA"), new Pair(30, "KeyB"), new Pair(31, "KeyC"), new Pair(32, "KeyD"), new Pair(33, "KeyE"), new Pair(34, "KeyF"), new Pair(35, "KeyG"), new Pair(36, "KeyH"), new Pair(37, "KeyI"), new Pair(38, "KeyJ"), new Pair(39, "KeyK"), new Pair(40, "KeyL"), new Pair(41, "KeyM"), new Pair(42, "KeyN"), new Pair(43, "KeyO"), new Pair(44, "KeyP"), new Pair(45, "KeyQ"), new Pair(46, "KeyR"), new Pair(47, "KeyS"), new Pair(48, "KeyT"), new Pair(49, "KeyU"), new Pair(50, "KeyV"), new Pair(51, "KeyW"), new Pair(52, "KeyX"), new Pair(53, "KeyY"), new Pair(54, "KeyZ"), new Pair(7, "Digit0"), new Pair(8, "Digit1"), new Pair(9, "Digit2"), new Pair(10, "Digit3"), new Pair(11, "Digit4"), new Pair(12, "Digit5"), new Pair(13, "Digit6"), new Pair(14, "Digit7"), new Pair(15, "Digit8"), new Pair(16, "Digit9"), new Pair(66, "Enter"), new Pair(62, "Space"), new Pair(61, "Tab"), new Pair(67, "Backspace"), new Pair(111, "Escape"), new Pair(59, "ShiftLeft"), new Pair(60, "ShiftRight"), new Pair(113, "ControlLeft"), new Pair(114, "ControlRight"), new Pair(57, "AltLeft"), new Pair(58, "AltRight"), new Pair(117, "MetaLeft"), new Pair(118, "MetaRight"), new Pair(19, "ArrowUp"), new Pair(20, "ArrowDown"), new Pair(21, "ArrowLeft"), new Pair(22, "ArrowRight"), new Pair(23, "Enter"));
            
            case 20:
                // Key-style names: left and right modifiers collapse to one name, 62 gives a
                // single space, and letters and digits are absent.
                return MapHelpers.mapOf(new Pair(66, "Enter"), new Pair(23, "Enter"), new Pair(62, " "), new Pair(61, "Tab"), new Pair(67, "Backspace"), new Pair(111, "Escape"), new Pair(59, "Shift"), new Pair(60, "Shift"), new Pair(113, "Control"), new Pair(114, "Control"), new Pair(57, "Alt"), new Pair(58, "Alt"), new Pair(117, "Meta"), new Pair(118, "Meta"), new Pair(19, "ArrowUp"), new Pair(20, "ArrowDown"), new Pair(21, "ArrowLeft"), new Pair(22, "ArrowRight"));
            
            case 21:
                return new TaskRunner2();
            
            case 22:
                return new RequestResolver();
            
            case 23:
                HashMap hashMap = EventQueue.pending;
                Map pendingEvents = MapHelpers.toMap(hashMap);
                // The shared pending map is cleared before listeners run.
                hashMap.clear();
                EventQueue.dispatch(pendingEvents, EventQueue.listeners);
                return Unit.INSTANCE;
            
            case 24:
                try {
                    // The lookup asks for a boxed Boolean parameter, not boolean; a missing method
                    // gives null.
                    Class<?>[] clsArr3 = {Boolean.class};
                    return HasChildPressedStateDelay.class.getMethod("setHasChildPressedStateDelay", clsArr3);
                } catch (ReflectiveOperationException e) {
                    return null;
                }
            
            case 25:
                return Networking.a();
            
            case 26:
                return EmptyMaps.instance;
            
            case 27:
                return MapHelpers.mapOf(
                    new Pair("RNGestureHandlerRootView", ModuleSpec.Companion.viewManagerSpec(new ViewManagerProvider(4))),
                    new Pair("RNGestureHandlerButton", ModuleSpec.Companion.viewManagerSpec(new ViewManagerProvider(5))),
                    new Pair("RNGestureHandlerDetector", ModuleSpec.Companion.viewManagerSpec(new ViewManagerProvider(6))));
            
            case 28:
                return new ModuleFactory();
            
            default:
                // Looks the class up by name; null if it can't be loaded.
                Object obj6;
                try {
                    // With initialize false the class is loaded without running its static
                    // initializer; any Throwable, errors included, yields null.
                    Class<?> clazz = Class.forName("i14", false, RuntimeProbe.class.getClassLoader());
                    obj6 = clazz;
                } catch (Throwable throwable) {
                    obj6 = new ResultFailure(throwable);
                }
                if (obj6 instanceof ResultFailure) {
                    obj6 = null;
                }
                return (Class) obj6;
            
        }
    }

    /**
     * Any int is accepted; see caseIndex.
     */
    public DispatchingSupplier(int i) {
        this.caseIndex = i;
    }

    /**
     * Neither argument is kept; such an instance always returns the shared empty map from case 11.
     */
    public DispatchingSupplier(MapHost host, MapOptions options) {
        this.caseIndex = 11;
    }
}
