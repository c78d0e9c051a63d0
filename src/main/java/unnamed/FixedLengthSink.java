/*
 * Wraps a sink to enforce a declared body length: writes that would exceed expectedLength throw
 * ProtocolException, and close throws if fewer bytes arrived; -1 disables both checks. Delegate
 * I/O failures and a successful close are each reported to callback through complete.
 */
package unnamed;

import java.io.IOException;
import java.net.ProtocolException;

public final class FixedLengthSink extends DelegatingSink {
  public final long expectedLength;
  public boolean closed;
  public boolean failed;
  public long bytesWritten;
  public final ExchangeCallback callback;

  public FixedLengthSink(
      ExchangeCallback callback, rr4 delegate, long expectedLength) {
    super(delegate);
    this.callback = callback;
    this.expectedLength = expectedLength;
  }

  @Override
  public void write(kw source, long byteCount) throws IOException {
    if (closed) {
      throw new IllegalStateException("closed");
    }
    if (expectedLength != -1L
        && bytesWritten + byteCount > expectedLength) {
      // E.g. expectedLength 10, bytesWritten 8, byteCount 5: 13 > 10, so the write is rejected
      // before any byte reaches the delegate.
      throw new ProtocolException(StringBuilders.of(expectedLength, "expected ",
              " bytes but received ").append(bytesWritten + byteCount).toString());
    }

    try {
      super.write(source, byteCount);
      // Counted only after the delegate accepts the bytes, so a failed write does not inflate
      // bytesWritten.
      bytesWritten += byteCount;
    } catch (IOException e) {
      throw complete(e);
    }
  }

  @Override
  public void flush() throws IOException {
    try {
      super.flush();
    } catch (IOException e) {
      throw complete(e);
    }
  }

  @Override
  public void close() throws IOException {
    if (closed) return;
    // Set before the length check so a short-body exception still leaves the sink closed and later
    // close calls return early.
    closed = true;
    if (expectedLength != -1L && bytesWritten != expectedLength) {
      throw new ProtocolException("unexpected end of stream");
    }
    try {
      super.close();
      complete(null);
    } catch (IOException e) {
      throw complete(e);
    }
  }

  // Reports completion to the callback only once; later calls just hand the exception back.
  public IOException complete(IOException e) {
    if (failed) return e;
    failed = true;
    return callback.finish(false, true, e);
  }
}
