package com.ellelia.xtest.dupcode.api;

import com.ellelia.xtest.common.api.IFileTestableInput;

/**
 * A rule's look at each token as it is collected.
 */
public interface IDupCodeTokenHandler
{
  /**
   * @return true when the rule is to skip the token
   */
  boolean isTokenIgnored( IFileTestableInput file, IDupCodeToken token, Object node );

  void updateTokenAttributes( ITokenCollector collector, IDupCodeToken token, Object node );
}
