package com.talrotix.jdbc.auth;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named set of IdP-specific defaults: the issuer URL shape, the conventional scope, and the interactive
 * scope suffix. It fills only what the caller did not already set, so any explicit value always wins.
 *
 * <p>Templates are how a new vendor is supported: add an entry and its {@link #inferredFrom inferral
 * keys}.
 *
 * <p>Each template also declares which claim holds the user name ({@link #nameClaim}).
 */
final class VendorTemplate {

    static final String PARAM_RESOURCE = "resource";

    static final String PARAM_APPLICATION_ID_URI = "applicationIdUri";

    /**
     * Accepted aliases for a canonical option. Lets a caller use {@code resource} for the Entra
     * application/resource URI instead of {@code applicationIdUri}. Resolution falls back through this
     * table after the requested name.
     */
    private static final Map<String, String> ALIASES;
    static {
        // The alias applies one way: a blank resource falls back to applicationIdUri, while a
        // lookup of applicationIdUri has no alias.
        Map<String, String> m = new LinkedHashMap<>();
        m.put(PARAM_RESOURCE, PARAM_APPLICATION_ID_URI);
        ALIASES = Collections.unmodifiableMap(m);
    }

    /**
     * The bundled templates. Order is the inference/listing order. Each is keyed under {@link #name} and
     * is inferred when one of its {@link #inferredFrom} keys is supplied.
     */
    static final List<VendorTemplate> ALL = Collections.unmodifiableList(Arrays.asList(

            // Entra ID. Any of tenantId/applicationIdUri is enough to infer it.
            new VendorTemplate("entra")
                    .inferredFrom("tenantId", PARAM_APPLICATION_ID_URI)
                    .issuer("{authorityHost|https://login.microsoftonline.com}/{tenantId}/v2.0")
                    .scope("{resource}/.default")
                    .interactiveScope(" offline_access")

                    // User name taken from preferred_username.
                    .nameClaim("preferred_username"),

            // Okta. oktaDomain alone infers it.
            new VendorTemplate("okta")
                    .inferredFrom("oktaDomain")
                    .issuer("https://{oktaDomain}/oauth2/{authServerId|default}")

                    // User name taken from preferred_username.
                    .nameClaim("preferred_username")));

    /** Canonical template name. */
    private final String name;

    /** Connection keys whose presence infers this template. */
    private List<String> inferredFrom = Collections.emptyList();

    private String issuer;
    private String scope;

    /** Appended to the scope when the grant is interactive ({@code authorization_code}). */
    private String interactiveScope = "";

    /** Claim whose value is the caller's username, or {@code null} if none is declared. */
    private String nameClaim;

    private VendorTemplate(String name) {
        this.name = name;
    }

    /** Resolves a template by its configured name, case-insensitively, or {@code null} if none matches. */
    static VendorTemplate forName(String name) {
        if (name == null) {
            return null;
        }
        for (VendorTemplate v : ALL) {
            // The name is compared trimmed and case-insensitively, so " Okta " matches okta.
            if (v.name.equalsIgnoreCase(name.trim())) {
                return v;
            }
        }
        return null;
    }

    /** Infers a template from which identifying keys are present, or {@code null} if none apply. */
    static VendorTemplate infer(AuthContext ctx) {
        for (VendorTemplate v : ALL) {
            for (String key : v.inferredFrom) {
                // A key counts as present only when non-blank after alias fallback.
                if (!isBlank(lookup(ctx, key))) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The configurable vendor names, for validation messages. */
    static String names() {
        StringBuilder sb = new StringBuilder();
        for (VendorTemplate v : ALL) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(v.name);
        }
        return sb.toString();
    }

    private VendorTemplate inferredFrom(String... keys) {
        this.inferredFrom = Arrays.asList(keys);
        return this;
    }

    private VendorTemplate issuer(String template) {
        this.issuer = template;
        return this;
    }

    private VendorTemplate scope(String template) {
        this.scope = template;
        return this;
    }

    private VendorTemplate interactiveScope(String suffix) {
        this.interactiveScope = suffix;
        return this;
    }

    private VendorTemplate nameClaim(String claim) {
        this.nameClaim = claim;
        return this;
    }

    String name() {
        return name;
    }

    /**
     * The JWT claim key whose value is the caller's username for this vendor, or {@code null} if none is
     * declared.
     */
    String nameClaim() {
        return nameClaim;
    }

    /**
     * Resolves every default this vendor owns, returning only the ones the caller did not supply (keyed by
     * canonical connection name). A default is omitted when it cannot be composed from what is known.
     *
     * @param ctx the caller-supplied connection parameters
     * @param grant the grant in effect, to append the interactive scope suffix
     */
    Map<String, String> derive(AuthContext ctx, OAuthGrant grant) {
        Map<String, String> derived = new LinkedHashMap<>();

        if (issuer != null && isBlank(lookup(ctx, "issuer"))) {
            String value = expand(issuer, ctx);
            if (value != null) {
                derived.put("issuer", value);
            }
        }

        if (scope != null && isBlank(lookup(ctx, "scope"))) {
            String value = expand(scope, ctx);
            if (value != null) {
                derived.put("scope", grant == OAuthGrant.AUTHORIZATION_CODE ? value + interactiveScope : value);
            }
        }

        return derived;
    }

    /**
     * Expands {@code {key}} and {@code {key|default}} placeholders against the caller's connection params,
     * accepting aliases via {@link #lookup}. Returns {@code null} if any key is unresolved.
     */
    private static String expand(String template, AuthContext ctx) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < template.length()) {
            char c = template.charAt(i);
            if (c != '{') {
                out.append(c);
                i++;
                continue;
            }

            // The first closing brace ends the placeholder, so nested braces are not supported.
            int close = template.indexOf('}', i);
            if (close < 0) {
                return null; // malformed (unterminated); cannot be safely derived
            }

            String token = template.substring(i + 1, close);
            int bar = token.indexOf('|');
            String key = bar < 0 ? token : token.substring(0, bar);
            // "{key|}" gives an empty fallback, which counts as blank and makes the whole
            // expansion null.
            String fallback = bar < 0 ? null : token.substring(bar + 1);

            String value = lookup(ctx, key);
            if (isBlank(value)) {
                value = fallback;
            }

            if (isBlank(value)) {
                return null;
            }

            // Trailing slashes are stripped so that a value like host/ followed by a literal
            // "/path" does not produce a double slash.
            out.append(trimTrailingSlashes(value.trim()));
            i = close + 1;
        }
        return out.toString();
    }

    /**
     * Lookup by name, falling back through {@link #ALIASES} to an alias of the same option (so
     * {@code resource} resolves like {@code applicationIdUri}).
     */
    private static String lookup(AuthContext ctx, String key) {
        String value = ctx.param(key);
        if (!isBlank(value)) {
            return value;
        }
        String alias = ALIASES.get(key);
        // The alias value is returned as-is and may be blank; callers apply isBlank themselves.
        return alias == null ? null : ctx.param(alias);
    }

    private static String trimTrailingSlashes(String s) {
        String t = s;
        // All trailing slashes are removed, so "///" becomes empty.
        while (t.endsWith("/")) {
            t = t.substring(0, t.length() - 1);
        }
        return t;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
