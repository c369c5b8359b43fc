/*
 * Signs a string with SHA1withRSA using a Base64-encoded PKCS8 private key and returns the
 * signature as Base64 without line breaks.
 */
package com.elnelio.alipay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import android.util.Base64;

/**
 * 支付宝订单签名：SHA1withRSA，私钥为 PKCS8 格式的 Base64 串
 */
public class Rsa {

	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * @return Base64 编码的签名，失败时返回 null
	 */
	public static String sign(String content, String privateKey) {
		try {
			// Any failure, from bad Base64 or key bytes to a missing algorithm, is caught below
			// and becomes a null result, so callers must check for null. The content is signed as
			// UTF-8 bytes, so whoever verifies the signature must use the same encoding.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(priKey);
			signature.update(content.getBytes(DEFAULT_CHARSET));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
