/*
 * Two classes with private constructors and static get methods: Registry.get stores a new instance
 * in its static field on every call, and PoolSingleton.get fills a one-slot array and current with
 * fresh instances each time.
 */
package g10;

public class Singles {

  static class Registry {
    static Registry instance;

    private Registry() {
    }

    static Registry get() {
      // The qualified name is the same static field that the next line returns.
      Singles.Registry.instance = new Registry();
      return instance;
    }
  }

  static class PoolSingleton {
    static PoolSingleton[] pool = new PoolSingleton[1];
    static PoolSingleton current;

    private PoolSingleton() {
    }

    static PoolSingleton get() {
      pool[0] = new PoolSingleton();
      // pool[0] and current get two different objects; only current is returned.
      current = new PoolSingleton();
      return current;
    }
  }
}
