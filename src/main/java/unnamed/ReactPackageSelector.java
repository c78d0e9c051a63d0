package unnamed;

import android.util.Log;

import com.talveno.reactnativefs.ReactNativeFsModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.uimanager.ViewManager;
import com.margelo.nitro.NitroModules;
import com.reactnative.skia.RNSkiaModule;
import com.reactnative.skia.SkiaPictureViewManager;
import com.swmansion.rnscreens.ModalScreenViewManager;
import com.swmansion.rnscreens.ScreenContainerViewManager;
import com.swmansion.rnscreens.ScreenContentWrapperManager;
import com.swmansion.rnscreens.ScreenFooterManager;
import com.swmansion.rnscreens.ScreenStackHeaderConfigViewManager;
import com.swmansion.rnscreens.ScreenStackHeaderSubviewManager;
import com.swmansion.rnscreens.ScreenStackViewManager;
import com.swmansion.rnscreens.ScreenViewManager;
import com.swmansion.rnscreens.ScreensModule;
import com.swmansion.rnscreens.SearchBarManager;
import com.swmansion.rnscreens.gamma.modals.formsheet.FormSheetContentWrapperViewManager;
import com.swmansion.rnscreens.gamma.modals.formsheet.FormSheetHostViewManager;
import com.swmansion.rnscreens.gamma.scrollviewmarker.ScrollViewMarkerViewManager;
import com.swmansion.rnscreens.gamma.stack.header.config.StackHeaderConfigViewManager;
import com.swmansion.rnscreens.gamma.stack.header.subview.StackHeaderSubviewViewManager;
import com.swmansion.rnscreens.gamma.stack.host.StackHostViewManager;
import com.swmansion.rnscreens.gamma.stack.screen.StackScreenViewManager;
import com.swmansion.rnscreens.gamma.tabs.host.TabsHostViewManager;
import com.swmansion.rnscreens.gamma.tabs.screen.TabsScreenViewManager;
import com.swmansion.rnscreens.safearea.SafeAreaViewManager;
import com.swmansion.rnscreens.utils.ScreenDummyLayoutHelper;
import com.th3rdwave.safeareacontext.SafeAreaContextModule;
import com.th3rdwave.safeareacontext.SafeAreaProviderManager;

import fun.upup.musicfree.appWidget.NativeAppWidgetModule;
import fun.upup.musicfree.audio.NativeAudioEngineModule;
import fun.upup.musicfree.audio.NativeMediaLibraryModule;
import fun.upup.musicfree.audio.NativeSessionLyricModule;
import fun.upup.musicfree.download.NativeDownloadEngineModule;
import fun.upup.musicfree.floatingLyric.NativeFloatingLyricModule;
import fun.upup.musicfree.mediaScanner.NativeMediaScannerModule;
import fun.upup.musicfree.sharedStorage.NativeSharedStorageModule;
import fun.upup.musicfree.system.NativeSystemModule;
import fun.upup.musicfree.tags.NativeAudioTagsModule;
import fun.upup.musicfree.timer.NativeTimerModule;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.linusu.RNGetRandomValuesModule;

/**
 * One package class serves several native libraries. id selects which library's modules, module
 * info and view managers it exposes.
 */
public final class ReactPackageSelector extends BaseReactPackage {
    public final int id;

    public ReactPackageSelector(int id) {
        this.id = id;
    }

    @Override
    public final NativeModule getModule(String name, ReactApplicationContext reactContext) {
        // Each id answers only its own module names and returns null for any other name.
        switch (id) {
            case 0:
                return name.equals("NativeAppWidget") ? new NativeAppWidgetModule(reactContext) : null;
            case 1:
                switch (name) {
                    case "NativeAudioEngine":
                        return new NativeAudioEngineModule(reactContext);
                    case "NativeSessionLyric":
                        return new NativeSessionLyricModule(reactContext);
                    case "NativeMediaLibrary":
                        return new NativeMediaLibraryModule(reactContext);
                    default:
                        return null;
                }
            case 2:
                return name.equals("NativeAudioTags") ? new NativeAudioTagsModule(reactContext) : null;
            case 3:
                return name.equals("NativeDownloadEngine") ? new NativeDownloadEngineModule(reactContext) : null;
            case 4:
                return name.equals("NativeFloatingLyric") ? new NativeFloatingLyricModule(reactContext) : null;
            case 5:
                return name.equals("NativeMediaScanner") ? new NativeMediaScannerModule(reactContext) : null;
            case 6:
                return name.equals("NativeSharedStorage") ? new NativeSharedStorageModule(reactContext) : null;
            case 7:
                return name.equals("NativeSystem") ? new NativeSystemModule(reactContext) : null;
            case 8:
                return name.equals("NativeTimer") ? new NativeTimerModule(reactContext) : null;
            case 9:
                return name.equals("NitroModules") ? new NitroModules(reactContext) : null;
            case 10:
                return name.equals("RNGetRandomValues") ? new RNGetRandomValuesModule(reactContext) : null;
            case 11:
                return name.equals("RNSModule") ? new ScreensModule(reactContext) : null;
            case 12:
                // The reversed equals also returns null for a null name. The other branches would
                // throw NullPointerException instead.
                return "RNSkiaModule".equals(name) ? new RNSkiaModule(reactContext) : null;
            case 13:
                return name.equals("ReactNativeFs") ? new ReactNativeFsModule(reactContext) : null;
            // Every id above 13 falls through to the safe-area context module.
            default:
                return name.equals("RNCSafeAreaContext") ? new SafeAreaContextModule(reactContext) : null;
        }
    }

