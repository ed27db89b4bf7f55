/*
 * Runs the OAuth authorization code grant with PKCE for a connection. obtain resolves the
 * authorization and token endpoints, binds a loopback HTTP listener, sends the user to the
 * authorization endpoint through a browser launcher, waits for the redirect, then trades the
 * returned code for a token. The listener and a CompletableFuture are the state shared between the
 * request thread and the waiting caller: the handler completes the future with RedirectHandler's
 * verdict for the state drawn for this sign-in. The listener is stopped in a finally block on
 * every outcome. Parameter names, the HTTP timeout and token-response handling are borrowed from
 * ClientCredentialsProvider.
 */
package com.talrotix.jdbc.auth;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

/**
 * OAuth 2.0 authorization code flow with PKCE (RFC 6749 4.1, RFC 7636).
 *
 * <p>The driver opens the browser, sign-in happens there, and the driver
 * captures the result on a one-shot listener bound to {@code 127.0.0.1}.
 *
 * <p>When sign-in does not finish in time, the listener is closed and a
 * reconnect starts a new sign-in.
 */
public final class AuthCodeProvider implements KiCredentialProvider {

    /** Fixed loopback port for the redirect; when absent, an ephemeral one. */
    public static final String PARAM_REDIRECT_PORT = "redirectPort";

    /** When {@code false}, print the URL instead of opening a browser. */
    public static final String PARAM_OPEN_BROWSER = "openBrowser";

    /** Seconds to wait for the browser leg to complete. */
    public static final String PARAM_BROWSER_TIMEOUT = "browserTimeoutSeconds";

    /**
     * Used when browserTimeoutSeconds is absent, blank, not a number, zero or negative; 300
     * seconds is five minutes.
     */
    private static final long DEFAULT_BROWSER_TIMEOUT_SECONDS = 300;

    private static final Logger LOG = Logger.getLogger(AuthCodeProvider.class.getName());

    /**
     * Fixed for the provider's lifetime and consulted on every obtain call, so a non-null value
     * overrides Auth.openBrowser entirely.
     */
    private final BrowserLauncher browser;
    /**
     * Supplies the state value sent in the authorize request and handed to the redirect handler;
     * one value is drawn per obtain call.
     */
    private final StateProvider stateProvider;

    public AuthCodeProvider() {
        // No injected launcher, so each sign-in picks one from Auth.openBrowser; state comes from
        // StateProvider.Random.
        this(null, new StateProvider.Random());
    }

    /** Uses the given launcher and state source; a null launcher is chosen from {@code Auth.openBrowser}. */
    public AuthCodeProvider(BrowserLauncher browser, StateProvider stateProvider) {
        this.browser = browser;
        this.stateProvider = stateProvider;
    }

