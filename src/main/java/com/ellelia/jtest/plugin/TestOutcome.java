package com.ellelia.jtest.plugin;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What a test or coverage run left behind, as a build plugin found it: a kind ("junit", "coverage.metadata",
 * "coverage.runtime", "junit.listener", "agent.properties") and the files of that kind.
 */
public class TestOutcome {

  private final String _sType;
  private final Set<String> _files;

  public TestOutcome(String sType, Collection<String> files) {
    _sType = sType;
    _files = Collections.unmodifiableSet(new LinkedHashSet<String>(files));
  }

  public static TestOutcome singleFile(String sType, File file) {
    return singlePath(sType, file.getAbsolutePath());
  }

  public static TestOutcome singlePath(String sType, String sPath) {
    return new TestOutcome(sType, Collections.singletonList(sPath));
  }

  public String getType() {
    return _sType;
  }

  public Set<String> getFiles() {
    return _files;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof TestOutcome)) {
      return false;
    }
    TestOutcome other = (TestOutcome) obj;
    return _sType.equals(other._sType) && _files.equals(other._files);
  }

  @Override
  public int hashCode() {
    return 31 * _sType.hashCode() + _files.hashCode();
  }

  @Override
  public String toString() {
    return _sType + " " + _files;
  }
}
