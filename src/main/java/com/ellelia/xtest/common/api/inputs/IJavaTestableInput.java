package com.ellelia.xtest.common.api.inputs;

import com.ellelia.xtest.common.api.ITestableInput;

/**
 * A Java source input.
 */
public interface IJavaTestableInput extends ITestableInput
{
  /**
   * @return the qualified name of the main type of the input
   */
  String getQualifiedName();
}
