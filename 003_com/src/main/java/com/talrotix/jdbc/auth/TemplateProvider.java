package com.talrotix.jdbc.auth;

import java.sql.SQLException;

/**
 * A provider which adapts some other provider to one identity provider's
 * way of working.
 *
 * <p>This wraps an existing provider rather than extending any of them,
 * so the grant implementations stay generic and a vendor is expressed as
 * a parameter translation.</p>
 */
final class TemplateProvider implements KiCredentialProvider {

    private final VendorTemplate vendor;
    private final KiCredentialProvider delegate;
    private final OAuthGrant grant;

    TemplateProvider(VendorTemplate vendor, KiCredentialProvider delegate, OAuthGrant grant) {
        this.vendor = vendor;
        this.delegate = delegate;
        this.grant = grant;
    }

    @Override
    public AuthContext translate(AuthContext ctx) {
        // derive must accept parameters it has already derived. resolve passes translate's result
        // to obtain, and obtain translates again.
        AuthContext translated = ctx.withParams(vendor.derive(ctx, grant));

        // The vendor can also say which claim carries the identity's
        // name, but only when the caller left the default in place.
        if (vendor.nameClaim() != null && ConnectionPropertyDefaults.TOKEN_NAME_CLAIM.equals(translated.tokenNameClaim())) {
            translated = translated.withTokenNameClaim(vendor.nameClaim());
        }
        return translated;
    }

    @Override
    public Credential obtain(AuthContext ctx) throws SQLException {
        // The delegate always receives the vendor's parameters and name claim, whatever context it
        // is given.
        return delegate.obtain(translate(ctx));
    }

    /** The vendor this adapts, for diagnostics and tests. */
    VendorTemplate vendor() {
        return vendor;
    }
}
