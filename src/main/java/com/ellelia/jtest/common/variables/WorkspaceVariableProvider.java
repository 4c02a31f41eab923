package com.ellelia.jtest.common.variables;

import com.ellelia.jtest.common.VariablesProviderStorage;
import com.ellelia.xtest.common.api.variables.IDynamicVariableProvider;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;

/**
 * Gives <code>${workspace_loc}</code>: the workspace folder of the run (<code>-workspace</code>, by default the current folder), as the configuration stored it in {@link VariablesProviderStorage}. With an
 * argument, <code>${workspace_loc:relative/path}</code>, the path is resolved against that folder.
 */
public class WorkspaceVariableProvider implements IDynamicVariableProvider
{
  private static final String _VARIABLE_NAME = "workspace_loc"; //$NON-NLS-1$

  @Override
  public String resolve( String sName, String sArgument, IParasoftServiceContext context )
  {
    if( !_VARIABLE_NAME.equals( sName ) ) {
      return null;
    }
    String sDir = VariablesProviderStorage.getWorkspaceDir();
    if( sDir == null ) {
      return null;
    }
    if( sArgument == null || sArgument.isEmpty() ) {
      return new File( sDir ).getAbsolutePath();
    }
    return new File( sDir, sArgument ).getAbsolutePath();
  }
}
