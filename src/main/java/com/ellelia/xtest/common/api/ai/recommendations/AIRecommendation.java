package com.ellelia.xtest.common.api.ai.recommendations;

/**
 * The answer to a recommendation request: the recommended text, or why there is none.
 */
public final class AIRecommendation
{
  public final String recommendation;

  public final String failReason;

  private AIRecommendation( String sRecommendation, String sFailReason )
  {
    recommendation = sRecommendation;
    failReason = sFailReason;
  }

  public static AIRecommendation ok( String sRecommendation )
  {
    return new AIRecommendation( sRecommendation, null );
  }

  public static AIRecommendation fail( String sFailReason )
  {
    return new AIRecommendation( null, sFailReason );
  }

  public boolean isOk()
  {
    return failReason == null;
  }
}
