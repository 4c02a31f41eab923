package com.ellelia.xtest.common.api.ai.recommendations;

import com.ellelia.xtest.common.ai.recommendations.ViolationData;

import java.util.List;

/**
 * What a fix recommendation is asked for: the violation and the code lines around it.
 */
public class OpenAIRequestData
{
  public final ViolationData violationData;

  public final List<String> codeLines;

  public OpenAIRequestData( ViolationData violationData, List<String> codeLines )
  {
    this.violationData = violationData;
    this.codeLines = codeLines;
  }
}
