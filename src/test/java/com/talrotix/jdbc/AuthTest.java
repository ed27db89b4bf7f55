/*
 * Checks the ways a connection can authenticate: a user name and password in the URL or in
 * Properties, a bearer token passed directly, a token printed by an external command, and a
 * provider class named in the URL. Each check goes through userOf, which connects, runs one query
 * and returns the user name the connection reports, so a pass proves both the login and a working
 * query. The before-class connection must run first; the final empty-settings failure depends on
 * the authentication requirement it sets up.
 */
package com.talrotix.jdbc;

import static org.junit.Assert.*;

import com.talrotix.jdbc.auth.AuthContext;
import com.talrotix.jdbc.auth.BearerCredential;
import com.talrotix.jdbc.auth.Credential;
import com.talrotix.jdbc.auth.KiCredentialProvider;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 10: a connection authenticates by password, a supplied token, a command or an own provider. */
public class AuthTest
{
    static final String URL = "jdbc:talrotix:URL=http://127.0.0.1:9191/authtest";

    /** An unsigned JWT with the given claims (the server stand-in takes any non-empty token). */
    public static String jwt(String claims)
    {
        // URL-safe Base64 without padding, as JWT segments use. The header names no algorithm and
        // the signature segment after the last '.' is empty.
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".";
    }

    static final String TOKEN = jwt("{\"sub\":\"alice\",\"preferred_username\":\"alice@example.test\"}");

    /** The connection's user name, after one query. */
    static String userOf(String settings, Properties props) throws SQLException
    {
        // The settings string is appended to the base URL, so it starts with ';'. Properties
        // passed here can override values in the URL, as the password test shows.
        try (Connection conn = DriverManager.getConnection(URL + settings, props);
                ResultSet rs = conn.createStatement().executeQuery("SELECT 41 + 1"))
        {
            assertTrue(rs.next());
            assertEquals(42, rs.getInt(1));
            return conn.getMetaData().getUserName();
        }
    }

    /**
     * Returns the connection's error message. fail throws an AssertionError, which is not an
     * SQLException, so a connection that succeeds fails the test instead of returning.
     */
    static String failure(String settings)
    {
        try
        {
            userOf(settings, new Properties());
            fail("connected with " + settings);
            return null;
        }
        catch (SQLException e)
        {
            return e.getMessage();
        }
    }

    /** The first connection with a password makes the server require authentication. */
    @BeforeClass
    public static void createServer() throws SQLException
    {
        assertEquals("admin", userOf(";UID=admin;PWD=admin", new Properties()));
    }

    @Test
    public void passwordInTheUrlOrTheProperties() throws Exception
    {
        assertEquals("admin", userOf(";UID=admin;PWD=admin", new Properties()));
        Properties props = new Properties();
        props.setProperty("user", "admin");
        props.setProperty("password", "admin");
        // The user and password Properties override the wrong UID and PWD in the URL, so the
        // connection reports admin.
        assertEquals("admin", userOf(";UID=nobody;PWD=wrong", props));
        props.setProperty("password", "wrong");
        try
        {
            userOf("", props);
            fail("a wrong password connected");
        }
        catch (SQLException expected)
        {
        }
    }

    @Test
    public void suppliedTokenNamesTheUserByItsClaim() throws Exception
    {
        // The token's sub claim becomes the user name, whether the token is passed as OAuthToken
        // or as the PWD of the ki_oauth_token user.
        assertEquals("alice", userOf(";OAuthToken=" + TOKEN, new Properties()));
        assertEquals("alice", userOf(";UID=ki_oauth_token;PWD=" + TOKEN, new Properties()));
        // TokenNameClaim makes the user name come from a different claim of the same token.
        assertEquals("alice@example.test",
                userOf(";AuthMethod=oauth;Auth.token=" + TOKEN + ";TokenNameClaim=preferred_username", new Properties()));
        // A token that names nobody still passes the server's "authentication required" check.
        assertEquals("", userOf(";OAuthToken=opaque-token", new Properties()));
    }

    /**
     * After decoding, the command is printf %s followed by the token; the driver takes the
     * command's output as the token.
     */
    @Test
    public void commandPrintsTheToken() throws Exception
    {
        // '%' and ';' of a URL value are written %25 and %3B.
        assertEquals("alice", userOf(";AuthMethod=oauth;AuthProvider=command;Auth.command=printf %25s " + TOKEN,
                new Properties()));
    }

    /** A provider of the caller's own. */
    public static class Plugin implements KiCredentialProvider
    {
        @Override
        public Credential obtain(AuthContext ctx)
        {
            // The provider reads the URL's Auth.who setting through ctx.param("who"), and it
            // passes the configured name claim on to the credential.
            return BearerCredential.fromJwt(jwt("{\"sub\":\"" + ctx.param("who") + "\"}"), ctx.tokenNameClaim());
        }
    }

    @Test
    public void ownProviderClass() throws Exception
    {
        // getName gives the nested class's binary name, with '$', which is how the class is named
        // in the URL.
        assertEquals("bob", userOf(";AuthPluginClass=" + Plugin.class.getName() + ";Auth.who=bob", new Properties()));
    }

    @Test
    public void mistakesComeBackAsTheConnectionsError()
    {
        // oauth with no token and no provider gives an error that names the missing Auth.token
        // setting.
        assertTrue(failure(";AuthMethod=oauth").contains("Auth.token"));
        assertTrue(failure(";AuthMethod=magic").contains("AuthMethod"));
        // After decoding, the command echoes to standard error (>&2) and then runs exit 3; the
        // error quotes both the status and that text.
        assertTrue(failure(";AuthMethod=oauth;AuthProvider=command;Auth.command=echo no token here >%262%3B exit 3")
                .contains("exited with status 3: no token here"));
        // With no credentials at all the connection is refused, because of the authentication
        // requirement set up before the class.
        assertTrue(failure("").contains("requires authentication"));
    }
}
