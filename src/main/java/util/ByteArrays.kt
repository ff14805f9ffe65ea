/*
 * Fixed-length byte array helper; a negative size throws NegativeArraySizeException.
 */
package util

object ByteArrays {

    /**
     * the bytes cut to [size], or padded with zeros up to it
     */
    fun resize(bytes: ByteArray, size: Int): ByteArray = bytes.copyOf(size)
}
