/*
 * Hashes, HMACs, encrypts, decrypts, signs and verifies strings, byte arrays and files through the
 * standard JCA classes, returning uppercase hex, Base64 or raw bytes. The public extension
 * functions are thin wrappers: digests go through digestHex or digestStream, MACs through hmacHex,
 * AES and DES through deriveKey and then symmetricCrypt or symmetricCryptDefaultIv, and RSA
 * through single-shot or block-chunking helpers. Each call builds its own MessageDigest, Mac,
 * Cipher and key objects, rebuilding RSA keys from X.509 or PKCS#8 bytes, so no instance is shared
 * between calls. The only shared state is the constants at the end of the file.
 */
package crypto

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.security.DigestInputStream
import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Signature
import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import util.ByteArrays

/**
 * Digests the concatenation of this and salt, so "abc".md5("x") hashes "abcx"; like the other
 * digests it returns "" when the algorithm is unavailable.
 */
fun String.md5(salt: String = ""): String {
    return digestHex(MD5_ALGORITHM, this + salt)
}

/**
 * Writes two hex digits per byte, so the result is always twice the array length; toUpperCase is
 * needed because Character.forDigit returns lowercase letters.
 */
fun ByteArray.toHex(): String {
    val builder = StringBuilder()
    forEach { byte ->
        builder.append(Character.forDigit(byte.toInt().shr(4) and 0xf, 16  ))
        builder.append(Character.forDigit(byte.toInt() and 0xf, 16))
    }
    return  builder.toString().toUpperCase()
}

/**
 * Inverse of toHex, accepting either letter case; it reads two characters per output byte, so the
 * input is expected to have even length, and "0aFF" yields [10, -1].
 */
fun String.hexToByteArray(): ByteArray{
    val data = ByteArray(length/2)
    var i = 0
    while(i<length){
        // The high digit is shifted into the upper nibble and toByte() truncates, so "FF" gives
        // (15 shl 4) + 15 = 255, which is stored as -1.
        data[i/2] = ((Character.digit(this[i], 16) shl 4)+Character.digit(this[i+1], 16)).toByte()
        i+=2
    }
    return data
}

/**
 * Each SHA wrapper digests the UTF-8 bytes of the string and doubles the digest length in hex
 * characters, so sha256 returns 64 characters and sha512 returns 128.
 */
fun String.sha1(): String {
    return digestHex(SHA1_ALGORITHM, this)
}

fun String.sha224(): String {
    return digestHex(SHA224_ALGORITHM, this)
}

fun String.sha256(): String {
    return digestHex(SHA256_ALGORITHM, this)
}

fun String.sha384(): String {
    return digestHex(SHA384_ALGORITHM, this)
}

fun String.sha512(): String {
    return digestHex(SHA512_ALGORITHM, this)
}

/**
 * Each call generates a fresh pair; the default of 1024 bits matches the block sizes the chunking
 * helpers derive from DEFAULT_RSA_KEY_SIZE.
 */
fun generateRsaKeyPair(rsaKeySize: Int = DEFAULT_RSA_KEY_SIZE): KeyPair {
    val keyPairGenerator = KeyPairGenerator.getInstance(RSA_KEY_FACTORY_ALGORITHM)
    keyPairGenerator.initialize(rsaKeySize)
    return keyPairGenerator.genKeyPair()
}

fun getEncodedRsaKey(keyPair: KeyPair, isPublic: Boolean): ByteArray {
    // The public key encodes as X.509 and the private key as PKCS#8, the same forms the RSA
    // helpers parse back with X509EncodedKeySpec and PKCS8EncodedKeySpec. A non-RSA pair fails the
    // cast with ClassCastException.
    return if (isPublic) (keyPair.public as RSAPublicKey).encoded else (keyPair.private as RSAPrivateKey).encoded
}

/**
 * Every HMAC wrapper passes the key as UTF-8 bytes; a key type the Mac rejects yields "" instead
 * of throwing.
 */
