package com.ellelia.xtest.common.api;

import com.ellelia.xtest.common.api.inputs.ICompilationData;

/**
 * An input compiled with the settings of one compilation.
 */
public interface ICompilableTestableInput extends ITestableInput
{
  ICompilationData getCompilationData();
}
