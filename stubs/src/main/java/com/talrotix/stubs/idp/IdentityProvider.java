// Stand-in for an OpenID Connect / OAuth 2.0 identity provider (the sign-in service the driver's OAuth grants
// talk to, which can't be had here), on loopback only: discovery, an authorize endpoint that consents at once,
// and a token endpoint for client_credentials, authorization_code with PKCE, jwt-bearer and refresh_token.
// Each access token is an unsigned JWT made from the request that asked for it.
package com.talrotix.stubs.idp;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Started with its port (0: any free one), the user who signs in at {@code /authorize}, the access token
 * lifetime in seconds, and its clients: {@code id:secret} (confidential), {@code id:@key.pem} (signs
 * jwt-bearer assertions; an X.509 {@code PUBLIC KEY} PEM, RSA or EC P-256) or {@code id} (public).
 * Every path ending in {@code /.well-known/openid-configuration}, {@code /authorize} or {@code /token}
 * is served, so {@code /<tenant>/v2.0/...} is an issuer of its own.
 */
public final class IdentityProvider {

    private static final String WELL_KNOWN = "/.well-known/openid-configuration";
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();

    private record Client(String id, String secret, PublicKey key) {}

    /** What a code or a refresh token was issued for. */
    private record Grant(String clientId, String redirectUri, String challenge, String scope, String subject,
            String name) {}

    private static final class OAuthError extends Exception {
        final String error;

        OAuthError(String error, String description) {
            super(description);
            this.error = error;
        }
    }

    private final HttpServer server;
    private final String user;
    private final long lifetime;
    private final Map<String, Client> clients = new HashMap<>();
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
    private final List<String> served = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean log;

