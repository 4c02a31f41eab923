/*
 * Turns a JVM method descriptor into a readable parameter list, and prefixes it with a method name
 * to build a method id. The static decode creates a fresh decoder for each call because the
 * builder and the pending array count are per-instance state. The private decode walks the
 * descriptor once, writing each type name followed by ", ", and on ')' strips the last separator
 * and returns, so the return type after ')' never appears.
 */
package com.ellelia.jtest.instrumentation.reporter.core.util;

public final class DescriptionDecoder {
  
  private static final char BOOLEAN_DESCRIPTOR        = 'Z';
  private static final char CHAR_DESCRIPTOR           = 'C';
  private static final char BYTE_DESCRIPTOR           = 'B';
  private static final char SHORT_DESCRIPTOR          = 'S';
  private static final char INT_DESCRIPTOR            = 'I';
  private static final char FLOAT_DESCRIPTOR          = 'F';
  private static final char LONG_DESCRIPTOR           = 'J';
  private static final char DOUBLE_DESCRIPTOR         = 'D';
  private static final char OBJECT_DESCRIPTOR         = 'L';
  private static final char OBJECT_END_DESCRIPTOR     = ';';
  private static final char ARRAY_DESCRIPTOR          = '[';
  private static final char ARGUMENT_START_DESCRIPTOR = '(';
  private static final char ARGUMENT_END_DESCRIPTOR   = ')';  

  private final StringBuilder _builder = new StringBuilder();
  private final String        _sDescriptor;
  /**
   * Count of '[' characters seen since the last type name; dropArrays turns it into that many "[]"
   * suffixes, so "[[I" gives "int[][]".
   */
  private int                 _numberOfArrays = 0;

  private DescriptionDecoder(final String sDescriptor) {
    this._sDescriptor = sDescriptor;
  }

  /**
   * Example: name "foo" with "(IJ)V" yields "foo( int, long )"; the return type takes no part in
   * the id.
   */
  public static String createUniqueMethodId(String sMethodName, String sDescriptor) {
    return sMethodName+decode(sDescriptor);
  }
  
  public static String decode(final String sDescriptor) {
    DescriptionDecoder decoder = new DescriptionDecoder(sDescriptor);
    return decoder.decode();
  }

  private void appendComma() {
    _builder.append(", ");
  }

  private String decode() {
    // The index advances inside each case: by one for single-character types, '[' and '(', and by
    // the whole "Lname;" span for objects; ')' returns and unknown characters throw.
    for(int i = 0; i < _sDescriptor.length();) {
      char currentChar = _sDescriptor.charAt( i );

      switch(currentChar) {
      case ARGUMENT_START_DESCRIPTOR:
        i++;
        _builder.append("( ");
        break;
      case ARGUMENT_END_DESCRIPTOR:
        // Longer than "( " means at least one parameter was written, so the trailing ", " becomes
        // a space: "( int, " turns into "( int )". With no parameters only the space after '(' is
        // removed, giving "()".
        if(_builder.length() > 2) {
          _builder.delete(_builder.length() - 2, _builder.length());
          _builder.append(' ');
        }
        else {
          _builder.delete(_builder.length() - 1, _builder.length());
        }
        _builder.append(')');
        return _builder.toString();
      case BOOLEAN_DESCRIPTOR:
        _builder.append("boolean");
        dropArrays();
        i++;
        break;
      case BYTE_DESCRIPTOR:
        _builder.append("byte");
        dropArrays();
        i++;
        break;
      case CHAR_DESCRIPTOR:
        _builder.append("char");
        dropArrays();
        i++;
        break;
      case DOUBLE_DESCRIPTOR:
        _builder.append("double");
        dropArrays();
        i++;
        break;
      case FLOAT_DESCRIPTOR:
        _builder.append("float");
        dropArrays();
        i++;
        break;
      case INT_DESCRIPTOR:
        _builder.append("int");
        dropArrays();
        i++;
        break;
      case LONG_DESCRIPTOR:
        _builder.append("long");
        dropArrays();
        i++;
        break;
      case SHORT_DESCRIPTOR:
        _builder.append("short");
        dropArrays();
        i++;
        break;
      case OBJECT_DESCRIPTOR:
        // A missing ';' gives -1 and throws; the message shows the 'L' character.
        int end = _sDescriptor.indexOf(OBJECT_END_DESCRIPTOR, i);
        if((end < 0) || (end >= _sDescriptor.length())) {
          // broken object descriptor without terminating ';'
          throw new IllegalStateException("Unknown argument: " + currentChar);
        }
        String sObject = _sDescriptor.substring(i + 1, end).replace('/', '.');
        _builder.append(sObject);
        dropArrays();
        // Replacing '/' with '.' keeps the length, so adding 2 for the leading 'L' and the
        // trailing ';' lands just past the ';'. Example: "Ljava/lang/String;" gives
        // "java.lang.String" of length 16, so i advances by 18.
        i += sObject.length() + 2;
        break;
      case ARRAY_DESCRIPTOR:
        incrementArray();
        i++;
        break;
      default:
        throw new IllegalStateException("Unknown argument: " + currentChar);
      }

    }

    // Reached only when the descriptor has no ')', such as a field descriptor; the text is
    // returned with its trailing separator.
    return _builder.toString();
  }

  private void dropArrays() {
    while(_numberOfArrays > 0) {
      _numberOfArrays -= 1;
      _builder.append("[]");
    }
    appendComma();
  }

  private void incrementArray() {
    _numberOfArrays += 1;
  }

}
