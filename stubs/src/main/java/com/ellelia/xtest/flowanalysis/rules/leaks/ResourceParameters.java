/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: resource rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.leaks;

import com.ellelia.xtest.language.api.models.IModelersBuilder;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.interpreters.IModelInterpreter;
import com.ellelia.xtest.language.api.models.interpreters.SimpleModelAspectInterpreter;

import java.io.InputStream;

/**
 * The settings of a resource rule: the model files of the calls that store a resource away (so
 * that it is no longer the method's to free), and how the resource models are read.
 */
public class ResourceParameters {

  private final InputStream[] _storeResourceModels;

  public ResourceParameters( InputStream[] storeResourceModels ) {
    _storeResourceModels = storeResourceModels == null ? new InputStream[0] : storeResourceModels.clone();
  }

  /**
   * The resource aspects of the model files: the calls that open a resource ("open_resource"),
   * close it ("close_resource"), and tell whether it is open ("isopened_resource") or closed
   * ("isclosed_resource").
   */
  public IModelersBuilder<ModelMethodDescriptor> getModelersBuilder( InputStream[] models ) {
    return UModels.buildModel( models, new IModelInterpreter[] {
      new SimpleModelAspectInterpreter( ModelAspectId.OPEN_RESOURCE_MODEL, "open_resource" ), //$NON-NLS-1$
      new SimpleModelAspectInterpreter( ModelAspectId.CLOSE_RESOURCE_MODEL, "close_resource" ), //$NON-NLS-1$
      new SimpleModelAspectInterpreter( ModelAspectId.ISOPENED_RESOURCE_MODEL, "isopened_resource" ), //$NON-NLS-1$
      new SimpleModelAspectInterpreter( ModelAspectId.ISCLOSED_RESOURCE_MODEL, "isclosed_resource" ) } ); //$NON-NLS-1$
  }
}
