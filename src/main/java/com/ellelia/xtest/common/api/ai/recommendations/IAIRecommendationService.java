package com.ellelia.xtest.common.api.ai.recommendations;

import com.ellelia.xtest.common.api.ai.AIAuthorizationException;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.services.api.IParasoftService;

import java.io.IOException;

/**
 * Asks an AI service for fixes of violations.
 */
public interface IAIRecommendationService extends IParasoftService
{
  /**
   * Sets where the prompts of the requests come from; called before any request.
   */
  void init( IPromptsProvider promptsProvider );

  /**
   * Sends the request; the answer streams to the listener, possibly after this call returns.
   */
  void getStreamFixRecommendation( OpenAIRequestData data, IRecommendationListener listener, IProgressMonitor monitor )
      throws IOException, ExecutionException, AIAuthorizationException;
}
