/*
 * Holds one static RSA public key, parsed from a Base64 X.509 blob by loadPublicKey. Each call
 * builds a new PKCS#1 cipher from that key to turn UTF-8 text into Base64 ciphertext or back.
 */
package com.taldatec.account.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 账号服务器公钥：发送的密码用它加密，服务器用私钥加密的密码（游客密码）用它解密
 */
public class RSAUtils {
	private static PublicKey publicKey;

	public static void loadPublicKey(String base64Key) {
		try {
			// On a bad key the error is only printed and the previous key, or null, stays in
			// place; later encrypt or decrypt calls then throw from cipher.init.
			publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		// A fresh Cipher per call means concurrent callers of these static methods never share one
		// instance.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, publicKey);
		return cipher;
	}

	/** 加密后Base64 */
	public static String encryptWithRSA(String plain) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("utf-8")), Base64.NO_WRAP);
	}

	public static String decryptWithRSA(String base64Cipher) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(base64Cipher, Base64.DEFAULT)), "utf-8");
	}
}
