/*
 * Returns one of many unrelated values from a single invoke(), picked by caseIndex, which the
 * constructors fix once. Some branches build new objects or fixed maps, some return shared
 * instances, some look up classes, methods or fields by reflection, and one flushes a shared event
 * queue as a side effect. Reflective branches catch their failures and fall back to null, an empty
 * list or a failure marker, so callers must check the result; case 17 instead always throws. Any
 * index without its own case, including 1 to 7, reaches the default class lookup.
 */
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
     * Fixed at construction and the only state invoke reads, so one instance always takes the same
     * branch.
     */
    public final int caseIndex;

    /**
     * Always selects case 15, so invoke returns Boolean.TRUE; the owner is not kept.
     */
    public DispatchingSupplier(FlagOwner owner) {
        this.caseIndex = 15;
    }

    @Override
    public final Object invoke() {
        switch (this.caseIndex) {
            case 0:
                // Random value from 65536 up to Integer.MAX_VALUE
                return RandomHolder.instance.random().nextInt(2147418112) + 65536;
            
            case 8:
                return new ObjectPool(12);
            
            case 9:
                return Pattern.compile("[-/ ]");
            
            case 10:
                ModuleSpec overlaySpec = ModuleSpec.Companion.viewManagerSpec(new ModuleProvider(22));
                return MapFactory.mapOf(new Pair<>("DebuggingOverlay", overlaySpec));
            
            case 11:
                return EmptyMaps.instance;
            
            case 12:
                ModuleListProvider provider;
                try {
                    // Builds the list provider through its public no-argument constructor; any
                    // exception is logged and yields null, so callers must handle a null provider.
                    Object newInstance = GeneratedModuleList.class.getConstructor(new Class[0]).newInstance(new Object[0]);
                    provider = (ModuleListProvider) newInstance;
                } catch (Exception e) {
                    Log.e("ExpoModulesHelper", "Couldn't get expo modules list.", e);
                    provider = null;
                }
                return provider;
            
            case 13:
                List list;
                try {
                    // Calls the static getPackageList with a null receiver, then sorts the
                    // returned list; any failure, including a result that is not a List, gives the
                    // shared empty list instead of null.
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
                    // Only NoSuchFieldException is caught: if any of the three fields is absent
                    // the shared failed accessor is returned, while other reflective errors
                    // propagate.
                    InputMethodManager.class.getDeclaredField("mServedView").setAccessible(true);
                    InputMethodManager.class.getDeclaredField("mNextServedView").setAccessible(true);
                    InputMethodManager.class.getDeclaredField("mH").setAccessible(true);
                    return new InputMethodFieldAccessor();
                } catch (NoSuchFieldException e) {
                    return InputMethodFieldAccessor.failed;
                }
            
            case 17:
                // This index never produces a value; invoking it always throws.
                throw new IllegalStateException("CT type can't be obtain as KType");
            
            case 18:
                Method method = null;
                try {
                    Class<?>[] clsArr = {MotionEvent.class, EventDispatcher.class, Boolean.TYPE};
                    // Prefers the three-argument method b taking a boolean flag, then the
                    // two-argument handleMotionEvent; if neither exists the result is null.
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
                // Maps key codes to code-style key names; codes 66 and 23 both give Enter, so two
                // keys share one name.
                return MapHelpers.mapOf(new Pair(29, "KeyA"), new Pair(30, "KeyB"), new Pair(31, "KeyC"), new Pair(32, "KeyD"), new Pair(33, "KeyE"), new Pair(34, "KeyF"), new Pair(35, "KeyG"), new Pair(36, "KeyH"), new Pair(37, "KeyI"), new Pair(38, "KeyJ"), new Pair(39, "KeyK"), new Pair(40, "KeyL"), new Pair(41, "KeyM"), new Pair(42, "KeyN"), new Pair(43, "KeyO"), new Pair(44, "KeyP"), new Pair(45, "KeyQ"), new Pair(46, "KeyR"), new Pair(47, "KeyS"), new Pair(48, "KeyT"), new Pair(49, "KeyU"), new Pair(50, "KeyV"), new Pair(51, "KeyW"), new Pair(52, "KeyX"), new Pair(53, "KeyY"), new Pair(54, "KeyZ"), new Pair(7, "Digit0"), new Pair(8, "Digit1"), new Pair(9, "Digit2"), new Pair(10, "Digit3"), new Pair(11, "Digit4"), new Pair(12, "Digit5"), new Pair(13, "Digit6"), new Pair(14, "Digit7"), new Pair(15, "Digit8"), new Pair(16, "Digit9"), new Pair(66, "Enter"), new Pair(62, "Space"), new Pair(61, "Tab"), new Pair(67, "Backspace"), new Pair(111, "Escape"), new Pair(59, "ShiftLeft"), new Pair(60, "ShiftRight"), new Pair(113, "ControlLeft"), new Pair(114, "ControlRight"), new Pair(57, "AltLeft"), new Pair(58, "AltRight"), new Pair(117, "MetaLeft"), new Pair(118, "MetaRight"), new Pair(19, "ArrowUp"), new Pair(20, "ArrowDown"), new Pair(21, "ArrowLeft"), new Pair(22, "ArrowRight"), new Pair(23, "Enter"));
            
            case 20:
                // Maps key codes to key values rather than code names: left and right modifiers
                // collapse to one name, 62 gives a single space, and there are no letter or digit
                // entries.
                return MapHelpers.mapOf(new Pair(66, "Enter"), new Pair(23, "Enter"), new Pair(62, " "), new Pair(61, "Tab"), new Pair(67, "Backspace"), new Pair(111, "Escape"), new Pair(59, "Shift"), new Pair(60, "Shift"), new Pair(113, "Control"), new Pair(114, "Control"), new Pair(57, "Alt"), new Pair(58, "Alt"), new Pair(117, "Meta"), new Pair(118, "Meta"), new Pair(19, "ArrowUp"), new Pair(20, "ArrowDown"), new Pair(21, "ArrowLeft"), new Pair(22, "ArrowRight"));
            
            case 21:
                return new TaskRunner2();
            
            case 22:
                return new RequestResolver();
            
            case 23:
                HashMap hashMap = EventQueue.pending;
                // Order matters: pendingEvents is built from the shared map before that map is
                // cleared, and only then dispatched, so the queue is empty again by the time
                // listeners run.
                Map pendingEvents = MapHelpers.toMap(hashMap);
                hashMap.clear();
                EventQueue.dispatch(pendingEvents, EventQueue.listeners);
                return Unit.INSTANCE;
            
            case 24:
                try {
                    Class<?>[] clsArr3 = {Boolean.class};
                    // Looks the setter up with a boxed Boolean parameter, not boolean; a lookup
                    // failure returns null.
                    return HasChildPressedStateDelay.class.getMethod("setHasChildPressedStateDelay", clsArr3);
                } catch (ReflectiveOperationException e) {
                    return null;
                }
            
            case 25:
                return Networking.a();
            
            case 26:
                // Returns the same shared empty map as case 11.
                return EmptyMaps.instance;
            
            case 27:
                // Registers three gesture view managers by name, each spec wrapping its own
                // ViewManagerProvider.
                return MapHelpers.mapOf(
                    new Pair("RNGestureHandlerRootView", ModuleSpec.Companion.viewManagerSpec(new ViewManagerProvider(4))),
                    new Pair("RNGestureHandlerButton", ModuleSpec.Companion.viewManagerSpec(new ViewManagerProvider(5))),
                    new Pair("RNGestureHandlerDetector", ModuleSpec.Companion.viewManagerSpec(new ViewManagerProvider(6))));
            
            case 28:
                return new ModuleFactory();
            
            default:
                // Looks the class up by name; null if it can't be loaded.
                Object loaded;
                try {
                    // Loads without initializing the class, through the class loader of
                    // RuntimeProbe; every Throwable, Errors included, becomes a ResultFailure,
                    // which is then turned into null.
                    Class<?> clazz = Class.forName("i14", false, RuntimeProbe.class.getClassLoader());
                    loaded = clazz;
                } catch (Throwable throwable) {
                    loaded = new ResultFailure(throwable);
                }
                if (loaded instanceof ResultFailure) {
                    loaded = null;
                }
                return (Class) loaded;
            
        }
    }

    /**
     * Sets any index; values with no case of their own reach the default branch.
     */
    public DispatchingSupplier(int i) {
        this.caseIndex = i;
    }

    /**
     * Selects case 11, the shared empty map, whatever the arguments.
     */
    public DispatchingSupplier(MapHost host, MapOptions options) {
        this.caseIndex = 11;
    }
}
