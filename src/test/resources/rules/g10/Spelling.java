package g10;

public class Spelling {

/**
Keeps the mask 0xcafe for the reader.

Wrtes the mask 0xbead
 */
  void write() {
  }
}
