/*
 * Wraps one of many unrelated delegates behind a single class that implements ten interfaces, with
 * the final classId recording which constructor built it. Each constructor fixes classId and
 * builds or stores the delegate. Each interface method then casts delegate to the one type it
 * expects, so calling a method on a holder built for another purpose throws ClassCastException
 * rather than doing nothing. Menu dispatch branches on classId 4 versus any other id, and the
 * content builder methods forward to a platform ContentInfo.Builder. scheduleDelayed and
 * cancelPending use the menu node as a shared Handler token, so a queued hover action can be
 * withdrawn. The render overloads write declarations as text into the StringBuilder passed as
 * their second argument, working through a TextRenderer delegate and its settings; they return
 * Unit.INSTANCE except when render(ClassDescriptor) meets a class kind ordinal above 5, where it
 * returns null.
 */
package unnamed;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;
import kotlin.Unit;

public class RendererHolder
implements CursorProvider,
MenuCallback,
Factory,
Presenter,
Scheduler,
Builder,
Tracker,
Observer,
Resolver,
Producer {
    public static final int[] indexOrder = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 31, 20,
            21, 22, 23, 24, 25, 33, 26, 34, 35, 27, 28, 29, 30, 32};
    /**
     * Single-column projection used by query2, so the returned cursor holds only the "_data"
     * column.
     */
    public static final String[] dataProjection = {"_data"};
    /**
     * Fixed at construction. It tells which delegate type a constructor built, and dispatchChanged
     * and dispatchMenuOpened read it to choose their branch.
     */
    public final int classId;
    /**
     * Typed as Object and cast at each use; pairing a method with a holder whose delegate is of
     * another type fails with ClassCastException at call time, not at construction.
     */
    public final Object delegate;


    /**
     * Only ids 9, 16, 21 and 29 get a collection-like delegate; any other id, including 0 and
     * negatives, falls to the FlagSet branch. For example, new RendererHolder(16) holds an empty
     * HashSet, while new RendererHolder(7) holds FlagSet(3).
     */
    public RendererHolder(int classId) {
        this.classId = classId;
        // Every branch assigns delegate exactly once and returns, which a final field requires on
        // every path through the constructor.
        switch (classId) {
            case 9:
                delegate = new CopyOnWriteArrayList<>();
                return;
            case 16:
                {
                    HashSet set = new HashSet<>();
                    delegate = set;
                    return;
                }
            case 21:
                delegate = new ConcurrentHashMap<>();
                return;
            case 29:
                delegate = new SizedCache(5, 1.0F, false, 0);
                return;
            default:
                // This default branch is what makes setFlag usable, because setFlag casts the
                // delegate to FlagSet.
                delegate = new FlagSet(3);
                return;
        }
    }

    /**
     * The delegate is the ContentWrapper built around the source, not the source itself.
     */
    public RendererHolder(ContentSource source) {
        this.classId = 13;
        this.delegate = new ContentWrapper(15, source);
    }

    public RendererHolder(TextView textView) {
        this.classId = 24;
        this.delegate = new TextViewHandle(textView);
    }

    /**
     * The helper is wired first, then the watcher is registered on the EditText, then the shared
     * editable factory is installed, and the helper becomes the delegate last.
     */
    public RendererHolder(EditText editText) {
        this.classId = 23;
        EditTextHelper helper = new EditTextHelper();
        helper.editText = editText;
        EditTextWatcher watcher = new EditTextWatcher(editText);
        helper.watcher = watcher;
        // The same watcher instance is stored in helper.watcher, so the helper refers to exactly
        // the listener registered on this EditText.
        editText.addTextChangedListener(watcher);
        // The shared editable factory is created lazily, once per process
        if (WatcherEditableFactory.instance == null) {
            // The outer null check skips the lock once the factory exists. The inner check stops
            // two threads that both saw null from each creating and publishing a factory.
            Object lock = WatcherEditableFactory.LOCK;
            synchronized (lock) {
                if (WatcherEditableFactory.instance == null) {
                    WatcherEditableFactory factory = new WatcherEditableFactory();
                    try {
                        // Passing false loads the nested framework class without running its
                        // static initializers. Any Throwable, for example when the class is absent
                        // on the running platform, is swallowed, leaving watcherClass as it was.
                        WatcherEditableFactory.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher",
                                false, WatcherEditableFactory.class.getClassLoader());
                    } catch (Throwable ignored) {}
                    // Assigned after the lookup attempt, so the factory is published even when the
                    // lookup threw.
                    WatcherEditableFactory.instance = factory;
                }
            }
        }
        // Every EditText wrapped this way receives the same shared factory instance.
        editText.setEditableFactory(WatcherEditableFactory.instance);
        this.delegate = helper;
    }

    /**
     * Tagged 0. From API 26 on, the same four arguments go to RendererApi26; below that, they go
     * to RendererLegacy.
     */
    public RendererHolder(Context context, ComponentName componentName, ConnectionCallback callback, Bundle bundle) {
        this.classId = 0;
        if (Build.VERSION.SDK_INT >= 26) {
            this.delegate = new RendererApi26(context, componentName, callback, bundle);
        } else {
            this.delegate = new RendererLegacy(context, componentName, callback, bundle);
        }
    }

    /**
     * Accepts any id and delegate pair with no check; the caller must match them. For example, (4,
     * presenter) sends the menu callbacks down their MenuPresenter branch.
     */
    public RendererHolder(int classId, Object delegate) {
        this.classId = classId;
        this.delegate = delegate;
    }

    /**
     * Tagged 15. build, setLinkUri, setFlags and setExtras all cast the delegate to
     * ContentInfo.Builder, a platform class available from API 31, so they work only on holders
     * made here or with a matching delegate.
     */
    public RendererHolder(ClipData clipData, int source) {
        this.classId = 15;
        this.delegate = ContentInfoHelper.newBuilder(clipData, source);
    }


    @Override
    public BuildResult build() {
        // Builds the platform ContentInfo and wraps it twice, first in ContentWrapper and then in
        // BuildResult.
        return new BuildResult(new ContentWrapper(((ContentInfo.Builder) this.delegate).build()));
    }

    @Override
    public Product produce() {
        // A null product is passed back as null rather than wrapped.
        Product product = ((ProducerDelegate) this.delegate).produce();
        if (product != null) {
            return new ProductWrapper(0, product);
        }
        return null;
    }

    @Override
    public void cancelPending(MenuNode menuNode, MenuItem item) {
        ((CascadingMenuPopup) this.delegate).handler.removeCallbacksAndMessages(menuNode);
    }

    @Override
    public Object create() {
        // Each field of ComponentArgs is cast to its parameter type; a field holding another type
        // throws ClassCastException here.
        ComponentArgs args = (ComponentArgs) this.delegate;
        return new Component((Source) args.firstSource, (Source) args.secondSource, (Source) args.thirdSource,
                (Source) args.fourthSource, (Sink) args.firstSink, (Sink) args.secondSink,
                (Environment) args.environment);
    }

    @Override
    public void dispatchChanged(MenuNode menuNode, boolean closing) {
        int classId = this.classId;
        Object delegate = this.delegate;
        // Tag 4 means the delegate is a MenuPresenter; any other tag treats it as a
        // WindowDelegate.
        switch (classId) {
            case 4:
                {
                    // For a submenu, the whole root menu tree is closed first with close(false),
                    // and then the change is forwarded. For a top-level node, only the forward
                    // happens.
                    if (menuNode instanceof SubMenuNode) {
                        ((SubMenuNode) menuNode).parentMenu.getRootMenu().close(false);
                    }
                    MenuCallback callback = ((MenuPresenter) delegate).callback;
                    if (callback != null) {
                        // The original node and closing flag are passed on unchanged; with no
                        // callback set, the event is dropped.
                        callback.dispatchChanged(menuNode, closing);
                    }
                    return;
                }
            default:
                ((WindowDelegate) delegate).checkCloseActionMenu(menuNode);
                return;
        }
    }

    @Override
    public boolean dispatchMenuOpened(MenuNode menuNode) {
        int classId = this.classId;
        Object delegate = this.delegate;
        switch (classId) {
            case 4:
                {
                    MenuPresenter presenter = (MenuPresenter) delegate;
                    // Opening the presenter's own menu returns false and records nothing. Any
                    // other node is cast to SubMenuNode and its item id is stored in openSubMenuId
                    // before forwarding, so the id is recorded even when there is no callback.
                    if (menuNode != presenter.menu) {
                        presenter.openSubMenuId = ((SubMenuNode) menuNode).item.itemId;
                        MenuCallback callback = presenter.callback;
                        if (callback != null) {
                            // With a callback present, its answer becomes the result; without one,
                            // the method falls through to false.
                            return callback.dispatchMenuOpened(menuNode);
                        }
                    }
                    return false;
                }
            default:
                {
                    // This branch returns true whether or not the window has a callback to notify.
                    Window.Callback callback = ((WindowDelegate) delegate).window.getCallback();
                    if (callback != null) {
                        // 108 is the feature id of the support action bar
                        callback.onMenuOpened(108, menuNode);
                    }
                    return true;
                }
        }
    }

    @Override
    public Cursor query2(Uri uri) {
        // The last path segment of the uri is used as the image id, so for a uri ending in "/42"
        // the selection argument is "42".
        String[] selectionArgs = {uri.getLastPathSegment()};
        // The cursor comes back from ContentResolver.query with the provider's default order,
        // since the sort order is null; the caller must close it, and it can be null.
        return ((ContentResolver) this.delegate).query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                dataProjection, "kind = 1 AND image_id = ?", selectionArgs, null);
    }

    /**
     * Does nothing; the value is neither stored nor forwarded, and the same holds for the two
     * handlers below.
     */
    @Override
    public void onFlagChanged(int n) {
    }

    @Override
    public void onIndexChanged(int n) {
    }

    @Override
    public void onScaleChanged(int n, float f) {
    }

    @Override
    public Object render(PropertyDescriptor property, Object o) {
        // The getClass() calls here and in the other render methods only throw
        // NullPointerException on a null value, so a null argument fails before any text is
        // appended.
        StringBuilder builder = (StringBuilder) o;
        property.getClass();
        builder.getClass();
        // Property rendering is done entirely by the static TextRenderer.renderProperty, with this
        // holder's renderer passed as the first argument.
        TextRenderer.renderProperty((TextRenderer) this.delegate, property, builder);
        return Unit.INSTANCE;
    }

    @Override
    public Object render(FunctionDescriptor function, Object o) {
        // Shares renderFunction with renderAccessor, which also calls it for accessors rendered as
        // functions.
        renderFunction(function, (StringBuilder) o);
        return Unit.INSTANCE;
    }

    @Override
    public Object render(ClassDescriptor descriptor, Object o) {
        // Output is built in three parts: the modifier and keyword prefix unless compact, then the
        // name or the companion-object form, then, for anything but enum entries, type parameters,
        // context receivers, primary constructor, supertypes and constraints.
        StringBuilder builder = (StringBuilder) o;
        builder.getClass();
        TextRenderer renderer = (TextRenderer) this.delegate;
        RenderSettings settings = renderer.settings;
        // Works as a boolean: 1 for an enum entry. It suppresses visibility and everything in the
        // final block after the name.
        int enumEntry;
        if (descriptor.getKind() == ClassKind.ENUM_ENTRY) {
            enumEntry = 1;
        } else {
            enumEntry = 0;
        }
        // Compact mode skips the whole prefix, including the kind keyword; only the name part and
        // the parts after it are written.
        if (!renderer.isCompact()) {
            List annotations = descriptor.getAnnotationList();
            annotations.getClass();
            renderer.renderAnnotationList(builder, annotations);
            renderer.renderAnnotations(builder, descriptor, null);
            if (enumEntry == 0) {
                Visibility visibility = descriptor.getVisibility();
                visibility.getClass();
                renderer.renderVisibility(visibility, builder);
            }
            // Modality is left out where the class kind already implies it
            if ((descriptor.getKind() != ClassKind.INTERFACE || descriptor.getModality() != Modality.ABSTRACT)
                    && (!descriptor.getKind().isSingleton() || descriptor.getModality() != Modality.FINAL)) {
                Modality modality = descriptor.getModality();
                modality.getClass();
                renderer.renderModality(modality, builder, TextRenderer.defaultModality(descriptor));
            }
            renderer.renderExtraModifiers(descriptor, builder);
            // The modifier filter is queried again for each keyword, and the keywords are always
            // written in the order inner, data, inline, value, fun.
            renderer.appendKeyword(builder,
                    renderer.modifierFilter().contains(RenderOption.INNER) && descriptor.isInner(), "inner");
            renderer.appendKeyword(builder,
                    renderer.modifierFilter().contains(RenderOption.DATA) && descriptor.isData(), "data");
            renderer.appendKeyword(builder,
                    renderer.modifierFilter().contains(RenderOption.INLINE) && descriptor.isInline(), "inline");
            renderer.appendKeyword(builder,
                    renderer.modifierFilter().contains(RenderOption.VALUE) && descriptor.isValue(), "value");
            renderer.appendKeyword(builder,
                    renderer.modifierFilter().contains(RenderOption.FUN) && descriptor.isFun(), "fun");
            String keyword;
            // A companion object gets "companion object" whatever its kind ordinal is.
            if (descriptor.isCompanionObject()) {
                keyword = "companion object";
            } else {
                // Ordinals 0 to 5 map in turn to class, interface, enum class, enum entry,
                // annotation class and object. Any higher ordinal logs through ErrorLogger and
                // returns null, leaving the partly written text in the builder.
                int ordinal = descriptor.getKind().ordinal();
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            if (ordinal != 3) {
                                if (ordinal != 4) {
                                    if (ordinal != 5) {
                                        ErrorLogger.unreachable();
                                        return null;
                                    }
                                    keyword = "object";
                                } else {
                                    keyword = "annotation class";
                                }
                            } else {
                                keyword = "enum entry";
                            }
                        } else {
                            keyword = "enum class";
                        }
                    } else {
                        keyword = "interface";
                    }
                } else {
                    keyword = "class";
                }
            }
            builder.append(renderer.renderKeyword(keyword));
        }
        if (!DescriptorUtils.isCompanionObject(descriptor)) {
            // Without the keyword that compact mode omits, no separating space is needed before
            // the name.
            if (!renderer.isCompact()) {
                TextRenderer.appendSpace(builder);
            }
            renderer.renderName(descriptor, builder, true);
        } else {
            // Settings values come from the ObservableProperty's value cast to Boolean. The key
            // read from RenderSettings.OPTIONS is only null-checked and never used for the lookup.
            ObservableProperty companionOption = settings.renderCompanionObjectName;
            KeyMapping companionKey = RenderSettings.OPTIONS[31];
            companionOption.getClass();
            companionKey.getClass();
            if ((Boolean) companionOption.value) {
                // In full mode "companion object" was already written as the kind keyword, so only
                // compact mode writes it here.
                if (renderer.isCompact()) {
                    builder.append("companion object");
                }
                TextRenderer.appendSpace(builder);
                DeclarationDescriptor container = descriptor.getContainingDeclaration();
                if (container != null) {
                    // For example, a companion whose container is named Foo gets "of Foo" after
                    // the space.
                    builder.append("of ");
                    Name name = container.getName();
                    name.getClass();
                    builder.append(renderer.renderNameOf(name, false));
                }
            }
            // The companion's own name is written when verbose or when it differs from the default
            // companion name. A companion named Factory therefore shows its name, while a
            // default-named one shows none outside verbose mode.
            if (renderer.isVerbose()
                    || !ObjectEquality.areEqual(descriptor.getName(), SpecialNames.defaultCompanionName)) {
                if (!renderer.isCompact()) {
                    TextRenderer.appendSpace(builder);
                }
                Name name = descriptor.getName();
                name.getClass();
                builder.append(renderer.renderNameOf(name, true));
            }
        }
        if (enumEntry == 0) {
            List typeParameters = descriptor.getDeclaredTypeParameters();
            typeParameters.getClass();
            renderer.renderTypeParameters(builder, typeParameters, false);
            renderer.renderContextReceivers(descriptor, builder);
            // Singleton kinds never get a primary constructor rendered, whatever the option says.
            if (!descriptor.getKind().isSingleton()) {
                ObservableProperty primaryOption = settings.renderPrimaryConstructor;
                KeyMapping primaryKey = RenderSettings.OPTIONS[7];
                primaryOption.getClass();
                primaryKey.getClass();
                if ((Boolean) primaryOption.value) {
                    ConstructorDescriptor constructor = descriptor.getPrimaryConstructor();
                    if (constructor != null) {
                        // The leading space comes before the constructor's annotations, visibility
                        // and "constructor" keyword, separating them from the class header.
                        builder.append(" ");
                        renderer.renderAnnotations(builder, constructor, null);
                        Visibility visibility = constructor.getVisibility();
                        visibility.getClass();
                        renderer.renderVisibility(visibility, builder);
                        builder.append(renderer.renderKeyword("constructor"));
                        List parameters = constructor.getValueParameters();
                        parameters.getClass();
                        renderer.renderValueParameters(builder, parameters,
                                constructor.hasSynthesizedParameterNames());
                    }
                }
            }
            ObservableProperty superTypesOption = settings.withoutSuperTypes;
            KeyMapping superTypesKey = RenderSettings.OPTIONS[22];
            superTypesOption.getClass();
            superTypesKey.getClass();
            // Supertypes are skipped when withoutSuperTypes is set, or when the class's default
            // type is Nothing.
            if (!(Boolean) superTypesOption.value && !TypeUtils.isNothing(descriptor.getDefaultType())) {
                Collection supertypes = descriptor.getTypeConstructor().getSupertypes();
                supertypes.getClass();
                // A lone supertype that is Any is not rendered
                if (!supertypes.isEmpty()
                        && (supertypes.size() != 1 || !TypeUtils.isAny((TypeRef) supertypes.iterator().next()))) {
                    TextRenderer.appendSpace(builder);
                    builder.append(": ");
                    // Each supertype is turned into text by RendererLambda around the same
                    // renderer, with ", " between entries.
                    CollectionUtils.joinTo(supertypes, builder, ", ", null, null, new RendererLambda(renderer, 1), 60);
                }
            }
            renderer.renderTypeConstraints(builder, typeParameters);
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object render(PackageFragmentDescriptor descriptor, Object o) {
        StringBuilder builder = (StringBuilder) o;
        builder.getClass();
        TextRenderer renderer = (TextRenderer) this.delegate;
        renderer.getClass();
        // Same pattern as the package view overload below; only the keyword and the container text
        // differ.
        FqName fqName = descriptor.fqName;
        builder.append(renderer.renderKeyword("package-fragment"));
        FqNameUnsafe unsafe = fqName.unsafe;
        unsafe.getClass();
        String name = renderer.renderNameString(FqNameUtils.render(FqNameUnsafe.pathSegments(unsafe)));
        // An empty rendered name leaves the keyword on its own, with no trailing space.
        if (name.length() > 0) {
            builder.append(" ");
            builder.append(name);
        }
        if (renderer.settings.shouldRenderContainer()) {
            // append returns the same StringBuilder, so the container name is written straight
            // after " in " in the caller's builder.
            StringBuilder target = builder.append(" in ");
            renderer.renderName(descriptor.getContainingDeclaration(), target, false);
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object render(ConstructorDescriptor descriptor, Object o) {
        boolean primary = descriptor.isPrimary;
        StringBuilder builder = (StringBuilder) o;
        builder.getClass();
        TextRenderer renderer = (TextRenderer) this.delegate;
        renderer.getClass();
        renderer.renderAnnotations(builder, descriptor, null);
        RenderSettings settings = renderer.settings;
        ObservableProperty visibilityOption = settings.renderConstructorVisibility;
        KeyMapping[] options = RenderSettings.OPTIONS;
        KeyMapping visibilityKey = options[13];
        visibilityOption.getClass();
        visibilityKey.getClass();
        int visibilityRendered;
        // Visibility is attempted when the option is on or the class is not sealed.
        // visibilityRendered records renderVisibility's result, that is, whether it actually wrote
        // something.
        if ((Boolean) visibilityOption.value || descriptor.getContainingClass().getModality() != Modality.SEALED) {
            Visibility visibility = descriptor.getVisibility();
            visibility.getClass();
            if (renderer.renderVisibility(visibility, builder)) {
                visibilityRendered = 1;
            } else {
                visibilityRendered = 0;
            }
        } else {
            visibilityRendered = 0;
        }
        renderer.renderInfoModifiers(descriptor, builder);
        ObservableProperty keywordOption = settings.renderConstructorKeyword;
        KeyMapping keywordKey = options[40];
        keywordOption.getClass();
        keywordKey.getClass();
        int renderKeyword;
        // The keyword is dropped only when the option is off, the constructor is primary and no
        // visibility was written. A secondary constructor always gets "constructor".
        if (!(Boolean) keywordOption.value && primary && visibilityRendered == 0) {
            renderKeyword = 0;
        } else {
            renderKeyword = 1;
        }
        if (renderKeyword != 0) {
            builder.append(renderer.renderKeyword("constructor"));
        }
        ClassDescriptor constructedClass = descriptor.getConstructedClass();
        constructedClass.getClass();
        ObservableProperty classNameOption = settings.renderClassNameInConstructor;
        KeyMapping classNameKey = options[25];
        classNameOption.getClass();
        classNameKey.getClass();
        if ((Boolean) classNameOption.value) {
            // The separating space is needed only when the keyword precedes the class name.
            if (renderKeyword != 0) {
                builder.append(" ");
            }
            renderer.renderName(constructedClass, builder, true);
            renderer.renderTypeParameters(builder, descriptor.getTypeParameters(), false);
        }
        List parameters = descriptor.getValueParameters();
        parameters.getClass();
        renderer.renderValueParameters(builder, parameters, descriptor.hasSynthesizedParameterNames());
        ObservableProperty delegationOption = settings.renderConstructorDelegation;
        KeyMapping delegationKey = options[15];
        delegationOption.getClass();
        delegationKey.getClass();
        // Only secondary constructors get a delegation call, and only when the class has a primary
        // constructor.
        if ((Boolean) delegationOption.value && !primary) {
            CallableDescriptor primaryConstructor = constructedClass.getPrimaryConstructor();
            if (primaryConstructor != null) {
                Iterable allParameters = primaryConstructor.getValueParameters();
                allParameters.getClass();
                // Only parameters without a default value and without vararg are passed on
                ArrayList requiredParameters = new ArrayList<>();
                for (Object candidate : allParameters) {
                    ValueParameterDescriptor parameter = (ValueParameterDescriptor) candidate;
                    if (!parameter.declaresDefaultValue() && parameter.varargElementType == null) {
                        requiredParameters.add(candidate);
                    }
                }
                // For example, a primary constructor (a, b with a default, vararg c) keeps only a,
                // giving " : this(a)". With no required parameters, nothing is written.
                if (!requiredParameters.isEmpty()) {
                    builder.append(" : ");
                    builder.append(renderer.renderKeyword("this"));
                    builder.append(CollectionUtils.joinToString(requiredParameters, ", ", "(", ")",
                            ParameterRenderers.NAME, 24));
                }
            }
        }
        // Type constraints are gated by the same renderClassNameInConstructor option as the class
        // name above, so the two appear together or not at all.
        ObservableProperty constraintsOption = settings.renderClassNameInConstructor;
        KeyMapping constraintsKey = RenderSettings.OPTIONS[25];
        constraintsOption.getClass();
        constraintsKey.getClass();
        if ((Boolean) constraintsOption.value) {
            renderer.renderTypeConstraints(builder, descriptor.getTypeParameters());
        }
        return Unit.INSTANCE;
    }

    @Override
    public void setLinkUri(Uri uri) {
        ContentInfoHelper.setLinkUri((ContentInfo.Builder) this.delegate, uri);
    }

    @Override
    public boolean tryHandleClick(View view) {
        SlideLayout layout = (SlideLayout) this.delegate;
        // An open view is closed, and the click counts as handled, unless its lock mode is 2;
        // otherwise nothing changes and false lets the caller handle the click.
        if (SlideLayout.isOpen(view) && layout.getLockMode(view) != 2) {
            layout.close(view);
            return true;
        }
        return false;
    }

    @Override
    public void setFlags(int flags) {
        ContentInfoHelper.setFlags((ContentInfo.Builder) this.delegate, flags);
    }

    @Override
    public Object render(PropertyGetterDescriptor getter, Object o) {
        StringBuilder builder = (StringBuilder) o;
        builder.getClass();
        renderAccessor(getter, builder, "getter");
        return Unit.INSTANCE;
    }

    @Override
    public Object render(ValueParameterDescriptor parameter, Object o) {
        StringBuilder builder = (StringBuilder) o;
        builder.getClass();
        ((TextRenderer) this.delegate).renderValueParameter(parameter, true, builder, true);
        return Unit.INSTANCE;
    }

    @Override
    public Object render(VariableDescriptor variable, Object o) {
        StringBuilder builder = (StringBuilder) o;
        builder.getClass();
        ((TextRenderer) this.delegate).renderVariable(variable, builder, true);
        return Unit.INSTANCE;
    }

    @Override
    public Object render(ReceiverParameterDescriptor receiver, Object o) {
        StringBuilder builder = (StringBuilder) o;
        builder.getClass();
        // The receiver's name is appended directly through StringBuilder.append(Object), with no
        // renderer formatting.
        builder.append(receiver.getName());
        return Unit.INSTANCE;
    }

    @Override
    public void scheduleDelayed(MenuNode menuNode, MenuItemNode item) {
        CascadingMenuPopup popup = (CascadingMenuPopup) this.delegate;
        Handler handler = popup.handler;
        ShownMenu none = null;
        // A null token removes every pending callback and message on this handler. This runs
        // before the lookup, so even a node that is not shown cancels earlier hover work.
        handler.removeCallbacksAndMessages(null);
        ArrayList shownMenus = popup.shownMenus;
        int size = shownMenus.size();
        int index = 0;
        // Linear search for menuNode among the shown menus, by identity; index ends at -1 when no
        // entry matches.
        while (true) {
            if (index >= size) {
                index = -1;
                break;
            }
            if (menuNode == ((ShownMenu) shownMenus.get(index)).menu) {
                break;
            }
            index++;
        }
        if (index == -1) {
            return;
        }
        index++;
        // The menu after the matched one, or null when the match is last. With shownMenus [A, B,
        // C], node B gives C, and node C gives null.
        ShownMenu next = index < shownMenus.size() ? (ShownMenu) shownMenus.get(index) : none;
        // The runnable fires 200 ms from now on the uptime clock, and menuNode is its token so
        // cancelPending can remove it.
        handler.postAtTime(new HoverRunnable(this, next, item, menuNode, 0), menuNode, SystemClock.uptimeMillis() + 200L);
    }

    public void setFlag(int index, boolean enabled) {
        // The delegate must be a FlagSet, as the int constructor's default branch creates.
        FlagSet flags = (FlagSet) this.delegate;
        // Enabling sets the bit at index in the FlagSet; disabling clears it.
        if (enabled) {
            flags.set(index);
            return;
        }
        flags.clear(index);
    }

    @Override
    public Object render(PropertySetterDescriptor setter, Object o) {
        StringBuilder builder = (StringBuilder) o;
        builder.getClass();
        renderAccessor(setter, builder, "setter");
        return Unit.INSTANCE;
    }


    @Override
    public void setExtras(Bundle bundle) {
        ContentInfoHelper.setExtras((ContentInfo.Builder) this.delegate, bundle);
    }

    @Override
    public void onTypefaceLoaded(Typeface typeface) {
        ((TypefaceTarget) this.delegate).setTypeface(typeface);
    }

    @Override
    public Object render(PackageViewDescriptor descriptor, Object o) {
        StringBuilder builder = (StringBuilder) o;
        builder.getClass();
        TextRenderer renderer = (TextRenderer) this.delegate;
        renderer.getClass();
        FqName fqName = descriptor.fqName;
        // Writes the "package" keyword and the name built from the fqName's path segments; with
        // the container option on, the module name follows " in context of ".
        builder.append(renderer.renderKeyword("package"));
        FqNameUnsafe unsafe = fqName.unsafe;
        unsafe.getClass();
        String name = renderer.renderNameString(FqNameUtils.render(FqNameUnsafe.pathSegments(unsafe)));
        if (name.length() > 0) {
            builder.append(" ");
            builder.append(name);
        }
        if (renderer.settings.shouldRenderContainer()) {
            StringBuilder target = builder.append(" in context of ");
            renderer.renderName(descriptor.module, target, false);
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object render(TypeAliasDescriptor descriptor, Object o) {
        StringBuilder builder = (StringBuilder) o;
        builder.getClass();
        TextRenderer renderer = (TextRenderer) this.delegate;
        renderer.getClass();
        // Parts are written in a fixed order: annotations, visibility, extra modifiers, keyword,
        // name, type parameters, context receivers, then " = " and the underlying type.
        renderer.renderAnnotations(builder, descriptor, null);
        Visibility visibility = descriptor.visibility;
        visibility.getClass();
        renderer.renderVisibility(visibility, builder);
        renderer.renderExtraModifiers(descriptor, builder);
        builder.append(renderer.renderKeyword("typealias"));
        builder.append(" ");
        renderer.renderName(descriptor, builder, true);
        renderer.renderTypeParameters(builder, descriptor.getDeclaredTypeParameters(), false);
        renderer.renderContextReceivers(descriptor, builder);
        builder.append(" = ").append(renderer.renderType(descriptor.getUnderlyingType()));
        return Unit.INSTANCE;
    }

    /**
     * Compact mode skips everything before the name. startFromName skips only the annotations and
     * modifiers, yet "fun", type parameters and the receiver are still written. The name,
     * parameters, return type and constraints are written in every mode.
     */
    public void renderFunction(FunctionDescriptor function, StringBuilder builder) {
        builder.getClass();
        TextRenderer renderer = (TextRenderer) this.delegate;
        RenderSettings settings = renderer.settings;
        if (!renderer.isCompact()) {
            ObservableProperty startFromName = settings.startFromName;
            KeyMapping[] options = RenderSettings.OPTIONS;
            KeyMapping startKey = options[5];
            startFromName.getClass();
            startKey.getClass();
            if (!(Boolean) startFromName.value) {
                List annotations = function.getAnnotationList();
                annotations.getClass();
                renderer.renderAnnotationList(builder, annotations);
                renderer.renderAnnotations(builder, function, null);
                Visibility visibility = function.getVisibility();
                visibility.getClass();
                renderer.renderVisibility(visibility, builder);
                renderer.renderMemberModality(function, builder);
                ObservableProperty modifiersOption = settings.renderFunctionModifiers;
                KeyMapping modifiersKey = options[44];
                modifiersOption.getClass();
                modifiersKey.getClass();
                // The same renderFunctionModifiers option is read twice, first to gate the extra
                // modifiers and then to gate the keyword block below.
                if ((Boolean) modifiersOption.value) {
                    renderer.renderExtraModifiers(function, builder);
                }
                renderer.renderOverride(function, builder);
                ObservableProperty keywordsOption = settings.renderFunctionModifiers;
                KeyMapping keywordsKey = options[44];
                keywordsOption.getClass();
                keywordsKey.getClass();
                if ((Boolean) keywordsOption.value) {
                    boolean operator = function.isOperator();
                    boolean infix = false;
                    boolean renderOperator;
                    // "operator" and "infix" are skipped when an overridden function already has them,
                    // unless modifiers are always to be rendered
                    operatorCheck: {
                        // renderOperator becomes true when the function is an operator and either
                        // no overridden function is an operator or alwaysRenderModifiers is on. A
                        // function overriding an operator with the option off leaves "operator"
                        // out.
                        if (operator) {
                            Collection overridden = function.getOverriddenDescriptors();
                            overridden.getClass();
                            overriddenOperator: {
                                if (!overridden.isEmpty()) {
                                    Iterator iterator = overridden.iterator();
                                    // Scans for the first overridden function marked operator; if
                                    // none is found, control leaves the labelled block and reaches
                                    // renderOperator = true.
                                    do {
                                        if (!iterator.hasNext()) {
                                            break overriddenOperator;
                                        }
                                    } while (!((FunctionDescriptor) iterator.next()).isOperator());
                                    ObservableProperty alwaysOption = settings.alwaysRenderModifiers;
                                    KeyMapping alwaysKey = RenderSettings.OPTIONS[39];
                                    alwaysOption.getClass();
                                    alwaysKey.getClass();
                                    if (!(Boolean) alwaysOption.value) {
                                        renderOperator = false;
                                        break operatorCheck;
                                    }
                                }
                            }
                            renderOperator = true;
                        } else {
                            renderOperator = false;
                        }
                    }
                    // Mirrors the operator check; infix stays false when skipped.
                    infixCheck: {
                        if (function.isInfix()) {
                            Collection overridden = function.getOverriddenDescriptors();
                            overridden.getClass();
                            overriddenInfix: {
                                if (!overridden.isEmpty()) {
                                    Iterator iterator = overridden.iterator();
                                    do {
                                        if (!iterator.hasNext()) {
                                            break overriddenInfix;
                                        }
                                    } while (!((FunctionDescriptor) iterator.next()).isInfix());
                                    ObservableProperty alwaysOption = settings.alwaysRenderModifiers;
                                    KeyMapping alwaysKey = RenderSettings.OPTIONS[39];
                                    alwaysOption.getClass();
                                    alwaysKey.getClass();
                                    if (!(Boolean) alwaysOption.value) {
                                        break infixCheck;
                                    }
                                }
                            }
                            infix = true;
                        }
                    }
                    // Keywords are always written in this order: tailrec, suspend, inline, infix,
                    // operator.
                    renderer.appendKeyword(builder, function.isTailrec(), "tailrec");
                    renderer.appendKeyword(builder, function.isSuspend(), "suspend");
                    renderer.appendKeyword(builder, function.isInline(), "inline");
                    renderer.appendKeyword(builder, infix, "infix");
                    renderer.appendKeyword(builder, renderOperator, "operator");
                } else {
                    // With renderFunctionModifiers off, suspend is still shown; the other four
                    // keywords are not.
                    renderer.appendKeyword(builder, function.isSuspend(), "suspend");
                }
                renderer.renderInfoModifiers(function, builder);
                // Verbose mode adds these two markers as inline comments in the rendered text.
                if (renderer.isVerbose()) {
                    if (function.isHiddenToOvercomeSignatureClash()) {
                        builder.append("/*isHiddenToOvercomeSignatureClash*/ ");
                    }
                    if (function.isHiddenForResolutionEverywhereBesideSupercalls()) {
                        builder.append("/*isHiddenForResolutionEverywhereBesideSupercalls*/ ");
                    }
                }
            }
            builder.append(renderer.renderKeyword("fun"));
            builder.append(" ");
            List typeParameters = function.getTypeParameters();
            typeParameters.getClass();
            renderer.renderTypeParameters(builder, typeParameters, true);
            ReceiverParameterDescriptor receiver = function.getExtensionReceiverParameter();
            // An extension receiver is written as its annotations with the RECEIVER use-site
            // target, then its type followed by "." before the function name.
            if (receiver != null) {
                renderer.renderAnnotations(builder, receiver, UseSiteTarget.RECEIVER);
                TypeRef type = receiver.getType();
                type.getClass();
                builder.append(renderer.renderReceiverType(type));
                builder.append(".");
            }
        }
        renderer.renderName(function, builder, true);
        List parameters = function.getValueParameters();
        parameters.getClass();
        renderer.renderValueParameters(builder, parameters, function.hasSynthesizedParameterNames());
        renderer.renderNameSuffix(function, builder);
        TypeRef returnType = function.getReturnType();
        ObservableProperty withoutReturnType = settings.withoutReturnType;
        KeyMapping[] options = RenderSettings.OPTIONS;
        KeyMapping returnKey = options[10];
        withoutReturnType.getClass();
        returnKey.getClass();
        // withoutReturnType removes the whole return part. When it is off: with
        // renderUnitReturnType on or a null type, ": " is always written, and a null type shows as
        // "[NULL]". With renderUnitReturnType off and a non-null type, Unit is dropped and Int
        // gives ": Int".
        if (!(Boolean) withoutReturnType.value) {
            ObservableProperty unitOption = settings.renderUnitReturnType;
            KeyMapping unitKey = options[9];
            unitOption.getClass();
            unitKey.getClass();
            if (!(Boolean) unitOption.value && returnType != null) {
                Name builtinName = TypeUtils.builtinName;
                // A Unit return type is left out
                if (!TypeUtils.isType(returnType, StandardTypeNames.UNIT)) {
                    builder.append(": ");
                    builder.append(returnType == null ? "[NULL]" : renderer.renderType(returnType));
                }
            } else {
                builder.append(": ");
                builder.append(returnType == null ? "[NULL]" : renderer.renderType(returnType));
            }
        }
        List typeParameters = function.getTypeParameters();
        typeParameters.getClass();
        renderer.renderTypeConstraints(builder, typeParameters);
    }

    public void renderAccessor(PropertyAccessorDescriptor accessor, StringBuilder builder, String kind) {
        TextRenderer renderer = (TextRenderer) this.delegate;
        ObservableProperty policy = renderer.settings.accessorPolicy;
        KeyMapping policyKey = RenderSettings.OPTIONS[32];
        policy.getClass();
        policyKey.getClass();
        // Ordinal 0 writes modifiers, then for example "getter for " and the property. Ordinal 1
        // renders the accessor as a function, 2 writes nothing, and any other ordinal logs through
        // ErrorLogger and writes nothing.
        int ordinal = ((AccessorMode) policy.value).ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    return;
                }
                ErrorLogger.unreachable();
                return;
            }
            renderFunction(accessor, builder);
            return;
        }
        renderer.renderExtraModifiers(accessor, builder);
        builder.append(kind.concat(" for "));
        AccessorProperty property = accessor.getCorrespondingProperty();
        property.getClass();
        TextRenderer.renderProperty(renderer, property, builder);
    }

    @Override
    public Object render(ModuleDescriptor module, Object o) {
        StringBuilder builder = (StringBuilder) o;
        builder.getClass();
        ((TextRenderer) this.delegate).renderName(module, builder, true);
        return Unit.INSTANCE;
    }
}
