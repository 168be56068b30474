package com.pritetec.configurator.utility;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The project's own cipher (AES in CBC mode, PKCS5 padding) with a fixed key and IV, used for
 * encrypted project exports, BWP packages, encrypted files and the licence. A new Cipher is handed
 * out on every call, since a Cipher keeps state and is not thread-safe.
 */
public class Encryption {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static final byte[] KEY = {
		(byte) 0x3A, (byte) 0x91, (byte) 0x5C, (byte) 0x07, (byte) 0xE2, (byte) 0x6B, (byte) 0x14, (byte) 0xD8,
		(byte) 0x49, (byte) 0xA3, (byte) 0x2F, (byte) 0x70, (byte) 0xBE, (byte) 0x15, (byte) 0x88, (byte) 0xC6 };

	private static final byte[] IV = {
		(byte) 0x5E, (byte) 0x02, (byte) 0x9B, (byte) 0xF4, (byte) 0x31, (byte) 0x7D, (byte) 0xA6, (byte) 0x1C,
		(byte) 0xC8, (byte) 0x63, (byte) 0x0F, (byte) 0xD5, (byte) 0x27, (byte) 0x94, (byte) 0x4A, (byte) 0xEB };

	private static Cipher getCipherInstance(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return cipher;
	}

	public static Cipher getEncryptedCipherInstance() throws GeneralSecurityException {
		return getCipherInstance(Cipher.ENCRYPT_MODE);
	}

	public static Cipher getDecryptedCipherInstance() throws GeneralSecurityException {
		return getCipherInstance(Cipher.DECRYPT_MODE);
	}

	public static byte[] encrypt(byte[] plainBytes) throws GeneralSecurityException {
		return getEncryptedCipherInstance().doFinal(plainBytes);
	}

	/**
	 * The decrypted bytes are read with the platform default charset, the one String.getBytes()
	 * used before encrypt.
	 */
	public static StringBuffer decrypt(byte[] encryptedBytes) throws GeneralSecurityException {
		return new StringBuffer(new String(getDecryptedCipherInstance().doFinal(encryptedBytes)));
	}
}
