package com.ellelia.xtest.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Array helpers.
 */
public final class UArrays
{
  private UArrays()
  {}

  /**
   * @return the hash of the elements, 0 for null
   */
  public static int hashCode( Object[] array )
  {
    return Arrays.hashCode( array );
  }

  /**
   * @return the elements separated by ", ", or "null" for null
   */
  public static String toString( Object[] array )
  {
    if( array == null ) {
      return "null"; //$NON-NLS-1$
    }
    StringBuilder sb = new StringBuilder();
    for( int i = 0; i < array.length; i++ ) {
      if( i > 0 ) {
        sb.append( ", " ); //$NON-NLS-1$
      }
      sb.append( array[i] );
    }
    return sb.toString();
  }

  /**
   * @return true when an element equals the value (null matches null)
   */
  public static boolean contains( Object[] array, Object value )
  {
    if( array == null ) {
      return false;
    }
    for( Object element : array ) {
      if( UObject.equals( element, value ) ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Splits a comma separated list, for example <code>"int, java.lang.String"</code>, into its
   * trimmed items. Empty items are left out; null or blank text gives an empty array.
   */
  public static String[] stringWithCommasToArray( String sText )
  {
    if( sText == null ) {
      return new String[0];
    }
    List<String> items = new ArrayList<String>();
    for( String sItem : sText.split( "," ) ) { //$NON-NLS-1$
      String sTrimmed = sItem.trim();
      if( sTrimmed.length() > 0 ) {
        items.add( sTrimmed );
      }
    }
    return items.toArray( new String[items.size()] );
  }
}
