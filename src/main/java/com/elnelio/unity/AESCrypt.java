/*
 * Turns a key string into a cached AES key and converts strings to and from Base64 ciphertext.
 * What encrypt returns is what decrypt expects with urlSafe true.
 */
package com.elnelio.unity;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密工具：请求参数 json、本地保存的密码、eisbn 列等都用它加密。
 * AES 密钥 = 密钥字符串 UTF-8 的 SHA-256 的前 16 字节（任意长度的密钥都同样派生）；
 * AES/ECB/PKCS5Padding，同一明文得到同一密文（DBAdapter 用密文做查询条件）；
 * 密文为 URL 安全的 Base64（无填充），放进 URL 或表单字段都不会变。
 */
public class AESCrypt {

	/**
	 * One instance per key string. getInstance is synchronized because HashMap is not thread-safe.
	 */
	private static final Map<String, AESCrypt> INSTANCES = new HashMap<String, AESCrypt>();

	private final SecretKeySpec keySpec;

	private AESCrypt(String key) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
			keySpec = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized AESCrypt getInstance(String key) {
		AESCrypt crypt = INSTANCES.get(key);
		if (crypt == null) {
			crypt = new AESCrypt(key);
			INSTANCES.put(key, crypt);
		}
		return crypt;
	}

	/** 加密，返回 URL 安全的 Base64 文本 */
	public String encrypt(String data) throws Exception {
		// A new Cipher on each call leaves the shared cached instance without per-call state, so
		// it can be used from several threads.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		byte[] out = cipher.doFinal(data.getBytes("UTF-8"));
		// Padding always adds bytes. An empty string gives one 16-byte block, which is 22
		// characters, and 20 bytes of text give 32 bytes, which is 43 characters.
		return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
	}

	/**
	 * 解密
	 * @param urlSafe true：密文为 URL 安全的 Base64（encrypt 的输出）；false：标准 Base64
	 */
	public String decrypt(String data, boolean urlSafe) throws Exception {
		// Surrounding whitespace is trimmed first. doFinal throws when the padding does not check
		// out, for example with another key.
		byte[] in = urlSafe ? Base64.getUrlDecoder().decode(data.trim())
				: Base64.getDecoder().decode(data.trim());
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		return new String(cipher.doFinal(in), "UTF-8");
	}
}
