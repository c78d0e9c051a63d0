/*
 * Holds the settings for one media session. The constructor stores the application context and
 * checks through the player that the config's player is available, and it fills defaults: an empty
 * tag, two fresh Bundles, and command and layout lists that all start as RegularItemList.EMPTY. It
 * also sets active and ready to true and version to 2. sessionActivity, controller and started are
 * left at null or false for later assignment.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class MediaSessionState {
    public static final AtomicReference INSTANCE = new AtomicReference<>(null);
    public final Context context;
    public final SessionConfig config;
    public final String tag;
    public final SessionCallbackHolder callback;
    public final Bundle extras;
    public final Bundle sessionExtras;
    public final RegularItemList commands;
    public final RegularItemList customCommands;
    public final boolean active;
    public final boolean ready;
    public final RegularItemList layout;
    public final int version;
    public PendingIntent sessionActivity;
    public SessionController controller;
    public boolean started;

    public MediaSessionState(final Context context, final SessionConfig config, final SessionCallbackHolder callback) {
        // Using the application context keeps this state from holding a shorter-lived context;
        // requireNonNull throws if none is returned.
        final Context applicationContext = context.getApplicationContext();
        Objects.requireNonNull(applicationContext);
        this.context = applicationContext;
        this.config = config;
        // Construction stops here when the player reports itself unavailable.
        ArgumentChecks.checkArgument(((SessionPlayer) config.player).isAvailable());
        this.tag = "";
        this.callback = callback;
        this.extras = new Bundle();
        this.sessionExtras = new Bundle();
        final ItemListIterator emptyIterator = ImmutableItemList.EMPTY_ITERATOR;
        this.commands = RegularItemList.EMPTY;
        // commands, customCommands and layout all refer to the same EMPTY instance.
        this.customCommands = this.commands;
        this.active = true;
        this.ready = true;
        this.layout = this.customCommands;
        this.version = 2;
    }
}
