package com.talrotix.jdbc.auth;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.sql.SQLException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The signed client assertion of the jwt-bearer grant (RFC 7523): a JWT issued by and about the
 * client, for the token endpoint, signed RS256 or ES256 with the client's private key.
 */
final class JwtAssertion {

    /** Seconds the assertion stays valid. */
    private static final long LIFETIME_SECONDS = 300;

    private JwtAssertion() {
    }

    /** Signs an assertion with the unencrypted PKCS#8 PEM key in {@code privateKeyFile}. */
    static String create(String privateKeyFile, String keyId, String clientId, String audience)
            throws SQLException {
        PrivateKey key = readKey(privateKeyFile);
        boolean ec = key instanceof ECPrivateKey;
        if (ec && ((ECPrivateKey) key).getParams().getCurve().getField().getFieldSize() != 256)
            throw new SQLException("Auth.privateKeyFile holds an EC key that is not P-256, which ES256 needs.", "08001");

        Map<String, Object> header = new LinkedHashMap<>();
        header.put("alg", ec ? "ES256" : "RS256");
        header.put("typ", "JWT");
        if (keyId != null && !keyId.trim().isEmpty()) header.put("kid", keyId.trim());

        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("iss", clientId);
        claims.put("sub", clientId);
        claims.put("aud", audience);
        claims.put("iat", now);
        claims.put("exp", now + LIFETIME_SECONDS);
        claims.put("jti", UUID.randomUUID().toString());

        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        try {
            ObjectMapper json = new ObjectMapper();
            String signingInput = b64.encodeToString(json.writeValueAsBytes(header)) + "."
                    + b64.encodeToString(json.writeValueAsBytes(claims));
            // JWS wants ES256 signatures as raw R||S (64 bytes), which the P1363 form is, not DER.
            Signature signer = Signature.getInstance(ec ? "SHA256withECDSAinP1363Format" : "SHA256withRSA");
            signer.initSign(key);
            signer.update(signingInput.getBytes(StandardCharsets.US_ASCII));
            return signingInput + "." + b64.encodeToString(signer.sign());
        } catch (GeneralSecurityException | JsonProcessingException e) {
            throw new SQLException("Could not sign the client assertion: " + e.getMessage(), "08001", e);
        }
    }

    private static PrivateKey readKey(String file) throws SQLException {
        String pem;
        try {
            pem = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.US_ASCII);
        } catch (IOException | RuntimeException e) {
            throw new SQLException("Could not read Auth.privateKeyFile " + file + ": " + e, "08001", e);
        }
        int begin = pem.indexOf("-----BEGIN PRIVATE KEY-----");
        int end = pem.indexOf("-----END PRIVATE KEY-----");
        if (begin < 0 || end < begin)
            throw new SQLException("Auth.privateKeyFile " + file
                    + " is not an unencrypted PKCS#8 PEM key (-----BEGIN PRIVATE KEY-----).", "08001");
        byte[] der;
        try {
            der = Base64.getMimeDecoder().decode(pem.substring(begin + 27, end));
        } catch (IllegalArgumentException e) {
            throw new SQLException("Auth.privateKeyFile " + file + " holds no readable key.", "08001", e);
        }
        for (String algorithm : new String[] {"RSA", "EC"}) {
            try {
                return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(der));
            } catch (GeneralSecurityException e) {
                // Try the next key type.
            }
        }
        throw new SQLException("Auth.privateKeyFile " + file + " holds neither an RSA nor an EC private key.", "08001");
    }
}
