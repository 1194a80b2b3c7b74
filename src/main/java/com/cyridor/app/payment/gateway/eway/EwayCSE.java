package com.cyridor.app.payment.gateway.eway;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Client-side encryption of card fields for Eway: RSA (PKCS#1 v1.5 padding) with the merchant's public key, which
 * is given as base64 of its X.509 (SubjectPublicKeyInfo) form, with or without PEM armour.
 */
public class EwayCSE {
	private static final String CIPHER = "RSA/ECB/PKCS1Padding";

	private final PublicKey publicKey;

	/**
	 * @throws IllegalArgumentException when the key is not an RSA public key in that form
	 */
	public EwayCSE(String key) {
		try {
			byte[] der = Base64.decode(key.replaceAll("-----[^-]+-----|\\s", ""), Base64.DEFAULT);
			publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
		} catch (GeneralSecurityException | RuntimeException e) {
			throw new IllegalArgumentException("Not an RSA public key", e);
		}
	}

	/**
	 * The UTF-8 text encrypted with the public key, in base64 without line breaks.
	 */
	public String RSAEncrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("RSA encryption failed", e);
		}
	}
}
