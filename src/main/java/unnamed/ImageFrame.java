/*
 * Describes a closeable image with width, height, a format code and one plane.
 */
package unnamed;

import java.io.Closeable;

public interface ImageFrame extends Closeable, Sized {
    @Override
    int getHeight();

    @Override
    int getWidth();

    ImagePlane getPlane();

    int getFormat();
}
