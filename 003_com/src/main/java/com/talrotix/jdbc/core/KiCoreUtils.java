package com.talrotix.jdbc.core;

import java.util.Properties;

/**
 * Helpers shared by the driver entry classes (Driver, Driver41, Driver42, KiJDBC42DataSource).
 */
public final class KiCoreUtils {

    private KiCoreUtils() {
    }

    /**
     * Parses the part of a connection URL after "jdbc:talrotix:", for example
     * "URL=http://host:9191;UID=user;PWD=secret" or "//host:9191;UID=user", into the given
     * properties. The parsing is done by {@link ConnectionPropertiesImpl#parseSubName}: settings
     * given in the URL win over the same keys already in the properties, except a non-empty
     * "user"/"password"; a first entry without '=' is kept under "__KI_BASE_ENTRY".
     *
     * @param subName    the URL text after the sub-protocol
     * @param properties the connection properties, replaced by the merged settings
     * @return false when the subname is empty, true otherwise
     */
    public static boolean parseSubName(String subName, Properties properties) {
        return ConnectionPropertiesImpl.parseSubName(subName, properties);
    }
}
