package com.ellelia.xtest.dupcode.api;

import com.ellelia.xtest.results.api.IDupCodeViolation;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.List;

/**
 * A duplicate-code rule.
 */
public interface IDupCodeRule
{
  String getId();

  String getLanguageId();

  IDupCodeTokenHandler getTokenHandler();

  List<IDupCodeImpl> getImplementations( IParasoftServiceContext context, ITokenProvider tokens );

  /**
   * @return the violations to report of those found
   */
  IDupCodeViolation[] filterViolations( IDupCodeViolation[] violations );
}
