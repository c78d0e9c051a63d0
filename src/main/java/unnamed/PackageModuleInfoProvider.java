package unnamed;

import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * One class serving several packages. Variant picks the module set, and each variant returns a
 * fresh map.
 */
public final class PackageModuleInfoProvider implements ReactModuleInfoProvider {
    public final int variant;

    public PackageModuleInfoProvider(int i) {
        this.variant = i;
    }

    @Override
    public final Map getReactModuleInfos() {
        switch (this.variant) {
            case 0:
                // Variant 0 registers no modules.
                return Collections.emptyMap();
            case 1:
                HashMap map = new HashMap();
                map.put("KeyboardController", new ReactModuleInfo("KeyboardController", "KeyboardController", false, false, true));
                // By the argument order at the gesture-handler entry, the third flag is
                // canOverrideExistingModule. StatusBarManager is the only literal entry that sets
                // it.
                map.put("StatusBarManager", new ReactModuleInfo("StatusBarManager", "StatusBarManager", true, false, true));
                return map;
            case 2:
                ReactModuleInfo reactModuleInfo = new ReactModuleInfo("NativeAppWidget", "NativeAppWidget", false, false, true);
                return MapsKt.mapOf(new Pair("NativeAppWidget", reactModuleInfo));
            case 3:
                Iterable names = CollectionsKt.listOf(new String[]{"NativeAudioEngine", "NativeMediaLibrary", "NativeSessionLyric"});
                int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(names, 10));
                // Capacity never goes below 16. With the default 0.75 load factor, the three names
                // fit without a resize.
                LinkedHashMap linkedHashMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
                // LinkedHashMap keeps these modules in listed order. Key and class name are the
                // same string.
                for (Object obj : names) {
                    String str = (String) obj;
                    linkedHashMap.put(obj, new ReactModuleInfo(str, str, false, false, true));
                }
                return linkedHashMap;
            case 4:
                ReactModuleInfo reactModuleInfo3 = new ReactModuleInfo("NativeAudioTags", "NativeAudioTags", false, false, true);
                return MapsKt.mapOf(new Pair("NativeAudioTags", reactModuleInfo3));
            case 5:
                ReactModuleInfo reactModuleInfo4 = new ReactModuleInfo("NativeDownloadEngine", "NativeDownloadEngine", false, false, true);
                return MapsKt.mapOf(new Pair("NativeDownloadEngine", reactModuleInfo4));
            case 6:
                ReactModuleInfo reactModuleInfo5 = new ReactModuleInfo("NativeFloatingLyric", "NativeFloatingLyric", false, false, true);
                return MapsKt.mapOf(new Pair("NativeFloatingLyric", reactModuleInfo5));
            case 7:
                ReactModuleInfo reactModuleInfo6 = new ReactModuleInfo("NativeMediaScanner", "NativeMediaScanner", false, false, true);
                return MapsKt.mapOf(new Pair("NativeMediaScanner", reactModuleInfo6));
            case 8:
                ReactModuleInfo reactModuleInfo7 = new ReactModuleInfo("NativeSharedStorage", "NativeSharedStorage", false, false, true);
                return MapsKt.mapOf(new Pair("NativeSharedStorage", reactModuleInfo7));
            case 9:
                ReactModuleInfo reactModuleInfo8 = new ReactModuleInfo("NativeSystem", "NativeSystem", false, false, true);
                return MapsKt.mapOf(new Pair("NativeSystem", reactModuleInfo8));
            case 10:
                ReactModuleInfo reactModuleInfo9 = new ReactModuleInfo("NativeTimer", "NativeTimer", false, false, true);
                return MapsKt.mapOf(new Pair("NativeTimer", reactModuleInfo9));
            case 11:
                HashMap map2 = new HashMap();
                map2.put("RNCNetInfo", new ReactModuleInfo("RNCNetInfo", "RNCNetInfo", false, false, true));
                return map2;
            case 12:
                // Variant 12 returns an empty mutable map, unlike the shared empty map of variant
                // 0.
                return new HashMap();
            case 13:
                HashMap map3 = new HashMap();
                map3.put("NitroModules", new ReactModuleInfo("NitroModules", "NitroModules", false, false, true));
                return map3;
            case 15:
                HashMap map4 = new HashMap();
                // By the same argument order, the fourth flag is needsEagerInit. RNPermissions is
                // the only literal entry that sets it.
                map4.put("RNPermissions", new ReactModuleInfo("RNPermissions", "RNPermissions", false, true, true));
                return map4;
            case 16:
                HashMap map5 = new HashMap();
                map5.put("RNSModule", new ReactModuleInfo("RNSModule", "RNSModule", false, false, true));
                return map5;
            // Every variant above 17, and any negative one, lands here.
            default:
                ReactModuleInfo reactModuleInfo10 = new ReactModuleInfo("ReactNativeFs", "ReactNativeFs", false, false, true);
                return MapsKt.mapOf(new Pair("ReactNativeFs", reactModuleInfo10));
        }
    }
}
