package com.melvira.www.util

import android.util.Base64

import java.nio.charset.Charset
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec

import javax.crypto.Cipher

object RSAUtil {
    //加密公钥
    const val PUBLIC_KEY =
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDCoO+ySg77qo14J2rfBvypESH57ekOSZBeYIfrfU/8iMcjHafZGtk6cRwgLJ7/U+RbYWyufwaRe+2yie96YdA7QlhxJaxRjIpnwWNu5V9S9GtDph3du53jycSbw49wV52/RKGnExOSyyT//sokJtY9OTo3ZwojkkIXO1up5D3i4QIDAQAB"
    /**
     * Encrypts str with an X.509, Base64-encoded public key using RSA with PKCS#1 v1.5 padding and
     * returns Base64 text. Any failure, including input longer than the key size minus 11 bytes,
     * yields an empty string, never null. The key is the system property backend.rsa.key when it is
     * set (the backend's key, as backend.url is its address), PUBLIC_KEY when it is not.
     */
    fun rsaEncode(
        str: String,
        key: String = System.getProperty("backend.rsa.key") ?: PUBLIC_KEY
    ): String? {
        var encrypted = ""
        try {
            // 获得加密公钥
            val binaryKey = Base64.decode(key, Base64.DEFAULT)
            val publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(binaryKey)) as RSAPublicKey
            // 取得待加密数据
            val data = str.toByteArray(Charset.forName("UTF-8"))
            // 对数据加密
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)
            // Base64.DEFAULT wraps lines and ends with a newline, so the result contains line
            // breaks.
            encrypted = Base64.encodeToString(cipher.doFinal(data), Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return encrypted
    }
}
