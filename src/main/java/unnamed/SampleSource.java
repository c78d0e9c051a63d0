/*
 * Source that is told of seeks and format changes and fills sample buffers on request.
 */
package unnamed;

import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;

public interface SampleSource {

  void onSeek(long positionUs);

  void onFormatChanged(int enabledTrack, long positionUs);


  /**
   * Reports its outcome as a boolean, and failures through several checked exceptions.
   */
  boolean readSample(SampleBuffer sample, long positionUs) throws InterruptedIOException, UnsupportedEncodingException, SampleReadException, InputParseException, StreamException, SourceStateException, SinkException;
}
