/*
 * Test result file that also reports the name of its framework.
 */
package com.ellelia.jtest.context.api;

import com.ellelia.xtest.common.api.ITestableInput;

public interface ITestResult extends IFile, ITestableInput {
  String getFrameworkName();
}
