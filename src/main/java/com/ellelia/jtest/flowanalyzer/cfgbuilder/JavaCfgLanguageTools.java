/*
 * Extends the shared CFG language tools so that Java default values come from the
 * DefaultValuesFactory singleton; everything else is inherited.
 */
package com.ellelia.jtest.flowanalyzer.cfgbuilder;

import com.ellelia.jtest.flowanalyzer.internal.analysers.DefaultValuesFactory;
import com.ellelia.xtest.flowanalysis.CfgLanguageTools;
import com.ellelia.xtest.flowanalysis.cfg.factory.IDefaultValuesFactory;

public class JavaCfgLanguageTools extends CfgLanguageTools {

  @Override
  public IDefaultValuesFactory getDefaultValuesFactory() {
    return DefaultValuesFactory.getInstance();
  }
}