    /** Mirrors {@link ClientCredentialsProvider#validate(AuthContext)}: fail before opening the browser. */
    static void validate(AuthContext ctx) throws SQLException {
        // Unlike the client credentials check, no client secret is required: exchange puts the
        // client id in the form when the secret is blank.
        if (isBlank(ctx.param(ClientCredentialsProvider.PARAM_CLIENT_ID)))
            throw new SQLException("OAuthGrant=authorization_code requires Auth.clientId.",
                    "08001");

        // With an issuer set, either endpoint may still be given explicitly and the other is
        // discovered; without one, both must be explicit.
        boolean discoverable = !isBlank(ctx.param(ClientCredentialsProvider.PARAM_ISSUER));
        boolean explicit = !isBlank(ctx.param(ClientCredentialsProvider.PARAM_TOKEN_ENDPOINT))
                && !isBlank(ctx.param(ClientCredentialsProvider.PARAM_AUTHORIZATION_ENDPOINT));
        if (!discoverable && !explicit)
            throw new SQLException("OAuthGrant=authorization_code needs an identity provider: "
                    + "set Auth.issuer (preferred, the endpoints are discovered from it), "
                    + "or your provider's own identifier such as Auth.tenantId for Entra "
                    + "or Auth.oktaDomain for Okta, or both Auth.authorizationEndpoint "
                    + "and Auth.tokenEndpoint.",
                    "08001");
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    @Override
    public Credential obtain(AuthContext ctx) throws SQLException {
        // Default 30 seconds; covers discovery and the token request, not the browser wait, which
        // await reads separately.
        Duration httpTimeout = ClientCredentialsProvider.timeout(ctx);

        // Both endpoints are resolved before anything is bound or opened, so a bad URL or
        // discovery failure leaves no listener or browser behind.
        URI authorizationEndpoint = endpoint(ctx, ClientCredentialsProvider.PARAM_AUTHORIZATION_ENDPOINT,
                "authorization_endpoint", httpTimeout);
        URI tokenEndpoint = endpoint(ctx, ClientCredentialsProvider.PARAM_TOKEN_ENDPOINT,
                "token_endpoint", httpTimeout);

        // A fresh PKCE pair and state per call, so a retry after a timeout never reuses the
        // previous ones.
        Pkce pkce = Pkce.generate();
        String state = stateProvider.next();

        // Bound outside the try, so a bind failure throws with no server to stop.
        HttpServer server = bind(ctx);
        try {
            // Read after binding so that with port 0 the URI carries the port the OS actually
            // chose.
            URI redirectUri = redirectUri(server);
            // The handler is registered and the server started before the browser is opened.
            CompletableFuture<RedirectHandler.Result> redirect = listen(server, state);

            URI authorize = authorizeUri(authorizationEndpoint, ctx, redirectUri, pkce, state);
            launcher(ctx).open(authorize);

            // Blocks up to the browser timeout; a timeout, interrupt or failed redirect throws and
            // skips the token exchange.
            String code = await(redirect, ctx, authorize);
            return exchange(tokenEndpoint, ctx, redirectUri, pkce, code, httpTimeout);
        } finally {
            // Zero delay closes at once without waiting for in-flight exchanges; this frees a
            // fixed redirect port for the next sign-in.
            server.stop(0);
        }
    }

    // ------------------------------------------------------------------
    // Endpoints and loopback listener
    // ------------------------------------------------------------------

    private static URI endpoint(AuthContext ctx, String param, String metadataName, Duration timeout)
            throws SQLException {
        // An explicit value wins over discovery even when an issuer is also set; only URI syntax
        // is checked.
        String explicit = ctx.param(param);
        if (!isBlank(explicit)) {
            try {
                return new URI(explicit.trim());
            } catch (URISyntaxException e) {
                throw new SQLException("Auth." + param + " is not a valid URL: " + explicit,
                        "08001", e);
            }
        }
        // Not given explicitly: discover it from the issuer's metadata.
        String issuer = ctx.param(ClientCredentialsProvider.PARAM_ISSUER);
        // metadataName is the key looked up in the issuer's discovery document, such as
        // authorization_endpoint.
        return OidcDiscovery.endpoint(OidcDiscovery.forIssuer(issuer, timeout), metadataName, issuer);
    }

    /** Bind before opening the browser, so the redirect can never beat the listener. */
    private static HttpServer bind(AuthContext ctx) throws SQLException {
        // Zero asks the OS for an ephemeral port.
        int port = 0;
        String configured = ctx.param(PARAM_REDIRECT_PORT);
        if (!isBlank(configured)) {
            try {
                // Only the number format is checked here; a port already in use surfaces as the
                // IOException below.
                port = Integer.parseInt(configured.trim());
            } catch (NumberFormatException e) {
                throw new SQLException("Auth.redirectPort is not a number: " + configured,
                        "08001", e);
            }
        }
        try {
            // Binds the IPv4 loopback address only, so the listener accepts no connections from
            // other hosts; backlog 0 means the system default.
            return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new SQLException("Could not open a local listener for the sign-in redirect"
                    + (port == 0 ? "" : " on port " + port) + ": " + e.getMessage(),
                    "08001", e);
        }
    }

    private static URI redirectUri(HttpServer server) {
        return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static CompletableFuture<RedirectHandler.Result> listen(HttpServer server, String state) {
        CompletableFuture<RedirectHandler.Result> future = new CompletableFuture<>();
        // Every request on any path runs this; CompletableFuture.complete ignores calls after the
        // first, so only the first request's result reaches await.
        server.createContext("/", exchange -> {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            RedirectHandler.Result result = RedirectHandler.handle(query, state);

            byte[] body = result.html().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            // 200 only when the result carries a code, otherwise 400, with the handler's HTML as
            // the body either way.
            exchange.sendResponseHeaders(result.code() != null ? 200 : 400, body.length);
            exchange.getResponseBody().write(body);
            // Closing the body finishes the response, so the browser has its page before the
            // future releases the waiting thread.
            exchange.getResponseBody().close();

            future.complete(result);
        });
        server.start();
        return future;
    }

    /**
     * Splits on '&' and the first '=', then decodes; "code=a%2Fb&state=x&flag" gives code a/b,
     * state x and flag with an empty value. Empty pairs are skipped and a repeated key keeps its
     * last value.
     */
    static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // Decoding after splitting keeps an encoded '&' or '=' inside a value intact;
            // URLDecoder also turns '+' into a space.
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    // ------------------------------------------------------------------
    // Requests
    // ------------------------------------------------------------------

    private static URI authorizeUri(URI endpoint, AuthContext ctx, URI redirectUri, Pkce pkce, String state)
            throws SQLException {
        // Insertion order keeps the parameters in a fixed order in the URL.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("response_type", "code");
        params.put("client_id", ctx.param(ClientCredentialsProvider.PARAM_CLIENT_ID));
        params.put("redirect_uri", redirectUri.toString());
        params.put("state", state);
        params.put("code_challenge", pkce.challenge());
        params.put("code_challenge_method", pkce.method());

        String scope = ctx.param(ClientCredentialsProvider.PARAM_SCOPE);
        if (!isBlank(scope)) params.put("scope", scope.trim());

        // A query already on the configured endpoint is kept and the parameters appended after it,
        // e.g. ?p=x becomes ?p=x&response_type=code&...
        StringBuilder query = new StringBuilder(
                endpoint.getRawQuery() == null ? "" : endpoint.getRawQuery());
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (query.length() > 0) query.append('&');
            query.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        try {
            // Rebuilt from scheme, authority, path and the new query, so any fragment on the
            // configured endpoint is dropped.
            return new URI(endpoint.getScheme() + "://" + endpoint.getAuthority()
                    + endpoint.getPath() + "?" + query);
        } catch (URISyntaxException e) {
            throw new SQLException("Could not build the authorization request: " + e.getMessage(),
                    "08001", e);
        }
    }

    private static String await(CompletableFuture<RedirectHandler.Result> redirect, AuthContext ctx,
            URI authorize) throws SQLException {
        // Uses the browser timeout, not the HTTP timeout.
        long timeout = browserTimeoutSeconds(ctx);
        RedirectHandler.Result result;
        try {
            result = redirect.get(timeout, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            // The listener closes on return and a reconnect uses new state and PKCE, so the
            // message does not offer this authorize URL for later use.
            throw new SQLException("No sign-in was completed within " + timeout + "s."
                    + " Reconnect to start a new sign-in and complete it within that time"
                    + " -- raise Auth.browserTimeoutSeconds to allow more time.",
                    "08001", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up still see it.
            Thread.currentThread().interrupt();
            throw new SQLException("Interrupted while waiting for sign-in.", "08001", e);
        } catch (ExecutionException e) {
            // Reports the cause's message rather than the wrapper's.
            throw new SQLException("Sign-in failed: " + e.getCause().getMessage(),
                    "08001", e);
        }
        // A redirect that reached the listener but carried a failure message becomes an
        // SQLException with that text.
        if (result.failure() != null) throw new SQLException(result.failure(), "08001");
        return result.code();
    }

    private static Credential exchange(URI tokenEndpoint, AuthContext ctx, URI redirectUri,
            Pkce pkce, String code, Duration timeout) throws SQLException {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("grant_type", OAuthGrant.AUTHORIZATION_CODE.grantType());
        form.put("code", code);
        form.put("redirect_uri", redirectUri.toString());
        // The verifier matches the challenge sent in the authorize request, tying the code to this
        // sign-in.
        form.put("code_verifier", pkce.verifier());

        String clientId = ctx.param(ClientCredentialsProvider.PARAM_CLIENT_ID);
        String clientSecret = ctx.param(ClientCredentialsProvider.PARAM_CLIENT_SECRET);
        // With a secret, both id and secret go to postForm for basic auth; without one, only the
        // form carries the id.
        if (isBlank(clientSecret)) {
            form.put("client_id", clientId);
            clientId = null;  // tell the helper not to send it as basic auth too
        }

        Map<String, Object> response = OAuthHttp.postForm(
                tokenEndpoint, form, clientId, clientSecret, timeout);
        LOG.fine("Obtained an access token through the authorization code flow.");
        // Same response handling as the client credentials grant, including expiry and refresh
        // token.
        return ClientCredentialsProvider.fromTokenResponse(response, ctx.tokenNameClaim());
    }

    // ------------------------------------------------------------------
    // Browser and timeout
    // ------------------------------------------------------------------

    private BrowserLauncher launcher(AuthContext ctx) {
        if (browser != null) return browser;
        String open = ctx.param(PARAM_OPEN_BROWSER);
        // Only "false" in any case or "0" disable the browser; any other value, such as "no",
        // still opens it.
        if (open != null && ("false".equalsIgnoreCase(open.trim()) || "0".equals(open.trim())))
            return new BrowserLauncher.PrintOnly();
        return new BrowserLauncher.Desktop_();
    }

    /**
     * For example "600" gives 600, "-5" gives 300 and "abc" gives 300.
     */
    private static long browserTimeoutSeconds(AuthContext ctx) {
        String value = ctx.param(PARAM_BROWSER_TIMEOUT);
        try {
            if (value == null || value.trim().isEmpty())
                return DEFAULT_BROWSER_TIMEOUT_SECONDS;
            long parsed = Long.parseLong(value.trim());
            return parsed > 0 ? parsed : DEFAULT_BROWSER_TIMEOUT_SECONDS;
        } catch (NumberFormatException e) {
            return DEFAULT_BROWSER_TIMEOUT_SECONDS;
        }
    }

    private static String encode(String s) {
        // Null encodes as empty; spaces become '+', so scope "openid profile" is sent as
        // openid+profile.
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }
}
