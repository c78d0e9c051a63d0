/*
 * Holds an item index, an extras Bundle, an elapsed-realtime timestamp and an optional
 * PlaybackError, and converts them to and from a Bundle. fromBundle and toBundle share the base-36
 * keys "0" to "3". A negative index always carries an error: the constructor builds one from the
 * index when none is given, so toBundle then always writes KEY_ERROR.
 */
package unnamed;

import android.os.Bundle;
import android.os.SystemClock;

public final class BundledItem {

    public final int index;

    public final Bundle extras;

    public final long timestamp;

    public final PlaybackError error;

    static {
        // Loads MediaUtil before the keys are set.
        String info = MediaUtil.INFO;
    }

    public static final String KEY_INDEX = Integer.toString(0, 36);
    public static final String KEY_EXTRAS = Integer.toString(1, 36);
    public static final String KEY_TIMESTAMP = Integer.toString(2, 36);
    public static final String KEY_ERROR = Integer.toString(3, 36);

    public BundledItem(
            int index,
            Bundle extras,
            long timestamp,
            PlaybackError error) {
        // An explicit error is only allowed with a negative index. For example, index 2 with an
        // error fails this check.
        Checks.checkArgument(error == null || index < 0);

        this.index = index;
        // Extras are copied into a new Bundle rather than kept as the caller's instance.
        this.extras = new Bundle(extras);
        this.timestamp = timestamp;
        this.error = error != null ? error : index < 0 ? new PlaybackError(index) : null;
    }

    public static BundledItem fromBundle(Bundle bundle) {
        // A missing index reads as -1, which makes the item an error item.
        int index = bundle.getInt(KEY_INDEX, /* defaultValue= */ -1);
        Bundle extras = MediaUtil.normalizeBundle(bundle.getBundle(KEY_EXTRAS));
        long timestamp =
                bundle.getLong(
                        KEY_TIMESTAMP, /* defaultValue= */ SystemClock.elapsedRealtime());
        Bundle errorBundle = bundle.getBundle(KEY_ERROR);
        // A stored error bundle wins; otherwise an error is built from a negative index.
        PlaybackError error = errorBundle != null
                ? PlaybackError.fromBundle(errorBundle) : index < 0 ? new PlaybackError(index) : null;
        return new BundledItem(
                index,
                extras != null ? extras : Bundle.EMPTY,
                timestamp,
                error);
    }

    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_INDEX, index);
        bundle.putBundle(KEY_EXTRAS, extras);
        bundle.putLong(KEY_TIMESTAMP, timestamp);
        if (error != null) {
            bundle.putBundle(KEY_ERROR, this.error.toBundle());
        }
        return bundle;
    }

    public BundledItem(int index) {
        this(index, /* extras= */ Bundle.EMPTY, /* timestamp= */ SystemClock.elapsedRealtime(), /* error= */ null);
    }
}