fun String.hmacMD5(key: String): String {
    return hmacHex(this, HMAC_MD5_ALGORITHM, key)
}

fun String.hmacSHA1(key: String): String {
    return hmacHex(this, HMAC_SHA1_ALGORITHM, key)
}

fun String.hmacSHA224(key: String): String {
    return hmacHex(this, HMAC_SHA224_ALGORITHM, key)
}

fun String.hmacSHA256(key: String): String {
    return hmacHex(this, HMAC_SHA256_ALGORITHM, key)
}

fun String.hmacSHA384(key: String): String {
    return hmacHex(this, HMAC_SHA384_ALGORITHM, key)
}

fun String.hmacSHA512(key: String): String {
    return hmacHex(this, HMAC_SHA512_ALGORITHM, key)
}

/**
 * The key comes from deriveKey, so keySize 32 gives AES-256 and 16 gives AES-128. decryptAES must
 * receive the same password, keySize and transformation to recover the text.
 */
fun String.encryptAES(password: String, keySize: Int = 32, transformation: String = AES_CBC_TRANSFORMATION): String {
    val secret = deriveKey(password, keySize)
    return symmetricCrypt(secret, toByteArray(), transformation, true).toHex()
}

/**
 * Same ciphertext as encryptAES, encoded with base64EncodeToString instead of hex;
 * decryptBase64AES is its counterpart.
 */
fun String.encryptAES2Base64(password: String, keySize: Int = 32, transformation: String = AES_CBC_TRANSFORMATION): String {
    val secret = deriveKey(password, keySize)
    return symmetricCrypt(secret, toByteArray(), transformation, true).base64EncodeToString()
}

fun String.decryptAES(
    password: String,
    keySize: Int = 32,
    transformation: String = AES_CBC_TRANSFORMATION
): String {
    val secret = deriveKey(password, keySize)
    // The hex is parsed back to bytes, and the plaintext bytes are decoded as UTF-8, mirroring
    // toByteArray() on the encrypting side.
    return String(symmetricCrypt(secret, hexToByteArray(), transformation, false))
}

fun String.decryptBase64AES(password: String, keySize: Int = 32, transformation: String = AES_CBC_TRANSFORMATION): String {
    val secret = deriveKey(password, keySize)
    return String(symmetricCrypt(secret, base64Decode(), transformation, false))
}

/**
 * The DES key is always 8 bytes, and the IV comes from DEFAULT_IV rather than from the cipher's
 * block size, so all four DES functions must share that IV.
 */
fun String.encryptDES(password: String, transformation: String = DES_CBC_TRANSFORMATION): String {
    val secret = deriveKey(password, 8, DES_ALGORITHM)
    return symmetricCryptDefaultIv(secret, toByteArray(), transformation, true).toHex()
}

fun String.encryptDES2Base64(password: String, transformation: String = DES_CBC_TRANSFORMATION): String {
    val secret = deriveKey(password, 8, DES_ALGORITHM)
    return symmetricCryptDefaultIv(secret, toByteArray(), transformation, true).base64EncodeToString()
}

fun String.decryptDES(password: String, transformation: String = DES_CBC_TRANSFORMATION): String {
    val secret = deriveKey(password, 8, DES_ALGORITHM)
    return String(symmetricCryptDefaultIv(secret, hexToByteArray(), transformation, false))
}

fun String.decryptBase64DES(password: String, transformation: String = DES_CBC_TRANSFORMATION): String {
    val secret = deriveKey(password, 8, DES_ALGORITHM)
    return String(symmetricCryptDefaultIv(secret, base64Decode(), transformation, false))
}

/**
 * Overloads that take rsaKeySize chunk the input through the block helpers and handle any length.
 * Those without it make a single doFinal call, so their input is limited to one block: 117 bytes
 * for a 1024-bit key with PKCS#1 padding.
 */
fun ByteArray.rsaEncryptByPublicKey(rsaKeySize: Int = DEFAULT_RSA_KEY_SIZE, publicKey: ByteArray, transformation: String = RSA_ALGORITHM): ByteArray {
    return rsaPublicKeyBlockCrypt(rsaKeySize, this, publicKey, true, transformation)
}

