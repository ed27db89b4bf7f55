package com.talrotix.jdbc.auth;

import static org.junit.Assert.*;

import com.talrotix.jdbc.AuthTest;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The rules the ways of authenticating rest on: selection, token claims and expiry, sign-in pieces. */
public class AuthRulesTest
{
    interface Call
    {
        Object run() throws Exception;
    }

    private static String error(Call call) throws Exception
    {
        try
        {
            call.run();
            fail("no error");
            return null;
        }
        catch (SQLException e)
        {
            assertEquals("08001", e.getSQLState());
            return e.getMessage();
        }
    }

    private static AuthContext ctx(String... keyValues)
    {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
            params.put(keyValues[i], keyValues[i + 1]);
        return new AuthContext(null, params, null, null, "sub");
    }

    @Test
    public void selectsByPluginMethodProviderAndGrant() throws Exception
    {
        AuthContext c = ctx("clientId", "c", "clientSecret", "s", "tokenEndpoint", "http://127.0.0.1:1/t", "command", "true");
        assertTrue(ProviderRegistry.select(AuthMethod.PASSWORD, null, null, null, c) instanceof PasswordProvider);
        assertTrue(ProviderRegistry.select(AuthMethod.OAUTH, null, null, null, c) instanceof PassthroughProvider);
        assertTrue(ProviderRegistry.select(AuthMethod.OAUTH, null, " Command ", null, c) instanceof CommandProvider);
        assertTrue(ProviderRegistry.select(AuthMethod.OAUTH, OAuthGrant.CLIENT_CREDENTIALS, null, null, c)
                instanceof ClientCredentialsProvider);
        assertTrue(ProviderRegistry.select(AuthMethod.OAUTH, OAuthGrant.CLIENT_CREDENTIALS, null, null,
                c.withParams(Map.of("tenantId", "t"))) instanceof TemplateProvider);
        // A plugin overrides everything else.
        assertTrue(ProviderRegistry.select(AuthMethod.PASSWORD, OAuthGrant.JWT_BEARER, "x",
                AuthTest.Plugin.class.getName(), c) instanceof AuthTest.Plugin);
    }

    @Test
    public void selectionErrorsSayWhatIsWrong() throws Exception
    {
        AuthContext c = ctx("command", "true");
        assertTrue(error(() -> AuthMethod.fromString("magic")).contains("Unknown AuthMethod 'magic'"));
        assertTrue(error(() -> OAuthGrant.fromString("magic")).contains("Unknown OAuthGrant 'magic'"));
        assertTrue(error(() -> ProviderRegistry.select(AuthMethod.PASSWORD, OAuthGrant.CLIENT_CREDENTIALS, null, null, c))
                .contains("only meaningful with AuthMethod=oauth"));
        assertTrue(error(() -> ProviderRegistry.select(AuthMethod.PASSWORD, null, "command", null, c))
                .contains("not used with AuthMethod=password"));
        assertTrue(error(() -> ProviderRegistry.select(AuthMethod.OAUTH, OAuthGrant.CLIENT_CREDENTIALS, "command", null, c))
                .contains("Remove one of them"));
        assertTrue(error(() -> ProviderRegistry.select(AuthMethod.OAUTH, null, "acme", null, c)).contains("'command'"));
        assertTrue(error(() -> ProviderRegistry.select(AuthMethod.OAUTH, null, "entra", null, c)).contains("needs an OAuthGrant"));
        assertTrue(error(() -> ProviderRegistry.select(AuthMethod.KERBEROS, null, null, null, c)).contains("not available"));
        assertTrue(error(() -> ProviderRegistry.select(AuthMethod.OAUTH, OAuthGrant.DEVICE_CODE, null, null, c))
                .contains("not available"));
        assertTrue(error(() -> ProviderRegistry.select(AuthMethod.OAUTH, OAuthGrant.CLIENT_CREDENTIALS, null, null,
                ctx("clientId", "c"))).contains("requires Auth.clientSecret"));
        assertTrue(error(() -> ProviderRegistry.select(AuthMethod.OAUTH, OAuthGrant.AUTHORIZATION_CODE, null, null,
                ctx("clientId", "c", "tokenEndpoint", "http://127.0.0.1:1/t"))).contains("needs an identity provider"));
        assertTrue(error(() -> ProviderRegistry.select(AuthMethod.OAUTH, null, null, "no.such.Plugin", c)).contains("not found"));
        assertTrue(error(() -> ProviderRegistry.select(AuthMethod.OAUTH, null, null, "java.lang.String", c))
                .contains("does not implement"));
    }

