/*
 * Holds seven audio attribute values (content type, flags, usage, capture policy, spatialization
 * behavior, whether content is spatialized, whether haptic channels are muted) and converts them
 * to and from a platform AudioAttributes and a Bundle. fromBundle and toBundle share one set of
 * defaults: toBundle writes only values that differ from a default, and fromBundle substitutes the
 * default for each missing key. The two methods must change together. The platform object is built
 * on first request and cached. Values the running SDK level cannot hold are replaced by the same
 * defaults on the way in and left out on the way out.
 */
package unnamed;

import android.media.AudioAttributes;
import android.os.Build;
import android.os.Bundle;

public final class AudioAttributesCompat {
    /**
     * Every value here is the default that fromBundle, toBundle and the pre-29 fallbacks use. So
     * DEFAULT.toBundle() is an empty Bundle, and fromBundle(new Bundle()) equals DEFAULT.
     */
    public static final AudioAttributesCompat DEFAULT = new AudioAttributesCompat(0, 0, 1, 1, 0, false, true);
    public static final String FIELD_CONTENT_TYPE;
    public static final String FIELD_FLAGS;
    public static final String FIELD_USAGE;
    public static final String FIELD_ALLOWED_CAPTURE_POLICY;
    public static final String FIELD_SPATIALIZATION_BEHAVIOR;
    public static final String FIELD_CONTENT_SPATIALIZED;
    public static final String FIELD_HAPTIC_CHANNELS_MUTED;
    /**
     * Cache filled by getAudioAttributes and null until then. equals and hashCode ignore it.
     */
    public AudioAttributes audioAttributes;
    public final int contentType;
    public final int flags;
    public final int usage;
    public final int allowedCapturePolicy;
    public final int spatializationBehavior;
    public final boolean isContentSpatialized;
    public final boolean hapticChannelsMuted;

    static {
        String str = MediaUtil.deviceInfo;
        // Integer.toString(n, 36) gives "0" through "6" for these keys. Renaming a key stops
        // fromBundle from reading bundles written under the old key, and it falls back to the
        // default instead.
        FIELD_CONTENT_TYPE = Integer.toString(0, 36);
        FIELD_FLAGS = Integer.toString(1, 36);
        FIELD_USAGE = Integer.toString(2, 36);
        FIELD_ALLOWED_CAPTURE_POLICY = Integer.toString(3, 36);
        FIELD_SPATIALIZATION_BEHAVIOR = Integer.toString(4, 36);
        FIELD_CONTENT_SPATIALIZED = Integer.toString(5, 36);
        FIELD_HAPTIC_CHANNELS_MUTED = Integer.toString(6, 36);
    }

    public AudioAttributesCompat(int contentType, int flags, int usage, int allowedCapturePolicy, int spatializationBehavior, boolean isContentSpatialized, boolean hapticChannelsMuted) {
        this.contentType = contentType;
        this.flags = flags;
        this.usage = usage;
        this.allowedCapturePolicy = allowedCapturePolicy;
        this.spatializationBehavior = spatializationBehavior;
        this.isContentSpatialized = isContentSpatialized;
        this.hapticChannelsMuted = hapticChannelsMuted;
    }

    public static AudioAttributesCompat fromBundle(Bundle bundle) {
        int contentType;
        int flags;
        int usage;
        boolean isContentSpatialized;
        boolean hapticChannelsMuted;
        if (bundle.containsKey(FIELD_CONTENT_TYPE)) {
            contentType = bundle.getInt(FIELD_CONTENT_TYPE);
        } else {
            contentType = 0;
        }
        if (bundle.containsKey(FIELD_FLAGS)) {
            flags = bundle.getInt(FIELD_FLAGS);
        } else {
            flags = 0;
        }
        // The presence check matters here because a missing key must give 1. A bare getInt would
        // return 0 for it.
        if (bundle.containsKey(FIELD_USAGE)) {
            usage = bundle.getInt(FIELD_USAGE);
        } else {
            usage = 1;
        }
        int allowedCapturePolicy = bundle.containsKey(FIELD_ALLOWED_CAPTURE_POLICY)
                ? bundle.getInt(FIELD_ALLOWED_CAPTURE_POLICY) : 1;
        int spatializationBehavior = bundle.containsKey(FIELD_SPATIALIZATION_BEHAVIOR)
                ? bundle.getInt(FIELD_SPATIALIZATION_BEHAVIOR) : 0;
        if (bundle.containsKey(FIELD_CONTENT_SPATIALIZED)) {
            isContentSpatialized = bundle.getBoolean(FIELD_CONTENT_SPATIALIZED);
        } else {
            isContentSpatialized = false;
        }
        // A missing key means muted (true), so only an explicit false from toBundle turns haptics
        // on.
        if (bundle.containsKey(FIELD_HAPTIC_CHANNELS_MUTED)) {
            hapticChannelsMuted = bundle.getBoolean(FIELD_HAPTIC_CHANNELS_MUTED);
        } else {
            hapticChannelsMuted = true;
        }
        return new AudioAttributesCompat(contentType, flags, usage, allowedCapturePolicy, spatializationBehavior,
                isContentSpatialized, hapticChannelsMuted);
    }

