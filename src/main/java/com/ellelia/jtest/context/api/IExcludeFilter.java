/*
 * Decides which resources fall in scope; Filter is a fixed-answer implementation behind the
 * accept-all and deny-all constants.
 */
package com.ellelia.jtest.context.api;

import javax.annotation.Nonnull;

public interface IExcludeFilter<T extends IJtestResource> {
  public final static IExcludeFilter ACCEPT_ALL_FILTER = new Filter( true );
  public final static IExcludeFilter DENY_ALL_FILTER = new Filter( false );

  int getNumberOfExcluded();

  public boolean isEnabled();

  public boolean isScoped( @Nonnull T resource );


  public static class Filter implements IExcludeFilter {
    private final boolean _bAnswer;

    public Filter( boolean answer ) {
      _bAnswer = answer;
    }

    @Override
    public int getNumberOfExcluded() {
      // Reports zero excluded, even for the deny-all instance.
      return 0;
    }

    @Override
    public boolean isEnabled() {
      return true;
    }

    @Override
    public boolean isScoped( @Nonnull IJtestResource testable ) {

      // Gives the same answer for every resource; the argument is ignored.
      return _bAnswer;
    }

  }
}
