/*
 * Opus part of an Ogg extractor: readHeaders recognises the identification header by its signature
 * and builds the track format, then applies the comment header at most once to attach metadata.
 * getDurationUs sizes each packet from its first two bytes. tagsParsed guards the comment header,
 * and onSeek clears it only when its flag is true.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

public final class OggOpusExtractor extends OggExtractor {
	public static final byte[] headSignature;
	public static final byte[] tagsSignature;
	/**
	 * Set once the comment header has been read; blocks rereading until onSeek(true).
	 */
	public boolean tagsParsed;

	static {
		// "OpusHead"
		headSignature = new byte[]{(byte) 79, (byte) 112, (byte) 117, (byte) 115, (byte) 72, (byte) 101, (byte) 97, (byte) 100};
		// "OpusTags"
		tagsSignature = new byte[]{(byte) 79, (byte) 112, (byte) 117, (byte) 115, (byte) 84, (byte) 97, (byte) 103, (byte) 115};
	}

	@Override
	public final long getDurationUs(ExtractorInput extractorInput) {
		byte[] packet = extractorInput.buffer;
		byte secondByte;
		// A one-byte packet passes 0 as the second byte; an empty buffer throws at packet[0].
		if (packet.length > 1) {
			secondByte = packet[1];
		} else {
			secondByte = 0;
		}

		// Scales the packet's sample count by sampleRate and divides by one million.
		return this.sampleRate * OpusUtil.computePacketSamples(packet[0], secondByte) / (long) 1000000;
	}

	@Override
	public final boolean readHeaders(ExtractorInput input, long streamPosition, FormatHolder formatHolder) throws DataSourceIOException {
		if (OggOpusExtractor.peekSignature(input, headSignature)) {
			// Copies only the valid bytes up to limit; offset 9 needs at least 10 of them, or the
			// read throws.
			byte[] data = Arrays.copyOf(input.buffer, input.limit);
			// Channel count is stored at offset 9 of the identification header.
			int congSpec = data[9] & 255;

			ArrayList initializationData = OpusUtil.buildInitializationData(data);
			// The format is built only the first time; a repeated head packet leaves it as is and
			// still returns true.
			if (formatHolder.format == null) {
				FormatBuilder formatBuilder = new FormatBuilder();
				formatBuilder.containerMimeType = MimeTypes.canonical("audio/ogg");
				formatBuilder.sampleMimeType = MimeTypes.canonical("audio/opus");
				formatBuilder.channelCount = congSpec;
				// The sample rate is fixed at 48000 rather than read from the header.
				formatBuilder.sampleRate = 48000;
				formatBuilder.initializationData = initializationData;

				formatHolder.format = new OpusTrackFormat(formatBuilder);
				return true;
			}
		} else {
			// Neither signature matched: requires an existing format and returns false.
			if (!OggOpusExtractor.peekSignature(input, tagsSignature)) {
				((OpusTrackFormat) formatHolder.format).getClass();
				return false;
			}

			((OpusTrackFormat) formatHolder.format).getClass();
			// Requires the format from the head packet; a null format throws NullPointerException.
			if (!tagsParsed) {
				this.tagsParsed = true;
				// Skips the 8 signature bytes so the comment packet is read from its body.
				input.skipFully(8);
				OggPacket packet = ListUtils.readPacket(input, false, false);
				ImmutableList comments = ImmutableList.copyOf(packet.data);
				CommentMetadata commentMetadata = ListUtils.parseCommentMetadata(comments);

				// With no parsed metadata the format is kept and true is still returned.
				if (commentMetadata != null) {
					FormatBuilder formatBuilder = ((OpusTrackFormat) formatHolder.format).toBuilder();
					// Rebuilds the format from its own builder so only metadata changes.
					formatBuilder.metadata = commentMetadata.parse(((OpusTrackFormat) formatHolder.format).headerBytes);

					formatHolder.format = new OpusTrackFormat(formatBuilder);
					return true;
				}
			}
		}

		return true;
	}

	@Override
	public final void onSeek(boolean isStreamEnd) {
		super.onSeek(isStreamEnd);
		// Only a true flag rearms comment parsing.
		if (isStreamEnd) {
			this.tagsParsed = false;
		}
	}

	public static boolean peekSignature(ExtractorInput input, byte[] signatureBytes) {
		// Too few bytes left means no match, without peeking.
		if (input.getAvailable() < signatureBytes.length) {
			return false;
		} else {
			int initialPeekPosition = input.peekPosition;
			byte[] header = new byte[signatureBytes.length];

			input.peekFully(header, 0, signatureBytes.length);
			// Restores the peek position so the checked bytes stay unconsumed for the next read.
			input.resetPeekPosition(initialPeekPosition);
			return Arrays.equals(header, signatureBytes);
		}
	}
}
