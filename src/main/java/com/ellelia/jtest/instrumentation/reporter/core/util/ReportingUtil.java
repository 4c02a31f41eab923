package com.ellelia.jtest.instrumentation.reporter.core.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

/**
 * Names handled here are slash-separated, with '&' separating nested class parts.
 */
public class ReportingUtil {

  /*---------------------------------------------------------------------------
   * Private members
   *---------------------------------------------------------------------------*/
  private final static Pattern NAMESPACE_DIVIDER =     Pattern.compile( "\\w+[\\&\\w+]*" );
  /**
   * Takes each maximal run of non-'&' characters, so empty parts from "&&" or a leading '&' are
   * dropped.
   */
  private final static Pattern PRIVATE_CLASS_DIVIDER = Pattern.compile( "[^\\&]+" );
  /**
   * The whole name must be digits: "1" counts, "1a" does not.
   */
  private final static Pattern ANONYMOUS_CLASS =       Pattern.compile( "[0-9]+" );
  

  /*---------------------------------------------------------------------------
   * Public methods
   *---------------------------------------------------------------------------*/
  @Nonnull
  public static String concatenate( @Nonnull List<String> stringsToConcatenate, @Nonnull String sSeparator ) {
    StringBuilder builder = new StringBuilder();
    Iterator<String> iterator = stringsToConcatenate.iterator();
    // ["a","b","c"] with "." gives "a.b.c", and a single element is returned alone. An empty list
    // throws from the final next().
    for( int i = 0; i < stringsToConcatenate.size()-1; i++ ) {
      // Separating of parts happens here
      builder.append( iterator.next() ).append( sSeparator );
    }
    builder.append( iterator.next() );
    return builder.toString();
  }
  
  public static String concatenateToString( List<Integer> integers ) {
    StringBuilder builder = new StringBuilder();
    builder.append( "[".intern() );
    for( Integer integer : integers ) {
      builder.append( integer.toString() ).append( ", " );
    }
    if( integers.size() > 0 ) {
      // Delete last separation comma
      builder.delete( builder.length()-2, builder.length() );
    }
    builder.append( "]".intern() );
    return builder.toString();
  }
  
  public static String concatenateToString( int[] aIntegers ) {
    StringBuilder builder = new StringBuilder( "[".intern() );
    for( int i : aIntegers ) {
      builder.append( i ).append( ", " );
    }
    if( aIntegers.length > 0 ) {
      // Delete last separation comma
      builder.delete( builder.length()-2, builder.length() );
    }
    builder.append( "]".intern() );
    return builder.toString();
  }
  
  public static String getClassName( @Nonnull String sFullQualifiedClassName ) {
    List<String> strings = splitQualifiedName( sFullQualifiedClassName );
    // Last segment after '/', with nested parts kept: "a/b/C&D" gives "C&D".
    String sSimpleClassName = strings.get( strings.size()-1 );
    return sSimpleClassName;
  }
  
  public static String getContainingClassName( String sQualifiedClassName ) {
    if( !isInnerClass( sQualifiedClassName ) ) {
      return sQualifiedClassName;
    }
    List<String> strings = splitInnerClassName( sQualifiedClassName );
    // Second-to-last '&' part. The first part keeps its package path: "a/Outer&In" gives
    // "a/Outer", while "a/X&Y&Z" gives "Y".
    String sSimpleClassName = strings.get( strings.size()-2 );
    return sSimpleClassName;
  }
  
  public static String getPackageName( @Nonnull String sQualifiedPackageName ) {
    if( "".equals( sQualifiedPackageName ) ) {
      return sQualifiedPackageName;
    }
    List<String> strings = splitQualifiedName( sQualifiedPackageName );
    // Last package segment: "a/b/c" gives "c".
    String sSimplePakageName = strings.get( strings.size()-1 );
    return sSimplePakageName;
  }
  
  public static String getQualifiedPackageName( @Nonnull String sFullQualifiedClassName ) {
    // Package name of the source code uses java conventions
    List<String> strings = splitQualifiedName( sFullQualifiedClassName );
    // A name without '/' is in the root package. Otherwise "a/b/C" gives "a.b", with '/' turned
    // into '.'.
    if( strings.size()==1 ) {
      // Root source code
      return "";
    }
    strings.remove( strings.size()-1 );
    String sFullPackageName = concatenate( strings, "." );
    return sFullPackageName;
  }
  
  public static boolean isAnonymousClass( String sClassName ) {
    // Valid anonymous class are comprised only by figures
    return ANONYMOUS_CLASS.matcher( sClassName ).matches();
  }
  
  /**
   * Return true, if provided class name belongs to inner class.
   * 
   * @param sClassName of inner class.
   * @return true if class is an inner class.
   */
  public static boolean isInnerClass(@Nonnull String sClassName) {
    // Any '&' counts, including a leading or trailing one.
    if (getInnerClassIndexFrom( sClassName ) > -1 ) {
      return true;
    } else {
      return false;
    }
  }
  
  public static List<String> splitInnerClassName( String sInnerClassFullName ) {
    // Inner class parts are separated by the ampersand sign
    List<String> list = new ArrayList<String>();
    Matcher m = PRIVATE_CLASS_DIVIDER.matcher( sInnerClassFullName );
    while( m.find() ) {
      list.add( m.group() );
    }
    return list;
  }
  
  public static List<String> splitQualifiedName( String sQualifiedName ) {
    // split drops trailing empty parts: "a/b/" gives [a, b]. The copy into an ArrayList keeps the
    // list resizable, which callers rely on when removing entries.
    String[] split = sQualifiedName.split( "/" );
    return new ArrayList<String>( Arrays.asList( split ) );
  }
  
  /**
   * Resolve name of parent class from provided inner class. For a class which
   * is not an inner class its own name is returned. For inner classes belonging
   * to parent class, name of parent is returned.
   * 
   * @param sQualifiedClassName of inner class
   * @return name of parent class
   */
  public static String trimmLastInnerClass( String sQualifiedClassName ) {
    // If the name provided is not inner class, parent is self-reference.
    if( !isInnerClass( sQualifiedClassName ) ) {
      return sQualifiedClassName;
    }
    List<String> strings = splitInnerClassName( sQualifiedClassName );
    // Remove the last occurrence in inner class
    strings.remove( strings.size()-1 );
    // "a/Outer&Mid&Inner" gives "a/Outer&Mid".
    return concatenate( strings, "&" );
  }

  /*---------------------------------------------------------------------------
   * Private methods
   *---------------------------------------------------------------------------*/
  private static int getInnerClassIndexFrom( String sFullQualifiedClassName ) {
    return sFullQualifiedClassName.lastIndexOf( "&" );    
  }
}
