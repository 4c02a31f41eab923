package com.example;

/** A level gauge: the sample run calls level(20) only, which runs lines 6 and 7. */
public class Gauge {
  public static int level( int x ) {
    if( x > 10 ) {
      return 2;
    }
    return 1;
  }

  public static int twice( int x ) {
    return 2 * x;
  }
}