    @Override
    public final ModuleInfoProvider getReactModuleInfoProvider() {
        // The ids here must stay in step with getModule. The provider indexes are not id plus a
        // constant: id 9 uses 13, and id 10 has no module info.
        switch (id) {
            case 0: return new IndexedModuleInfoProvider(2);
            case 1: return new IndexedModuleInfoProvider(3);
            case 2: return new IndexedModuleInfoProvider(4);
            case 3: return new IndexedModuleInfoProvider(5);
            case 4: return new IndexedModuleInfoProvider(6);
            case 5: return new IndexedModuleInfoProvider(7);
            case 6: return new IndexedModuleInfoProvider(8);
            case 7: return new IndexedModuleInfoProvider(9);
            case 8: return new IndexedModuleInfoProvider(10);
            case 9: return new IndexedModuleInfoProvider(13);
            case 10: return new EmptyModuleInfoProvider();
            case 11: return new IndexedModuleInfoProvider(16);
            case 12: return new IndexedModuleInfoProvider(17);
            case 13: return new IndexedModuleInfoProvider(18);
            default:
                final Class<?>[] moduleList =
                        new Class<?>[]{
                                SafeAreaContextModule.class,
                        };
                // Module info is built from each class's ReactModule annotation. Classes without
                // the annotation are skipped.
                final Map<String, ReactModuleInfo> reactModuleInfoMap = new HashMap<>();
                for (Class<?> moduleClass : moduleList) {
                    ReactModule reactModule = moduleClass.getAnnotation(ReactModule.class);
                    if (reactModule != null) {
                        // Entries are keyed by the module name, the same name getModule matches.
                        String key = reactModule.name();
                        String moduleName = reactModule.name();
                        String className = moduleClass.getName();
                        boolean needsEagerInit = reactModule.needsEagerInit();
                        reactModule.isCxxModule();
                        reactModuleInfoMap.put(
                                key,
                                new ReactModuleInfo(
                                        moduleName,
                                        className,
                                        true,
                                        needsEagerInit,
                                        true));
                    }
                }
                return new ModuleInfoRegistry(reactModuleInfoMap, 0);
        }
    }

    @Override
    public List createViewManagers(ReactApplicationContext reactContext) {
        // Only ids 11, 12 and 14 add view managers. All other ids use the base class result.
        switch (id) {
            case 11: {
                // Each call creates a new helper and registers listeners on the context, so these
                // setup steps run again on every call.
                ScreenDummyLayoutHelper helper = new ScreenDummyLayoutHelper();
                helper.w = HelperDefaults.DEFAULT;
                helper.x = new WeakReference<>(reactContext);
                try {
                    // A missing codegen library is only logged. The view managers are still
                    // returned.
                    System.loadLibrary("react_codegen_rnscreens");
                } catch (UnsatisfiedLinkError e) {
                    Log.w("ScreenDummyLayoutHelper", "[RNScreens] Failed to load react_codegen_rnscreens library.");
                }
                // A weak static reference, so the helper does not keep itself or its context
                // alive.
                ScreenDummyLayoutHelper.B = new WeakReference<>(helper);
                helper.b(reactContext);
                // The helper is registered last, after its fields and static reference are set.
                reactContext.addLifecycleEventListener(helper);

                InsetObserverProxy proxy = InsetObserverProxy.INSTANCE;
                // Warn when the proxy is registered again before the previous context was invalidated
                if (InsetObserverProxy.registered) {
                    Log.w("[RNScreens]",
                            "InsetObserverProxy registers on new context while it has not been invalidated on the old one. Please report this as issue at https://github.com/software-mansion/react-native-screens/issues");
                }
                // The flag is set again on every call, so a second call before invalidation logs
                // the warning above.
                InsetObserverProxy.registered = true;
                reactContext.addLifecycleEventListener(proxy);

                return CollectionHelpers.listOf(new ViewManager[]{
                        new ScreenContainerViewManager(),
                        new ScreenViewManager(),
                        new ModalScreenViewManager(),
                        new ScreenStackViewManager(),
                        new ScreenStackHeaderConfigViewManager(),
                        new ScreenStackHeaderSubviewManager(),
                        new SearchBarManager(),
                        new ScreenFooterManager(),
                        new ScreenContentWrapperManager(),
                        new TabsHostViewManager(),
                        new TabsScreenViewManager(),
                        new SafeAreaViewManager(),
                        new StackHostViewManager(),
                        new StackScreenViewManager(),
                        new ScrollViewMarkerViewManager(),
                        new StackHeaderConfigViewManager(),
                        new StackHeaderSubviewViewManager(),
                        new FormSheetHostViewManager(),
                        new FormSheetContentWrapperViewManager()});
            }
            case 12: {
                // Arrays.asList returns a fixed-size list, so callers cannot add to it.
                return Arrays.asList(new ViewManager[]{
                        new SkiaPictureViewManager()});
            }
            case 14: {
                // The fully qualified name avoids a clash with the imported screens
                // SafeAreaViewManager.
                return CollectionHelpers.listOf(new ViewManager[]{
                        new SafeAreaProviderManager(), new com.th3rdwave.safeareacontext.SafeAreaViewManager()});
            }
            default:
                return super.createViewManagers(reactContext);
        }
    }
}
