/*
 * run calls hook, inherited through Mid from r.Base, where it does nothing unless overridden.
 */
package t;

public class Leaf extends Mid {
  void run() {
    hook();
  }
}
