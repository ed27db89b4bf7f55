/*
 * Creates the client's connections and gives each one a shared credentials object. The constructor
 * sets the API properties that are reported to the server, then calls the loadProperties hook for
 * the JDBC version in use. The credentials lambda builds a new Kerberos GSS-API initiator context
 * for each principal it is asked about, and wraps it in an ISecurityContext that exchanges tokens
 * with the server.
 */
package com.brameto.client.core;

import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.dsi.core.impl.DSIEnvironment;
import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.security.ICredentials;
import com.brameto.support.security.ISecurityContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * The DSI environment of the client: it creates the connections, each with the credentials
 * used for integrated security (Kerberos through the JDK's GSS-API).
 */
public class SCEnvironment extends DSIEnvironment
{
    /** Object id of the Kerberos v5 GSS mechanism. */
    private static final String KRB5_MECHANISM = "1.2.840.113554.1.2.2";

    /** The credentials handed to the connections: GSS contexts of the current Kerberos login. */
    private static final ICredentials s_credentials = principalName ->
    {
        // This runs on every credentials request, so each authentication gets its own context.
        GSSManager manager = GSSManager.getInstance();
        Oid krb5 = new Oid(KRB5_MECHANISM);
        // A null name type asks the GSS manager to parse the principal string with the mechanism's
        // default name type.
        GSSName server = manager.createName(principalName, null, krb5);
        // The null credential means the context uses the current login's default initiator
        // credentials.
        GSSContext context = manager.createContext(server, krb5, null, GSSContext.DEFAULT_LIFETIME);
        return new ISecurityContext()
        {
            @Override
            public void setRequestDelegation(boolean requestDelegation) throws Exception
            {
                // Under GSS-API, request flags only take effect if they are set before the first
                // initSecContext call, so callers must set them before getToken.
                context.requestCredDeleg(requestDelegation);
            }

            @Override
            public void setRequestMutualAuthentication(boolean requestMutualAuthentication) throws Exception
            {
                context.requestMutualAuth(requestMutualAuthentication);
            }

            @Override
            public byte[] getToken() throws Exception
            {
                // The first token is produced from empty input, because the server has not replied
                // yet.
                return context.initSecContext(new byte[0], 0, 0);
            }

            @Override
            public byte[] updateToken(byte[] serverToken) throws Exception
            {
                // Each server token is fed back into the same context. A null result means there
                // is nothing more to send.
                return context.initSecContext(serverToken, 0, serverToken.length);
            }
        };
    };

    /**
     * Creates an environment of the given driver, with the API type the client reports to the
     * server, then the properties of the JDBC version ({@link #loadProperties()}).
     *
     * @param driver The driver that creates this environment.
     * @throws ErrorException If the environment cannot be set up.
     */
    public SCEnvironment(SCDriver driver) throws ErrorException
    {
        // The parent constructor must run first, because properties can only be set once the
        // environment is attached to the driver.
        super(driver);
        LogUtilities.logFunctionEntrance(driver.getDriverLog(), driver);
        try
        {
            // Property 4 (APITYPE) and 7 (APIVERSION) go to the server in PRESET.
            setProperty(4, new Variant(Variant.TYPE_WSTRING, "JDBC"));
            setProperty(7, new Variant(Variant.TYPE_INT32, 0));
        }
        catch (ErrorException e)
        {
            // An ErrorException is passed on unchanged; only other exceptions are wrapped as
            // INTERNAL_ERROR below.
            throw e;
        }
        catch (Exception e)
        {
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INTERNAL_ERROR.name(), e);
        }
        // This is called from the constructor, so a subclass override runs before that subclass's
        // own field initializers.
        loadProperties();
    }

    /**
     * Sets the environment properties that depend on the JDBC version; the JDBC 4.1 environment
     * overrides it.
     */
    protected void loadProperties()
    {
    }

    @Override
    public void close()
    {
        // Closing only logs; there are no resources to release.
        LogUtilities.logFunctionEntrance(getLog());
    }

    @Override
    public IConnection createConnection() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(getLog());
        // Every connection gets the same static credentials object, but each authentication still
        // gets a fresh GSS context from it.
        return new SCConnection(this, s_credentials);
    }
}
