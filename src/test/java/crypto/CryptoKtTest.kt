/*
 * Checks the crypto package's extension functions against known answers. It covers upper-case hex
 * digests and HMACs, hex conversion both ways, password-only AES and DES round trips, and RSA with
 * a 1024-bit key pair. Wrong keys and wrong passwords are expected to throw rather than return
 * garbage.
 */
package crypto

import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class CryptoKtTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own freshly generated pair; both
     * encodings come from that same pair.
     */
    private val keyPair = generateRsaKeyPair()
    private val publicKey = getEncodedRsaKey(keyPair, true)
    private val privateKey = getEncodedRsaKey(keyPair, false)

    @Test
    fun digestsGiveUpperCaseHex() {
        // A known answer for "abc", written in upper case.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", "abc".md5())
        // The extra argument is hashed after the receiver, so "a" plus "bc" digests like "abc".
        assertEquals("abc".md5(), "a".md5("bc"))
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", "abc".sha1())
        assertEquals("23097D223405D8228642A477BDA255B32AADBCE4BDA0B3F7E36C9DA7", "abc".sha224())
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", "abc".sha256())
        // SHA-384 and SHA-512 give 48 and 64 bytes, so 96 and 128 hex digits.
        assertEquals(listOf(96, 128), listOf("abc".sha384().length, "abc".sha512().length))
        // The file holds the same three bytes, so its digest must equal the string's.
        val file = File.createTempFile("digest", ".txt").apply { writeText("abc"); deleteOnExit() }
        assertEquals("abc".md5(), file.md5())
    }

    @Test
    fun hmacsGiveHex() {
        val text = "what do ya want for nothing?"
        // The text and key "Jefe" form a well-known HMAC test pair.
        assertEquals("750C783E6AB0B503EAA86E310A5DB738", text.hmacMD5("Jefe"))
        assertEquals("5BDCC146BF60754E6A042426089575C75A003F089D2739839DEC58B964EC3843", text.hmacSHA256("Jefe"))
        // Lengths are twice the MAC sizes of 20, 28, 48 and 64 bytes.
        assertEquals(
            listOf(40, 56, 96, 128),
            listOf(text.hmacSHA1("Jefe"), text.hmacSHA224("Jefe"), text.hmacSHA384("Jefe"), text.hmacSHA512("Jefe")).map { it.length }
        )
    }

    @Test
    fun hexRoundTrips() {
        val bytes = byteArrayOf(0, 15, -1, 127)
        // Every byte becomes two digits, with 0 as "00", -1 as "FF" and 127 as "7F".
        assertEquals("000FFF7F", bytes.toHex())
        // The lower-case input shows that parsing accepts either case.
        assertArrayEquals(bytes, "000fff7f".hexToByteArray())
    }

    @Test
    fun aesRoundTripsWithThePasswordOnly() {
        // The Chinese characters take several UTF-8 bytes each, so a round trip checks the byte
        // and string conversions as well as the cipher.
        assertEquals("新聞 news", "新聞 news".encryptAES("secret").decryptAES("secret"))
        assertEquals("新聞 news", "新聞 news".encryptAES2Base64("secret").decryptBase64AES("secret"))
        assertThrows(Exception::class.java) { "news".encryptAES("secret").decryptAES("wrong") }
        // the password is cut to the key size, so only its first 32 bytes count
        val long = "k".repeat(32)
        assertEquals("news", "news".encryptAES(long + "a").decryptAES(long + "b"))
    }

    @Test
    fun desRoundTripsWithThePasswordOnly() {
        assertEquals("新聞 news", "新聞 news".encryptDES("secret").decryptDES("secret"))
        assertEquals("新聞 news", "新聞 news".encryptDES2Base64("secret").decryptBase64DES("secret"))
        assertThrows(Exception::class.java) { "news".encryptDES("secret").decryptDES("wrong") }
    }

    @Test
    fun rsaKeysAreEncoded() {
        // The public key is encoded as X.509.
        assertEquals("X.509", keyPair.public.format)
        assertArrayEquals(keyPair.public.encoded, publicKey)
        assertArrayEquals(keyPair.private.encoded, privateKey)
        // A 1024-bit modulus makes every RSA block 128 bytes.
        assertEquals(1024, (keyPair.public as java.security.interfaces.RSAPublicKey).modulus.bitLength())
    }

    @Test
    fun rsaCryptsOneBlockAndByBlocks() {
        assertEquals("news", String("news".rsaEncryptByPublicKey(publicKey).rsaDecryptByPrivateKey(privateKey)))
        // The text is 60 × 5 = 300 bytes, too long for one block, so it is encrypted in three
        // chunks of one block each.
        val long = "news ".repeat(60)
        val encrypted = long.rsaEncryptByPrivateKey(DEFAULT_RSA_KEY_SIZE, privateKey)
        assertEquals(3 * 128, encrypted.size)
        assertEquals(long, String(encrypted.rsaDecryptByPublicKey(DEFAULT_RSA_KEY_SIZE, publicKey)))
        // Decrypting with the public key where the private one is needed must fail.
        assertThrows(Exception::class.java) { "news".rsaEncryptByPublicKey(publicKey).rsaDecryptByPrivateKey(publicKey) }
        // The reverse swap must fail too.
        assertThrows(Exception::class.java) { encrypted.rsaDecryptByPublicKey(DEFAULT_RSA_KEY_SIZE, privateKey) }
    }

    @Test
    fun rsaSignaturesVerifyOnlyTheSignedText() {
        val sign = "news".rsaSign(privateKey)
        assertTrue("news".rsaVerifySign(publicKey, sign))
        assertFalse("news!".rsaVerifySign(publicKey, sign))
        // Signing needs the private key, so the public encoding is rejected.
        assertThrows(Exception::class.java) { "news".rsaSign(publicKey) }
    }
}
