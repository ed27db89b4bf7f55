package com.talrotix.jdbc.auth;

import java.sql.SQLException;

/** Picks the provider that handles an AuthMethod, OAuthGrant and AuthProvider. */
public final class ProviderRegistry {

    /** Run an external command. */
    public static final String PROVIDER_COMMAND = "command";

    /** Microsoft Entra ID. */
    public static final String PROVIDER_ENTRA = "entra";

    /** Okta. */
    public static final String PROVIDER_OKTA = "okta";

    private ProviderRegistry() {
    }

    /**
     * Select a provider.
     *
     * @param method         password or oauth.
     * @param grant          OAuthGrant for oauth, or null when a token is
     *                       supplied directly.
     * @param provider       AuthProvider naming the provider to use, or
     *                       null for the default.
     * @param pluginClass    Name of an AuthPluginClass, or null.
     * @param ctx            Authentication parameters.
     * @return The provider, or a password/passthrough provider for the
     *     simple cases.
     * @throws SQLException for unknown or unimplemented combinations.
     */
    public static KiCredentialProvider select(
        AuthMethod method,
        OAuthGrant grant,
        String provider,
        String pluginClass,
        AuthContext ctx
    ) throws SQLException {

        // A named plugin takes the whole decision.
        if (pluginClass != null && !pluginClass.isEmpty()) {
            // A plugin takes precedence over method, grant and provider. None of the checks below
            // run, and no validate is called for it.
            return loadPlugin(pluginClass);
        }

        // A blank AuthProvider is treated as absent.
        boolean hasProvider = provider != null && !provider.trim().isEmpty();
        String namedProvider = hasProvider ? provider.trim() : null;

        // A grant only means something with AuthMethod=oauth; combining
        // it with anything else is a mistake worth catching rather than
        // quietly ignoring.
        if (method != AuthMethod.OAUTH && grant != null) {
            // Checked before the switch so a grant on any non-oauth method fails the same way.
            throw new SQLException("OAuthGrant is only meaningful with"
                + " AuthMethod=oauth; AuthMethod=" + method.value() + " was given.", "08001");
        }

        switch (method) {
            case PASSWORD:
                // Any AuthProvider is rejected for passwords, including command.
                if (hasProvider) {
                    throw new SQLException("AuthProvider is not used with"
                        + " AuthMethod=password.", "08001");
                }
                return new PasswordProvider();
            case OAUTH:
                return oauthProvider(grant, namedProvider, ctx);
            default:
                // Remaining AuthMethod values parse but have no provider here.
                throw new SQLException("AuthMethod=" + method.value()
                    + " is not available in this release.", "08001");
        }
    }

    /** The oauth side: a named provider, a vendor template, then a grant. */
    private static KiCredentialProvider oauthProvider(
        OAuthGrant grant,
        String namedProvider,
        AuthContext ctx
    ) throws SQLException {

        // A named provider is settled before any vendor is inferred from the parameters.
        if (namedProvider != null) {
            // Compared without regard to case.
            if (PROVIDER_COMMAND.equalsIgnoreCase(namedProvider)) {
                // A provider that produces the token itself cannot also be
                // told to follow a grant -- they would disagree about
                // where the credential comes from. Say so rather than
                // letting one silently win.
                if (grant != null) {
                    throw new SQLException("AuthProvider=command already produces a token, so"
                        + " OAuthGrant=" + grant.value() + " has nothing to do. Remove one of them.",
                        "08001");
                }
                // Validated at selection, so a missing command fails before anything runs.
                CommandProvider.validate(ctx);
                return new CommandProvider();
            }
            // Null for a name no template knows; the error below then lists the known names.
            VendorTemplate named = VendorTemplate.forName(namedProvider);
            if (named != null) {
                return vendorProvider(named, grant, ctx);
            }
            throw new SQLException("AuthProvider='" + namedProvider
                + "' is not available in this release; the supported values are '"
                + PROVIDER_COMMAND + "' and " + VendorTemplate.names()
                + ". A provider of your own can be supplied with AuthPluginClass.",
                "08001");
        }

        // No named provider. When a grant is given and the parameters
        // point at a known vendor, that vendor's template shapes the
        // request for the grant.
        VendorTemplate implied = grant == null ? null : VendorTemplate.infer(ctx);
        // Inference runs only when a grant is given, so vendor-looking parameters without a grant
        // still lead to passthrough.
        if (implied != null) {
            return vendorProvider(implied, grant, ctx);
        }

        // With no vendor, a grant runs as is; with no grant either, the
        // token must be supplied directly.
        if (grant == null) {
            return new PassthroughProvider();
        }
        // The grant runs with the parameters as given.
        return grantProvider(grant, ctx);
    }

