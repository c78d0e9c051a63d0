package unnamed;

import android.media.AudioAttributes;
import android.os.Build;
import android.os.Bundle;

/**
 * Immutable audio attribute values that convert to and from a platform AudioAttributes and a
 * Bundle. The defaults used for missing values must stay the same in every conversion.
 */
public final class AudioAttributesCompat {
    /**
     * These values are the defaults assumed by fromBundle, fromAudioAttributes and toBundle, so
     * change them all together.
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
     * Lazily built platform object. It is left out of equals and hashCode.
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
        // Bundle keys are the field index in base 36, giving "0" to "6". Renumbering them breaks
        // bundles that were written earlier.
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

    /**
     * A missing key takes the same default as DEFAULT, so a bundle from toBundle reads back as an
     * equal object.
     */
    public static AudioAttributesCompat fromBundle(Bundle bundle) {
        int i;
        int i2;
        int i3;
        boolean z;
        boolean z2;
        String str = FIELD_CONTENT_TYPE;
        if (bundle.containsKey(str)) {
            i = bundle.getInt(str);
        } else {
            i = 0;
        }
        String str2 = FIELD_FLAGS;
        if (bundle.containsKey(str2)) {
            i2 = bundle.getInt(str2);
        } else {
            i2 = 0;
        }
        String str3 = FIELD_USAGE;
        if (bundle.containsKey(str3)) {
            i3 = bundle.getInt(str3);
        } else {
            i3 = 1;
        }
        String str4 = FIELD_ALLOWED_CAPTURE_POLICY;
        int i4 = bundle.containsKey(str4) ? bundle.getInt(str4) : 1;
        String str5 = FIELD_SPATIALIZATION_BEHAVIOR;
        int i5 = bundle.containsKey(str5) ? bundle.getInt(str5) : 0;
        String str6 = FIELD_CONTENT_SPATIALIZED;
        if (bundle.containsKey(str6)) {
            z = bundle.getBoolean(str6);
        } else {
            z = false;
        }
        String str7 = FIELD_HAPTIC_CHANNELS_MUTED;
        if (bundle.containsKey(str7)) {
            z2 = bundle.getBoolean(str7);
        } else {
            z2 = true;
        }
        return new AudioAttributesCompat(i, i2, i3, i4, i5, z, z2);
    }

    /**
     * Below API 29, capture policy and haptic muting are not read and fall back to their defaults.
     * Below API 32 the same happens for the spatialization values.
     */
    public static AudioAttributesCompat fromAudioAttributes(AudioAttributes audioAttributes) {
        int i;
        boolean z;
        boolean z2;
        int spatializationBehavior;
        int contentType = audioAttributes.getContentType();
        int flags = audioAttributes.getFlags();
        int usage = audioAttributes.getUsage();
        int i2 = Build.VERSION.SDK_INT;
        if (i2 >= 29) {
            i = audioAttributes.getAllowedCapturePolicy();
            z = audioAttributes.areHapticChannelsMuted();
        } else {
            i = 1;
            z = true;
        }
        if (i2 >= 32) {
            spatializationBehavior = audioAttributes.getSpatializationBehavior();
            z2 = audioAttributes.isContentSpatialized();
        } else {
            spatializationBehavior = 0;
            z2 = false;
        }
        // Arguments follow the constructor order: the spatialized flag comes before haptic muting.
        return new AudioAttributesCompat(contentType, flags, usage, i, spatializationBehavior, z2, z);
    }

    /**
     * Builds the platform object on the first call and returns the cached instance afterwards.
     * Values newer than the running API level are not applied.
     */
    public final AudioAttributes getAudioAttributes() {
        if (this.audioAttributes == null) {
            AudioAttributes.Builder builder = new AudioAttributes.Builder().setContentType(this.contentType).setFlags(this.flags).setUsage(this.usage);
            int i = Build.VERSION.SDK_INT;
            if (i >= 29) {
                AudioApi29.setAllowedCapturePolicy(builder, this.allowedCapturePolicy);
                AudioApi29.setHapticChannelsMuted(builder, this.hapticChannelsMuted);
            }
            if (i >= 32) {
                AudioApi32.setSpatializationBehavior(builder, this.spatializationBehavior);
                AudioApi32.setIsContentSpatialized(builder, this.isContentSpatialized);
            }
            this.audioAttributes = builder.build();
        }
        return this.audioAttributes;
    }

    /**
     * Writes only values that differ from the defaults, so DEFAULT produces an empty bundle.
     */
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        int i = this.contentType;
        if (i != 0) {
            bundle.putInt(FIELD_CONTENT_TYPE, i);
        }
        int i2 = this.flags;
        if (i2 != 0) {
            bundle.putInt(FIELD_FLAGS, i2);
        }
        int i3 = this.usage;
        if (i3 != 1) {
            bundle.putInt(FIELD_USAGE, i3);
        }
        int i4 = this.allowedCapturePolicy;
        if (i4 != 1) {
            bundle.putInt(FIELD_ALLOWED_CAPTURE_POLICY, i4);
        }
        int i5 = this.spatializationBehavior;
        if (i5 != 0) {
            bundle.putInt(FIELD_SPATIALIZATION_BEHAVIOR, i5);
        }
        boolean z = this.isContentSpatialized;
        if (z) {
            bundle.putBoolean(FIELD_CONTENT_SPATIALIZED, z);
        }
        boolean z2 = this.hapticChannelsMuted;
        if (!z2) {
            bundle.putBoolean(FIELD_HAPTIC_CHANNELS_MUTED, z2);
        }
        return bundle;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || AudioAttributesCompat.class != obj.getClass()) {
            return false;
        }
        AudioAttributesCompat audioAttributesCompat = (AudioAttributesCompat) obj;
        return this.contentType == audioAttributesCompat.contentType && this.flags == audioAttributesCompat.flags && this.usage == audioAttributesCompat.usage && this.allowedCapturePolicy == audioAttributesCompat.allowedCapturePolicy && this.spatializationBehavior == audioAttributesCompat.spatializationBehavior && this.isContentSpatialized == audioAttributesCompat.isContentSpatialized && this.hapticChannelsMuted == audioAttributesCompat.hapticChannelsMuted;
    }

    @Override
    public final int hashCode() {
        // A 31-multiplier hash over exactly the fields equals compares, seeded with 527 (17 * 31).
        // Equal objects therefore hash equal.
        return ((((((((((((this.contentType + 527) * 31) + this.flags) * 31) + this.usage) * 31) + this.allowedCapturePolicy) * 31) + this.spatializationBehavior) * 31) + (this.isContentSpatialized ? 1 : 0)) * 31) + (this.hapticChannelsMuted ? 1 : 0);
    }
}
