/*
 * Builds flow-analysis constant objects for Java literals and compile-time constants.
 * parseNumberLiteral turns literal source text into integer, char or decimal constants by type
 * name; it handles underscores, radix prefixes and the long suffix, then narrows the value to the
 * target width. createCompileTimeConstant takes a value that is already evaluated and sends it, by
 * its runtime class, to the string, boolean, char or numeric factory. Types come from the caller,
 * from a project lookup for String and char, or from the cached int primitive.
 */
package com.ellelia.jtest.flowanalyzer.utils;

import com.ellelia.jtest.language.binding.JavaLanguage;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.InternalGraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.BooleanConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.CharConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.Constant;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.DecimalConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.IntegerConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.NumericConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.StringConstant;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelProject;

import java.math.BigDecimal;
import java.math.BigInteger;

public final class ConstantUtil {

  /**
   * Resolved once when the class initializes, and used by createIntConstant for every constant it
   * makes.
   */
  public static IModelGeneralType INTEGER_TYPE = JavaLanguage.get().findPrimitive( "int" );

  private ConstantUtil() {

  }

  public static CharConstant createCharacterConstant( char c, IModelGeneralType type,
                                                      String sImageStringValue ) {
    // The numeric value is the char's UTF-16 code, e.g. 'A' gives 65; the same image string fills
    // both text arguments.
    return new CharConstant( type, BigInteger.valueOf( c ), sImageStringValue, sImageStringValue );
  }

  public static IntegerConstant createIntConstant( int number ) {
    return IntegerConstant.get( INTEGER_TYPE, BigInteger.valueOf( number ) );
  }

  public static Constant parseNumberLiteral( String sNumber, IModelGeneralType type ) {
    // Java allows underscores between digits, so 1_000 becomes 1000 before any radix or suffix
    // handling.
    sNumber = sNumber.replace( "_", "" );

    final String sTypeName = type.getName();
    if ( "byte".equals( sTypeName ) || "short".equals( sTypeName ) ||
         "int".equals( sTypeName ) || "long".equals( sTypeName ) ) {
      int radix = 10;
      // A leading 0 followed by another character picks the radix: 0b/0B means binary and 0x/0X
      // means hex, and both prefixes are stripped; 0 followed by an octal digit keeps its text. A
      // lone "0", or a literal like "08", stays decimal.
      if( (sNumber.charAt( 0 ) == '0') && (sNumber.length() >= 2) ) {
        char ch2 = sNumber.charAt( 1 );
        if( ch2 == 'b'|| ch2 == 'B' ) {
          radix = 2;
          sNumber = sNumber.substring( 2 );
        }
        else if( ch2 == 'x' || ch2 == 'X' ) {
          radix = 16;
          sNumber = sNumber.substring( 2 );
        }
        else if( (ch2 >= '0') && (ch2 <= '7') ) {
          radix = 8;
          // leave sNumber unchanged, since the leading zero is part of the value
        }
      }

      // A trailing l or L is not a digit in any of these radixes, so it is removed before
      // BigInteger parses the text.
      char lastChar = sNumber.charAt( sNumber.length() - 1 );
      if( (lastChar == 'l') || (lastChar == 'L') ) {
        sNumber = sNumber.substring( 0, sNumber.length() - 1 );
      }

      // Parsing into a BigInteger first accepts magnitudes beyond the signed range, such as
      // 0xFFFFFFFFFFFFFFFFL, before narrowing.
      BigInteger value = new BigInteger( sNumber, radix );
      long val;
      // Narrowing keeps only the low bits, e.g. 0xFFFFFFFF as int becomes -1 and 0x80 as byte
      // becomes -128.
      if ( "byte".equals( sTypeName ) ) {
        val = value.byteValue();
      } else if ( "short".equals( sTypeName ) ) {
        val = value.shortValue();
      } else if ( "int".equals( sTypeName ) ) {
        val = value.intValue();
      } else {
        val = value.longValue();
      }
      return IntegerConstant.get( type, BigInteger.valueOf( val ) );
    }

    if ( "char".equals( sTypeName ) ) {
      // Integer.decode accepts decimal, 0x or # hex, and leading-zero octal, so "65" and "0x41"
      // both give 65.
      return new CharConstant( type, BigInteger.valueOf( Integer.decode( sNumber ).longValue() ) );
    }

    if ( "float".equals( sTypeName ) ) {
      // Going through Float.toString keeps the short float text, e.g. "0.1f" yields BigDecimal 0.1
      // instead of the widened binary digits.
      return DecimalConstant.get( type, new BigDecimal( Float.valueOf( sNumber ).toString() ) );
    }

    if ( "double".equals( sTypeName ) ) {
      return DecimalConstant.get( type, new BigDecimal( Double.valueOf( sNumber ).toString() ) );
    }

    // Reached for boolean, String or any other type name that is not listed above.
    throw new IllegalArgumentException( "Unknown constant type: " + type );
  }

