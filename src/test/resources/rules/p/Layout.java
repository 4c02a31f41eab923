/*
 * A public static counter and two int helpers written with spread-out parentheses: twice doubles
 * its argument, sum adds two.
 */
package p;

public class Layout {

    public @SuppressWarnings( value = "unused" ) static int _count;

    int twice
        ( int i ) {
        return i * 2;
    }

    int sum( int a,
        int b
    ) {
        return a + b;
    }
}
