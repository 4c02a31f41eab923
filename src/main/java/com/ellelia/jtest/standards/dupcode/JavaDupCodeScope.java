/*
 * Holds a token's scope nesting level and a scope hash, which is either derived from the token's
 * file path and a lookup id or copied in as is.
 */
package com.ellelia.jtest.standards.dupcode;

import java.io.File;
import java.io.Serializable;

public class JavaDupCodeScope implements Serializable {

  private static final long serialVersionUID = 1L;

  private int _scopeLevel = 0;
  private int _scopeHashcode = 0;

  public JavaDupCodeScope() {}

  public final void setScopeLevel(int level) {
    _scopeLevel = level;
  }

  public final int getScopeLevel() {
    return _scopeLevel;
  }

  public final int getScopeHashCode() {
    return _scopeHashcode;
  }

  public final void setScopeHashCode(JavaDupCodeToken token, int lookupId) {
    final File file = token.getInputKey().getFile();
    setScopeHashCode(file.getPath(), lookupId);
  }

  /**
   * Hashes path + ":" + id, e.g. path src/A.java with id 5 hashes "src/A.java:5", so the same file
   * and id always give the same hash.
   */
  private final void setScopeHashCode(String file_path, int lookupId) {
    _scopeHashcode = (file_path + ":" + lookupId).hashCode();
  }

  public final void replaceScopeHashCode(int scopeHashCode) {
    _scopeHashcode = scopeHashCode;
  }
}
