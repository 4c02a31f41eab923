/*
 * Supplies the Java-specific parts the flow analysis engine asks for: the graph bundle factory, a
 * code model provider, type info, element comparators, descriptor builders and CFG identifiers.
 * The graph factory given to the constructor and the model provider built there are held and
 * returned as the same instances on every call. Type info, comparator and descriptor builder
 * objects are created fresh on each call, and the identifier factory is a shared singleton.
 */
package com.ellelia.jtest.flowanalyzer;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.JavaLanguageCodeModelProvider;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.JavaTypeInfoProvider;
import com.ellelia.xtest.flowanalysis.analyser.FlowPath;
import com.ellelia.xtest.flowanalysis.analyser.IPresentationProvider;
import com.ellelia.xtest.flowanalysis.cfg.factory.IControlFlowGraphBundleFactory;
import com.ellelia.xtest.flowanalysis.cfg.id.factory.DefaultCfgIdentifierFactory;
import com.ellelia.xtest.flowanalysis.cfg.id.factory.ICfgIdentifierFactory;
import com.ellelia.xtest.flowanalysis.checker.AbstractElementDescriptorsBuilder;
import com.ellelia.xtest.flowanalysis.checker.ElementDescriptorsBuilder;
import com.ellelia.xtest.flowanalysis.checker.IDescriptorTypeChangeListener;
import com.ellelia.xtest.flowanalysis.checker.IFALanguageModelProvider;
import com.ellelia.xtest.flowanalysis.checker.IFlowAnalysisLanguageFactory;
import com.ellelia.xtest.flowanalysis.configuration.preferences.FAGlobalProperties;
import com.ellelia.xtest.language.api.ITypeInfoProvider;
import com.ellelia.xtest.language.api.comparator.DefaultComparatorProvider;
import com.ellelia.xtest.language.api.comparator.ILanguageElementsComparatorProvider;

public final class JavaFlowAnalysisLanguageFactory implements IFlowAnalysisLanguageFactory {

  private final IControlFlowGraphBundleFactory _graphFactory;

  private final IFALanguageModelProvider _codeModelProvider;

  public JavaFlowAnalysisLanguageFactory( final IControlFlowGraphBundleFactory graphFactory ) {
    _graphFactory = graphFactory;
    // The archive name is fixed once, at construction: "models.BOXED.jar" when the global UTA flag
    // is on, otherwise "models.jar". Changing the flag later does not affect an existing factory.
    String sModelFile = FAGlobalProperties.INSTANCE.isUtaEnabled() ? "models.BOXED.jar" : "models.jar";
    _codeModelProvider = new JavaLanguageCodeModelProvider( sModelFile );
  }

  @Override
  public ITypeInfoProvider getTypeInfoProvider() {
    return new JavaTypeInfoProvider();
  }

  @Override
  public IFALanguageModelProvider getModelProvider() {
    return _codeModelProvider;
  }

  @Override
  public ILanguageElementsComparatorProvider getLanguageElementsComparatorProvider() {
    return new DefaultComparatorProvider();
  }

  @Override
  public IControlFlowGraphBundleFactory getGraphsBundleFactory() {
    return _graphFactory;
  }

  @Override
  public AbstractElementDescriptorsBuilder getElementsDescriptorBuilder( IPresentationProvider presentationProvider,
                                                                         IDescriptorTypeChangeListener descriptorTypeChangeListener,
                                                                         FlowPath flowPath ) {
    // The flowPath argument is not passed on; the builder depends only on the presentation
    // provider and the listener.
    return new ElementDescriptorsBuilder( presentationProvider, descriptorTypeChangeListener );
  }

  @Override
  public boolean getCompleteOneElementPathViolationsOption() {
    // Java reports false for this option on every call.
    return false;
  }

  @Override
  public ICfgIdentifierFactory getCfgIdentifierFactory() {
    // Returns the shared singleton rather than a new object per call.
    return DefaultCfgIdentifierFactory.INSTANCE;
  }
}
