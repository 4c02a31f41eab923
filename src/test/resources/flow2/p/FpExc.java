/*
 * Each method parses a string as a double and doubles it, differing in how non-finite values are
 * screened: not at all, NaN only, NaN or infinity, via isFinite, from constant text, or with the
 * parsed value replaced.
 */
package p;

public class FpExc {

  double unchecked( String s ) {
    // parseDouble throws NumberFormatException on unparsable text and NullPointerException on
    // null, and accepts "NaN" and "Infinity".
    double d = Double.parseDouble( s );
    return d * 2;
  }

  double nanOnly( String s ) {
    double d = Double.parseDouble( s );
    if( Double.isNaN( d ) ) {
      // Only NaN is mapped to 0 here; "Infinity" still passes and doubles to infinity.
      return 0;
    }
    return d * 2;
  }

  double checked( String s ) {
    double d = Double.parseDouble( s );
    if( Double.isNaN( d ) || Double.isInfinite( d ) ) {
      return 0;
    }
    return d * 2;
  }

  double finite( String s ) {
    double d = Double.parseDouble( s );
    // isFinite is false for NaN and both infinities, so this screens the same values as checked.
    if( !Double.isFinite( d ) ) {
      return 0;
    }
    return d * 2;
  }

  double constant() {
    double d = Double.parseDouble( "1.5" );
    return d * 2;
  }

  double nanText() {
    String s = "NaN";
    // Parsing "NaN" yields NaN, and NaN times 2 is still NaN.
    double d = Double.parseDouble( s );
    return d * 2;
  }

  double overwritten( String s ) {
    double d = Double.parseDouble( s );
    d = 1;
    return d * 2;
  }
}
