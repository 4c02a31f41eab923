/*
 * Serializable classes holding arrays of themselves, self-linked chains and a mutual pair; Serial
 * and Outer also hold a Bare, and Chain holds Links, neither of which implements Serializable.
 */
package g9;

import java.io.Serializable;

public class Serial implements Serializable {
  private Serial[] children;
  private Bare bare;
}

class Bare {
  int x;
}

class Chain implements Serializable {
  private Link first;
  private Link second;
}

class Link {
  private Loop loop;
}

class Loop implements Serializable {
  private Loop next;
}

class Outer implements Serializable {
  private Inner inner;
  private Bare bare;
}

class Inner implements Serializable {
  private Outer outer;
  private Ring ring;
}

class Ring implements Serializable {
  private Ring next;
}
