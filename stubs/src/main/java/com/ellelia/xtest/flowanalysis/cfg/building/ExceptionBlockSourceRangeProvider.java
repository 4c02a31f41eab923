/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.building;

import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;

/**
 * Returns the start and end locations passed to its constructor, as given.
 */
public class ExceptionBlockSourceRangeProvider implements IExceptionBlockSourceRangeProvider {

  private final SourceLocation _start;
  private final SourceLocation _end;

  public ExceptionBlockSourceRangeProvider( SourceLocation start, SourceLocation end ) {
    _start = start;
    _end = end;
  }

  @Override
  public SourceLocation getStartLocation() {
    return _start;
  }

  @Override
  public SourceLocation getEndLocation() {
    return _end;
  }
}
