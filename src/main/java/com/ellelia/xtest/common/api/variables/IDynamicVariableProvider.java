package com.ellelia.xtest.common.api.variables;

import com.ellelia.xtest.services.api.IParasoftService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

/**
 * Gives the values of some variables, computed when asked.
 */
public interface IDynamicVariableProvider extends IParasoftService
{
  /**
   * @param sName the variable name
   * @param sArgument the text after the colon of <code>${name:argument}</code>, or null
   * @param context the context, or null when none is given
   * @return the value, or null when this provider does not know the variable
   */
  String resolve( String sName, String sArgument, IParasoftServiceContext context );
}
