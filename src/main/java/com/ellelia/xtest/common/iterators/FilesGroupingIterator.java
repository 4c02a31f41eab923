package com.ellelia.xtest.common.iterators;

import com.ellelia.xtest.common.api.ITestableInput;

import java.util.Iterator;
import java.util.List;

/**
 * Groups testable inputs by count: each group holds at most the given number of inputs.
 */
public class FilesGroupingIterator extends GroupingIterator<ITestableInput>
{
  private final int _iGroupLimit;

  /**
   * @param iGroupLimit the most inputs of a group; 0 or less for no limit
   */
  public FilesGroupingIterator( Iterator<? extends ITestableInput> source, int iGroupLimit )
  {
    super( source );
    _iGroupLimit = iGroupLimit;
  }

  @Override
  protected boolean isAccepted( List<ITestableInput> group, ITestableInput element )
  {
    return _iGroupLimit <= 0 || group.size() < _iGroupLimit;
  }
}
