/*
 * Holds a mutable name, "none" until setName is called, and greets with "Hello " plus it;
 * setName(null) gives "Hello null".
 */
package s;

public class Greeter {
  private String _name;

  public Greeter() {
    _name = "none";
  }

  public void setName(String name) {
    _name = name;
  }

  public String greet() {
    return "Hello " + _name;
  }
}
