/*
 * Declares two nested enums under the same name Color, one holding RED and one holding BLUE.
 */
package g53;

public class Twice {
  enum Color { RED }

  enum Color { BLUE }
}
