package com.cyridor.stub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Stands in for Eway's side of its client-side encryption: the merchant's RSA key pair (data/eway_key.pem, a PKCS#8
 * private key made once with openssl) whose public key the dispatch stand-in hands to the app for processor 2, and
 * the decryption of the "eCrypted:" fields the app sends back (RSA, PKCS#1 v1.5 padding, base64).
 */
final class EwayKeys {
    private static RSAPrivateCrtKey privateKey;

    private EwayKeys() {
    }

    private static synchronized RSAPrivateCrtKey privateKey() throws Exception {
        if (privateKey == null) {
            String pem = new String(Files.readAllBytes(Paths.get(StubServer.DATA, "eway_key.pem")), StandardCharsets.US_ASCII);
            byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[^-]+-----", ""));
            privateKey = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        }
        return privateKey;
    }

    /** The public key as base64 of its X.509 (SubjectPublicKeyInfo) form, as the app's EwayCSE takes it. */
    static String publicKey() throws Exception {
        RSAPrivateCrtKey key = privateKey();
        return Base64.getEncoder().encodeToString(KeyFactory.getInstance("RSA")
                .generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())).getEncoded());
    }

    /**
     * The plain text of a field the app encrypted, with or without its "eCrypted:" prefix.
     *
     * @throws Exception when it is not base64 of a text encrypted with this pair's public key
     */
    static String decrypt(String sent) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey());
        byte[] data = Base64.getDecoder().decode(sent.startsWith("eCrypted:") ? sent.substring(9) : sent);
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
