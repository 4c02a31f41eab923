/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: collection rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.iterators;

import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.TraverseAllPathsBeginWithMethodLeaderRuleEnforcer;
import com.ellelia.xtest.language.api.models.IModelersBuilder;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.interpreters.IModelInterpreter;
import com.ellelia.xtest.language.api.models.interpreters.SimpleModelAspectInterpreter;

import java.io.InputStream;

/**
 * The enforcer of the rule on iterators used after their collection was modified. PLAIN
 * STAND-IN: following iterators, their collections and the modifications between is the engine's
 * own logic, which is not rebuilt here. The enforcer reads the rule's model files when it is built
 * (calls that take an iterator, "get_iter"; that use it, "get_obj"; that modify the collection,
 * "use_collection"; these serve that logic alone), walks every path of each method, and reports
 * nothing.
 */
public class ModifiedCollectionIteratorUsageRuleEnforcer extends TraverseAllPathsBeginWithMethodLeaderRuleEnforcer {

  private final IModelersBuilder<ModelMethodDescriptor> _models;

  public ModifiedCollectionIteratorUsageRuleEnforcer( ParameterizableMap params, IRuleDescriptor descriptor, InputStream[] models ) {
    super( params, descriptor );
    _models = UModels.buildModel( models, new IModelInterpreter[] {
      new SimpleModelAspectInterpreter( ModelAspectId.GET_ITER_FROM_COLLECTION, "get_iter" ), //$NON-NLS-1$
      new SimpleModelAspectInterpreter( ModelAspectId.GET_OBJECT_FROM_ITER, "get_obj" ), //$NON-NLS-1$
      new SimpleModelAspectInterpreter( ModelAspectId.USE_COLLECTION, "use_collection" ) } ); //$NON-NLS-1$
  }
}
