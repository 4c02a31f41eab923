package com.ellelia.jtest.util.source;

/**
 * Utility methods for Java source (both strings as they appear in the Java language
 * and Java source code in the form of ASTs).
 */
public final class JavaSourceUtil {

  /** This hidden constructor never executes to help block instantiation. */
  private JavaSourceUtil () {}

  public static String simplifyClassName(String sType) {
    // chop 'java.lang.' if the class is directly within that package
    if (sType.startsWith("java.lang.") && (sType.indexOf('.', 10) == -1))
      sType = sType.substring(10);
    return sType;
  } 

  /**
   * Converts, for example, "a.b.c.someClass" to "SomeClass"
   */
  public static String getTypeSuffix(String sClassName) {
    sClassName = sClassName.substring(sClassName.lastIndexOf('.') + 1);
    sClassName = sClassName.substring(0,1).toUpperCase() + sClassName.substring(1);
    return sClassName;
  }

  /**
   * Whether the fully qualified name is in any Java package (java.*).
   * 
   * @param packageName Fully qualified name of a Java package or the name of a variable or class the is
   *          based on a Java package.
   * @return whether the fully qualified name is in any Java package (java.*)
   */
  public static boolean isJavaPackage(String packageName) {
    return packageName.startsWith("java."); //$NON-NLS-1$
  }

  /**
   * Whether the fully qualified name is in the "java" or "javax" package (java.* or javax.*)
   *
   * @param packageName Fully qualified name of a Java package or the name of a variable or class the is
   *  based on a Java package.
   * @return whether the fully qualified name is in the "java" or "javax" package (java.* or javax.*)
   */
  public static boolean isJavaOrJavaxPackage(String packageName) {
    return packageName.startsWith("java.") || packageName.startsWith("javax.");
  }

  // A represents IntegerAccessLiteral, LongAccessLiteral, FloatAccessLiteral, DoubleAccessLiteral
  // [GRAMMAR] A -> P Y [+|-] N [SUFFIX]
  // [GRAMMAR] P -> #epsilon#
  // [GRAMMAR] P -> +
  // [GRAMMAR] P -> -
  // [GRAMMAR] Y -> #epsilon#
  // [GRAMMAR] Y -> +
  // [GRAMMAR] Y -> -
  // [GRAMMAR] N -> 0 X [OCTAL-HEX-DIGITS] [Z]
  // [GRAMMAR] N -> 1 | 2 | 3 | 4 | 5 | 6 | 7 | 8 | 9 OCTAL-HEX-DIGITS [Z]
  // [GRAMMAR] X -> x
  // [GRAMMAR] X -> X
  // [GRAMMAR] OCTAL-HEX-DIGITS -> 0 | 1 | 2 | 3 | 4 | 5 | 6 | 7 | 8 | 9 MORE-OCTAL-HEX-DIGITS
  // [GRAMMAR] OCTAL-HEX-DIGITS -> A | B | C | D | E | F MORE-OCTAL-HEX-DIGITS
  // [GRAMMAR] OCTAL-HEX-DIGITS -> a | b | c | d | e | f MORE-OCTAL-HEX-DIGITS
  // [GRAMMAR] Z -> L
  // [GRAMMAR] SUFFIX -> l | L | f | F | d | D
  
  private static final int INT = 1;
  private static final int LONG = 2;
  private static final int FLOAT = 3;
  private static final int DOUBLE = 4;
  private static final int OCTAL = 8;
  private static final int DECIMAL = 10;
  private static final int HEXADECIMAL = 16;
  private static final int INT_MAX_HEX_DIGITS = 8;
  private static final int INT_MAX_OCTAL_DIGITS = 11;
  private static final int LONG_MAX_HEX_DIGITS = 16;
  private static final int LONG_MAX_OCTAL_DIGITS = 22;
  
  private static final int MINUS = -1;
  
  private static final int SIXTY_BITS = 60;
  private static final long MSB = 0x8000000000000000L;

  private static final String HEX_PREFIX = "0x";
  private static final String OCTAL_PREFIX = "0";
  
  private static final Integer INTEGER_MIN_VALUE = Integer.MIN_VALUE;
  private static final Long LONG_MIN_VALUE = Long.MIN_VALUE;
  
  private static final String LONG_MAX_NEGATIVE = String.valueOf(Long.MIN_VALUE).substring(1);
  private static final String INT_MAX_NEGATIVE = String.valueOf(Integer.MIN_VALUE).substring(1);

