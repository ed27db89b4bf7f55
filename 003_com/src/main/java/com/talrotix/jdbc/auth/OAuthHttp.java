package com.talrotix.jdbc.auth;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;

/**
 * The HTTP exchanges with an identity provider: a form POST to the token endpoint and a GET of a
 * JSON document, each answered by a JSON object.
 */
final class OAuthHttp {

    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL).build();

    private OAuthHttp() {
    }

    /**
     * POSTs {@code form} (in map order) form-encoded; with HTTP Basic client authentication when
     * {@code basicUser} is not null. A zero or negative timeout means none.
     */
    static Map<String, Object> postForm(URI uri, Map<String, String> form, String basicUser,
            String basicPassword, Duration timeout) throws SQLException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        HttpRequest.Builder request = request(uri, timeout)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
        if (basicUser != null) {
            // RFC 6749 2.3.1: the client id and secret are form-encoded before Basic encoding.
            String pair = encode(basicUser) + ":" + encode(basicPassword);
            request.header("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
        }
        return send(uri, request.build());
    }

    /** GETs a JSON object. A zero or negative timeout means none. */
    static Map<String, Object> getJson(URI uri, Duration timeout) throws SQLException {
        return send(uri, request(uri, timeout).GET().build());
    }

    /** A JSON value as text: null stays null. */
    static String str(Object value) {
        return value == null ? null : value instanceof String ? (String) value : value.toString();
    }

    private static HttpRequest.Builder request(URI uri, Duration timeout) throws SQLException {
        try {
            HttpRequest.Builder b = HttpRequest.newBuilder(uri).header("Accept", "application/json");
            if (timeout != null && !timeout.isZero() && !timeout.isNegative()) b.timeout(timeout);
            return b;
        } catch (IllegalArgumentException e) {
            throw new SQLException("Not a usable identity provider URL: " + uri, "08001", e);
        }
    }

    private static Map<String, Object> send(URI uri, HttpRequest request) throws SQLException {
        HttpResponse<String> response;
        try {
            response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new SQLException("Could not reach the identity provider at " + uri + ": " + e, "08001", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new SQLException("Interrupted while talking to the identity provider.", "08001", e);
        }
        Map<String, Object> json = null;
        try {
            json = new ObjectMapper().readValue(response.body(), new TypeReference<Map<String, Object>>() {});
        } catch (IOException | RuntimeException ignored) {
            // Not a JSON object: reported below.
        }
        int status = response.statusCode();
        if (status / 100 != 2) {
            String error = json == null ? null : str(json.get("error"));
            String description = json == null ? null : str(json.get("error_description"));
            throw new SQLException("The identity provider at " + uri + " answered HTTP " + status
                    + (error == null ? "" : ": " + error)
                    + (description == null ? "" : " (" + description + ")"), "08001");
        }
        if (json == null)
            throw new SQLException("The identity provider at " + uri + " did not answer with a JSON object.", "08001");
        return json;
    }

    private static String encode(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }
}
