package com.brameto.support;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * This class loads class files from a given jar archive. The jar archive is usually the one which this
 * class loader is encapsulated in.
 */
public class SimbaSupportClassLoader extends ClassLoader {

  /**
   * Constructs a new SimbaSupportClassLoader that loads classes from the jar containing this class.
   * @throws IOException The jar file cannot be found and thus the class loader cannot be constructed.
   */
  public SimbaSupportClassLoader() throws IOException {
    //The parent ClassLoader does not need to be set as that would override the default behaviour of this ClassLoader.
    // i.e. if our parent cannot find a class, we need to be able to load it first.
    try {
      m_jarFile = new JarFile(new File(SimbaSupportClassLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
    } catch (URISyntaxException | IllegalArgumentException e) {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * To be called by loadClass. Finds the class in the jar file and defines it with this class loader.
   * @param className The dot-separated name of the class to search for.
   * @return The loaded class.
   * @throws ClassNotFoundException The class could not be loaded from the jar file.
   */
  @Override
  public Class<?> findClass(String className) throws ClassNotFoundException {
    try {
      // Dots become slashes to form the entry path, e.g. "a.b.C" maps to "a/b/C.class". A missing
      // entry yields null, which makes the stream lookup throw, and that is reported as
      // ClassNotFoundException below.
      JarEntry entry = m_jarFile.getJarEntry(className.replace(".", "/") + ".class");
      InputStream lInput = m_jarFile.getInputStream(entry);

      ByteArrayOutputStream lOutput = new ByteArrayOutputStream();

      // Copies the class bytes one at a time until read returns -1 at the end of the entry.
      int i = 0;
      while ((i = lInput.read()) >= 0) {
        lOutput.write(i);
      }

      byte[] lBytes = lOutput.toByteArray();
      // Define the package of the class if it is not known yet.
      String packageName = className.substring(0, className.lastIndexOf('.'));
      // A package is defined only once per loader, so later classes in the same package reuse the
      // first definition.
      if (getPackage(packageName) == null) {
        definePackage(packageName, "", "", "", "",  "",  "", null);
      }
      return defineClass(className, lBytes, 0, lBytes.length);
    } catch (Exception e) {
      // Every failure, including I/O or a class in the default package, is reported as not found
      // so that loadClass falls back to the parent.
      throw new ClassNotFoundException("Class: " + className + " could not be found");
    }
  }

  /**
   * Load a class using this class loader. The class is looked up in the jar file first; only if that
   * fails is the parent (or the system class loader) asked.
   * @param className is the name of the class you want to load.
   * @return a loaded class that has the given name.
   * @throws ClassNotFoundException thrown if the class cannot be found.
   */
  @Override
  public synchronized Class<?> loadClass(String className) throws ClassNotFoundException {
    //Check if the class has already been loaded.
    Class<?> lClass = findLoadedClass(className);
    // Returning an already loaded class avoids defining the same name twice, which defineClass
    // would reject.
    if (lClass == null) {
      try {
        // Child-first order: the jar is searched before any parent, so classes bundled in the jar
        // take precedence over the same names on the classpath.
        lClass = findClass(className);
      } catch (ClassNotFoundException cnfe) {
        // Using system loader because if parent is null, the class was likely loaded by
        // the bootstrap class loader.
        ClassLoader lparent = getParent();
        if (lparent == null) {
          // With no parent set, the system class loader is used; it also delegates to the
          // bootstrap loader.
          lClass = getSystemClassLoader().loadClass(className);
        } else {
          lClass = lparent.loadClass(className);
        }
      }
    }
    return lClass;
  }

  /** The jar file to load class from. */
  private JarFile m_jarFile;
}
