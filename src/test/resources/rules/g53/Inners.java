package g53;

/**
 * Three inner classes read count from a given Inners, from a fresh Inners, which gives 0, and from
 * their enclosing instance.
 */
public class Inners {
  int count;

  class Reader {
    int read(Inners other) {
      return other.count;
    }
  }

  class Maker {
    int read() {
      return new Inners().count;
    }
  }

  class User {
    int read() {
      return count;
    }
  }
}
