/*
 * Base64 helpers for the standard alphabet; decoding throws IllegalArgumentException on input
 * outside it.
 */
package crypto

import java.util.Base64

fun ByteArray.base64EncodeToString(): String = Base64.getEncoder().encodeToString(this)

fun String.base64Decode(): ByteArray = Base64.getDecoder().decode(this)

fun ByteArray.base64DecodeBytes(): ByteArray = Base64.getDecoder().decode(this)