/**
 * Output from the private-key encrypt functions is recovered with the matching
 * rsaDecryptByPublicKey overload, and the reverse also holds.
 */
fun String.rsaEncryptByPrivateKey(rsaKeySize: Int = DEFAULT_RSA_KEY_SIZE, privateKey: ByteArray, transformation: String = RSA_ALGORITHM): ByteArray {
    return rsaBlockCryptWithPrivateKey(rsaKeySize, toByteArray(), privateKey, true, transformation)
}

fun ByteArray.rsaEncryptByPrivateKey(rsaKeySize: Int = DEFAULT_RSA_KEY_SIZE, privateKey: ByteArray, transformation: String = RSA_ALGORITHM): ByteArray {
    return rsaBlockCryptWithPrivateKey(rsaKeySize, this, privateKey, true, transformation)
}

fun String.rsaEncryptByPublicKey(publicKey: ByteArray, transformation: String = RSA_ALGORITHM): ByteArray {
    return rsaCryptWithPublicKey(toByteArray(), publicKey, true, transformation)
}

fun String.rsaEncryptByPublicKey(rsaKeySize: Int = DEFAULT_RSA_KEY_SIZE, publicKey: ByteArray, transformation: String = RSA_ALGORITHM): ByteArray {
    return rsaPublicKeyBlockCrypt(rsaKeySize, toByteArray(), publicKey, true, transformation)
}

fun String.rsaEncryptByPrivateKey(privateKey: ByteArray, transformation: String = RSA_ALGORITHM): ByteArray {
    return rsaCryptWithPrivateKey(toByteArray(), privateKey, true, transformation)
}

fun ByteArray.rsaEncryptByPrivateKey(privateKey: ByteArray, transformation: String = RSA_ALGORITHM): ByteArray {
    return rsaCryptWithPrivateKey(this, privateKey, true, transformation)
}

fun ByteArray.rsaEncryptByPublicKey(publicKey: ByteArray, transformation: String = RSA_ALGORITHM): ByteArray {
    return rsaCryptWithPublicKey(this, publicKey, true, transformation)
}

/**
 * The string's UTF-8 bytes are treated as the ciphertext, so this overload only fits input whose
 * characters map one-to-one onto those bytes.
 */
fun String.rsaDecryptByPublicKey(rsaKeySize: Int = DEFAULT_RSA_KEY_SIZE, publicKey: ByteArray, transformation: String = RSA_ALGORITHM): ByteArray {
    return rsaPublicKeyBlockCrypt(rsaKeySize, toByteArray(), publicKey, false, transformation)
}

fun ByteArray.rsaDecryptByPublicKey(rsaKeySize: Int = DEFAULT_RSA_KEY_SIZE, publicKey: ByteArray, transformation: String = RSA_ALGORITHM): ByteArray {
    return rsaPublicKeyBlockCrypt(rsaKeySize, this, publicKey, false, transformation)
}

fun String.rsaDecryptByPublicKey(publicKey: ByteArray, transformation: String = RSA_ALGORITHM): ByteArray {
    return rsaCryptWithPublicKey(toByteArray(), publicKey, false, transformation)
}

fun ByteArray.rsaDecryptByPublicKey(publicKey: ByteArray, transformation: String = RSA_ALGORITHM): ByteArray {
    return rsaCryptWithPublicKey(this, publicKey, false, transformation)
}

fun String.rsaDecryptByPrivateKey(rsaKeySize: Int = DEFAULT_RSA_KEY_SIZE, privateKey: ByteArray, transformation: String = RSA_ALGORITHM): ByteArray {
    return rsaBlockCryptWithPrivateKey(rsaKeySize, toByteArray(), privateKey, false, transformation)
}

