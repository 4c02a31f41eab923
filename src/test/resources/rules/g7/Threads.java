/*
 * Holds a reentrant lock, a private monitor, two atomic counters and a lazily created cache; the
 * methods nest locks and monitors, reset counters lazily and create the cache under a double
 * check.
 */
package g7;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Threads<T extends ThreadGroup> {
  private final Lock lock = new ReentrantLock();
  private final Object mon = new Object();
  private final AtomicInteger low = new AtomicInteger();
  private final AtomicInteger high = new AtomicInteger();
  private Object cache;

  void group() {
    ThreadGroup group = new ThreadGroup("g");
    // setDaemon(true) makes the group destroy itself once its last thread ends.
    group.setDaemon(true);
  }

  void reenter() {
    lock.lock();
    // ReentrantLock lets the owning thread lock again; each lock needs its own unlock, so two
    // unlocks are needed to release it fully.
    lock.lock();
    lock.unlock();
    lock.unlock();
  }

  void await() throws InterruptedException {
    synchronized (this) {
      synchronized (mon) {
        // wait releases only mon; the monitor on this stays held while waiting.
        mon.wait();
      }
    }
  }

  void reset() {
    // lazySet stores 0 without an immediate fence; other threads see the new value eventually.
    low.lazySet(0);
    high.lazySet(0);
  }

  Object get(Object key) {
    // The first test skips locking once cache is set; the second test under the lock stops two
    // threads from both creating it.
    if (cache == null) {
      synchronized (this) {
        if (key != null) {
          key.hashCode();
        }
        if (cache == null) {
          cache = new Object();
        }
      }
    }
    return cache;
  }
}
