package com.ellelia.jtest.util.source;

public final class JavaSourceUtil
{
	private JavaSourceUtil()
	{
		//Forestall instantiations.
	}

  /**
   * The 10 is the length of "java.lang.", and only direct members are stripped. Example:
   * "java.lang.String" becomes "String", while "java.lang.reflect.Method" is unchanged because
   * another dot follows.
   */
  public static String simplifyClassName(String type)
  {
    if (type.startsWith("java.lang.") && (type.indexOf('.', 10) == -1))
    {
      type = type.substring(10, type.length());
    }
    return type;
  } 

  /**
   * Takes the last segment and uppercases its first letter, e.g. "java.util.list" becomes "List".
   * An empty segment throws StringIndexOutOfBoundsException.
   */
  public static String getTypeSuffix(String typeName)
  {
    typeName = typeName.substring(typeName.lastIndexOf('.') + 1);
    typeName = typeName.substring(0, 1).toUpperCase() + typeName.substring(1);
    return typeName;
  }

  /**
   * Returns <code>true</code> if the specified name refers to any Java package.
   * 
   * The method may return a false-positive if there is a user package with
   * a prefix "java.".
   */
  public static boolean isJavaPackage(String name)
  {
    return name.startsWith("java.");
  }

  /**
   * Returns <code>true</code> if the specified name refers to a Java package:
   * java.* or javax.*.
   * 
   * The method may return a false-positive if there is a user package with
   * a prefix "java." or "javax.".
   */
  public static boolean isJavaOrJavaxPackage(String name)
  {
    if ( name.startsWith("java.") 
         || name.startsWith("javax.")
       ) return true;
    return false;
  }

  /**
   * @param value string that can contain a negative or positive numeric literal
   * @return the number represented by the string
   * @throws NumberFormatException
   */
	public static Number getLiteralValue(String value)
	{
		// Whitespace after the sign is also trimmed, so "- 5" yields -5.
		value = value.trim();
		boolean negative = false;
		if (value.length() > 0) {
			if      (value.charAt(0) == '-') { negative = true;  value = value.substring(1).trim(); }
			else if (value.charAt(0) == '+')                     {  value = value.substring(1).trim(); }
		}
		
		return getLiteralValue(value,negative);
	}
	/**
	 * The base constants are passed directly as the radix to the parse calls.
	 */
	private static final int INT = 1, LONG = 2, FLOAT = 3, DOUBLE=4, // types
							 OCTAL = 8, DECIMAL = 10, HEXADECIMAL = 16;
	
  /**
   * @param value numeric literal, must not be negative!
   * @param negative value is negative
   * @return the number represented by the string
   */
	public static Number getLiteralValue(String value, boolean negative) throws NumberFormatException {
	  int type = INT;
    int base = DECIMAL;
    // The magnitude is parsed first and the sign is applied by multiplication.
    int sign = negative ? MINUS : 1;
    int length = value.length();
    if (length == 0) throw new NumberFormatException();
    char last = value.charAt(length-1);
    // The L suffix is handled before the hex check, so "0xFFL" is a hex long.
    if (last == 'L' || last == 'l') {
      value = value.substring(0,--length);
      type = LONG;
    }
    // In hex, D and F are digits, so no float suffix is checked.
    if (value.toLowerCase().startsWith(HEX_PREFIX)) {
      value = value.substring(HEX_PREFIX.length()); length -= HEX_PREFIX.length();
      base = HEXADECIMAL;
    } else {
      if (type != LONG) {
        if      (last == 'D' || last == 'd') { value = value.substring(0,--length); type = DOUBLE; }
        else if (last == 'F' || last == 'f') { value = value.substring(0,--length); type = FLOAT;  }
        else if (value.indexOf('.') > -1
                || value.indexOf('+') > -1
                || value.indexOf('-') > -1
        		|| value.indexOf('E') > -1
        		|| value.indexOf('e') > -1) {
          // Without an f or d suffix this yields Double, e.g. "1.5" and "1e5".
          type = DOUBLE;
        }
      }
      // A leading 0 means octal only for integers longer than one digit. "0" stays decimal, and
      // "09" throws.
      if (value.startsWith(OCTAL_PREFIX) && type != FLOAT && type != DOUBLE && value.length() > 1) {
        value = value.substring(OCTAL_PREFIX.length()); length -= OCTAL_PREFIX.length();
        base = OCTAL;
      }
    }
        
    //parse
    if (type == INT) return parseInteger(value, sign, base);
    if (type == LONG) return parseLong(value, sign, base);
    if (type == FLOAT) return new Float(sign*Float.parseFloat(value));
    if (type == DOUBLE) return new Double(sign*Double.parseDouble(value));
    throw new NumberFormatException(value);
	}
	
	
	private static final int    MINUS                = -1;
    private static final int    SIXTY_BITS    		=  60;
    private static final long   MSB       			=  0x8000000000000000L;
    
