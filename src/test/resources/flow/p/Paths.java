/*
 * Small methods with distinct control flow: an if/else join, a counting loop, try/catch/finally,
 * return through finally, a break inside a finally-guarded loop, a labeled statement and a
 * capturing lambda.
 */
package p;

public class Paths {

  int choose( boolean b ) {
    int x;
    if( b ) {
      x = 1;
    } else {
      x = 2;
    }
    return x;
  }

  /**
   * Adds n, n-1, down to 1, so sum(3) is 6; zero or negative n returns 0.
   */
  int sum( int n ) {
    int s = 0;
    while( n > 0 ) {
      s = s + n;
      n = n - 1;
    }
    return s;
  }

  int guard( Runnable r ) {
    int s = 0;
    try {
      r.run();
      s = 1;
    } catch( RuntimeException e ) {
      s = 2;
    } finally {
      // This runs on both paths, so guard returns 10 when r completes and 20 when r throws a
      // RuntimeException; other throwables propagate.
      s = s * 10;
    }
    return s;
  }

  int leave( Runnable r ) {
    try {
      r.run();
      return 1;
    } finally {
      // r runs a second time here before the 1 is returned, and an exception from this call
      // replaces that return.
      r.run();
    }
  }

  int until( boolean b ) {
    int i = 0;
    // The break, taken when b is true, passes through the finally first, so i is 1 on return.
    while( true ) {
      try {
        if( b ) {
          break;
        }
      } finally {
        i = 1;
      }
    }
    return i;
  }

  int labeled( int x ) {
    step: x = x + 1;
    return x;
  }

  Runnable task( int k ) {
    // k is captured by value; the returned Runnable prints it each time it runs.
    return () -> System.out.println( k );
  }
}
