package com.ellelia.xtest.dupcode.api;

import com.ellelia.xtest.common.api.ISourceRange;

/**
 * One token of a file as the duplicate-code engine compares it.
 */
public interface IDupCodeToken
{
  /**
   * @return the key given to the token when it was made, unique within the run
   */
  long getTokenKey();

  /**
   * @return the lookup id (equal for equal texts) and the flags, see
   *         {@link com.ellelia.xtest.dupcode.api.util.LightTokenUtil}
   */
  long getLightToken();

  /**
   * @return the position of the token in its collector, -1 before it is added
   */
  int getIndex();

  TestableInputKey getInputKey();

  ISourceRange getPosition();

  String getText();
}