fun ByteArray.rsaDecryptByPrivateKey(rsaKeySize: Int = DEFAULT_RSA_KEY_SIZE, privateKey: ByteArray, transformation: String = RSA_ALGORITHM): ByteArray {
    return rsaBlockCryptWithPrivateKey(rsaKeySize, this, privateKey, false, transformation)
}

fun String.rsaDecryptByPrivateKey(privateKey: ByteArray, transformation: String = RSA_ALGORITHM): ByteArray {
    return rsaCryptWithPrivateKey(toByteArray(), privateKey, false, transformation)
}

fun ByteArray.rsaDecryptByPrivateKey(privateKey: ByteArray, transformation: String = RSA_ALGORITHM): ByteArray {
    return rsaCryptWithPrivateKey(this, privateKey, false, transformation)
}

/**
 * Parses the PKCS#8 private key, signs the UTF-8 bytes of the string and returns the signature
 * through base64EncodeToString. Any failure is printed and rethrown.
 */
fun String.rsaSign(privateKey: ByteArray, algorithm: String = "MD5withRSA"): String {
    try {
        val privateKeySpec = PKCS8EncodedKeySpec(privateKey)
        val keyFactory = KeyFactory.getInstance(RSA_ALGORITHM)
        val privateKeyObj = keyFactory.generatePrivate(privateKeySpec)
        val signature: Signature = Signature.getInstance(algorithm)
        signature.initSign(privateKeyObj)
        signature.update(toByteArray())
        return signature.sign().base64EncodeToString()
    }catch (e: Exception){
        e.printStackTrace()
        throw e
    }
}

fun ByteArray.rsaSign(privateKey: ByteArray, algorithm: String = "MD5withRSA"): String {
    try {
        val privateKeySpec = PKCS8EncodedKeySpec(privateKey)
        val keyFactory = KeyFactory.getInstance(RSA_ALGORITHM)
        val privateKeyObj = keyFactory.generatePrivate(privateKeySpec)
        val signature: Signature = Signature.getInstance(algorithm)
        signature.initSign(privateKeyObj)
        signature.update(this)
        return signature.sign().base64EncodeToString()
    }catch (e: Exception){
        e.printStackTrace()
        throw e
    }
}

/**
 * Every exception, including a malformed key, a bad signature string or an unknown algorithm, is
 * printed and swallowed, so false covers both a mismatch and an error.
 */
fun String.rsaVerifySign(publicKey: ByteArray, sign: String, algorithm: String = "MD5withRSA"):Boolean{
    var ok = false
    try {
        val publicKeySpec = X509EncodedKeySpec(publicKey)
        val publicKeyObj = KeyFactory.getInstance(RSA_ALGORITHM).generatePublic(publicKeySpec)
        val signature = Signature.getInstance(algorithm)
        signature.initVerify(publicKeyObj)
        signature.update(toByteArray())
        ok = signature.verify(sign.toByteArray().base64DecodeBytes())
    }catch (e: Exception){
        e.printStackTrace()
    }
    return ok
}

/**
 * Same as the String overload but signs over the raw bytes; the sign string is still decoded from
 * its bytes via base64DecodeBytes.
 */
fun ByteArray.rsaVerifySign(publicKey: ByteArray, sign: String, algorithm: String = "MD5withRSA"):Boolean{
    var ok = false
    try {
        val publicKeySpec = X509EncodedKeySpec(publicKey)
        val publicKeyObj = KeyFactory.getInstance(RSA_ALGORITHM).generatePublic(publicKeySpec)
        val signature = Signature.getInstance(algorithm)
        signature.initVerify(publicKeyObj)
        signature.update(this)
        ok = signature.verify(sign.toByteArray().base64DecodeBytes())
    }catch (e: Exception){
        e.printStackTrace()
    }
    return ok
}



/**
 * The stream is opened here and closed by digestStream's use block; a missing file throws
 * FileNotFoundException before digestStream is entered.
 */
fun File.md5(): String {
    return digestStream(MD5_ALGORITHM, FileInputStream(this))
}


/**
 *  obtain hexadecimal form of the digest
 */
