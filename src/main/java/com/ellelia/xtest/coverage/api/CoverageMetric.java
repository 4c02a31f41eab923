package com.ellelia.xtest.coverage.api;

/**
 * A coverage figure: how many items were covered ({@link #getNum()}) of how many coverable
 * ({@link #getTotal()}).
 */
public final class CoverageMetric {

  private final int _iNum;

  private final int _iTotal;

  public CoverageMetric( int iNum, int iTotal ) {
    _iNum = iNum;
    _iTotal = iTotal;
  }

  public int getNum() {
    return _iNum;
  }

  public int getTotal() {
    return _iTotal;
  }
}
