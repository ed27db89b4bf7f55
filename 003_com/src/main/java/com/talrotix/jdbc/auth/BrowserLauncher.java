package com.talrotix.jdbc.auth;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.net.URI;
import java.sql.SQLException;
import java.util.logging.Logger;

/**
 * Shows the sign-in page of the authorization code flow to the person signing in.
 */
public interface BrowserLauncher {

    /** Opens (or shows) the authorization URL. */
    void open(URI uri) throws SQLException;

    /** Prints the URL on standard error (and the log) for the person to visit. */
    final class PrintOnly implements BrowserLauncher {
        private static final Logger LOG = Logger.getLogger(BrowserLauncher.class.getName());

        @Override
        public void open(URI uri) {
            // Exactly one line, the prefix first, so a person or a harness can pick the URL out.
            System.err.println("Talrotix sign-in: open this URL in a browser to sign in: " + uri);
            LOG.fine("Sign in at " + uri);
        }
    }

    /** Opens the system browser; where no desktop is available it prints the URL instead. */
    final class Desktop_ implements BrowserLauncher {
        @Override
        public void open(URI uri) {
            try {
                if (!GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported()
                        && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                    Desktop.getDesktop().browse(uri);
                    return;
                }
            } catch (Exception | LinkageError e) {
                // A failed browser start falls back to printing below.
            }
            new PrintOnly().open(uri);
        }
    }
}
