package com.ellelia.jtest.parser.api.java;

/**
 * JLS enumeration.
 *
 */
public enum ApiLevel {
  /**
   * Numbers follow the JLS edition; 5 to 7, 12 and 13 have no constant, so getApiLevel maps them
   * to JLS8.
   */
  JLS2(2),
  JLS3(3),
  JLS4(4),
  JLS8(8),
  JLS9(9),
  JLS10(10),
  JLS11(11),
  JLS14(14),
  JLS15(15),
  JLS16(16),
  JLS17(17),
  JLS18(18),
  JLS19(19),
  JLS20(20),
  JLS21(21);

  private final int _apiLevel;

  private ApiLevel(int apiLevel) {
    _apiLevel = apiLevel;
  }

  /**
   * @return const API level value.
   */
  public int getApiLevelConst() {
    return _apiLevel;
  }

  /**
   * Compare api level with passed api level.
   *
   * @param apiLevel compared api level.
   *
   * @return 0 - if api levels are equal
   *         -1 - if api level is lower than compared api level
   *         1 - if api level is greater than compared api level.
   */
  public int compare(final ApiLevel apiLevel) {
    // Compares the stored numbers, not declaration order, so JLS8.compare(JLS11) is -1 even if
    // constants are reordered.
    return _apiLevel < apiLevel._apiLevel
           ? -1
           : _apiLevel == apiLevel._apiLevel
             ? 0
             : 1;
  }

  /**
   * Return true if api is lower than passed api level.
   *
   * @param apiLevel parameter.
   *
   * @return true api is lower than passed api, false otherwise.
   */
  public boolean isLower(final ApiLevel apiLevel) {
    if (compare(apiLevel) < 0) {
      return true;
    }

    return false;
  }

  /**
   * Return true if api is equals or greater than passed api level.
   *
   * @param apiLevel parameter.
   *
   * @return true api is equals or greater than passed api, false otherwise.
   */
  public boolean isEqualOrGreater(final ApiLevel apiLevel) {
    if (compare(apiLevel) >= 0) {
      return true;
    }

    return false;
  }

  /**
   * @param constLevel level value.
   *
   * @return ApiLevel for const level value.
   */
  public static ApiLevel getApiLevel(final int constLevel) {
    switch (constLevel) {
      case 2:
        return JLS2;

      case 3:
        return JLS3;

      case 4:
        return JLS4;

      case 8:
        return JLS8;

      case 9:
        return JLS9;

      case 10:
        return JLS10;

      case 11:
        return JLS11;

      case 14:
        return ApiLevel.JLS14;

      case 15:
        return ApiLevel.JLS15;

      case 16:
        return ApiLevel.JLS16;

      case 17:
        return ApiLevel.JLS17;

      case 18:
        return ApiLevel.JLS18;

      case 19:
        return ApiLevel.JLS19;

      case 20:
        return ApiLevel.JLS20;

      case 21:
        return ApiLevel.JLS21;

      // Any unlisted number, such as 5, 13 or 22, falls back to JLS8, so a new constant needs its
      // own case above.
      default:
        return JLS8;
    }
  }

}