    private static final String HEX_PREFIX     = "0x";
    private static final String OCTAL_PREFIX   = "0";
    
    private static final Integer INTEGER_MIN_VALUE = new Integer(Integer.MIN_VALUE);
    private static final Long    LONG_MIN_VALUE    = new Long(Long.MIN_VALUE);
    
    private static final int INT_MAX_HEX_DIGITS   = 8;
    private static final int LONG_MAX_HEX_DIGITS  = 16;
    
    private static final int INT_MAX_OCTAL_DIGITS  = 11;
    private static final int LONG_MAX_OCTAL_DIGITS = 22;
    
    private static final String LONG_MAX_NEGATIVE = String.valueOf(Long.MIN_VALUE).substring(1);
    private static final String INT_MAX_NEGATIVE  = String.valueOf(Integer.MIN_VALUE).substring(1);
    
    private static Integer parseInteger(String value, int sign, int base) throws NumberFormatException {
      // The magnitude of the minimal negative value does not fit into a positive int
      if (base == DECIMAL && sign == MINUS && INT_MAX_NEGATIVE.equals(value)) return INTEGER_MIN_VALUE;
      
      // Eight hex digits with the top bit set exceed Integer.parseInt's range. They are parsed as
      // a long and truncated, e.g. "FFFFFFFF" gives -1.
      if (base == HEXADECIMAL && value.length() == INT_MAX_HEX_DIGITS) {
        char firstDigit = value.toUpperCase().charAt(0);
        if (firstDigit > '7' && firstDigit <= 'F') return new Integer(sign*(new Long(Long.parseLong(value, base))).intValue());
      }
      
      // Eleven octal digits starting with 2 or 3 set bit 31, e.g. "37777777777" gives -1. Starting
      // with 1 fits normally.
      if (base == OCTAL && value.length() == INT_MAX_OCTAL_DIGITS) {
        char firstDigit = value.charAt(0);
        if (firstDigit > '1' && firstDigit <= '3') return new Integer(sign*(new Long(Long.parseLong(value, base))).intValue());
      }
      
      return new Integer(sign*Integer.parseInt(value, base));
    }
    
    private static Long parseLong(String value, int sign, int base) throws NumberFormatException {
      // The magnitude of the minimal negative value does not fit into a positive long
      if (base == DECIMAL && sign == MINUS && LONG_MAX_NEGATIVE.equals(value)) return LONG_MIN_VALUE;
  
      // 64-bit hex edge case
      if (base == HEXADECIMAL && value.length() == LONG_MAX_HEX_DIGITS) {
        char firstDigit = value.toUpperCase().charAt(0);
        if (firstDigit > '7' && firstDigit <= '9'
                || firstDigit >= 'A' && firstDigit <= 'F') {
          // Long.parseLong cannot take a value with bit 63 set. The top nibble is shifted into
          // bits 60–63 and the remaining 15 digits are added, so "FFFFFFFFFFFFFFFF" gives -1.
          long result = ((long)(firstDigit >= 'A' ? (firstDigit - 'A' + 10) : (firstDigit - '0'))) << SIXTY_BITS;
          
          return new Long(sign*(result + Long.parseLong(value.substring(1), base)));
        }
      }
      
      // 64-bit octal edge case
      if (base == OCTAL && value.length() == LONG_MAX_OCTAL_DIGITS && value.charAt(0) == '1') {
        return new Long(sign*(Long.parseLong(value.substring(1), base)+MSB));
      }
      
      return new Long(sign*Long.parseLong(value, base));
    }
}
