package com.ellelia.jtest.common.variables;

import com.ellelia.jtest.common.VariablesProviderStorage;
import com.ellelia.xtest.common.api.variables.IDynamicVariableProvider;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;

/**
 * Gives <code>${jtest_home}</code>: the installation folder of the program, as the configuration stored it in {@link VariablesProviderStorage}. With an
 * argument, <code>${jtest_home:relative/path}</code>, the path is resolved against that folder.
 */
public class ConfigurationVariableProvider implements IDynamicVariableProvider
{
  private static final String _VARIABLE_NAME = "jtest_home"; //$NON-NLS-1$

  @Override
  public String resolve( String sName, String sArgument, IParasoftServiceContext context )
  {
    if( !_VARIABLE_NAME.equals( sName ) ) {
      return null;
    }
    String sDir = VariablesProviderStorage.getInstallDir();
    if( sDir == null ) {
      return null;
    }
    if( sArgument == null || sArgument.isEmpty() ) {
      return new File( sDir ).getAbsolutePath();
    }
    return new File( sDir, sArgument ).getAbsolutePath();
  }
}
