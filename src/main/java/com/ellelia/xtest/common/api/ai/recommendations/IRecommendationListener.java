package com.ellelia.xtest.common.api.ai.recommendations;

/**
 * Receives a streamed recommendation: chunks, then completed or failed.
 */
public interface IRecommendationListener
{
  void nextChunk( String sChunk );

  void completed();

  void failed( String sReason );
}
