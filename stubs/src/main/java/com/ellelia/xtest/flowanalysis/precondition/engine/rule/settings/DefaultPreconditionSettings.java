/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analyzer service support), which no part holds. */
package com.ellelia.xtest.flowanalysis.precondition.engine.rule.settings;

import com.ellelia.xtest.flowanalysis.precondition.io.input.IPreconditionInputProvider;
import com.ellelia.xtest.language.api.ILanguageDialect;

/**
 * The settings of a precondition rule: its input and the language.
 */
public class DefaultPreconditionSettings implements IPreconditionSettings {

  private final IPreconditionInputProvider _input;
  private final ILanguageDialect _language;

  public DefaultPreconditionSettings( IPreconditionInputProvider input, ILanguageDialect language ) {
    _input = input;
    _language = language;
  }
}
