/*
 * Turns chosen bytes of a long into lowercase hex ASCII, two output bytes per input byte.
 */
package format

object HexWriter {
    private const val DIGITS = "0123456789abcdef"

    /**
     * Writes bytes startByte until endByte of value (byte 0 = most significant) as two lowercase
     * hex digits each into dst, from dstOffset.
     */
    @JvmStatic
    fun writeHex(value: Long, dst: ByteArray, dstOffset: Int, startByte: Int, endByte: Int) {
        var pos = dstOffset
        for (i in startByte until endByte) {
            // Byte i sits 56 - 8i bits up, so startByte 6 and endByte 8 write the low 16 bits as
            // four digits.
            val b = (value shr (56 - 8 * i)).toInt() and 0xff
            dst[pos++] = DIGITS[b shr 4].code.toByte()
            dst[pos++] = DIGITS[b and 0xf].code.toByte()
        }
    }
}
