/*
 * Builds small media files byte by byte so tests have real audio without fixtures. wav writes a
 * little-endian PCM sine tone, mp3 writes an ID3 tag ahead of repeated fixed-size frames, and png
 * holds raw image bytes used as artwork.
 */
package `fun`.upup.musicfree

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Tiny media files that the tests make. */
object Media {
    /** 16-bit mono PCM WAV of a sine tone. */
    fun wav(file: File, seconds: Double = 0.1, rate: Int = 8000): File {
        // Worked: 0.1 s at 8000 Hz is 800 samples, 1600 data bytes and a 1644-byte file; the RIFF
        // size field holds 1636, the length minus 8.
        val samples = (seconds * rate).toInt()
        val buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        buffer.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(samples * 2)
        repeat(samples) { buffer.putShort((Math.sin(it * 0.3) * 8000).toInt().toShort()) }
        file.writeBytes(buffer.array())
        return file
    }

    /** Silent MPEG-1 layer III frames behind an ID3v2.3 tag with a title and an artist. */
    fun mp3(file: File): File {
        // A frame is its id, a 4-byte big-endian size, three zero bytes and the text; the size
        // counts the text plus one.
        fun frame(id: String, text: String) = id.toByteArray() + ByteBuffer.allocate(4).putInt(text.length + 1).array() +
            byteArrayOf(0, 0, 0) + text.toByteArray()
        val frames = frame("TIT2", "Song") + frame("TPE1", "Artist")
        val size = frames.size
        // The tag size goes out as four 7-bit groups: the two frames total 15 + 17 = 32 bytes,
        // giving 0, 0, 0, 32.
        val header = "ID3".toByteArray() + byteArrayOf(3, 0, 0) +
            byteArrayOf((size shr 21 and 0x7f).toByte(), (size shr 14 and 0x7f).toByte(), (size shr 7 and 0x7f).toByte(), (size and 0x7f).toByte())
        // Eight 417-byte blocks, each starting with the same four bytes, the rest zero.
        val audio = ByteArray(417 * 8) { if (it % 417 < 4) byteArrayOf(-1, -5, -112, -60)[it % 417] else 0 }
        file.writeBytes(header + frames + audio)
        return file
    }

    val png = byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 1)
}
