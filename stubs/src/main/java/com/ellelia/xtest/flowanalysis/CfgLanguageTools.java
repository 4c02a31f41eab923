/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: language binding of the analysis), which no part holds. */
package com.ellelia.xtest.flowanalysis;

import com.ellelia.xtest.flowanalysis.cfg.factory.IDefaultValuesFactory;

/**
 * The graph tools of a language: its default values.
 */
public abstract class CfgLanguageTools implements ICfgLanguageTools {

  public abstract IDefaultValuesFactory getDefaultValuesFactory();
}
