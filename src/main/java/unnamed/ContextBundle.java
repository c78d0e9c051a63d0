/*
 * Gathers collaborators in one of two shapes. The long constructor null-checks several arguments
 * and stores them. It also pulls the ContentResolver, Resources and AssetManager from the
 * application context. newRequest then builds an fb4 from the executor in the stored cm0 and the
 * stored fr1. The ContextThemeWrapper constructor stores only the context and its LayoutInflater.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import java.util.Objects;
import java.util.concurrent.ExecutorService;

public final class ContextBundle {
    public final Object provider;
    public final Object dispatcher;
    public Object cache;
    public Object session;
    public boolean enabled;
    public Object config;
    public Object contentResolver;
    public Object resources;
    public Object assets;
    public Object clock;
    public Object scheduler;
    public Object logger;
    public Object dataSource;
    public Object listener;
    public Object handle;
    public int bufferSize;
    public Object eventBus;
    public Object sink;

    public ContextBundle(Context context, final so1 privacy, final rm0 configStore, final mo3 policy, final nx0 metadata, boolean flag, cm0 config, final fr1 requestCache, final f23 eventDispatcher, final mv1 espLogHolder, final ru0 authProvider, final el0 proxy, final pg audioHandler, final jr2 renderHolder, final jz1 userResolver){
        super();
        // getClass forces a NullPointerException for these eight arguments. privacy, requestCache,
        // eventDispatcher, espLogHolder and audioHandler are stored without a check.
        configStore.getClass();
        policy.getClass();
        metadata.getClass();
        config.getClass();
        authProvider.getClass();
        proxy.getClass();
        renderHolder.getClass();
        userResolver.getClass();
        this.provider = privacy;
        this.dispatcher = configStore;
        this.cache = policy;
        this.session = metadata;
        this.enabled = flag;
        this.config = config;
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        contentResolver.getClass();
        this.contentResolver = contentResolver;
        Resources resources = context.getApplicationContext().getResources();
        resources.getClass();
        this.resources = resources;
        AssetManager assetManager = context.getApplicationContext().getAssets();
        assetManager.getClass();
        this.assets = assetManager;
        this.clock = requestCache;
        this.scheduler = eventDispatcher;
        this.logger = espLogHolder;
        this.dataSource = authProvider;
        this.listener = proxy;
        this.handle = audioHandler;
        new oc3();
        new oc3();
        this.bufferSize = 2048;
        this.eventBus = renderHolder;
        this.sink = userResolver;
        }

    public fb4 newRequest(final io3 url,boolean preload,final zz1 callback){
        // Needs an instance from the long constructor: config must hold a cm0 whose u is an
        // ExecutorService, and clock must hold the fr1 given as requestCache. Otherwise the casts
        // or the field read fail.
        ExecutorService executor=(ExecutorService)((cm0)this.config).u;
        fr1 cache=(fr1)this.clock;
        Objects.requireNonNull(callback);
        return new fb4(executor,cache,url,preload,callback);
        }

    public ContextBundle(ContextThemeWrapper context){
        // -1 here, against 2048 from the long constructor.
        this.bufferSize=-1;
        this.provider=context;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.dispatcher=(LayoutInflater)context.getSystemService("layout_inflater");
        }
}
