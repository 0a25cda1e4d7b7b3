/*
 * Represents a 128-bit identifier stored as two longs, with value equality, unsigned ordering and
 * the usual 8-4-4-4-12 hex text form. Comparison and hashing both read the two halves directly,
 * and toString writes them into a fixed 36-byte buffer.
 */
package uuid

import format.HexWriter
import java.io.Serializable

class Uuid(val mostSigBits: Long, val leastSigBits: Long) : Comparable<Uuid>, Serializable {
    // unsigned comparison, most significant half first
    override fun compareTo(other: Uuid): Int {
        // XOR with Long.MIN_VALUE flips the sign bit, mapping unsigned order onto signed order: a
        // half with the top bit set, negative as signed, then sorts after 1.
        return if (this.mostSigBits != other.mostSigBits) {
            java.lang.Long.compare(
                this.mostSigBits xor Long.MIN_VALUE,
                other.mostSigBits xor Long.MIN_VALUE
            )
        } else {
            java.lang.Long.compare(
                this.leastSigBits xor Long.MIN_VALUE,
                other.leastSigBits xor Long.MIN_VALUE
            )
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is Uuid) {
            return false
        } else {
            return this.mostSigBits == other.mostSigBits && this.leastSigBits == other.leastSigBits
        }
    }

    override fun hashCode(): Int {
        // Both halves are folded into one long, so swapping them gives the same hash.
        return (this.mostSigBits xor this.leastSigBits).hashCode()
    }

    override fun toString(): String {
        // 32 hex digits + 4 hyphens
        val out = ByteArray(36)
        // Hyphens sit at offsets 8, 13, 18 and 23, leaving hex groups of 8, 4, 4, 4 and 12 digits.
        HexWriter.writeHex(mostSigBits, out, 0, 0, 4)
        out[8] = '-'.code.toByte()
        HexWriter.writeHex(mostSigBits, out, 9, 4, 6)
        out[13] = '-'.code.toByte()
        HexWriter.writeHex(mostSigBits, out, 14, 6, 8)
        out[18] = '-'.code.toByte()
        HexWriter.writeHex(leastSigBits, out, 19, 0, 2)
        out[23] = '-'.code.toByte()
        HexWriter.writeHex(leastSigBits, out, 24, 2, 8)
        // All bytes are ASCII hex digits or hyphens, so UTF-8 decoding maps them one-to-one.
        return out.decodeToString()
    }

    companion object {
        @JvmField
        val NIL: Uuid = Uuid(0, 0)
    }
}
