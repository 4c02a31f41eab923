/*
 * Runs PrivilegedAction objects through AccessController.doPrivileged, taking them either from an
 * ObjectInputStream or directly from the caller.
 */
package p;

import java.io.ObjectInputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class Privil {

  static boolean isKnown( Object action ) {
    // True only for Privil or a subclass; null gives false.
    return action instanceof Privil;
  }

  Object runRead( ObjectInputStream in ) throws Exception {
    // The cast throws ClassCastException if the next object in the stream is not a
    // PrivilegedAction.
    PrivilegedAction<?> action = (PrivilegedAction<?>)in.readObject();
    // doPrivileged returns whatever the action's run method returns.
    return AccessController.doPrivileged( action );
  }

  Object runChecked( ObjectInputStream in ) throws Exception {
    PrivilegedAction<?> action = (PrivilegedAction<?>)in.readObject();
    isKnown( action );
    return AccessController.doPrivileged( action );
  }

  Object runOwn( PrivilegedAction<?> action ) {
    return AccessController.doPrivileged( action );
  }
}