  /**
   * Returns the numerical value of a java numeric literal. Presumably can also be used to convert a string
   * to an integer. E.g., "24" -> 24 030 -> 24 0x30 -> 48
   * 
   * <p>Some rules for literals that can be converted are listed below:</p>
   * <ul>
   *  <li>MIN_VALUE &lt;= literal value &lt;= MAX_VALUE</li>
   *  <li>OCT-MAX (0777777777777777777777L:octal) -> MAX (9223372036854775807L:decimal)</li>
   *  <li>OCT-MIN (01000000000000000000000L:octal) -> MIN (-9223372036854775808L:decimal)</li>
   *  <li>HEX-MAX (0x7FFFFFFFFFFFFFFFL) -> MAX (9223372036854775807L:decimal)</li>
   *  <li>HEX-MIN (0x8000000000000000L) -> MIN (-9223372036854775808L:decimal)</li>
   * </ul>
   * Can parse literals similar to the following:
   * <code>010070<br>0x1071<br>-10L<br>0x1020FAL</code>
   * 
   * @param number the number to convert
   * @return the value of the number given by the string
   * @throws NumberFormatException if the string is of the wrong format (i.e. can't be parsed into a valid
   *           number).
   */
  public static Number getLiteralValue(String number) {
    number = number.trim();
    boolean negative = false;
    if (!number.isEmpty()) {
      if (number.charAt(0) == '-') {
        negative = true;
        number = number.substring(1).trim();
      } else if (number.charAt(0) == '+') {
        number = number.substring(1).trim();
      }
    }
    return getLiteralValue(number, negative);
  }

  public static Number getLiteralValue(String number, boolean negative)
    throws NumberFormatException {
    int type = INT;
    int radix = DECIMAL;
    int numberSign = 1;
    if (negative) {
      numberSign = MINUS;
    }
    int length = number.length();
    if (length == 0) throw new NumberFormatException();
    char start = number.charAt(length - 1);
    if (start == 'L' || start == 'l') {
      type = LONG;
      length--;
      number = number.substring(0, length);
    }   
    if (number.toLowerCase().startsWith(HEX_PREFIX)) {
      radix = HEXADECIMAL;
      length -= HEX_PREFIX.length();
      number = number.substring(HEX_PREFIX.length());
    } else {
      if (type != LONG) {
        if (start == 'D' || start == 'd') {
          length--;
          number = number.substring(0, length);
          type = DOUBLE;
        } else if (start == 'F' || start == 'f') {
          length--;
          number = number.substring(0, length);
          type = FLOAT;
        } else {
          if (number.indexOf('.') > -1 || number.indexOf('+') > -1 || number.indexOf('-') > -1 || number.indexOf('E') > -1 || number.indexOf('e') > -1) {
            type = FLOAT;
          }
        }
      }
      if (number.startsWith(OCTAL_PREFIX) && type != FLOAT && type != DOUBLE && number.length() > 1) {
        radix = OCTAL;
        length -= OCTAL_PREFIX.length();
        number = number.substring(OCTAL_PREFIX.length());
      }
    }
    if (type == INT) {
      return parseInteger(number, numberSign, radix);
    } else if (type == LONG) {
      return parseLong(number, numberSign, radix);
    } else if (type == FLOAT) {
      return Float.parseFloat(number) * numberSign;
    } else {
      return Double.parseDouble(number) * numberSign;
    }
  }

  private static Integer parseInteger(String number, int numberSign, int radix) throws NumberFormatException {
    if (radix == DECIMAL && numberSign == MINUS && INT_MAX_NEGATIVE.equals(number)) {
      return INTEGER_MIN_VALUE;
    } else if (radix == HEXADECIMAL && number.length() == INT_MAX_HEX_DIGITS) {
      char start = number.toUpperCase().charAt(0);
      if (start > '7' && start <= 'F') {
        return Long.valueOf(Long.parseLong(number, radix)).intValue() * numberSign;
      }
    } else if (radix == OCTAL && number.length() == INT_MAX_OCTAL_DIGITS) {
      char start = number.charAt(0);
      if ((start > '1') && (start <= '3')) {
        return Long.valueOf(Long.parseLong(number, radix)).intValue() * numberSign;
      }
    }
    
    return Integer.parseInt(number, radix) * numberSign;
  }

  private static Long parseLong(String number, int numberSign, int radix) throws NumberFormatException {
    char start = '\u0000';
    if (radix == DECIMAL  && numberSign == MINUS && LONG_MAX_NEGATIVE.equals(number)) {
      return LONG_MIN_VALUE;
    } else if (radix == HEXADECIMAL && number.length() == LONG_MAX_HEX_DIGITS) {
      start = number.toUpperCase().charAt(0);
      if ((start > '7' && start <= '9') || (start >= 'A' && start <= 'F')) {
        long temp = ((long) ((start >= 'A')? start - 'A' + 10: start - '0')) << SIXTY_BITS;
        return (temp + Long.parseLong(number.substring(1), radix)) * numberSign;
      }
    } else if (radix == OCTAL  && number.length() == LONG_MAX_OCTAL_DIGITS && number.charAt(0) == '1') {
      return ((Long.parseLong(number.substring(1), radix) + MSB) * numberSign);
    }

    return Long.parseLong(number, radix) * numberSign;
  }

}
