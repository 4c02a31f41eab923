/*
 * Combines several test id modifiers into one, reporting the union of all their module names; the
 * set is empty until a modifier is added, and equal modifiers are kept once.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class TestModifierCollector implements ITestIdModifier {

  private Collection<ITestIdModifier> _modifiers = new HashSet<ITestIdModifier>();

  public void addTestModifier( ITestIdModifier testModifier ) {
    _modifiers.add( testModifier );
  }

  @Override
  public Set<String> getModulesNames() {
    return _modifiers.stream()
        .map(it -> it.getModulesNames())
        .flatMap(strings -> strings.stream())
        .collect(Collectors.toSet());
  }
}
