/*
 * Runs one of many small deferred actions chosen by classId, applying it to the single target
 * object given at construction and returning its result. invoke casts target to the type the
 * selected branch expects, so a mismatched target fails with ClassCastException. Branches that act
 * only for their side effect return Unit.INSTANCE. Every classId without its own branch falls to
 * the default branch, which builds and caches the application's React host. Every Throwable thrown
 * in a branch is rethrown unchanged through sneakyThrow, so checked exceptions escape invoke
 * without being declared.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Base64;
import android.widget.EditText;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.defaults.DefaultComponentsRegistry;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.react.modules.appearance.AppearanceModule;
import com.facebook.react.runtime.ReactHostImpl;
import com.facebook.react.runtime.hermes.HermesInstance;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.horcrux.svg.SvgPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.swmansion.worklets.WorkletsPackage;

import expo.modules.kotlin.ExpoBridgeModule;
import expo.modules.kotlin.jni.JavaScriptTypedArray;

import fun.upup.musicfree.MainApplication;
import fun.upup.musicfree.audio.NativeAudioEngineModule;

import java.io.BufferedOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

import kotlin.Unit;

public final class TaskRunner implements Action {
    /**
     * Selects the branch of invoke; the values with branches are 0 to 3 and 14 to 28.
     */
    public final int classId;
    /**
     * Its runtime type must match the branch chosen by classId.
     */
    public final Object target;

    public TaskRunner(int i, Object obj) {
        this.classId = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.classId) {
                case 0: {
                    LazyResolver holder = (LazyResolver) this.target;
                    Resolver resolver = holder.resolver;
                    ResolveKey key = holder.key;
                    // A non-null result from the holder's own resolver wins; a null resolver or a
                    // null result falls back to Resolver.DEFAULT with the same key.
                    if (resolver != null) {
                        Resolved resolved = resolver.resolve(key);
                        if (resolved != null) {
                            return resolved;
                        }
                    }
                    return Resolver.DEFAULT.resolve(key);
                }
                case 1: {
                    Iterator iterator = ((ServiceRegistry) this.target).components.entries.values().iterator();
                    Object found;
                    // Scans entries in the map's iteration order and stops at the first whose
                    // component is a ContentComponent; found is null when none matches.
                    do {
                        if (!iterator.hasNext()) {
                            found = null;
                            break;
                        }
                        found = iterator.next();
                    } while (!(((ComponentEntry) found).component instanceof ContentComponent));
                    ComponentEntry entry = (ComponentEntry) found;
                    // Null-safe because found stays null when the scan finds no match, so the
                    // branch returns null.
                    Component component = entry != null ? entry.component : null;
                    ContentComponent content = component instanceof ContentComponent ? (ContentComponent) component : null;
                    return content != null ? content.value : null;
                }
                case 2:
                    return AppearanceModule.b((AppearanceModule) this.target);
                case 3:
                    return new ArrayIterator((Object[]) this.target);
                case 14:
                    // Executors rejects a threadCount of zero or less with
                    // IllegalArgumentException, which passes through the catch unchanged.
                    return Executors.newFixedThreadPool(((PoolConfig) this.target).threadCount);
                case 15:
                    ((BufferedOutputStream) this.target).flush();
                    return Unit.INSTANCE;
                case 16: {
                    File cacheDir = ((Ptr) this.target).getContext().getCacheDir();
                    File file = new File(cacheDir, ".clipboard");
                    // mkdirs makes ".clipboard" a directory under the cache dir. If it already
                    // exists, mkdirs returns false, which is ignored.
                    file.mkdirs();
                    return file;
                }
                case 17:
                    return ((Iterable) this.target).iterator();
                case 18:
                    return ((ContentBody) ((BodyWrapper) this.target).body).contentLength();
                case 19: {
                    BundleStore store = (BundleStore) this.target;
                    Bundle bundle = new Bundle();
                    SharedPreferences sharedPreferences = (SharedPreferences) store.preferences;
                    // A missing "expire" reads as 0, which is never later than the current time,
                    // so an empty Bundle is returned.
                    if (sharedPreferences.getLong("expire", 0L) > new Date().getTime()) {
                        String string = sharedPreferences.getString("bundle", null);
                        if (string != null) {
                            // Flag 0 is Base64.DEFAULT. The decoded bytes are unmarshalled into a
                            // Parcel, which is rewound to position 0 before reading.
                            byte[] bytes = Base64.decode(string, 0);
                            Parcel parcel = Parcel.obtain();
                            parcel.unmarshall(bytes, 0, bytes.length);
                            parcel.setDataPosition(0);
                            // The parcel is recycled right after reading; a null read keeps the
                            // empty Bundle.
                            Bundle restored = parcel.readBundle(BundleStore.class.getClassLoader());
                            parcel.recycle();
                            if (restored != null) {
                                bundle = restored;
                            }
                        }
                    }
                    // The preferences are cleared whether or not a bundle was restored, so a
                    // stored bundle can be read only once.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.clear();
                    editor.commit();
                    return bundle;
                }
                case 20: {
                    EditTextBinding binding = (EditTextBinding) this.target;
                    ((EditText) binding.editText).getViewTreeObserver().removeOnPreDrawListener((PreDrawListener) binding.preDrawListener);
                    return Unit.INSTANCE;
                }
                case 21:
                    return ExpoBridgeModule.a((ExpoBridgeModule) this.target);
                // Length in bytes: the descriptor's stat size when it is available and
                // non-negative, otherwise uriFile.length().
                case 22: {
                    UriFile uriFile = (UriFile) this.target;
                    ParcelFileDescriptor descriptor = uriFile.openDescriptor("r");
                    long length;
                    if (descriptor != null) {
                        long statSize;
                        try {
                            // If getStatSize throws, the descriptor is closed through
                            // Closeables.closeFinally and the error is rethrown; otherwise it is
                            // closed before the size is used.
                            statSize = descriptor.getStatSize();
                        } catch (Throwable e) {
                            Closeables.closeFinally(descriptor, e);
                            throw e;
                        }
                        descriptor.close();
                        // A negative size such as -1 means unknown and falls back to
                        // uriFile.length().
                        Long size = statSize >= 0L ? statSize : null;
                        if (size != null) {
                            length = size;
                        } else {
                            length = uriFile.length();
                        }
                    } else {
                        length = uriFile.length();
                    }
                    return length;
                }
                // Does nothing when the holder has no event target yet; otherwise it dispatches a
                // ModalEvent built from the context's surface id, the view id and the constant 6.
                case 23: {
                    ValueHolder holder = ((ModalHost) this.target).eventTarget;
                    EventTarget eventTarget = (ModalEventTarget) holder.value;
                    if (eventTarget != null) {
                        EventDispatcher dispatcher = (EventDispatcher) eventTarget.dispatcher;
                        int surfaceId = ReactUtils.surfaceIdOf((ReactContext) eventTarget.reactContext);
                        int viewId = eventTarget.viewId;
                        dispatcher.g(new ModalEvent(surfaceId, viewId, 6));
                    }
                    return Unit.INSTANCE;
                }
                case 24: {
                    SheetController controller = (SheetController) this.target;
                    SheetState state = controller.state;
                    // Calls in the DISMISSING or DISMISSED state do nothing, so onDismiss is not
                    // run again for a sheet already on its way out.
                    if (state != SheetState.DISMISSING && state != SheetState.DISMISSED) {
                        controller.onDismiss.invoke();
                        controller.visible = false;
                        controller.refresh();
                    }
                    return Unit.INSTANCE;
                }
                case 25:
                    // The JavaScript length arrives as a double and is truncated toward zero by
                    // the int cast.
                    return (int) ((JavaScriptTypedArray) this.target).getProperty("length").getDouble();
                case 26: {
                    ServiceRegistry registry = ((RegistryProvider) this.target).getRegistry();
                    return new RegistryView(registry);
                }
                case 27:
                    // The metrics scale is narrowed to float.
                    return (float) ((MetricsProvider) this.target).getMetrics().scale;
                case 28:
                    return new AdapterWrapper((Adapter) this.target);
                default: {
                    // Builds 27 packages: the 18 fixed ones, then 9 IndexedPackage entries
                    // appended.
                    Context application = (MainApplication) this.target;
                    Context applicationContext = application.getApplicationContext();
                    // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList
                    // before more packages are added.
                    List packages = Arrays.asList(new ReactModulePackage[]{new CorePackage(), new IndexedPackage(13),
                            new PairedPackage(0), new IndexedPackage(12), new HostPackage(), new TwinPackage(1),
                            new SupportPackage(), new IndexedPackage(10), new InfoPackage(), new ExtraPackage(),
                            new IndexedPackage(9), new TwinPackage(0), new PairedPackage(1), new ReanimatedPackage(),
                            new IndexedPackage(14), new IndexedPackage(11), new SvgPackage(), new WorkletsPackage()});
                    ArrayList allPackages = new ArrayList<>(packages);
                    allPackages.add(new IndexedPackage(1));
                    allPackages.add(new IndexedPackage(3));
                    allPackages.add(new IndexedPackage(7));
                    allPackages.add(new IndexedPackage(8));
                    allPackages.add(new IndexedPackage(2));
                    allPackages.add(new IndexedPackage(4));
                    allPackages.add(new IndexedPackage(5));
                    allPackages.add(new IndexedPackage(6));
                    allPackages.add(new IndexedPackage(0));
                    // The host is created only while the static AppUtils.reactHost is null; later
                    // calls return the cached one. The package list is still rebuilt on every
                    // call.
                    if (AppUtils.reactHost == null) {
                        Iterable handlers = (List) HostPackage.HANDLERS.getValue();
                        ArrayList hostHandlers = new ArrayList<>();
                        // Each handler is prepared and then contributes an empty list, so
                        // hostHandlers stays empty after the loop.
                        for (HostHandler handler : (Iterable<HostHandler>) handlers) {
                            handler.prepare();
                            List none = Collections.EMPTY_LIST;
                            MutableCollections.addAll(hostHandlers, none);
                        }
                        // Each of these checks throws through Helpers.unexpectedElement if
                        // hostHandlers holds any element at that point.
                        Iterator iterator = hostHandlers.iterator();
                        if (iterator.hasNext()) {
                            throw Helpers.unexpectedElement(iterator);
                        }
                        // The delegate holds the application context only through a WeakReference.
                        WeakReference reference = new WeakReference<>(applicationContext);
                        HermesInstance instance = new HermesInstance(HermesInstance.initHybrid(false));
                        // Passes the entry path, the bundle asset name, the package list, the
                        // handlers and the Hermes instance to the delegate.
                        HostDelegate delegate = new HostDelegate(reference, allPackages, ".expo/.virtual-metro-entry",
                                "index.android.bundle", hostHandlers, instance);
                        ComponentFactory factory = new ComponentFactory();
                        // The default components are registered on the factory before the host
                        // that uses it is created.
                        DefaultComponentsRegistry.register(factory);
                        Iterator iterator1 = hostHandlers.iterator();
                        if (iterator1.hasNext()) {
                            throw Helpers.unexpectedElement(iterator1);
                        }
                        ReactHostImpl host = new ReactHostImpl(applicationContext, delegate, factory);
                        Iterator iterator2 = hostHandlers.iterator();
                        if (iterator2.hasNext()) {
                            throw Helpers.unexpectedElement(iterator2);
                        }
                        // The listener receives the same hostHandlers list used to build the
                        // delegate.
                        HostListener listener = new HostListener(hostHandlers);
                        host.r.add(listener);
                        // Stored statically, so every later invoke of this branch returns the same
                        // host.
                        AppUtils.reactHost = host;
                    }
                    return AppUtils.reactHost;
                }
            }
        } catch (Throwable thrown) {
            // The throwable keeps its original type; it is not wrapped in a RuntimeException.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)", and the
        // method never returns normally.
        throw (T) thrown;
    }
}
