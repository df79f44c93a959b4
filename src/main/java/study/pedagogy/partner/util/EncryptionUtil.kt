/*
 * Decrypts Base64-encoded AES payloads using a key string built by getSecret from a type prefix, a
 * caller-supplied id and the logged-in account email. decrypt returns an empty string on any
 * failure.
 */
package study.pedagogy.partner.util

import java.nio.charset.Charset
import java.security.Key
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class EncryptionUtil {

    companion object {
        private const val ALGORITHM = "AES/ECB/PKCS5PADDING"
        private const val KEY_LENGTH = 16
        private const val ENC_KEY_TEST = "pt"
        private const val ENC_KEY_PRACTICE_BY_BOOK = "pbb"
        private const val SEPARATOR = "#"
        private const val SEPARATOR_ZOOM = ":#:"

        /**
         * Decodes Base64 with DEFAULT flags, decrypts and reads UTF-8. Any exception, such as a
         * wrong key length or bad padding, is printed and "" is returned, so callers cannot tell a
         * failure from an empty plaintext.
         */
        fun decrypt(encdata: String, secret: String): String {
            try {
                val key = getKey(secret)
                val cipher: Cipher =
                        Cipher.getInstance(ALGORITHM)

                cipher.init(Cipher.DECRYPT_MODE, key)
                return cipher.doFinal(android.util.Base64.decode(encdata, android.util.Base64.DEFAULT)).toString(charset = Charsets.UTF_8)
            } catch (e: Exception) {
                println("Error while decrypting: $e")
            }
            return ""
        }

        /**
         * AES accepts only 16, 24 or 32 key bytes, and cipher.init enforces that, not this method.
         * A null key also makes init throw, which decrypt catches.
         */
        private fun getKey(myKey: String): Key? {
            var key: Key? = null
            try {
                key = SecretKeySpec(myKey.toByteArray(Charset.forName("UTF-8")), "AES")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return key
        }

        /**
         * A testType of 0 picks one prefix and any other value picks the second. The key is built
         * as prefix#uniqueId#email, with a null email appended as "null", and cut to 16
         * characters. With prefix "pt" and id "42", "pt#42#" takes 6 characters, so only the first
         * 10 of the email are used. Anything shorter than 16 gives "".
         */
        fun getSecret(uniqueId: String, testType: Int): String {
            val key = if (testType == 0) ENC_KEY_TEST else ENC_KEY_PRACTICE_BY_BOOK
            val decKey: String =
                    StringBuilder().append(key).append(SEPARATOR).append(uniqueId).append(
                            SEPARATOR
                    ).append(SharedPreferenceUtil.getLoginData().accountInformation?.email)
                            .toString()

            return if (decKey.length >= KEY_LENGTH) {
                decKey.substring(0, KEY_LENGTH)
            } else ""
        }
    }
}
