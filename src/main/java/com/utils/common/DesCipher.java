/*
 * Decrypts Base64 text with DES in CBC mode and PKCS7 padding into a UTF-8 string, and hands back
 * the input whenever any step throws.
 */
package com.utils.common;

import android.util.Base64;

import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {

	// Returns the message unchanged if it can't be decrypted
	public static String decryptDes(String sKey, String message) {
		// Preset to the input so that the catch below returns it unchanged, for example on bad
		// Base64 or a wrong key.
		String decryptedString = message;
		try {
			// The key string's default-charset bytes serve as both the key and the IV. DES CBC
			// needs an 8-byte IV, so a key of any other length makes init throw.
			byte[] keyBytes = sKey.getBytes();
			byte[] ivBytes = sKey.getBytes();
			IvParameterSpec vektor = new IvParameterSpec(ivBytes);
			SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DES");
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec, vektor);
			byte[] rencrypted = Base64.decode(message, Base64.DEFAULT);
			byte[] input = new byte[cipher.getOutputSize(rencrypted.length)];
			ByteArrayOutputStream bais = new ByteArrayOutputStream();
			bais.write(cipher.doFinal(rencrypted));
			byte[] descryptedBytes = bais.toByteArray();
			bais.close();
			decryptedString = new String(descryptedBytes, "UTF8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decryptedString;
	}
}
