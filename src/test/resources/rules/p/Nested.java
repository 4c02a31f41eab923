/*
 * The inner catch rethrows the IllegalStateException, which the outer RuntimeException handler
 * catches and prints, so run ends normally.
 */
package p;

public class Nested {

    void run() {
        try {
            try {
                throw new IllegalStateException( "inner" );
            } catch ( IllegalStateException e ) {
                throw e;
            }
        } catch ( RuntimeException e ) {
            System.out.println( e );
        }
    }
}
