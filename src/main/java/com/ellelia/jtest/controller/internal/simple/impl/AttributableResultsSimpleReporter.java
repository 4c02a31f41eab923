/*
 * Writes a debug log entry for each reported result that carries attributes, listing the result's
 * class name, its string form and every attribute name with its value; other results are ignored.
 * Of the reporter lifecycle calls (openReport, reportResult for each result, closeReport), only
 * reportResult does any work, so no state is kept between calls. Whether the reporter is used at
 * all is decided by isEnabled, which reads a preference.
 */
package com.ellelia.jtest.controller.internal.simple.impl;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.results.api.IAttributedResult;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultReporterService;
import com.ellelia.xtest.services.api.IControllerInfo;

import java.util.Set;

/**
 * Reporter reporting info about results with attributed data attached.  
 */
@SuppressWarnings("deprecation")
public class AttributableResultsSimpleReporter implements IResultReporterService, IJtestLogger
{
  /**
   * @return true if this reporter has been enabled, false - otherwise
   */
  public static boolean isEnabled(IJtestApplicationContext context_)
  {
    // Calling equalsIgnoreCase on the literal means a preference that is not set (null) gives
    // false rather than an exception.
    return "true".equalsIgnoreCase(context_.getPreference("jtest.enableAttributableResultsReporter"));
  }

  @Override
  public String getId()
  {
    // The id is the fully qualified class name, so every instance reports the same id.
    return AttributableResultsSimpleReporter.class.getName();
  }

  @Override
  public void openReport(IControllerInfo controllerInfo_)
  {
    //nothing to do
  }

  @Override
  public void reportResult(IResult result_, IProgressMonitor monitor_)
  {
    process(result_);
  }

  @Override
  public void closeReport(IProgressMonitor monitor_)
  {
    //nothing to do
  }

  private void process(IResult result_)
  {
    // Results without attributes are skipped silently, producing no log output.
    if( !(result_  instanceof IAttributedResult) ){
      return;
    }

    StringBuilder sb = new StringBuilder();
    sb.append("IResult [" + result_.getClass().getName() + "]:" + result_ + "\n");

    sb.append("Attributes:\n");

    IAttributedResult result = (IAttributedResult)result_;
    Set<String> attrNames =  result.getAttributeNames();
    for( String attrName : attrNames) {
      // Every pair ends with a comma, including the last; an empty attribute set leaves an empty
      // line after "Attributes:".
      sb.append(attrName + "=" + result.getAttribute(attrName) + ",");
    }
    sb.append("\n");
    
    debug(sb.toString());
  }
}
