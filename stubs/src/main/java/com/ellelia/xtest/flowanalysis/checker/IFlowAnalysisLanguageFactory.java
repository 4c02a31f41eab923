/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker;

import com.ellelia.xtest.flowanalysis.analyser.FlowPath;
import com.ellelia.xtest.flowanalysis.analyser.IPresentationProvider;
import com.ellelia.xtest.flowanalysis.cfg.factory.IControlFlowGraphBundleFactory;
import com.ellelia.xtest.flowanalysis.cfg.id.factory.ICfgIdentifierFactory;
import com.ellelia.xtest.language.api.ITypeInfoProvider;
import com.ellelia.xtest.language.api.comparator.ILanguageElementsComparatorProvider;

/**
 * The pieces of a language that the analysis uses.
 */
public interface IFlowAnalysisLanguageFactory {

  ITypeInfoProvider getTypeInfoProvider();

  IFALanguageModelProvider getModelProvider();

  ILanguageElementsComparatorProvider getLanguageElementsComparatorProvider();

  IControlFlowGraphBundleFactory getGraphsBundleFactory();

  AbstractElementDescriptorsBuilder getElementsDescriptorBuilder( IPresentationProvider presentationProvider,
                                                                  IDescriptorTypeChangeListener descriptorTypeChangeListener,
                                                                  FlowPath flowPath );

  boolean getCompleteOneElementPathViolationsOption();

  ICfgIdentifierFactory getCfgIdentifierFactory();
}
