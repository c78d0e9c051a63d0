/*
 * A loader factory that keeps a content resolver, an enabled flag and a kind number for the
 * loaders it builds. Each call to create returns a new ContentLoader built from this factory,
 * whatever the kind, and never reads the registry passed in.
 */
package unnamed;

import android.content.ContentResolver;

public final class ContentSourceFactory implements LoaderFactory {
    public final int kind;
    public final ContentResolver contentResolver;
    public final boolean enabled;

    public ContentSourceFactory(ContentResolver resolver, boolean enabled, int kind) {
        this.kind = kind;
        this.contentResolver = resolver;
        this.enabled = enabled;
    }

    @Override
    public final Loader create(LoaderRegistry registry) {
        switch (this.kind) {
            case 0:
                return new ContentLoader(this);
            case 1:
                return new ContentLoader(this);
            default:
                return new ContentLoader(this);
        }
    }

}
