/*
 * read returns the private _value of the Cell that a Ref points to; a null ref or unset _cell
 * throws NullPointerException.
 */
package u;

public class Cell {
  private int _value;

  static class Ref {
    Cell _cell;
  }

  int read(Ref ref) {
    return ref._cell._value;
  }
}
