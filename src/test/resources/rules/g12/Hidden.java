package g12;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * open creates a FileInputStream for name and wraps a FileNotFoundException in a new IOException.
 */
public class Hidden {
  void open(String name) throws IOException {
    try {
      new FileInputStream(name);
    } catch (FileNotFoundException e) {
      throw new IOException(e);
    } catch (IOException e) {
      name = null;
    }
  }
}
