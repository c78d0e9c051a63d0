/*
 * Identifies an audio container or codec from a file's first bytes. readFileHeader reads up to 64
 * bytes at an offset, detectAudioFormat matches them against fixed signatures, and startsWith and
 * matchesBytesAt do the byte comparisons. Signatures are checked only at fixed positions, so
 * DownloadEngine reads the header again past an ID3v2 tag before detecting. The result is a
 * lowercase extension without a dot, or null when nothing matches.
 */
package `fun`.upup.musicfree.download

import java.io.File
import java.io.RandomAccessFile

/** Tells an audio file's format from its first bytes; the engine names completed downloads by it. */
object AudioFormats {
    @JvmStatic
    fun readFileHeader(
        file: File,
        offset: Long,
    ): ByteArray? {
        try {
            // Reads at most 64 bytes. A zero or negative offset reads from the start, and an
            // offset at or past the end gives null.
            RandomAccessFile(file, "r").use { stream ->
                if (offset > 0) {
                    // The length is checked only for a positive offset. For example, offset 100 in
                    // a 100-byte file gives null, and offset 99 gives a 1-byte copy.
                    if (offset >= stream.length()) return null
                    stream.seek(offset)
                }
                val buffer = ByteArray(64)
                var read = 0
                // A single read may return fewer bytes than asked, so reading repeats until
                // the buffer is full or end of file. For example, a 10-byte file yields a
                // 10-byte copy.
                while (read < buffer.size) {
                    val bytesRead = stream.read(buffer, read, buffer.size - read)
                    // -1 marks end of file. A read of 0 cannot happen here, because the length
                    // asked for is always positive inside the loop.
                    if (bytesRead < 0) break
                    read += bytesRead
                }
                return when (read) {
                    0 -> null
                    // A full buffer is returned as is, without a copy.
                    buffer.size -> buffer
                    else -> buffer.copyOf(read)
                }
            }
        } catch (e: Exception) {
            // A missing or unreadable file gives null, the same as an empty one, so callers cannot
            // tell them apart.
            return null
        }
    }

    @JvmStatic
    fun startsWith(
        data: ByteArray,
        prefix: ByteArray?,
    ): Boolean {
        // A null prefix never matches, while an empty prefix always matches. Data shorter than
        // the prefix never matches.
        if (prefix != null && data.size >= prefix.size) {
            // For example, data starting with "ID3" against the prefix "ID3" compares three bytes
            // and matches.
            for (index in prefix.indices) {
                if (data[index] != prefix[index]) {
                    return false
                }
            }
            return true
        }
        return false
    }

    @JvmStatic
    fun detectAudioFormat(buffer: ByteArray): String? {
        // Checks run in a fixed order and the first match wins. Every check needs at least 4
        // bytes.
        if (buffer.size < 4) {
            return null
        }
        if (matchesBytesAt(buffer, 0, 'f'.code, 'L'.code, 'a'.code, 'C'.code)) {
            return "flac"
        }
        if (matchesBytesAt(buffer, 0, 'O'.code, 'g'.code, 'g'.code, 'S'.code)) {
            // An Ogg stream that carries an "OpusHead" packet anywhere in the header is Opus
            val opusHead = "OpusHead".toByteArray(Charsets.UTF_8)
            // Every start position is scanned. For a 64-byte buffer that is positions 0
            // through 56.
            if (opusHead.isNotEmpty() && buffer.size >= opusHead.size) {
                // Only the bytes that were read are searched, so an OpusHead placed after them
                // still gives ogg.
                for (start in 0..buffer.size - opusHead.size) {
                    var matched = true
                    for (index in opusHead.indices) {
                        if (buffer[start + index] != opusHead[index]) {
                            matched = false
                            break
                        }
                    }
                    if (matched) {
                        return "opus"
                    }
                }
            }
            return "ogg"
        }
        // WAV needs bytes 8 to 11, so buffers under 12 bytes skip it.
        if (buffer.size >= 12) {
            if (
                matchesBytesAt(buffer, 0, 'R'.code, 'I'.code, 'F'.code, 'F'.code) &&
                matchesBytesAt(buffer, 8, 'W'.code, 'A'.code, 'V'.code, 'E'.code)
            ) {
                return "wav"
            }
        }
        // Any buffer with "ftyp" at offset 4 is reported as m4a.
        if (buffer.size >= 8 && matchesBytesAt(buffer, 4, 'f'.code, 't'.code, 'y'.code, 'p'.code)) {
            return "m4a"
        }
        // The fourth byte must be a space, so "MAC" followed by any other byte does not match.
        if (matchesBytesAt(buffer, 0, 'M'.code, 'A'.code, 'C'.code, ' '.code)) {
            return "ape"
        }
        // The 8 expected values are compared as unsigned bytes.
        if (matchesBytesAt(
                buffer,
                0,
                0x30,
                0x26,
                0xB2,
                0x75,
                0x8E,
                0x66,
                0xCF,
                0x11,
            )
        ) {
            return "wma"
        }
        // Always true after the 4-byte check at the top. The frame-sync tests run last, so any
        // earlier signature wins.
        if (buffer.size >= 2) {
            // Masking turns the signed bytes into 0 to 255. For example, 0xFF 0xF1 masks to 0xF0
            // and gives aac, while 0xFF 0xFB masks to 0xF2, fails that test, passes both mp3 tests
            // and gives mp3.
            val b1 = buffer[0].toInt() and 0xFF
            val b2 = buffer[1].toInt() and 0xFF
            // Frame sync: 0xFF followed by the top three bits of the second byte set
            if (b1 == 0xFF && (b2 and 0xE0) == 0xE0) {
                // ADTS header: 12-bit sync with layer bits 00 (ID and protection bits masked out)
                if ((b2 and 0xF6) == 0xF0) {
                    return "aac"
                }
                // MPEG Layer III with a version ID other than the reserved value 01
                if ((b2 and 0x06) == 0x02 && (b2 and 0x18) != 0x08) {
                    return "mp3"
                }
            }
        }
        // Other formats, and MP3 or AAC data whose first bytes are not a frame sync, give null.
        return null
    }

    @JvmStatic
    fun matchesBytesAt(
        data: ByteArray,
        offset: Int,
        vararg expected: Int,
    ): Boolean {
        // Expected values must be 0 to 255, because data bytes are masked to unsigned before
        // comparing. Data too short for offset plus count gives false rather than throwing.
        if (data.size >= expected.size + offset) {
            for (index in expected.indices) {
                // For example, offset 8 with four expected values needs at least 12 bytes and
                // checks data[8] to data[11].
                if ((data[offset + index].toInt() and 0xFF) != expected[index]) {
                    return false
                }
            }
            return true
        }
        return false
    }
}
