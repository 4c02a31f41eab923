package g11;

import java.util.ArrayList;

/**
 * size casts names to the raw ArrayList type; any other object, such as a LinkedList, throws
 * ClassCastException.
 */
public class Casts {
  int size(Object names) {
    return ((ArrayList)names).size();
  }
}
