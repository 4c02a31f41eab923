/*
 * Tainted data rule with no behaviour of its own: it only forwards the analyzer id and rule
 * description to the shared base constructor.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

public final class ParameterizableJavaReflectionTaintedDataRule extends ParameterizableJavaTaintedDataRule {

  public ParameterizableJavaReflectionTaintedDataRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription );
  }
}
