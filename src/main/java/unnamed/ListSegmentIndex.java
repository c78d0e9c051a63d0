/*
 * Segment index that holds every segment in an explicit list and reports itself explicit. It takes
 * its segment count from the list size and looks up segments by offsetting their number from
 * startNumber.
 */
package unnamed;

import java.util.List;

public final class ListSegmentIndex extends SegmentListBase {
   public final List segments;

   public ListSegmentIndex(SegmentUri initialization, long startNumber, long timescale, long presentationTimeOffset, long firstAvailableSegmentNumber, List timeline, long periodDurationUs, List segments, long periodStartUnixTimeUs, long availabilityTimeOffsetUs) {
      super(initialization, startNumber, timescale, presentationTimeOffset, firstAvailableSegmentNumber, timeline, periodDurationUs, periodStartUnixTimeUs, availabilityTimeOffsetUs);
      this.segments = segments;
   }

   @Override
   public final boolean isExplicit() {
      return true;
   }

   @Override
   public final long getSegmentCount(long periodDurationUs) {
      // The period duration argument is ignored, since the list already holds every segment.
      return this.segments.size();
   }

   @Override
   public final SegmentUri getSegment(TrackRepresentation representation, long segmentNum) {
      // With startNumber 5, segment 7 maps to list index 2. Numbers outside the list's range make
      // List.get throw.
      return (SegmentUri)this.segments.get((int)(segmentNum - startNumber));
   }
}
