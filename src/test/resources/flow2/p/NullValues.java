/*
 * Serializable class whose methods take string lengths under various null tests: none, a test
 * before or after the dereference, tests through Objects.isNull and Objects.nonNull, plus a
 * readObject hook that runs helpers around defaultReadObject.
 */
package p;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class NullValues implements Serializable {

  int nullDereferenced( boolean b ) {
    String s = null;
    if( b ) {
      s = "x";
    }
    return s.length();
  }

  int checkedThenDereferenced( String s ) {
    if( s == null ) {
      System.out.println( "none" );
    }
    return s.length();
  }

  int guarded( String s, Object o ) {
    String t = null;
    if( t != null ) {
      return t.length();
    }
    // A String o returns 1 before the hashCode call.
    if( o instanceof String ) {
      return 1;
    }
    o.hashCode();
    // A null s yields 0, any other s its length.
    return s == null ? 0 : s.length();
  }

  boolean nullArgument( String s ) {
    String suffix = null;
    return s.endsWith( suffix );
  }

  int dereferencedThenChecked( String s ) {
    int n = s.length();
    if( s != null ) {
      n++;
    }
    return n;
  }

  int checkedThenDereferencedCorrectly( String s ) {
    if( s != null ) {
      // Only a non-null s is dereferenced; null yields 0.
      return s.length();
    }
    return 0;
  }

  /**
   * Java serialization calls this private hook reflectively on deserialization; setUp and check
   * run before any field is restored from the stream, and tidy runs after.
   */
  private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
    setUp();
    check();
    in.defaultReadObject();
    tidy();
  }

  /**
   * setUp and tidy are package-private and overridable, unlike the private check; all three are
   * empty here.
   */
  void setUp() {
  }

  void tidy() {
  }

  private void check() {
  }

  int checkedByMethodThenDereferenced( String s ) {
    if( java.util.Objects.isNull( s ) ) {
      System.out.println( "none" );
    }
    return s.length();
  }

  int checkedByMethodThenDereferencedCorrectly( String s ) {
    // Objects.nonNull(s) is s != null, so only non-null strings are measured and null yields 0.
    if( java.util.Objects.nonNull( s ) ) {
      return s.length();
    }
    return 0;
  }
}
