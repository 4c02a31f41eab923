package g11;

import java.util.List;
import java.util.Vector;

/**
 * names is typed as a List but backed by a Vector, whose methods are synchronized.
 */
public class Imports {
  List<String> names = new Vector<String>();
}
