/*
 * One React Native package class stands in for several packages, and the id chosen at construction
 * decides which named modules getModule can build and which PackageModuleInfoProvider describes
 * them. Both methods switch on the same ids. getModule creates a new module on every matching call
 * and returns null for any name its id does not own.
 */
package unnamed;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.talveno.reactnativefs.ReactNativeFsModule;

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


/**
 * The app's packages in one class: id selects the modules and module info it exposes, 0 to 8 for
 * the app's modules and 13 for ReactNativeFs.
 */
public final class ReactPackageSelector extends BaseReactPackage {
    /**
     * Fixed at construction. An id outside 0 to 8 and 13 makes getModule return null for every
     * name, and the provider falls back to index 0.
     */
    public final int id;

    public ReactPackageSelector(int id) {
        this.id = id;
    }

    @Override
    public final NativeModule getModule(String name, ReactApplicationContext reactContext) {
        // A null name throws NullPointerException for the listed ids, which call equals or switch
        // on it, while any other id returns null without touching it.
        switch (id) {
            case 0:
                return name.equals("NativeAppWidget") ? new NativeAppWidgetModule(reactContext) : null;
            case 1:
                // Id 1 is the one package that owns several modules, matched by exact,
                // case-sensitive name.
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
            // Ids 9 to 12 have no case and fall through to the default, which returns null.
            case 13:
                return name.equals("ReactNativeFs") ? new ReactNativeFsModule(reactContext) : null;
            default:
                return null;
        }
    }

    @Override
    public final ReactModuleInfoProvider getReactModuleInfoProvider() {
        // The ids here must stay in step with getModule. The provider indexes are not id plus a
        // constant.
        switch (id) {
            // For example, id 0 maps to provider 2 and id 8 to provider 10, but id 13 maps to
            // provider 18.
            case 0: return new PackageModuleInfoProvider(2);
            case 1: return new PackageModuleInfoProvider(3);
            case 2: return new PackageModuleInfoProvider(4);
            case 3: return new PackageModuleInfoProvider(5);
            case 4: return new PackageModuleInfoProvider(6);
            case 5: return new PackageModuleInfoProvider(7);
            case 6: return new PackageModuleInfoProvider(8);
            case 7: return new PackageModuleInfoProvider(9);
            case 8: return new PackageModuleInfoProvider(10);
            case 13: return new PackageModuleInfoProvider(18);
            default:
                // Any id without a case gets provider 0.
                return new PackageModuleInfoProvider(0);
        }
    }
}