    /** A vendor template over the grant it is given. */
    private static KiCredentialProvider vendorProvider(
        VendorTemplate vendor,
        OAuthGrant grant,
        AuthContext ctx
    ) throws SQLException {
        // Only a named vendor can reach here without a grant, because inference requires one.
        if (grant == null) {
            throw new SQLException("AuthProvider=" + vendor.name() + " rewrites parameters for a"
                + " grant but runs none itself, so it needs an OAuthGrant: authorization_code"
                + " for an interactive sign-in, or client_credentials for a service principal.",
                "08001");
        }

        // Derived here so that the grant's validate sees the vendor's derived parameters.
        // TemplateProvider derives again when it translates.
        AuthContext translated = ctx.withParams(vendor.derive(ctx, grant));
        return new TemplateProvider(vendor, grantProvider(grant, translated), grant);
    }

    /** The generic grant implementations. */
    private static KiCredentialProvider grantProvider(OAuthGrant grant, AuthContext ctx) throws SQLException {
        // DEVICE_CODE, REFRESH_TOKEN and TOKEN_EXCHANGE parse as grants but fall to the default
        // case here.
        switch (grant) {
            case CLIENT_CREDENTIALS:
                ClientCredentialsProvider.validate(ctx);
                return new ClientCredentialsProvider();
            case AUTHORIZATION_CODE:
                AuthCodeProvider.validate(ctx);
                return new AuthCodeProvider();
            case JWT_BEARER:
                JwtBearerProvider.validate(ctx);
                return new JwtBearerProvider();
            default:
                throw new SQLException("OAuthGrant=" + grant.value()
                    + " is not available in this release. Use authorization_code,"
                    + " client_credentials or jwt-bearer, supply a token with Auth.token,"
                    + " run an external command with AuthProvider=command, or plug in your"
                    + " own with AuthPluginClass.", "08001");
        }
    }

    private static KiCredentialProvider loadPlugin(String className) throws SQLException {
        try {
            // The context class loader lets classes visible to the application be found. Passing
            // true runs the class's static initializers on load.
            Class<?> cls = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
            // The type is checked before any instance is made, so a class that is not a provider
            // is never constructed.
            if (!KiCredentialProvider.class.isAssignableFrom(cls)) {
                throw new SQLException("AuthPluginClass '" + className
                    + "' does not implement " + KiCredentialProvider.class.getName() + ".",
                    "08001");
            }
            // Needs a no-argument constructor that is accessible from here.
            return (KiCredentialProvider) cls.getDeclaredConstructor().newInstance();
        } catch (SQLException e) {
            // Rethrown unchanged so the type-check message is not replaced by a reflective one.
            throw e;
        } catch (ClassNotFoundException e) {
            throw new SQLException("AuthPluginClass '" + className
                + "' was not found on the classpath.", "08001", e);
        } catch (ReflectiveOperationException e) {
            throw new SQLException("AuthPluginClass '" + className
                + "' could not be instantiated; it needs a public no-argument constructor.",
                "08001", e);
        }
    }
}