    @Test
    public void tokenClaimsAndExpiry() throws Exception
    {
        long exp = Instant.now().getEpochSecond() + 3600;
        BearerCredential b = BearerCredential.fromJwt(AuthTest.jwt("{\"sub\":\"alice\",\"uid\":42,\"exp\":" + exp + "}"), "sub");
        assertEquals("alice", b.userName());
        assertEquals(Instant.ofEpochSecond(exp), b.expiresAt());
        assertEquals("42", BearerCredential.fromJwt(b.token(), "uid").userName());
        assertNull(BearerCredential.fromJwt(b.token(), "email").userName());
        assertNull(BearerCredential.fromJwt("opaque", "sub").expiresAt());
        // expires_in of a token response wins over the token's own exp.
        Credential r = ClientCredentialsProvider.fromTokenResponse(Map.of("access_token", b.token(), "expires_in", 60), "sub");
        assertTrue(r.expiresAt().isBefore(Instant.now().plusSeconds(61)));

        // The cache hands a credential on until it expires (or comes within its refresh margin), then renews it.
        TokenCache.clear();
        TokenCache.Key key = new TokenCache.Key("oauth", null, "command", null, null, null, null, 0);
        List<Credential> stale = new ArrayList<>();
        TokenCache.CredentialSupplier fresh = prior -> { stale.add(prior); return b; };
        assertSame(b, TokenCache.get("memory", key, fresh));
        assertSame(b, TokenCache.get("memory", key, fresh));
        assertEquals(1, stale.size());
        BearerCredential expired = new BearerCredential("t", Instant.now().minusSeconds(1), null, null);
        TokenCache.clear();
        TokenCache.get("memory", key, prior -> expired);
        assertSame(b, TokenCache.get("memory", key, fresh));
        assertSame(expired, stale.get(1));
        TokenCache.get("none", key, fresh);
        assertEquals(3, stale.size());
    }

    @Test
    public void signInRedirectAndPkce() throws Exception
    {
        assertEquals("abc", RedirectHandler.handle(Map.of("code", "abc", "state", "s1"), "s1").code());
        assertTrue(RedirectHandler.handle(Map.of("code", "abc", "state", "s2"), "s1").failure().contains("different state"));
        assertTrue(RedirectHandler.handle(Map.of("code", "abc"), "s1").failure().contains("no state"));
        assertTrue(RedirectHandler.handle(Map.of("state", "s1"), "s1").failure().contains("no authorization code"));
        RedirectHandler.Result denied = RedirectHandler.handle(
                Map.of("error", "access_denied", "error_description", "<no>", "state", "s1"), "s1");
        assertTrue(denied.failure().contains("access_denied (<no>)"));
        assertTrue(denied.html().contains("&lt;no&gt;"));
        assertNotNull(RedirectHandler.handle(null, "s1").failure());

        Pkce pkce = Pkce.generate();
        assertTrue(pkce.verifier().matches("[A-Za-z0-9._~-]{43,128}"));
        assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256")
                .digest(pkce.verifier().getBytes(StandardCharsets.US_ASCII))), pkce.challenge());
    }

    @Test
    public void assertionIsSignedRs256OrEs256() throws Exception
    {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
        ec.initialize(new ECGenParameterSpec("secp256r1"));
        for (KeyPair pair : new KeyPair[] { rsa.generateKeyPair(), ec.generateKeyPair() })
        {
            Path pem = Files.createTempFile("key", ".pem");
            Files.writeString(pem, "-----BEGIN PRIVATE KEY-----\n"
                    + Base64.getMimeEncoder().encodeToString(pair.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n");
            String[] jwt = JwtAssertion.create(pem.toString(), "k1", "client", "http://127.0.0.1:1/token").split("\\.");
            Files.delete(pem);
            Base64.Decoder b64 = Base64.getUrlDecoder();
            String header = new String(b64.decode(jwt[0]), StandardCharsets.UTF_8);
            String claims = new String(b64.decode(jwt[1]), StandardCharsets.UTF_8);
            boolean isEc = pair.getPrivate().getAlgorithm().equals("EC");
            assertTrue(header, header.contains(isEc ? "\"ES256\"" : "\"RS256\"") && header.contains("\"kid\":\"k1\""));
            assertTrue(claims, claims.contains("\"iss\":\"client\",\"sub\":\"client\",\"aud\":\"http://127.0.0.1:1/token\""));
            byte[] signature = b64.decode(jwt[2]);
            if (isEc)
                assertEquals(64, signature.length); // JWS form R||S, not DER
            Signature verifier = Signature.getInstance(isEc ? "SHA256withECDSAinP1363Format" : "SHA256withRSA");
            verifier.initVerify(pair.getPublic());
            verifier.update((jwt[0] + "." + jwt[1]).getBytes(StandardCharsets.US_ASCII));
            assertTrue(verifier.verify(signature));
        }
        assertTrue(error(() -> JwtAssertion.create("/no/such/key.pem", null, "c", "a")).contains("Could not read"));
    }
}
