/* Stand-in for the flow-analysis engine's element repository (com.ellelia.xtest.repository), which no part holds. */
package com.ellelia.xtest.repository.impl;

import java.io.ObjectStreamClass;

/**
 * Resolves the classes of Java-deserialized elements through a given class loader.
 */
public class ClassResolutionPolicy {

  private final ClassLoader _classLoader;

  public ClassResolutionPolicy( ClassLoader classLoader ) {
    _classLoader = classLoader;
  }

  /**
   * Resolves through the class loader of the given class.
   */
  public ClassResolutionPolicy( Class<?> clazz ) {
    this( clazz.getClassLoader() );
  }

  public Class<?> resolveClass( ObjectStreamClass desc ) throws ClassNotFoundException {
    return Class.forName( desc.getName(), false, _classLoader );
  }
}
