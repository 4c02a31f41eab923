package com.ellelia.xtest.common.controller;

import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.results.api.ITestableInfo;


/**
 * A result telling what an analyzer made of one testable: how many items (graphs, metrics ...) and
 * whether the testable was accepted. The progress manager of the analyzer shows it.
 */
public class TestableInfo implements ITestableInfo
{
  private final ITestableInput _input;
  private final String _sAnalyzerId;
  private final Integer _count;
  private final boolean _bAccepted;

  public TestableInfo( ITestableInput input, String sAnalyzerId, Integer count, boolean bAccepted )
  {
    _input = input;
    _sAnalyzerId = sAnalyzerId;
    _count = count;
    _bAccepted = bAccepted;
  }

  @Override
  public ITestableInput getTestableInput()
  {
    return _input;
  }

  public String getAnalyzerId()
  {
    return _sAnalyzerId;
  }

  /**
   * @return how many items the analyzer made of the testable, 0 when not told
   */
  public int getCount()
  {
    return _count != null ? _count.intValue() : 0;
  }

  public boolean isAccepted()
  {
    return _bAccepted;
  }

  @Override
  public String getMessage()
  {
    return _sAnalyzerId + ": " + (_input != null ? _input.getName() : null) + " (" + getCount() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }
}
