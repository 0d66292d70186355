/*
 * Builds an encrypted, signed request body for a payment order. The JSON is sealed with a fresh
 * AES-GCM key, that key is wrapped with the embedded RSA public key, and an HMAC-SHA256 over a
 * fixed method and path plus the timestamp, nonce and ciphertext signs the result. encryptPayload
 * drives the whole path. decryptData reverses only the AES step, so its caller must already hold
 * the matching SecretKey. Every binary value leaves as unwrapped Base64.
 */
package com.seltebex.paymentsdk.security

import android.util.Base64
import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object EncryptionUtil {

    // ========================= CONFIG =========================
    private const val AES_ALGO   = "AES"
    private const val AES_CIPHER = "AES/GCM/NoPadding"
    private const val AES_KEY_BITS  = 128
    private const val GCM_IV_LEN    = 12
    /**
     * The tag length is in bits, so doFinal appends a 16-byte tag after the ciphertext.
     */
    private const val GCM_TAG_LEN   = 128

    private const val RSA_CIPHER = "RSA/ECB/PKCS1Padding"
    private const val HMAC_ALGO  = "HmacSHA256"

    /**
     * A Base64 X.509 key split over lines; loadServerPublicKey strips the whitespace before
     * decoding it.
     */
    private const val SERVER_PUBLIC_KEY = """
MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsZMJQJEy6c7I8hDlsyQO
h+qG5UQvO9pF40D2sw5t1dBsFgOWVppjPb2YoV70xXWpkVqxWAyY5CEM84Y1z+s3
pDdopKEH8rTBPViBOaBFp0wNTzpPsZ+9jU40o2tHyhIE0p/+hhbVfQHfopZ1vlEx
5b2kkkFls3NvMPnQX9MLE4BvdgDZoet+z1RxlQKd3CCxRVUhBcdeby8mqIOCHZRK
ISuPEgnXabEV47NCdKI6DIBT/sNmKC1bHwR2wLgD4FIgEOb6F9tPGVXm/r29+v+I
n01qpnveMT8WrKtf8Ysa6bTuduEMrjw81zQUDOVwmVfI/kpZ78wKhfwajxOkzsHy
WwIDAQAB"""


    private const val API_SECRET = "YOUR_API_SECRET"

    fun encryptPayload(jsonPayload: String, timestamp: String, nonce: String): Map<String, String> {

        val aesKey        = generateAesKey()
        val encryptedData = aesGcmEncrypt(jsonPayload, aesKey)
        val encryptedKey  = rsaEncryptKey(aesKey)

        // The signature covers the ciphertext, not the plaintext, so the receiver can check it
        // before decrypting.
        val stringToSign = buildStringToSign(timestamp, nonce, encryptedData)
        val signature    = hmacSign(stringToSign)

        return mapOf(
            "data"         to encryptedData,
            "encryptedKey" to encryptedKey,
            "signature"    to signature,
            "timestamp"    to timestamp,
            "nonce"        to nonce
        )
    }

    fun decryptData(base64Data: String, aesKey: SecretKey): String {
        return aesGcmDecrypt(base64Data, aesKey)
    }

    private fun buildStringToSign(ts: String, nonce: String, data: String): String {
        // Fields are joined by single newlines with no trailing one, so the receiver must rebuild
        // exactly this string.
        return "POST\n/api/v1/payin/order\n$ts\n$nonce\n$data"
    }

    fun generateAesKey(): SecretKey {
        val kg = KeyGenerator.getInstance(AES_ALGO)
        kg.init(AES_KEY_BITS, SecureRandom())
        return kg.generateKey()
    }

    fun aesGcmEncrypt(plainText: String, key: SecretKey): String {
        // Each call draws a new random IV, which GCM needs to avoid repeating with a key.
        val iv = ByteArray(GCM_IV_LEN).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(AES_CIPHER)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(GCM_TAG_LEN, iv))

        val cipherText = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))

        // iv (12 bytes) + cipherText (includes auth tag at end)
        val combined = ByteBuffer.allocate(iv.size + cipherText.size)
            .apply { put(iv); put(cipherText) }
            .array()

        return Base64.encodeToString(combined, Base64.NO_WRAP)
    }



    fun aesGcmDecrypt(base64Data: String, key: SecretKey): String {
        val combined = Base64.decode(base64Data, Base64.NO_WRAP)

        // For a 5-byte message, the decoded 33 bytes split into bytes 0–11 as the IV and bytes
        // 12–32 as ciphertext plus tag. doFinal then checks the tag and throws on mismatch.
        val iv         = combined.copyOfRange(0, GCM_IV_LEN)
        val cipherText = combined.copyOfRange(GCM_IV_LEN, combined.size)

        val cipher = Cipher.getInstance(AES_CIPHER)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(GCM_TAG_LEN, iv))

        return String(cipher.doFinal(cipherText), Charsets.UTF_8)
    }


    private fun rsaEncryptKey(aesKey: SecretKey): String {
        // RSA encrypts the UTF-8 bytes of the key's Base64 text, which is 24 characters for 16
        // bytes, so the receiver must Base64-decode after unwrapping.
        val aesKeyBase64 = Base64.encodeToString(aesKey.encoded, Base64.NO_WRAP)
        val pub = loadServerPublicKey()

        val cipher = Cipher.getInstance(RSA_CIPHER)
        cipher.init(Cipher.ENCRYPT_MODE, pub)

        return Base64.encodeToString(
            cipher.doFinal(aesKeyBase64.toByteArray(Charsets.UTF_8)),
            Base64.NO_WRAP
        )
    }

    private fun loadServerPublicKey(): PublicKey {
        val clean = SERVER_PUBLIC_KEY.replace(Regex("\\s+"), "")
        val keyBytes = Base64.decode(clean, Base64.DEFAULT)
        return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(keyBytes))
    }

    private fun hmacSign(data: String): String {
        val mac = Mac.getInstance(HMAC_ALGO)
        // The HMAC key is the UTF-8 bytes of API_SECRET, and the 32-byte digest comes back as 44
        // Base64 characters.
        val key = SecretKeySpec(API_SECRET.toByteArray(Charsets.UTF_8), HMAC_ALGO)
        mac.init(key)
        val sig = mac.doFinal(data.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(sig, Base64.NO_WRAP)
    }
}
