package com.talrotix.jdbc;

import static org.junit.Assert.*;

import com.talrotix.jdbc.auth.TokenCache;
import com.talrotix.stubs.idp.IdentityProvider;

import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.sql.SQLException;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 10: the OAuth grants, each against the identity provider stand-in, and the token cache. */
public class OAuthGrantTest
{
    static Path rsaKey, ecKey;
    static IdentityProvider idp;
    static String base;

    /** Writes the key pair as PEM files; returns the private one. */
    private static Path pem(KeyPair pair, String name) throws Exception
    {
        Path dir = Files.createTempDirectory("oauth");
        Files.writeString(dir.resolve(name + ".pub.pem"), "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(pair.getPublic().getEncoded()) + "\n-----END PUBLIC KEY-----\n");
        return Files.writeString(dir.resolve(name + ".pem"), "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(pair.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n");
    }

    @BeforeClass
    public static void startIdentityProvider() throws Exception
    {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
        ec.initialize(new ECGenParameterSpec("secp256r1"));
        rsaKey = pem(rsa.generateKeyPair(), "rsa");
        ecKey = pem(ec.generateKeyPair(), "ec");
        idp = IdentityProvider.start("0", "alice", "3600", "app:s3cret", "web",
                "signer:@" + rsaKey.resolveSibling("rsa.pub.pem"), "ecsigner:@" + ecKey.resolveSibling("ec.pub.pem"));
        base = idp.baseUrl();
        AuthTest.createServer();
    }

    @AfterClass
    public static void stopIdentityProvider()
    {
        idp.stop();
    }

    @Before
    public void forgetTokens()
    {
        TokenCache.clear();
    }

    /** The connection's user name, after one query (on the database of {@link AuthTest}). */
    private static String userOf(String settings) throws SQLException
    {
        return AuthTest.userOf(";AuthMethod=oauth" + settings, new Properties());
    }

    private static String failure(String settings)
    {
        return AuthTest.failure(";AuthMethod=oauth" + settings);
    }

    private static String last(IdentityProvider provider)
    {
        List<String> served = provider.served();
        return served.get(served.size() - 1);
    }

    /** Connects while a "browser" follows the sign-in URL the driver prints: the stand-in consents at once. */
    private static String signIn(String settings) throws Exception
    {
        PrintStream err = System.err;
        System.setErr(new PrintStream(err, true)
        {
            @Override
            public void println(String line)
            {
                super.println(line);
                int at = line.indexOf("http://");
                if (!line.contains("sign in") || at < 0)
                    return;
                try
                {
                    HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build().send(
                            HttpRequest.newBuilder(URI.create(line.substring(at))).build(),
                            HttpResponse.BodyHandlers.discarding());
                }
                catch (Exception e)
                {
                    throw new IllegalStateException(e);
                }
            }
        });
        try
        {
            return userOf(settings);
        }
        finally
        {
            System.setErr(err);
        }
    }

    @Test
    public void clientCredentialsByIssuerOrTokenEndpointAndVendorTemplates() throws Exception
    {
        String app = ";OAuthGrant=client_credentials;Auth.clientId=app;Auth.clientSecret=s3cret";
        assertEquals("app", userOf(app + ";Auth.issuer=" + base));
        assertEquals("app", userOf(app + ";Auth.tokenEndpoint=" + base + "/token;Auth.scope=reports"));
        assertEquals("client_credentials for app at " + base + " scope reports", last(idp));
        // Entra: the issuer is <authorityHost>/<tenantId>/v2.0, the scope <applicationIdUri>/.default.
        assertEquals("app", userOf(app + ";Auth.tenantId=contoso;Auth.authorityHost=" + base
                + ";Auth.applicationIdUri=api://talrotix"));
        assertEquals("client_credentials for app at " + base + "/contoso/v2.0 scope api://talrotix/.default", last(idp));
        // Okta's template makes an https issuer from Auth.oktaDomain; an explicit Auth.issuer wins.
        assertEquals("app", userOf(app + ";AuthProvider=okta;Auth.oktaDomain=example.test;Auth.issuer=" + base
                + "/oauth2/default"));
        assertEquals("client_credentials for app at " + base + "/oauth2/default", last(idp));

        assertTrue(failure(";OAuthGrant=client_credentials;Auth.issuer=" + base + ";Auth.clientSecret=s3cret")
                .contains("requires Auth.clientId"));
        assertTrue(failure(";OAuthGrant=client_credentials;Auth.issuer=" + base + ";Auth.clientId=app;Auth.clientSecret=no")
                .contains("invalid_client"));
    }

    @Test
    public void authorizationCodeWithAndWithoutSecretThroughThePrintedUrl() throws Exception
    {
        String code = ";OAuthGrant=authorization_code;Auth.openBrowser=false;Auth.browserTimeoutSeconds=10";
        assertEquals("alice", signIn(code + ";Auth.clientId=web;Auth.issuer=" + base));
        assertEquals("authorization_code for web at " + base, last(idp));
        // A confidential client, through the Entra template: the interactive scope adds offline_access.
        assertEquals("alice", signIn(code + ";Auth.clientId=app;Auth.clientSecret=s3cret;AuthProvider=entra"
                + ";Auth.tenantId=contoso;Auth.authorityHost=" + base + ";Auth.resource=api://talrotix"));
        assertEquals("authorization_code for app at " + base + "/contoso/v2.0 scope api://talrotix/.default offline_access",
                last(idp));
        // The provider refuses a client it does not know; its answer reaches the redirect listener.
        try
        {
            signIn(code + ";Auth.clientId=stranger;Auth.issuer=" + base);
            fail("an unknown client signed in");
        }
        catch (SQLException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("access_denied"));
        }
    }

    @Test
    public void jwtBearerSignsWithRsaOrEcKeys() throws Exception
    {
        String jwt = ";OAuthGrant=jwt-bearer";
        assertEquals("signer", userOf(jwt + ";Auth.issuer=" + base + ";Auth.clientId=signer;Auth.keyId=k1"
                + ";Auth.privateKeyFile=" + rsaKey));
        assertEquals("ecsigner", userOf(jwt + ";Auth.tokenEndpoint=" + base + "/token;Auth.clientId=ecsigner"
                + ";Auth.privateKeyFile=" + ecKey));
        assertEquals("urn:ietf:params:oauth:grant-type:jwt-bearer for ecsigner at " + base, last(idp));
    }

    @Test
    public void tokensAreReusedRenewedByRefreshTokenOrNotCached() throws Exception
    {
        IdentityProvider shortLived = IdentityProvider.start("0", "bob", "3", "app:s3cret");
        try
        {
            String app = ";OAuthGrant=client_credentials;Auth.issuer=" + shortLived.baseUrl()
                    + ";Auth.clientId=app;Auth.clientSecret=s3cret";
            userOf(app);
            userOf(app);
            assertEquals(1, shortLived.served().size());
            // Inside the refresh window (the last 20 % of the 3 s lifetime) the refresh token renews it.
            Thread.sleep(2600);
            userOf(app);
            assertTrue(last(shortLived), last(shortLived).startsWith("refresh_token for app"));
            userOf(app + ";OAuthTokenCache=none");
            userOf(app + ";OAuthTokenCache=none");
            assertEquals(4, shortLived.served().size());
            assertTrue(last(shortLived), last(shortLived).startsWith("client_credentials"));
        }
        finally
        {
            shortLived.stop();
        }
    }
}