    public static AudioAttributesCompat fromAudioAttributes(AudioAttributes audioAttributes) {
        int allowedCapturePolicy;
        boolean hapticChannelsMuted;
        boolean isContentSpatialized;
        int spatializationBehavior;
        int contentType = audioAttributes.getContentType();
        int flags = audioAttributes.getFlags();
        int usage = audioAttributes.getUsage();
        // The capture policy and haptic getters exist only from API 29, and the spatialization
        // getters only from API 32. On older levels this falls back to the Bundle defaults, so
        // those values always read as default there.
        if (Build.VERSION.SDK_INT >= 29) {
            allowedCapturePolicy = audioAttributes.getAllowedCapturePolicy();
            hapticChannelsMuted = audioAttributes.areHapticChannelsMuted();
        } else {
            allowedCapturePolicy = 1;
            hapticChannelsMuted = true;
        }
        if (Build.VERSION.SDK_INT >= 32) {
            spatializationBehavior = audioAttributes.getSpatializationBehavior();
            isContentSpatialized = audioAttributes.isContentSpatialized();
        } else {
            spatializationBehavior = 0;
            isContentSpatialized = false;
        }
        return new AudioAttributesCompat(contentType, flags, usage, allowedCapturePolicy, spatializationBehavior,
                isContentSpatialized, hapticChannelsMuted);
    }

    /**
     * Builds the platform object once from the seven values and reuses it afterwards. Below API 29
     * only content type, flags and usage reach the builder.
     */
    public final AudioAttributes getAudioAttributes() {
        if (this.audioAttributes == null) {
            AudioAttributes.Builder builder = new AudioAttributes.Builder().setContentType(this.contentType).setFlags(this.flags).setUsage(this.usage);
            if (Build.VERSION.SDK_INT >= 29) {
                AudioApi29.setAllowedCapturePolicy(builder, this.allowedCapturePolicy);
                AudioApi29.setHapticChannelsMuted(builder, this.hapticChannelsMuted);
            }
            if (Build.VERSION.SDK_INT >= 32) {
                AudioApi32.setSpatializationBehavior(builder, this.spatializationBehavior);
                AudioApi32.setIsContentSpatialized(builder, this.isContentSpatialized);
            }
            this.audioAttributes = builder.build();
        }
        return this.audioAttributes;
    }

    /**
     * Mirrors fromBundle. A value equal to its default is left out, because fromBundle restores it
     * from the missing key, so a round trip gives an equal object.
     */
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (this.contentType != 0) {
            bundle.putInt(FIELD_CONTENT_TYPE, this.contentType);
        }
        if (this.flags != 0) {
            bundle.putInt(FIELD_FLAGS, this.flags);
        }
        if (this.usage != 1) {
            bundle.putInt(FIELD_USAGE, this.usage);
        }
        if (this.allowedCapturePolicy != 1) {
            bundle.putInt(FIELD_ALLOWED_CAPTURE_POLICY, this.allowedCapturePolicy);
        }
        if (this.spatializationBehavior != 0) {
            bundle.putInt(FIELD_SPATIALIZATION_BEHAVIOR, this.spatializationBehavior);
        }
        if (this.isContentSpatialized) {
            bundle.putBoolean(FIELD_CONTENT_SPATIALIZED, this.isContentSpatialized);
        }
        if (!this.hapticChannelsMuted) {
            bundle.putBoolean(FIELD_HAPTIC_CHANNELS_MUTED, this.hapticChannelsMuted);
        }
        return bundle;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class check means only another AudioAttributesCompat can compare equal.
        if (obj == null || AudioAttributesCompat.class != obj.getClass()) {
            return false;
        }
        AudioAttributesCompat audioAttributesCompat = (AudioAttributesCompat) obj;
        return this.contentType == audioAttributesCompat.contentType && this.flags == audioAttributesCompat.flags && this.usage == audioAttributesCompat.usage && this.allowedCapturePolicy == audioAttributesCompat.allowedCapturePolicy && this.spatializationBehavior == audioAttributesCompat.spatializationBehavior && this.isContentSpatialized == audioAttributesCompat.isContentSpatialized && this.hapticChannelsMuted == audioAttributesCompat.hapticChannelsMuted;
    }

    @Override
    public final int hashCode() {
        // 527 is 17 × 31, so this is the usual seed-17, multiplier-31 fold over all seven values,
        // with booleans counted as 1 or 0. Overflow wraps silently, which only changes the hash
        // value.
        return ((((((((((((this.contentType + 527) * 31) + this.flags) * 31) + this.usage) * 31) + this.allowedCapturePolicy) * 31) + this.spatializationBehavior) * 31) + (this.isContentSpatialized ? 1 : 0)) * 31) + (this.hapticChannelsMuted ? 1 : 0);
    }
}