    private IdentityProvider(int port, String user, long lifetime, String[] clientSpecs) throws IOException {
        this.user = user;
        this.lifetime = lifetime;
        for (String spec : clientSpecs) {
            int colon = spec.indexOf(':');
            String id = colon < 0 ? spec : spec.substring(0, colon);
            String value = colon < 0 ? null : spec.substring(colon + 1);
            if (value != null && value.startsWith("@"))
                clients.put(id, new Client(id, null, publicKey(Path.of(value.substring(1)))));
            else
                clients.put(id, new Client(id, value, null));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** {@code <port> <user> <lifetimeSeconds> <client>...}, as {@link #main}. */
    public static IdentityProvider start(String... args) throws IOException {
        IdentityProvider idp = new IdentityProvider(Integer.parseInt(args[0]), args[1], Long.parseLong(args[2]),
                Arrays.copyOfRange(args, 3, args.length));
        idp.server.start();
        return idp;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 4) {
            System.err.println("usage: IdentityProvider <port> <user> <lifetimeSeconds> <id:secret|id:@public.pem|id>...");
            System.exit(2);
        }
        IdentityProvider idp = start(args);
        idp.log = true;
        System.out.println("Identity provider at " + idp.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The tokens issued so far, in order: "grant_type for client at issuer[ scope scope]". */
    public List<String> served() {
        return new ArrayList<>(served);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        try {
            if ("GET".equals(method) && path.endsWith(WELL_KNOWN)) {
                // The discovery document has no jwks_uri, response_types_supported,
                // subject_types_supported or id_token_signing_alg_values_supported, all of which
                // OpenID Connect Discovery requires of a real provider.
                String issuer = baseUrl() + path.substring(0, path.length() - WELL_KNOWN.length());
                Map<String, Object> doc = new LinkedHashMap<>();
                doc.put("issuer", issuer);
                doc.put("authorization_endpoint", issuer + "/authorize");
                doc.put("token_endpoint", issuer + "/token");
                doc.put("grant_types_supported", List.of("authorization_code", "client_credentials",
                        "refresh_token", "urn:ietf:params:oauth:grant-type:jwt-bearer"));
                doc.put("code_challenge_methods_supported", List.of("S256"));
                reply(ex, 200, doc);
            } else if ("GET".equals(method) && path.endsWith("/authorize")) {
                authorize(ex, form(ex.getRequestURI().getRawQuery()));
            } else if ("POST".equals(method) && path.endsWith("/token")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply(ex, 200, token(ex, form(body), baseUrl() + path));
            } else {
                reply(ex, 404, error("not_found", method + " " + path));
            }
        } catch (OAuthError e) {
            // Every OAuth error here is answered with 400, including invalid_client after a failed
            // HTTP Basic login. RFC 6749 requires 401 with a WWW-Authenticate header in that case.
            reply(ex, 400, error(e.error, e.getMessage()));
        } catch (RuntimeException e) {
            reply(ex, 400, error("invalid_request", String.valueOf(e.getMessage())));
        }
    }

    /** Consents at once: back to the loopback redirect_uri with a code, or with an error. */
    private void authorize(HttpExchange ex, Map<String, String> q) throws IOException, OAuthError {
        String redirect = q.get("redirect_uri");
        if (redirect == null || !redirect.startsWith("http://127.0.0.1:"))
            throw new OAuthError("invalid_request", "redirect_uri must be a loopback URL: " + redirect);
        // The redirect_uri is never compared with a registered one. An unknown client_id is still
        // redirected back with access_denied, whereas RFC 6749 forbids an automatic redirect when
        // the client identifier is invalid.
        Client client = clients.get(q.get("client_id"));
        StringBuilder to = new StringBuilder(redirect).append(redirect.contains("?") ? '&' : '?');
        if (client == null) {
            to.append("error=access_denied&error_description=").append(enc("unknown client " + q.get("client_id")));
        } else if (!"code".equals(q.get("response_type")) || !"S256".equals(q.get("code_challenge_method"))
                || q.get("code_challenge") == null) {
            to.append("error=invalid_request&error_description=").append(enc("response_type=code and an S256 "
                    + "code_challenge are required"));
        } else {
            String code = random();
            codes.put(code, new Grant(client.id, redirect, q.get("code_challenge"), q.get("scope"), user, user));
            to.append("code=").append(code);
        }
        if (q.get("state") != null) to.append("&state=").append(enc(q.get("state")));
        ex.getResponseHeaders().set("Location", to.toString());
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private Map<String, Object> token(HttpExchange ex, Map<String, String> f, String tokenUrl) throws OAuthError {
        String grantType = String.valueOf(f.get("grant_type"));
        // Scopes are never checked against what the client may ask for: any scope is copied into
        // the token and the answer, unlike a real provider.
        String scope = f.get("scope");
        Grant grant;
        switch (grantType) {
            case "client_credentials": {
                Client c = authenticate(ex, f);
                if (c.secret == null)
                    throw new OAuthError("unauthorized_client", "client " + c.id + " has no secret");
                // A refresh token is issued for this grant too, though RFC 6749 says a
                // client_credentials response should not include one.
                grant = new Grant(c.id, null, null, scope, c.id, c.id);
                break;
            }
            case "authorization_code": {
                Grant g = codes.remove(String.valueOf(f.get("code")));
                Client c = authenticate(ex, f);
                if (g == null || !g.clientId.equals(c.id))
                    throw new OAuthError("invalid_grant", "unknown or used authorization code");
                if (!g.redirectUri.equals(f.get("redirect_uri")))
                    throw new OAuthError("invalid_grant", "redirect_uri differs from the authorization request");
                if (f.get("code_verifier") == null || !s256(f.get("code_verifier")).equals(g.challenge))
                    throw new OAuthError("invalid_grant", "code_verifier does not match the code_challenge");
                grant = g;
                break;
            }
            case "urn:ietf:params:oauth:grant-type:jwt-bearer": {
                Map<String, Object> claims = verify(String.valueOf(f.get("assertion")), tokenUrl);
                String sub = String.valueOf(claims.getOrDefault("sub", claims.get("iss")));
                grant = new Grant(String.valueOf(claims.get("iss")), null, null, scope, sub, sub);
                break;
            }
            case "refresh_token": {
                Grant g = refreshTokens.remove(String.valueOf(f.get("refresh_token")));
                Client c = authenticate(ex, f);
                if (g == null || !g.clientId.equals(c.id))
                    throw new OAuthError("invalid_grant", "unknown or used refresh token");
                // A requested scope replaces the old one without being compared with the original
                // grant, whereas RFC 6749 allows only the same or a narrower scope on refresh.
                grant = scope == null ? g : new Grant(g.clientId, null, null, scope, g.subject, g.name);
                break;
            }
            default:
                throw new OAuthError("unsupported_grant_type", "grant_type " + grantType + " is not supported");
        }
        String issuer = tokenUrl.substring(0, tokenUrl.length() - "/token".length());
        String entry = grantType + " for " + grant.clientId + " at " + issuer
                + (grant.scope == null ? "" : " scope " + grant.scope);
        served.add(entry);
        if (log) System.out.println("token: " + entry);
        return issue(grant, issuer);
    }

    private Map<String, Object> issue(Grant g, String issuer) {
        long now = Instant.now().getEpochSecond();
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("iss", issuer);
        claims.put("sub", g.subject);
        claims.put("aud", g.clientId);
        claims.put("preferred_username", g.name);
        if (g.scope != null) claims.put("scope", g.scope);
        claims.put("iat", now);
        claims.put("exp", now + lifetime);
        claims.put("jti", random());
        String refresh = random();
        refreshTokens.put(refresh, g);

        Map<String, Object> answer = new LinkedHashMap<>();
        // The access token is an unsigned JWT with alg none, where a real provider signs it. No
        // id_token is returned, even for an authorization_code grant with the openid scope, though
        // OpenID Connect requires one there.
        answer.put("access_token", b64(json(Map.of("alg", "none", "typ", "JWT"))) + "." + b64(json(claims)) + ".");
        answer.put("token_type", "Bearer");
        answer.put("expires_in", lifetime);
        answer.put("refresh_token", refresh);
        if (g.scope != null) answer.put("scope", g.scope);
        return answer;
    }

    /** HTTP Basic for a client with a secret; otherwise the form's client_id, for a client without one. */
    private Client authenticate(HttpExchange ex, Map<String, String> f) throws OAuthError {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            // RFC 6749 2.3.1: id and secret are form-encoded inside the Basic pair.
            Client c = clients.get(URLDecoder.decode(colon < 0 ? pair : pair.substring(0, colon), StandardCharsets.UTF_8));
            if (c == null || c.secret == null || colon < 0
                    || !c.secret.equals(URLDecoder.decode(pair.substring(colon + 1), StandardCharsets.UTF_8)))
                throw new OAuthError("invalid_client", "client authentication failed");
            return c;
        }
        // A client_secret in the form body is never read, so a confidential client that sends its
        // secret there fails the check below. RFC 6749 allows a provider to accept that method.
        Client c = clients.get(f.get("client_id"));
        if (c == null)
            throw new OAuthError("invalid_client", "unknown client " + f.get("client_id"));
        if (c.secret != null)
            throw new OAuthError("invalid_client", "client " + c.id + " must authenticate with its secret");
        return c;
    }

    /** The claims of a jwt-bearer assertion, once its signature, iss, aud and exp are checked. */
    private Map<String, Object> verify(String assertion, String tokenUrl) throws OAuthError {
        String[] parts = assertion.split("\\.");
        if (parts.length != 3) throw new OAuthError("invalid_grant", "the assertion is not a signed JWT");
        Map<String, Object> header = parse(parts[0]);
        Map<String, Object> claims = parse(parts[1]);
        Client c = clients.get(String.valueOf(claims.get("iss")));
        if (c == null || c.key == null)
            throw new OAuthError("invalid_client", "no public key is registered for " + claims.get("iss"));
        String alg = String.valueOf(header.get("alg"));
        String jca = "RS256".equals(alg) && c.key instanceof RSAPublicKey ? "SHA256withRSA"
                : "ES256".equals(alg) && c.key instanceof ECPublicKey ? "SHA256withECDSAinP1363Format" : null;
        if (jca == null) throw new OAuthError("invalid_grant", "alg " + alg + " does not fit the client's key");
        try {
            Signature s = Signature.getInstance(jca);
            s.initVerify(c.key);
            s.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (!s.verify(Base64.getUrlDecoder().decode(parts[2])))
                throw new OAuthError("invalid_grant", "the assertion's signature does not verify");
        } catch (GeneralSecurityException e) {
            throw new OAuthError("invalid_grant", "the assertion's signature does not verify: " + e.getMessage());
        }
        Object aud = claims.get("aud");
        if (!(tokenUrl.equals(aud) || aud instanceof List && ((List<?>) aud).contains(tokenUrl)))
            throw new OAuthError("invalid_grant", "the assertion's aud is not " + tokenUrl);
        // Among the time claims only exp is checked: nbf and iat are ignored and jti is not
        // remembered, so one assertion can be used again until it expires.
        if (!(claims.get("exp") instanceof Number)
                || ((Number) claims.get("exp")).longValue() <= Instant.now().getEpochSecond())
            throw new OAuthError("invalid_grant", "the assertion has expired or has no exp");
        return claims;
    }

    private static PublicKey publicKey(Path pem) throws IOException {
        String text = Files.readString(pem).replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.getDecoder().decode(text));
        for (String kind : new String[] { "RSA", "EC" }) {
            try {
                return KeyFactory.getInstance(kind).generatePublic(spec);
            } catch (GeneralSecurityException e) {
                // not this kind of key
            }
        }
        throw new IOException("not an RSA or EC public key: " + pem);
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static Map<String, Object> parse(String b64) throws OAuthError {
        try {
            return JSON.readValue(Base64.getUrlDecoder().decode(b64), new TypeReference<Map<String, Object>>() {});
        } catch (IOException | IllegalArgumentException e) {
            throw new OAuthError("invalid_grant", "the assertion is not a readable JWT");
        }
    }

    private static Map<String, Object> error(String error, String description) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", error);
        body.put("error_description", description);
        return body;
    }

    private static void reply(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = json(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static String json(Object value) {
        try {
            return JSON.writeValueAsString(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String s256(String verifier) {
        try {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String random() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
