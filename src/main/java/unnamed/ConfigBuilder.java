/*
 * Holds the settings gathered while building a configuration: the context and fixed defaults are
 * set at construction, and the other fields start null or false until assigned.
 */
package unnamed;

import android.content.Context;

public final class ConfigBuilder {
    public BuilderOptions options;
    public boolean enabled;
    public ConfigSettings settings;
    public ConfigCache cache;
    public ConfigPolicy policy;
    public final Context context;
    public final BuilderDefaults defaults;

    public ConfigBuilder(Context context) {
        this.context = context;
        this.defaults = BuilderDefaults.DEFAULT;
    }
}
