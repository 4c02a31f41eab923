package com.ellelia.jtest.common.variables;

import com.ellelia.jtest.common.VariablesProviderStorage;
import com.ellelia.xtest.common.api.variables.IDynamicVariableProvider;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;

/**
 * Gives <code>${data_loc}</code>: the folder of the data JSON of the run (<code>-data</code>), as the configuration stored it in {@link VariablesProviderStorage}. With an
 * argument, <code>${data_loc:relative/path}</code>, the path is resolved against that folder.
 */
public class JsonVariableProvider implements IDynamicVariableProvider
{
  private static final String _VARIABLE_NAME = "data_loc"; //$NON-NLS-1$

  @Override
  public String resolve( String sName, String sArgument, IParasoftServiceContext context )
  {
    if( !_VARIABLE_NAME.equals( sName ) ) {
      return null;
    }
    String sDir = VariablesProviderStorage.getDataLocation();
    if( sDir == null ) {
      return null;
    }
    if( sArgument == null || sArgument.isEmpty() ) {
      return new File( sDir ).getAbsolutePath();
    }
    return new File( sDir, sArgument ).getAbsolutePath();
  }
}
