/*
 * Encrypts and decrypts strings with AES/ECB/PKCS5Padding, carrying the ciphertext as Base64
 * without line breaks. The public string methods return "" for null or empty input and pass the
 * text through unchanged when the key is null. The private byte methods return an empty array on
 * any cipher failure. generateKey supplies a 128-bit AES key.
 */
package cn.jj.sdkcomtools.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {
	public static String encrypt(byte[] pass, String clearText) {
		if (clearText == null || clearText.equals("")) {
			return "";
		}

		String resText = clearText;
		if (pass != null) {
			// getBytes here and new String in decrypt use the platform default charset, so both
			// sides need the same one.
			byte[] cryptBuf = encrypt(pass, clearText.getBytes());
			resText = Base64.encodeToString(cryptBuf, Base64.NO_WRAP);
		}

		return resText;
	}

	public static String decrypt(byte[] pass, String cryptClear) {
		if (cryptClear == null || cryptClear.equals("")) {
			return "";
		}
		String resText = cryptClear;
		if (pass != null) {
			byte[] cryptBuf = Base64.decode(cryptClear, Base64.NO_WRAP);
			byte[] resBuf = decrypt(pass, cryptBuf);
			// A failed decryption yields an empty array, so the result is "" rather than an
			// exception.
			resText = new String(resBuf);
		}
		return resText;
	}

	public static byte[] generateKey() {
		byte[] raw = null;
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			kgen.init(128);
			SecretKey skey = kgen.generateKey();
			raw = skey.getEncoded();
		} catch (Exception e) {
			e.printStackTrace();

			// If key generation throws, the key falls back to the bytes of a 16-character string
			// from RandomUtils.getRandomLetters.
			raw = RandomUtils.getRandomLetters(16).getBytes();
		}

		return raw;
	}

	private static byte[] encrypt(byte[] raw, byte[] clear) {

		byte[] encrypted = new byte[0];
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			encrypted = cipher.doFinal(clear);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrypted;
	}

	private static byte[] decrypt(byte[] raw, byte[] encrypted) {
		byte[] decrypted = new byte[0];
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			decrypted = cipher.doFinal(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decrypted;
	}
}
