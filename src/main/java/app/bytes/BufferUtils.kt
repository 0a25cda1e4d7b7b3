/*
 * Extension helpers that move bytes and text between strings and buffered byte stores. Writing
 * text encodes UTF-8 by hand, straight into the store's segments, and updates the store's size
 * alongside each segment's write position. Reading gives UTF-8 a dedicated path, and other
 * charsets go through a fresh decoder or encoder. useHead lends the head segment's readable bytes
 * to a caller as a ByteBuffer and then skips whatever the caller consumed. discard skips only as
 * many bytes as the buffer holds after the request.
 */
package app.bytes

import ranges.Ranges

import decoding.TextDecoding

import functions.BufferBlock

import charsets.TextCharsets

import encoding.EncoderUtils

import strings.PrimitiveHash

import buffers.BufferSegment
import buffers.ByteStore
import buffers.PacketHelpers
import buffers.PacketSource

import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction

@JvmField
val emptyBuffer: ByteStore = ByteStore()

/**
 * Passes the full length, so writeText encodes the whole string.
 */
fun ByteStore.writeString(value: String) = writeText(value, value.length)

fun PacketSource.discard(limit: Long): Long {
    request(limit)
    // Skips no more than the buffer holds after the request, so the result can be smaller than
    // limit: limit 100 with 40 bytes buffered skips and returns 40.
    val min = minOf(limit, available())
    buffer.skip(min)
    return min
}

fun PacketSource.available(): Long = buffer.size

fun PacketSource.useHead(block: BufferBlock) {
    val store = buffer
    // Fails with IllegalArgumentException on an empty store before head is dereferenced.
    require(!store.isEmpty()) { "Buffer is empty" }
    val memory = store.head!!
    val startPosition = memory.readPos
    val endPosition = memory.writePos
    // ByteBuffer.wrap shares the segment's array and starts with position at readPos and limit at
    // writePos, so the block reads the segment's bytes directly.
    val buffer = ByteBuffer.wrap(
        memory.data,
        startPosition,
        endPosition - startPosition
    )
    block.invoke(buffer)

    // Position is absolute in the backing array, so readPos is subtracted: readPos 10 and six
    // bytes read leave position 16, giving 6.
    val readBytesCount = buffer.position() - startPosition
    if (readBytesCount == 0) return

    check(readBytesCount >= 0) { "Returned negative read bytes count" }
    // The wrapped buffer's capacity is the whole array, so a block can move position below readPos
    // or above writePos; both cases throw here before the store is changed.
    check(readBytesCount <= memory.readableSize()) { "Returned too many bytes" }

    store.skip(readBytesCount.toLong())
}

fun PacketSource.readText(charset: Charset): String {
    return if (charset == TextCharsets.UTF8) {
        PacketHelpers.readUtf8(this)
    } else {
        // Each non-UTF-8 read makes a new decoder, so no decoder state carries over between calls.
        TextDecoding.decode(charset.newDecoder(), this)
    }
}

fun String.encodeText(charset: Charset): ByteArray {
    val utf8 = TextCharsets.UTF8
    if (charset == utf8) {
        val end = length
        Ranges.checkBounds(0, end, length)
        // REPORT makes encode throw CharacterCodingException on an unpaired surrogate, where
        // writeText writes '?' instead.
        val action = CodingErrorAction.REPORT
        val encoded = utf8.newEncoder()
            .onMalformedInput(action)
            .onUnmappableCharacter(action)
            .encode(CharBuffer.wrap(this, 0, end))
        // Reuse the backing array when it holds exactly the encoded bytes
        if (encoded.hasArray() && encoded.arrayOffset() == 0) {
            val remaining = encoded.remaining()
            // The encoder's array can be larger than its output, so it is returned only when the
            // output fills it exactly; otherwise the bytes are copied out below.
            if (remaining == encoded.array().size) {
                return encoded.array()
            }
        }
        val bytes = ByteArray(encoded.remaining())
        encoded.get(bytes)
        return bytes
    }
    return EncoderUtils.encodeToByteArray(
        charset.newEncoder(),
        this,
        0, length,
    )
}

fun ByteStore.writeFully(
    buffer: ByteArray,
    startIndex: Int,
    length: Int,
) {
    // The third argument is startIndex + length: startIndex 4 and length 10 give 14.
    write(buffer, startIndex, length + startIndex)
}

fun ByteStore.writePacket(packet: PacketSource) {
    transferFrom(packet)
}

