/*
 * Supplies the React Native module info map for one package, chosen by the variant passed at
 * construction. Each variant returns a fixed set of modules, and each one uses the same string as
 * both name and class name. Each call builds a new map, except variant 0, which returns the shared
 * empty map.
 */
package unnamed;

import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class PackageModuleInfoProvider implements ReactModuleInfoProvider {
    public final int variant;

    public PackageModuleInfoProvider(int variant) {
        this.variant = variant;
    }

    @Override
    public final Map getReactModuleInfos() {
        switch (this.variant) {
            case 0:
                // The empty map from Collections cannot be modified, unlike the empty HashMap of
                // variant 12, so callers must not rely on adding to the result.
                return Collections.emptyMap();
            case 1:
                HashMap map = new HashMap();
                map.put("KeyboardController", new ReactModuleInfo("KeyboardController", "KeyboardController", false, false, true));
                // StatusBarManager is the only entry with the third constructor argument set to
                // true; every other entry passes false, false, true, apart from RNPermissions.
                map.put("StatusBarManager", new ReactModuleInfo("StatusBarManager", "StatusBarManager", true, false, true));
                return map;
            case 2:
                // mapOf with one pair gives a read-only single-entry map, while the HashMap
                // variants return mutable maps.
                return MapsKt.mapOf(new Pair("NativeAppWidget",
                        new ReactModuleInfo("NativeAppWidget", "NativeAppWidget", false, false, true)));
            case 3:
                List<String> names = CollectionsKt.listOf("NativeAudioEngine", "NativeMediaLibrary", "NativeSessionLyric");
                // For three names the Kotlin helpers give a capacity of 5 (3 / 0.75 + 1). That is
                // raised to the minimum of 16, so the map never resizes while it fills.
                int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(names, 10));
                LinkedHashMap linkedHashMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
                for (String name : names) {
                    // A LinkedHashMap keeps the three modules in list order when iterated.
                    linkedHashMap.put(name, new ReactModuleInfo(name, name, false, false, true));
                }
                return linkedHashMap;
            case 4:
                return MapsKt.mapOf(new Pair("NativeAudioTags",
                        new ReactModuleInfo("NativeAudioTags", "NativeAudioTags", false, false, true)));
            case 5:
                return MapsKt.mapOf(new Pair("NativeDownloadEngine",
                        new ReactModuleInfo("NativeDownloadEngine", "NativeDownloadEngine", false, false, true)));
            case 6:
                return MapsKt.mapOf(new Pair("NativeFloatingLyric",
                        new ReactModuleInfo("NativeFloatingLyric", "NativeFloatingLyric", false, false, true)));
            case 7:
                return MapsKt.mapOf(new Pair("NativeMediaScanner",
                        new ReactModuleInfo("NativeMediaScanner", "NativeMediaScanner", false, false, true)));
            case 8:
                return MapsKt.mapOf(new Pair("NativeSharedStorage",
                        new ReactModuleInfo("NativeSharedStorage", "NativeSharedStorage", false, false, true)));
            case 9:
                return MapsKt.mapOf(new Pair("NativeSystem",
                        new ReactModuleInfo("NativeSystem", "NativeSystem", false, false, true)));
            case 10:
                return MapsKt.mapOf(new Pair("NativeTimer",
                        new ReactModuleInfo("NativeTimer", "NativeTimer", false, false, true)));
            case 11:
                HashMap map2 = new HashMap();
                map2.put("RNCNetInfo", new ReactModuleInfo("RNCNetInfo", "RNCNetInfo", false, false, true));
                return map2;
            case 12:
                return new HashMap();
            case 13:
                HashMap map3 = new HashMap();
                map3.put("NitroModules", new ReactModuleInfo("NitroModules", "NitroModules", false, false, true));
                return map3;
            case 15:
                HashMap map4 = new HashMap();
                // RNPermissions is the only entry with the fourth constructor argument set to
                // true.
                map4.put("RNPermissions", new ReactModuleInfo("RNPermissions", "RNPermissions", false, true, true));
                return map4;
            case 16:
                HashMap map5 = new HashMap();
                map5.put("RNSModule", new ReactModuleInfo("RNSModule", "RNSModule", false, false, true));
                return map5;
            // Any variant not matched above, including 14 and negative values, falls through to
            // the ReactNativeFs entry.
            default:
                return MapsKt.mapOf(new Pair("ReactNativeFs",
                        new ReactModuleInfo("ReactNativeFs", "ReactNativeFs", false, false, true)));
        }
    }
}
