/*
 * Runner is a Thread that starts itself in its constructor, can also be started by an inner
 * Starter, and notifies on its private monitor in an instance initializer and in ping.
 */
package g7;

class Runner extends Thread {
  private final Object mon = new Object();

  {
    synchronized (mon) {
      mon.notify();
    }
  }

  class Starter {
    Starter() {
      start();
    }
  }

  Runner() {
    // The instance initializer and its notify run before this constructor body.
    start();
  }

  void ping() {
    mon.notify();
  }
}
