/*
 * Lets callers read the stream's internal buffer directly instead of through the copy that
 * toByteArray makes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
   public ExposedByteArrayOutputStream(int size) {
      super(size);
   }

   public final byte[] getBuffer() {
      // The array can be longer than what was written, since only the first size() bytes are data.
      return this.buf;
   }
}
