package p;

/** A documented class. */
public class Documented {

  /** The colours. */
  enum Colour {
    /** Red. */
    RED,
    /** Green. */
    GREEN
  }

  /** A tag. */
  @interface Tag {
    /** The level. */
    int level();
  }

  int size;

  void paint() {
  }
}
