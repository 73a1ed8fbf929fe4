// Stand-in for the QWeather Android SDK 5 (com.qweather.sdk), not served by any registry here: the Ed25519 JWT signer (net.i2p.crypto:eddsa).
package com.qweather.sdk;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import net.i2p.crypto.eddsa.EdDSAEngine;
import net.i2p.crypto.eddsa.EdDSAPrivateKey;

public class JWTGenerator {
    private final String privateKey;
    private final String projectId;
    private final String keyId;

    public JWTGenerator(String privateKey, String projectId, String keyId) {
        this.privateKey = privateKey;
        this.projectId = projectId;
        this.keyId = keyId;
    }

    // The key is a PKCS#8 Ed25519 key, with or without its PEM armour; tokens start 30 s back and last 15 minutes.
    public String generate() throws GeneralSecurityException {
        long iat = System.currentTimeMillis() / 1000 - 30;
        String content = b64(("{\"alg\":\"EdDSA\",\"kid\":\"" + keyId + "\"}").getBytes(StandardCharsets.UTF_8)) + "."
                + b64(("{\"sub\":\"" + projectId + "\",\"iat\":" + iat + ",\"exp\":" + (iat + 900) + "}").getBytes(StandardCharsets.UTF_8));
        byte[] der = Base64.getDecoder().decode(privateKey.replaceAll("-----[A-Z ]+-----|\\s", ""));
        EdDSAEngine engine = new EdDSAEngine(MessageDigest.getInstance("SHA-512"));
        engine.initSign(new EdDSAPrivateKey(new PKCS8EncodedKeySpec(der)));
        return content + "." + b64(engine.signOneShot(content.getBytes(StandardCharsets.UTF_8)));
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
