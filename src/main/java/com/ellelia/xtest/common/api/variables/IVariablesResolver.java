package com.ellelia.xtest.common.api.variables;

import com.ellelia.xtest.services.api.IParasoftServiceContext;

/**
 * Replaces the variables (<code>${name}</code>, <code>${name:argument}</code>) in a text with their
 * values.
 */
public interface IVariablesResolver
{
  /**
   * Resolves the variables that need no context.
   */
  String performSubstitution( String sText );

  /**
   * Resolves the variables, with those that read the context.
   */
  String performSubstitution( String sText, IParasoftServiceContext context );
}
