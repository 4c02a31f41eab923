/*
 * One default method reports an empty set of module names unless an implementation overrides it.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import java.util.Collections;
import java.util.Set;

public interface ITestIdModifier {

  default Set<String> getModulesNames() {
    return Collections.emptySet() ;
  }
}
