/*
 * Builds a rule that checks string-buffer state changes before toString on one path, driven by the
 * bundled "bd-pb-sbone.xml" model. It supplies the message patterns and cause and point texts. It
 * also swaps in a method-info provider that adds behaviour built from the "models.PB.SBONE.jar"
 * code models to the inherited one.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.PB;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.JavaLanguageCodeModelProvider;
import com.ellelia.jtest.flowanalyzer.rules.FABuiltinRulesProvider;
import com.ellelia.jtest.flowanalyzer.rules.Messages;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.cfg.methodinfo.provider.IMethodInfoProvider;
import com.ellelia.xtest.flowanalysis.checker.IFALanguageModelProvider;
import com.ellelia.xtest.flowanalysis.checker.rule.ChangeSBStateBeforeToStringOnePathRule;
import com.ellelia.xtest.flowanalysis.models.ModelCfgFactory;
import com.ellelia.xtest.flowanalysis.repository.CachingMethodInfoProvider;
import com.ellelia.xtest.flowanalysis.repository.CompositeMethodInfoProvider;

import java.io.InputStream;

public final class JavaChangeSBStateBeforeToStringOnePathRule
  extends ChangeSBStateBeforeToStringOnePathRule {

  /**
   * Stays null until the first getMethodInfoProvider call, then holds the composite returned on
   * every later call.
   */
  private IMethodInfoProvider _provider = null;

  public JavaChangeSBStateBeforeToStringOnePathRule( String sAnalyzerId, IRuleDescription ruleDescription ) {
    // The model stream is opened once here, when the rule is constructed.
    super( sAnalyzerId,
           ruleDescription,
           new InputStream[]{FABuiltinRulesProvider.getModelStream( "bd-pb-sbone.xml" )} );
  }

  @Override
  public String[] getErrorMessagePatterns() {
    // Two patterns, one for each message variant.
    return new String[]{Messages.ChangeSBStateBeforeToString_MESSAGE_0, Messages.ChangeSBStateBeforeToString_MESSAGE_1};
  }

  @Override
  public String getDefaultCauseMessage() {
    return Messages.SBCreationPoint;
  }

  @Override
  public String getDefaultPointMessage() {
    return Messages.SBScopeEndPoint;
  }

  /*
   * Combines the default provider with one built from the bundled models, created lazily.
   */
  @Override
  public IMethodInfoProvider getMethodInfoProvider() {
    // The language model provider, factory and composite are built only on this first call.
    if (_provider == null) {
      IFALanguageModelProvider modelProvider = new JavaLanguageCodeModelProvider( "models.PB.SBONE.jar" );
      ModelCfgFactory modelCfgFactory = new ModelCfgFactory( modelProvider.getCfgModels(),
                                                             modelProvider.getThrownTypesProvider() );
      // The inherited provider and a caching provider over the model-built CFG factory are joined
      // into one composite.
      _provider = new CompositeMethodInfoProvider( super.getMethodInfoProvider(),
                                                   new CachingMethodInfoProvider( modelCfgFactory ) );
    }
    return _provider;
  }
}
