package com.ellelia.xtest.common.controller.progress;

/**
 * The progress text of a result post processor: the plain figures.
 */
public class PostProcessorCountFormatter extends ResultsProgressCountFormatter
{
  @Override
  protected String getMessage( String sBaseTickInfo, int iViolations )
  {
    return sBaseTickInfo;
  }
}