fun digestHex(algorithm: String, str: String): String {
    // Only NoSuchAlgorithmException is caught and mapped to "", so callers cannot tell an unknown
    // algorithm apart from a real digest by exception.
    return try {
        val messageDigest = MessageDigest.getInstance(algorithm)
        messageDigest.digest(str.toByteArray()).toHex()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
        ""
    }
}

/**
  * calculate the digest of the file stream
 */
fun digestStream(algorithm: String, fis: FileInputStream?): String {
    // DigestInputStream updates the digest as bytes pass through, so the empty loop only drains
    // the stream. digest() must run after use{} finishes reading. I/O errors are not caught and
    // propagate.
    return try {
        val messageDigest = MessageDigest.getInstance(algorithm)
        DigestInputStream(fis,  messageDigest).use{
            val buffer = ByteArray(8192)
            while (it.read(buffer) != -1){}
        }
        messageDigest.digest().toHex()
    } catch (e: NoSuchAlgorithmException) {
        ""
    }
}

/**
 * obtain the hex form of the string hmac
 */
fun hmacHex(content: String, algorithm: String, hmacKey: String): String {
    // The key is wrapped with mac.algorithm so the key type matches the Mac actually obtained;
    // only InvalidKeyException is mapped to "".
    return try {
        val mac = Mac.getInstance(algorithm)
        mac.init(SecretKeySpec(hmacKey.toByteArray(), mac.algorithm))
        val bytes = mac.doFinal(content.toByteArray())
        bytes.toHex()
    } catch (e: InvalidKeyException) {
        e.printStackTrace()
        ""
    }
}

fun deriveKey(password: String, keySize: Int, algorithm: String = AES_ALGORITHM): SecretKey {
    // The key material is the password's UTF-8 bytes passed through ByteArrays.resize with
    // keySize; the same password and size always give the same key, which decryption depends on.
    val bytes = ByteArrays.resize(password.toByteArray(), keySize)
    return SecretKeySpec(bytes, algorithm)
}

/**
 * The IV is always DEFAULT_IV, 8 bytes, so init succeeds only for CBC-style transformations with
 * an 8-byte block such as DES. AES would reject it with InvalidAlgorithmParameterException.
 */
fun symmetricCryptDefaultIv(secret: Key, message: ByteArray, transformation: String, isEncrypt: Boolean): ByteArray{
    return try {
        val cipher = Cipher.getInstance(transformation)
        cipher.init(if (isEncrypt) Cipher.ENCRYPT_MODE else Cipher.DECRYPT_MODE, secret, IvParameterSpec(DEFAULT_IV ))
        cipher.doFinal(message)
    }catch (e: Exception){
        e.printStackTrace()
        throw e
    }
}

/**
 * The Cipher must be created before init because the IV length is taken from cipher.blockSize, all
 * zero bytes: 16 for AES. Encrypt and decrypt build the same IV, so the pair matches. Errors are
 * printed and rethrown.
 */
fun symmetricCrypt(secret: Key, message: ByteArray, transformation: String, isEncrypt: Boolean): ByteArray {
    return try {
        val cipher = Cipher.getInstance(transformation)
        cipher.init(if (isEncrypt) Cipher.ENCRYPT_MODE else Cipher.DECRYPT_MODE, secret,
            IvParameterSpec(ByteArray(cipher.blockSize)))
        cipher.doFinal(message)
    } catch (e: Exception) {
        e.printStackTrace()
        throw e
    }
}

/**
 * Rebuilds the public key from X.509 bytes on every call and runs one doFinal, so the message must
 * fit a single RSA block. IllegalBlockSizeException and key errors propagate after printing.
 */
