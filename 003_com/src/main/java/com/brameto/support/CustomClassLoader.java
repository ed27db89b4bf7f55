/*
 * Loads classes and resources from a semicolon-separated list of jar files and directories, and
 * searches those locations before the parent loader rather than after it. The constructor converts
 * the list with getURLArray, whose jar prefix the static block picks from the operating system
 * name. loadClass and getResource both look in this loader's URLs first. Otherwise they delegate
 * to the parent, or to the system class loader when the parent is null.
 */
package com.brameto.support;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

public class CustomClassLoader extends URLClassLoader {
    private static final String FILE_PROTOCOL = "file://localhost/";
    private static String JAR_PROTOCOL = null;
    private static final String JAR_END = "!/";
    /**
     * Holds ClassLoader.getClassLoadingLock when the runtime declares it, or null, in which case
     * loadClass locks on the loader itself.
     */
    private static final Method getClassLoadingLock;

    static {
        // A name containing "win" adds a slash after file:, so C:/lib/a.jar becomes
        // jar:file:/C:/lib/a.jar!/.
        if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0) {
            JAR_PROTOCOL = "jar:file:/";
        } else {
            JAR_PROTOCOL = "jar:file:";
        }

        Method m;
        try {
            m = ClassLoader.class.getDeclaredMethod("getClassLoadingLock", new Class[] {String.class});
        } catch (NoSuchMethodException nsme) {
            m = null;
        }
        getClassLoadingLock = m;
    }

    public CustomClassLoader(String classpath) throws MalformedURLException {
        super(getURLArray(classpath));
    }

    @Override
    public Class<?> loadClass(java.lang.String className)
            throws ClassNotFoundException {
        Class c;
        Object lock;

        try {
            // Any failure while invoking the lock method surfaces as an unchecked
            // RuntimeException, not as a ClassNotFoundException.
            lock = getClassLoadingLock == null ? this :  getClassLoadingLock.invoke(this, new Object[] {className});
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        synchronized (lock) {
            // A class this loader already defined is returned as is, so findClass is not asked to
            // define the same name again.
            Class<?> lClass = findLoadedClass(className);
            if (lClass == null) {
                try {
                    lClass = findClass(className);
                } catch (ClassNotFoundException cnfe) {
                    ClassLoader lparent = this.getParent();
                    if (lparent == null) {
                        lClass = this.getSystemClassLoader().loadClass(className);
                    } else {
                        lClass = lparent.loadClass(className);
                    }
                }
            }
            c = lClass;
        }
        return c;
    }


    @Override
    public URL getResource(String name) {
        /* Look in the classpath defined by this URLClassLoader first.
         * If the resource is not found, then look in the parent
         * classloader.
         */

        URL url = findResource(name);
        if (null == url) {
            ClassLoader lparent = this.getParent();
            if (lparent != null) {
                url = lparent.getResource(name);
            } else {
                url = this.getSystemClassLoader().getResource(name);
            }
        }
        return url;
    }

    /**
     * Entries are separated by ";" on every platform. Missing paths are left out of the
     * returned array.
     */
    private static URL[] getURLArray(String classpath) throws MalformedURLException {
        StringBuilder builder = new StringBuilder();
        String[] paths = classpath.split(";");

        // Paths to files and folders that do not exist are
        // silently ignored.
        URL[] urlArray = new URL[paths.length];
        int count = 0;
        for (int i = 0; i < paths.length; i++) {
            // If the given file does not exist, then keep going.
            if (!new File(paths[i]).exists()) {
                continue;
            }

            builder.setLength(0);
            File file = new File(paths[i]);
            if (file.isDirectory()) {
                builder.append(FILE_PROTOCOL + paths[i]);
                if (!paths[i].endsWith("/")) {
                    builder.append("/");
                }
            } else if (file.isFile()) {
                builder.append(JAR_PROTOCOL + paths[i] + JAR_END);
            }

            // A path that exists but is neither a directory nor a regular file leaves the builder
            // empty, so the URL constructor fails and the error names that path.
            try {
                urlArray[count++] = new URL(builder.toString());
            } catch (MalformedURLException e) {
                throw new MalformedURLException("Malformed URL: " + paths[i]);
            }
        }

        // Trimmed to the entries actually added, so skipped paths leave no null slots.
        return Arrays.copyOf(urlArray, count);
    }
}
