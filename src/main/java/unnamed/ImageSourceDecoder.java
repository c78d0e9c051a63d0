/*
 * Decodes images from one kind of input, chosen by mode: 0 takes a ByteBuffer, and any other value
 * takes a ParcelFileDescriptor. The handles method says whether an input should be accepted. The
 * decode method wraps the input in a SourceWrapper along with the registry's parsers and array
 * pool, then hands it to registry.decode with the default callback. The input is cast without a
 * check, so an object of the wrong type for the mode throws ClassCastException in either method.
 */
package unnamed;

import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class ImageSourceDecoder implements SourceDecoder
{
    /**
     * Fixed at construction, so one instance serves a single input type for its whole life.
     */
    public final int mode;
    public final DecoderRegistry registry;

    public ImageSourceDecoder(final DecoderRegistry registry, final int mode) {
        this.mode = mode;
        this.registry = registry;
    }
    
    @Override
    public final boolean handles(final Object o, final DecodeOptions options) {
        switch (this.mode) {
            case 0: {
                final ByteBuffer buffer = (ByteBuffer) o;
                return true;
            }
            default: {
                final ParcelFileDescriptor descriptor = (ParcelFileDescriptor) o;
                final String manufacturer = Build.MANUFACTURER;
                // The manufacturer match ignores case, so "Huawei" and "honor" count too.
                if ("HUAWEI".equalsIgnoreCase(manufacturer) || "HONOR".equalsIgnoreCase(manufacturer)) {
                    // On these devices a descriptor larger than 536870912 bytes (512 MiB) is
                    // refused, for example a 600 MiB file.
                    if (descriptor.getStatSize() > 536870912L) {
                        return false;
                    }
                }
                // The fingerprint must equal "robolectric" exactly to be refused; every other
                // descriptor is accepted.
                return !"robolectric".equals(Build.FINGERPRINT);
            }
        }
    }
    
    @Override
    public final DecodedResource decode(final Object o, final int n, final int n2, final DecodeOptions options) {
        switch (this.mode) {
            case 0: {
                final ByteBuffer buffer = (ByteBuffer) o;
                final DecoderRegistry registry = this.registry;
                final ArrayList parsers = registry.parsers;
                final BufferPool arrayPool = registry.arrayPool;
                return registry.decode(new SourceWrapper(buffer, parsers, arrayPool, 27), n, n2, options, DecoderRegistry.defaultCallback);
            }
            default: {
                final ParcelFileDescriptor descriptor = (ParcelFileDescriptor) o;
                final DecoderRegistry registry = this.registry;
                final ArrayList parsers = registry.parsers;
                final BufferPool arrayPool = registry.arrayPool;
                return registry.decode(new SourceWrapper(descriptor, parsers, arrayPool), n, n2, options, DecoderRegistry.defaultCallback);
            }
        }
    }
}