fun rsaCryptWithPublicKey(message: ByteArray,
                          publicKey: ByteArray,
                          isEncrypt: Boolean,
                          transformation: String = RSA_ALGORITHM): ByteArray {
    return try {
        val publicKeySpec = X509EncodedKeySpec(publicKey)
        val keyFactory = KeyFactory.getInstance(RSA_KEY_FACTORY_ALGORITHM)
        val publicKeyObj = keyFactory.generatePublic(publicKeySpec)
        val cipher = Cipher.getInstance(transformation)
        cipher.init(if (isEncrypt) Cipher.ENCRYPT_MODE else Cipher.DECRYPT_MODE, publicKeyObj)
        cipher.doFinal(message)
    } catch (e: Exception) {
        e.printStackTrace()
        throw e
    }
}

/**
 * Private-key counterpart of rsaCryptWithPublicKey, parsing PKCS#8 bytes; the same single-block
 * limit applies.
 */
fun rsaCryptWithPrivateKey(message: ByteArray,
                           privateKey: ByteArray,
                           isEncrypt: Boolean,
                           transformation: String = RSA_ALGORITHM): ByteArray {
    return try {
        val privateKeySpec = PKCS8EncodedKeySpec(privateKey)
        val keyFactory = KeyFactory.getInstance(RSA_KEY_FACTORY_ALGORITHM)
        val privateKeyObj = keyFactory.generatePrivate(privateKeySpec)
        val cipher = Cipher.getInstance(transformation)
        cipher.init(if (isEncrypt) Cipher.ENCRYPT_MODE else Cipher.DECRYPT_MODE, privateKeyObj)
        cipher.doFinal(message)
    } catch (e: Exception) {
        e.printStackTrace()
        throw e
    }
}

/**
 * largest plain block for the key size, leaving 11 bytes for padding
 */
fun maxPlainBlockSize(rsaKeySize: Int): Int {
    // PKCS#1 v1.5 padding takes 11 bytes, so a 1024-bit key allows 128 - 11 = 117 bytes and a
    // 2048-bit key allows 245.
    return rsaKeySize / 8 - 11
}

/**
 * Encryption reads maxBlockSize-byte chunks and writes keySizeByte-byte blocks; decryption reads
 * keySizeByte-byte blocks. For a 300-byte message with a 1024-bit key, chunks of 117, 117 and 66
 * bytes give 3 × 128 = 384 bytes, and decrypting those 384 bytes in 128-byte steps gives back 300.
 */
