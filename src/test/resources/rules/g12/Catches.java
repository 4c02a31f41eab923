package g12;

/**
 * run parses s, and any IllegalStateException or IllegalArgumentException is passed twice to an
 * empty log.
 */
public class Catches {
  void run(String s) {
    try {
      Integer.parseInt(s);
    } catch (IllegalStateException e) {
      log(e, e);
    } catch (IllegalArgumentException ex) {
      log(ex, ex);
    }
  }

  void log(Exception first, Exception second) {
  }
}
