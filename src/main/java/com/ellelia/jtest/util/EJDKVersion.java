package com.ellelia.jtest.util;

/**
 * Java versions, as source levels and as the versions of the JVMs that run the tests.
 */
public enum EJDKVersion {
  JDK1_1("1.1"), JDK1_2("1.2"), JDK1_3("1.3"), JDK1_4("1.4"), JDK5("1.5"), JDK6("1.6"), JDK7("1.7"), JDK8("1.8"),
  JDK9("9"), JDK10("10"), JDK11("11"), JDK12("12"), JDK13("13"), JDK14("14"), JDK15("15"), JDK16("16"), JDK17("17"),
  JDK18("18"), JDK19("19"), JDK20("20"), JDK21("21");

  private final String _sVersion;

  private EJDKVersion( String sVersion ) {
    _sVersion = sVersion;
  }

  public boolean isJDKEqualsOrHigher( EJDKVersion version ) {
    return compareTo(version) >= 0;
  }

  /**
   * @param sVersion a version such as "1.8", "8", "11" or "17.0.2"
   * @return the version, the newest known one for a newer version, or null when the text is not a version
   */
  public static EJDKVersion toJDKVersion( String sVersion ) {
    if (sVersion == null) {
      return null;
    }
    String[] parts = sVersion.trim().split("[._-]");
    try {
      int iMajor = Integer.parseInt(parts[0]);
      if (iMajor == 1 && parts.length > 1) {
        iMajor = Integer.parseInt(parts[1]);
      }
      EJDKVersion[] versions = values(); // in order: the one of major version n stands at n - 1
      return iMajor < 1 ? null : versions[Math.min(iMajor - 1, versions.length - 1)];
    } catch (NumberFormatException exc) {
      return null;
    }
  }

  @Override
  public String toString() {
    return _sVersion;
  }
}