fun rsaPublicKeyBlockCrypt(rsaKeySize: Int,
                           message: ByteArray,
                           publicKey: ByteArray,
                           isEncrypt: Boolean,
                           transformation: String = RSA_ALGORITHM): ByteArray {
    val maxBlockSize = maxPlainBlockSize(rsaKeySize)
    val keySizeByte = rsaKeySize / 8
    // Uses maxBlockSize in both directions, so for decryption it is only an initial buffer
    // estimate, which the stream grows past as needed. An empty message gives 0 blocks, skips the
    // loop and returns an empty array.
    val countBlock =
        if (message.size % maxBlockSize == 0) message.size / maxBlockSize else message.size / maxBlockSize + 1
    return ByteArrayOutputStream(
        if (isEncrypt) {
            countBlock * keySizeByte
        } else {
            countBlock * maxBlockSize
        }
    ).use { out ->
        try {
            val publicKeySpec = X509EncodedKeySpec(publicKey)
            val keyFactory = KeyFactory.getInstance(RSA_KEY_FACTORY_ALGORITHM)
            val publicKeyObj = keyFactory.generatePublic(publicKeySpec)
            val cipher = Cipher.getInstance(transformation)
            cipher.init(if (!isEncrypt) Cipher.DECRYPT_MODE else Cipher.ENCRYPT_MODE, publicKeyObj)
            // The step follows the direction, so each i starts a chunk, and only the last chunk
            // can be shorter.
            for (i in message.indices step if (isEncrypt) maxBlockSize else keySizeByte) {
                val remainingSize = message.size - i
                // Each doFinal call is independent, and the length is clamped to the bytes left,
                // so the final partial chunk is processed without reading past the array.
                val data = cipher.doFinal(
                    message,
                    i,
                    if (remainingSize > if (isEncrypt) {
                            maxBlockSize
                        } else {
                            keySizeByte
                        }
                    ) {
                        if (isEncrypt) maxBlockSize else keySizeByte
                    } else remainingSize
                )
                out.write(data, 0, data.size)
            }
            out.toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }
}


/**
 * Mirrors rsaPublicKeyBlockCrypt with a PKCS#8 private key, using the same chunk sizes and
 * capacity estimate; its encrypted output is undone by rsaPublicKeyBlockCrypt in decrypt mode.
 */
fun rsaBlockCryptWithPrivateKey(rsaKeySize: Int,
                                message: ByteArray,
                                privateKey: ByteArray,
                                isEncrypt: Boolean,
                                transformation: String = RSA_ALGORITHM): ByteArray {
    val maxBlockSize = maxPlainBlockSize(rsaKeySize)
    val keySizeByte = rsaKeySize / 8
    val countBlock =
        if (message.size % maxBlockSize == 0) message.size / maxBlockSize else message.size / maxBlockSize + 1
    return ByteArrayOutputStream(
        if (isEncrypt) {
            countBlock * keySizeByte
        } else {
            countBlock * maxBlockSize
        }
    ).use { out ->
        try {
            val privateKeySpec = PKCS8EncodedKeySpec(privateKey)
            val keyFactory = KeyFactory.getInstance(RSA_KEY_FACTORY_ALGORITHM)
            val privateKeyObj = keyFactory.generatePrivate(privateKeySpec)
            val cipher = Cipher.getInstance(transformation)
            cipher.init(if (!isEncrypt) Cipher.DECRYPT_MODE else Cipher.ENCRYPT_MODE, privateKeyObj)
            // Ciphertext passed for decryption must be a whole multiple of keySizeByte, or the
            // last short chunk fails in doFinal.
            for (i in message.indices step if (isEncrypt) maxBlockSize else keySizeByte) {
                val remainingSize = message.size - i
                val data = cipher.doFinal(
                    message,
                    i,
                    if (remainingSize > if (isEncrypt) {
                            maxBlockSize
                        } else {
                            keySizeByte
                        }
                    ) {
                        if (isEncrypt) maxBlockSize else keySizeByte
                    } else remainingSize
                )
                out.write(data, 0, data.size)
            }
            out.toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }
}

const val MD5_ALGORITHM = "MD5"
const val SHA1_ALGORITHM = "SHA1"
const val SHA224_ALGORITHM = "SHA224"
const val SHA256_ALGORITHM = "SHA256"
const val SHA384_ALGORITHM = "SHA384"
const val SHA512_ALGORITHM = "SHA512"
const val HMAC_MD5_ALGORITHM = "HmacMD5"
const val HMAC_SHA1_ALGORITHM = "HmacSHA1"
const val HMAC_SHA224_ALGORITHM = "HmacSHA224"
const val HMAC_SHA256_ALGORITHM = "HmacSHA256"
const val HMAC_SHA384_ALGORITHM = "HmacSHA384"
const val HMAC_SHA512_ALGORITHM = "HmacSHA512"
const val AES_ALGORITHM = "AES"
const val DES_ALGORITHM = "DES"
/**
 * Serves both as the key factory name in the sign functions and as the default cipher
 * transformation, which standard providers resolve to ECB mode with PKCS#1 padding, the padding
 * maxPlainBlockSize assumes.
 */
const val RSA_ALGORITHM = "RSA"
const val AES_CBC_TRANSFORMATION = "AES/CBC/PKCS5Padding"
const val DES_CBC_TRANSFORMATION = "DES/CBC/PKCS5Padding"
/**
 * 1024 bits gives 128-byte RSA blocks and 117-byte plaintext chunks in the block helpers.
 */
const val DEFAULT_RSA_KEY_SIZE = 1024
const val RSA_KEY_FACTORY_ALGORITHM = "RSA"
/**
 * Encodes to 8 bytes in UTF-8, matching the DES block size, and is read only by
 * symmetricCryptDefaultIv.
 */
val DEFAULT_IV = "01020304".toByteArray()