  public static StringConstant createStringConstant( String sValue, IModelProject project ) {
    // The length argument is the number of UTF-16 char units in sValue, not the number of code
    // points.
    return StringConstant.get( project.findGeneralType( IJavaCommonTypeNames.JAVA_LANG_STRING ), sValue,
                               sValue.length() );
  }

  public static Constant createCompileTimeConstant( IModelGeneralType type, Object constantValue,
                                                    IModelProject project, String nameExpression )
    throws GraphCreationException {
    // The checks run in the order String, Boolean, Character, Number; any other class, including a
    // null value, ends in InternalGraphCreationException.
    if( constantValue instanceof String ) {
      return createStringConstant( (String)constantValue, project );
    }
    if( constantValue instanceof Boolean ) {
      return BooleanConstant.get( type, ((Boolean)constantValue).booleanValue(), nameExpression, nameExpression );
    }
    if( constantValue instanceof Character ) {
      // Character values take their type from the project's char lookup and ignore the passed
      // type.
      return createCharacterConstant( ((Character)constantValue).charValue(), project, nameExpression );
    }
    if( constantValue instanceof Number ) {
      Number number = (Number)constantValue;
      return createNumericConstant( number, type, nameExpression );
    }
    throw new InternalGraphCreationException( "Unexpected constant type: ", constantValue );
  }

  public static NumericConstant createNumericConstant( Number number, IModelGeneralType type ) {
    // The public overload passes null for both text arguments of the resulting constant.
    return createNumericConstant( number, type, null );
  }

  private static NumericConstant createNumericConstant( Number number, IModelGeneralType type,
                                                        String nameExpression ) {
    String sTypeName = type.getName();
    if ( "float".equals( sTypeName ) || "double".equals( sTypeName ) ) {
      double doubleValue = number.doubleValue();
      // Infinity and NaN have no BigDecimal form, so the raw IEEE bit pattern is stored instead;
      // positive infinity becomes 9218868437227405312.
      if ( Double.isInfinite( doubleValue ) || Double.isNaN( doubleValue ) ) {
        return DecimalConstant.get(
          type, new BigDecimal( Double.doubleToLongBits( doubleValue ) ), nameExpression,
          nameExpression );
      } else {
        // Using number.toString keeps a Float's short text, e.g. 0.1f gives 0.1 rather than
        // 0.10000000149011612.
        return DecimalConstant.get( type, new BigDecimal( number.toString() ), nameExpression,
                                    nameExpression );
      }
    } else if ( "byte".equals( sTypeName ) || "short".equals( sTypeName ) ||
                "int".equals( sTypeName ) || "long".equals( sTypeName ) ) {
      // longValue truncates any fractional part of the Number; the char type name is not handled
      // here and falls through to the exception.
      return IntegerConstant.get( type, BigInteger.valueOf( number.longValue() ),
                                  nameExpression, nameExpression );
    }
    throw new IllegalArgumentException( "Unknown type of numeric constant: " + type );
  }

  private static CharConstant createCharacterConstant( char c, IModelProject project,
                                                       String sImageStringValue ) {
    // Looks up the char type in the project by its primitive name on every call, then delegates to
    // the public overload.
    return createCharacterConstant( c, project.findGeneralType( "char" ), sImageStringValue );
  }

}