// Writes text[0, endIndex) as UTF-8 straight into the buffer's segments.
fun ByteStore.writeText(
    text: CharSequence,
    endIndex: Int = text.length
) {
    val string = text.toString()
    // endIndex is checked against the string length before any byte is written.
    PacketHelpers.checkBounds(string.length, 0, endIndex)
    var index = 0
    while (index < endIndex) {
        val char = string[index]
        var next: Int
        // Each UTF-16 unit picks an encoding width: below 0x80 one byte, below 0x800 two, other
        // non-surrogates three, and a valid surrogate pair four.
        if (char >= '\u0080') {
            if (char < '\u0800') {
                val segment: BufferSegment = writableSegment(2)
                val limit = segment.writePos
                val data = segment.data
                // For 'é' (0xE9): 0xE9 shr 6 = 3, or 0xC0 gives 0xC3; 0xE9 and 0x3F = 0x29, or
                // 0x80 gives 0xA9.
                data[limit] = (char.code shr 6 or 0xc0).toByte()
                data[limit + 1] = (char.code and 0x3f or 0x80).toByte()
                segment.writePos = limit + 2
                // Bytes go into segment data directly, so the store's size must be raised by hand
                // to match writePos.
                size += 2
                index++
                continue
            }
            if (char < '\ud800' || char > '\udfff') {
                val segment: BufferSegment = writableSegment(3)
                val limit = segment.writePos
                val data = segment.data
                // For '€' (0x20AC) the three bytes are 0xE2, 0x82 and 0xAC.
                data[limit] = (char.code shr 12 or 0xe0).toByte()
                data[limit + 1] = (char.code shr 6 and 0x3f or 0x80).toByte()
                data[limit + 2] = (char.code and 0x3f or 0x80).toByte()
                segment.writePos = limit + 3
                size += 3
                index++
                continue
            }
            next = index + 1
            val low = if (next < endIndex) string[next] else '\u0000'
            if (char <= '\udbff' && '\udc00' <= low && low < '\ue000') {
                // For 0xD83D and 0xDE00: (0x3D shl 10 or 0x200) + 65536 = 0x1F600.
                val codePoint = ((char.code and 0x3ff) shl 10 or (low.code and 0x3ff)) + 65536
                val segment: BufferSegment = writableSegment(4)
                val limit = segment.writePos
                val data = segment.data
                data[limit] = (codePoint shr 18 or 0xf0).toByte()
                data[limit + 1] = (codePoint shr 12 and 0x3f or 0x80).toByte()
                data[limit + 2] = (codePoint shr 6 and 0x3f or 0x80).toByte()
                data[limit + 3] = (codePoint and 0x3f or 0x80).toByte()
                segment.writePos = limit + 4
                size += 4L
                index += 2
                continue
            }
            // Unpaired surrogate is replaced by '?'
            writeByte(63.toByte())
        } else {
            // Copy a run of ASCII characters into the current segment
            val segment: BufferSegment = writableSegment(1)
            // With offset = -index, index + offset is the position within the run, so the run's
            // first character lands at writePos.
            val offset = -index
            // Caps the run at the segment's free space: index 10 with four free bytes stops before
            // index 14.
            val end = minOf(endIndex, segment.writableSize() + index)
            next = index + 1
            val data = segment.data
            data[segment.writePos + (index + offset)] = char.code.toByte()
            while (next < end) {
                val c = string[next]
                // The first non-ASCII character ends the run and is encoded on the next pass.
                if (c >= '\u0080') {
                    break
                }
                data[segment.writePos + (next + offset)] = c.code.toByte()
                next++
            }
            // Equals next - index, the number of ASCII bytes copied.
            val bytesWritten = offset + next
            if (bytesWritten != 1) {
                if (bytesWritten < 0 || bytesWritten > segment.writableSize()) {
                    val message = PrimitiveHash.messageBuilder(
                        bytesWritten,
                        "Invalid number of bytes written: ",
                        ". Should be in 0.."
                    ).append(segment.writableSize()).toString()
                    throw IllegalStateException(message)
                }
                if (bytesWritten != 0) {
                    segment.writePos += bytesWritten
                    size += bytesWritten.toLong()
                } else if (PacketHelpers.isEmpty(segment)) {
                    recycleTail()
                }
            } else {
                segment.writePos += bytesWritten
                size += bytesWritten.toLong()
            }
        }
        // For an unpaired surrogate next is index + 1, so only that one unit is dropped; after an
        // ASCII run it is the first unconsumed index.
        index = next
    }
}
