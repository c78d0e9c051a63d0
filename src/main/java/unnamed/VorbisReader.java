/*
 * Reads packets: readHeaders builds a VorbisSetup from the first packet and publishes a track
 * format, then on a type 3 packet reads the modes and creates a VorbisSeeker. readGranule derives
 * a block size from packets whose first byte is 255. Setup and seeker persist across calls until
 * reset(true) clears them.
 */
package unnamed;

import java.util.Arrays;

public final class VorbisReader
extends BaseExtractor {
    public VorbisSetup setup;
    public VorbisSeeker seeker;

    @Override
    public final long readGranule(ExtractorInput input) {
        byte[] data = input.data;
        if ((data[0] & 0xFF) == 255) {
            // The upper four bits of the third byte pick the block size; for keys 6 and 7 four
            // bytes are skipped and peeking reset before BlockSizes reads it.
            int key = (data[2] & 0xFF) >> 4;
            if (key == 6 || key == 7) {
                input.skipFully(4);
                input.resetPeekPosition();
            }
            int blockSize = BlockSizes.readBlockSize(key, input);
            input.setPeekPosition(0);
            return blockSize;
        }
        // -1 marks a packet whose first byte is not 255.
        return -1L;
    }

    @Override
    public final void reset(boolean clear) {
        super.reset(clear);
        if (clear) {
            this.setup = null;
            this.seeker = null;
        }
    }

    @Override
    public final boolean readHeaders(ExtractorInput input, long granule, FormatHolder holder) {
        byte[] data = input.data;
        VorbisSetup current = this.setup;
        if (current == null) {
            VorbisSetup created;
            this.setup = created = new VorbisSetup(17, data);
            byte[] header = Arrays.copyOfRange(data, 9, input.length);
            FormatBuilder formatBuilder = created.parseHeader(header, null).toBuilder();
            formatBuilder.mimeType = MimeTypes.fromName("audio/ogg");
            holder.format = new OpusTrackFormat(formatBuilder);
            return true;
        }
        byte packetType = data[0];
        // Masking with Byte.MAX_VALUE drops the high bit, so first bytes 3 and 0x83 both match.
        if ((packetType & Byte.MAX_VALUE) == 3) {
            Modes modes = VorbisHeaders.readSetup(input);
            // Copies every field of the current setup, replacing only the modes.
            VorbisSetup updated = new VorbisSetup(current.minBlockSize, current.maxBlockSize, current.minFrameSize, current.maxFrameSize, current.sampleRate, current.channels, current.bitsPerSample, current.totalSamples, modes, current.metadata);
            this.setup = updated;
            VorbisSeeker created = new VorbisSeeker();
            created.setup = updated;
            created.modes = modes;
            created.granule = -1L;
            created.pendingGranule = -1L;
            this.seeker = created;
            return true;
        }
        // A first byte of 255 reads as -1 here; it ends header reading, handing out the seeker, if
        // any, with the current granule.
        if (packetType == -1) {
            VorbisSeeker seeker = this.seeker;
            if (seeker != null) {
                seeker.granule = granule;
                holder.seeker = seeker;
            }
            ((OpusTrackFormat)holder.format).getClass();
            return false;
        }
        return true;
    }
}
