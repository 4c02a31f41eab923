/*
 * Specialises the generic resource-leak rule for Java by naming five built-in XML models (io,
 * lang, util, xml and spring) that it supplies as the store-resource models.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.RES;

import com.ellelia.jtest.flowanalyzer.rules.FABuiltinRulesProvider;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.leaks.ResourceLeaksRule;

import java.io.InputStream;

public class JavaResourceLeaksRule extends ResourceLeaksRule {

  public JavaResourceLeaksRule(String sAnalyzerId, IRuleDescription ruleDescription) {
    super(sAnalyzerId, ruleDescription);
  }

  /**
   * Calls getModelStream once per name on every invocation and returns the five streams in a fixed
   * order.
   */
  @Override
  protected InputStream[] getStoreResourceModelStreams() {
    return new InputStream[]{
      FABuiltinRulesProvider.getModelStream("nostore-io.xml"), //$NON-NLS-1$
      FABuiltinRulesProvider.getModelStream("nostore-lang.xml"), //$NON-NLS-1$
      FABuiltinRulesProvider.getModelStream("nostore-util.xml"), //$NON-NLS-1$
      FABuiltinRulesProvider.getModelStream("nostore-xml.xml"), //$NON-NLS-1$
      FABuiltinRulesProvider.getModelStream("nostore-spring.xml") //$NON-NLS-1$
    };
  }
}
