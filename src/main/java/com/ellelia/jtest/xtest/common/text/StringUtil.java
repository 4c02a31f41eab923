package com.ellelia.jtest.xtest.common.text;

import com.ellelia.jtest.xtest.Logger;
import com.ellelia.jtest.xtest.common.IStringConstants;
import com.ellelia.xtest.common.PathUtil;
import com.ellelia.xtest.common.math.NumberUtil;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * General utility class.
 * <p>
 * For a string utility class, which has less dependencies on other xtest classes, see
 * {@link UString}. 
 */
public final class StringUtil {
    
    /** Used for coding identifier characters. */
    private static final String START_SYMBOL = "_s_";
    /** Used for coding identifier characters. */
    private static final String END_SYMBOL = "_e_";
    
    /** Constant <code>SEPARATOR=", "</code>  */
    private static final String SEPARATOR   = ", ";
    /** Constant <code>EQUALITY_SIGN="="</code> */
    private static final String EQUALITY_SIGN = "=";
    /** Constant <code>HUNDRED=100.0F</code> */
    private static final float HUNDRED = 100.0F;
    /** Constant used in ellipsis methods. */
    private static final String DOTS = "...";
    /** Constant used in shortenString methods. */
    private static final String ENDING_DOTS = "(...)";

    private StringUtil()
    {/* prevent instantiation */}

    /**
     * Returns given <code>String</code> where tabulator signs were replaced by 8 spaces.
     * @param s <code>String</code> with tabulator signs.
     * @return given <code>String</code> where tabulator signs were replaced by 8 spaces.
     */
    public static String replaceTabWith8Spaces( String s )
    {
        return StringUtil.replace( s, "\t", "        " );
    }

    /**
     * Removes all CR-characters ('\r', 0x0D) from given <code>String</code>.
     * @param s input <code>String</code>.
     * @return <code>String</code> without all CR-characters ('\r', 0x0D).
     */
    public static String removeCarriageReturnChar( String s )
    {
        List<Character> charsToRemove = new ArrayList<Character>(2);
        charsToRemove.add(new Character('\r'));
        return removeChars(s, charsToRemove);
    }

  /**
   * Removes all '\r' and '\n' characters
   */
  public static String removeLineSeparatorChar(String s)
  {
    List<Character> charsToRemove = new ArrayList<Character>(2);
    charsToRemove.add(new Character('\r'));
    charsToRemove.add(new Character('\n'));
    return removeChars(s, charsToRemove);
  }
  
  /**
   * Removes some characters
   */
  public static String removeChars(String s, List<Character> charsToRemove)
  {
    char[] chars = s.toCharArray();
    int num_chars = chars.length;
    int to_i = 0;
    for( int i = 0; i < num_chars; i++ )
    {
      // contains boxes each char for the List lookup.
      if( !charsToRemove.contains( chars[i] ) )
      {
        // to_i never passes i, so writing into the same array never overwrites a char not yet
        // read.
        chars[to_i++] = chars[i];
      }
    }
    return new String( chars, 0, to_i );
  }
    /**
     * Removes first comment part and all CR-characters ('\r', 0x0D) from given <code>String</code>.
     * @param s input <code>String</code>.
     * @return <code>String</code> without first comment and CR-characters ('\r', 0x0D).
     */
    public static String removeCarriageReturnCharAndFileHeader( String s )
    {
        s = removeCarriageReturnChar(s);
        
        int index = UString.skipComments( s, 0 );
        // An index of 0 means nothing was skipped, and s comes back as it is.
        if( index == 0 )
        {
            return s;
        }
        else
        {
            char chars[] = s.toCharArray();
            return new String( chars, index, chars.length - index );
        }
    }

    /**
     * Does lexical replacement of all string 'var' in 'text' with string value.
     * @param text
     *          text where occurrences of s1 will be replaced
     * @param s1
     *          String to be replaced
     * @param s2
     *          value that replaces occurrences of s1
     * @return new String with replacement
     */
    public static String replace( String text, String s1, String s2 )
    {
        if( text == null )
        {
            throw new IllegalArgumentException( "text argument is null" );
        }
        if( s1 == null )
        {
            throw new IllegalArgumentException( "s1 argument is null" );
        }
        if( s1.length() == 0 )
        {
            throw new IllegalArgumentException( "s1 length must not be zero" );
        }
        if( s2 == null )
        {
            throw new IllegalArgumentException( "s2 argument is null" );
        }
        // When s1 is absent, the same reference is returned.
        int start = text.indexOf( s1 );
        if( start == -1 )
        {
            return text;
        }
        StringBuilder textB = new StringBuilder( text );
        while( start >= 0 )
        {
            textB.replace( start, start + s1.length(), s2 );
            start = textB.indexOf( s1, start + s2.length() );
        }
        return textB.toString();
    }

    /**
     * Does lexical replacement of all string 'var' in 'text' with string value.
     * The difference from String version 
     * {@link #replace(String, String, String)}
     * is that decreases ratio of creating new Strings.
     * @param text
     *          text where occurrences of s1 will be replaced
     * @param s1
     *          String to be replaced
     * @param s2
     *          value that replaces occurrences of s1
     * @return StringBuffer with replacement
     */
    public static StringBuffer replace( StringBuffer text, String s1, String s2 )
    {
        if( text == null )
        {
            throw new IllegalArgumentException( "text argument is null" );
        }
        if( s1 == null )
        {
            throw new IllegalArgumentException( "s1 argument is null" );
        }
        if( s1.length() == 0 )
        {
            throw new IllegalArgumentException( "s1 length must not be zero" );
        }
        if( s2 == null )
        {
            throw new IllegalArgumentException( "s2 argument is null" );
        }
        // The buffer is changed in place and returned. When s1 equals s2 or is absent, it comes
        // back untouched.
        if( s1.equals( s2 ) )
        {
            return text;
        }
        int start = text.indexOf( s1 );
        if( start == -1 )
        {
            return text;
        }
        while( start >= 0 )
        {
            text.replace( start, start + s1.length(), s2 );
            start = text.indexOf( s1, start + s2.length() );
        }
        return text;
    }

    /**
     * Check if string s1 contain string s2 as substring.
     * @param s1 String to be searched in
     * @param s2 substring to search
     * @param  matchCase take under consideration case of the s2
     * @return true - if s1 contain s2 as substring
     */
    public static boolean isSubString( String s1, String s2, boolean matchCase )
    {
        if( s1 == null )
        {
            throw new IllegalArgumentException( "s1 is null" );
        }
        if( s2 == null )
        {
            throw new IllegalArgumentException( "s2 is null" );
        }
        // trim leading and trailing spaces
        s1 = s1.trim();
        // After trimming, an empty or blank s2 matches any s1, since indexOf of "" is 0.
        s2 = s2.trim();
        if( matchCase )
        {
            if( s1.indexOf( s2 ) != -1 )
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            // toLowerCase without an argument uses the default locale.
            s1 = s1.toLowerCase();
            s2 = s2.toLowerCase();
            if( s1.indexOf( s2 ) != -1 )
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * Returns string with value percent computed from passed arguments.
     */
    @Deprecated
    public static String percent( int num, int total )
    {
        // 0/0 is treated as 100
        float percent;
        if( num == 0 && total == 0 )
        {
            percent = HUNDRED;
        }
        else
        {
            percent = num * HUNDRED / total;
        }
        // percent(1, 3) gives 33.333332, which comes out as "33.3".
        return StringUtil.makeItTenth( Float.toString( percent ) );
    }

    /**
     * Add .00 at end of string or add .XX 
     * if there is already a dot in string (and it is important that 
     * string has at least 2 characters after period).
     *  
     * @return modified string
     */
    public static String makeItHundredth( String val )
    {
        if( val == null )
        {
            throw new IllegalArgumentException( "val is null" );
        }
        int pointPosition = val.indexOf( "." );
        if( pointPosition == -1 )
        {
            return val + ".00";
        }
        // afterPoint includes the dot, so length 1 means nothing follows it and 3 means exactly
        // two digits. Longer fractions are cut, not rounded: "12.345" gives "12.34", and "5" gives
        // "5.00".
        String afterPoint = val.substring( pointPosition );
        int afterPointLength = afterPoint.length();
        if( afterPointLength == 1 )
        {
            return val + "00";
        }
        if( afterPointLength == 2 )
        {
            return val + '0';
        }
        if( afterPointLength == 3 )
        {
            return val;
        }
        // otherwise always substring cont (pointPosition) characters
        // before period plus period plus two other
        return val.substring( 0, pointPosition + 3 ); // +3 - '.XX'
    }

    /**
     * Add '.0' at end of string or add .X if there is already a dot in string
     * (and it is important that string has at least 1 characters after period).
     *  
     * @param val String to be padded
     * @return padded String
     */
    public static String makeItTenth( String val )
    {
        if( val == null )
        {
            throw new IllegalArgumentException( "val is null" );
        }
        int pointPosition = val.indexOf( "." );
        if( pointPosition == -1 )
        {
            return val + ".0";
        }
        // afterPoint includes the dot. "3.14159" is cut, not rounded, to "3.1", and "5" gives
        // "5.0".
        String afterPoint = val.substring( pointPosition );
        int afterPointLength = afterPoint.length();
        if( afterPointLength == 1 )
        {
            return val + '0';
        }
        if( afterPointLength == 2 )
        {
            return val;
        }
        // otherwise always substring cont (pointPosition) characters
        // before period plus period plus one other
        return val.substring( 0, pointPosition + 2 ); // +2 - '.X'
    }

    /**
     * Method for convenient returns string with float value reduced
     * to the tenths place. Used for pretty print of percent values.
     * @see #makeItTenth
     * @see #percent(int,int)
     */
    public static String makeItTenth( float val )
    {
        return makeItTenth( Float.toString( val ) );
    }

    @Deprecated
    public static String[] toLines( String text )
    {
      return UString.toLines(text);
    }

    /**
     * Method that expanding makros with system properties values
     * @param bs String with possible macro references
     * @return expanded String
     * @see #expandMacros(String,Properties)
     */
    public static String expandMacros( String bs )
    {
        return expandMacros( bs, System.getProperties() );
    }

    /**
     * Method that expanding makros with <code>Properties</code> values.
     * If macro has no correspond property - it is replaces with empty string.
     * There is limit on recursion, so circular references won't cause infinite loop.
     * @param bs String with possible macro references
     * @param props macro value provider
     * @return expanded String
     */
    public static String expandMacros( String bs, Properties props )
    {
        int begin = -1;
        int end = -1;
        String pre_match = null;
        String post_match = null;
        String match = null;
        String replacement = null;
        int max_loops = 100;
        // Each pass rescans from the start, so a value that itself holds "$(...)" is expanded too.
        // max_loops caps this at 100 passes so self-referring values still end; anything left
        // after that stays in the text.
        while( (max_loops-- > 0) && (begin = bs.indexOf( "$(" )) != -1 )
        {
            // A "$(" with no later ')' stops all expansion, including any macros after it.
            if( ((end = bs.indexOf( ')', begin )) != -1) )
            {
                pre_match = bs.substring( 0, begin );
                post_match = bs.substring( end + 1 );
                match = bs.substring( begin + 2, end );
                // With name=x, "a$(name)b" gives "axb"; an unknown name gives "ab".
                replacement = props.getProperty( match, "" );
                bs = pre_match + replacement + post_match;
            }
            else
            {
                break;
            }
        }
        return bs;
    }

    /**
     * Method that concatenates given strings and put between each of them separator. If there is no
     * strings method return empty string. If there is null separator - separator is not put.
     * If there is one string the result equals to this string.
     *   
     * @param separator
     * @param pieces
     * @return joined string
     */
    public static String join( String separator, String[] pieces )
    {
        if( pieces == null || pieces.length == 0 )
        {
            return "";
        }
        if( separator == null )
        {
            separator = "";
        }

        /* put separator between tags */
        StringBuilder b = new StringBuilder( pieces[0] );
        for( int i = 1; i < pieces.length; i++ )
        {
            b.append( separator );
            b.append( pieces[i] );
        }
        return b.toString();
    }

    /**
     * Returns string processed by ellipsis algorithm.
     * If string is shorter or equal max_length parameter than it is unchanged.
     * If string is longer its characters from end
     * are replaced with {@link #DOTS} string (...)
     * 
     * @param subject string to be ellipsis processed
     * @param max_length the max number of allowed character in string
     * @return processed string
     */
    public static String ellipsis( String subject, int max_length )
    {
        if( subject == null )
        {
            return null;
        }
        String dots = DOTS;
        int dl = dots.length();

        // subject is too long
        if( subject.length() > max_length )
        {
            // If max_length is shorter than the dots, an over-long subject gives null.
            // ("abcdefgh", 6) gives "abc...".
            if( max_length < dl )
            {
                return null;
            }
            return subject.substring( 0, max_length - dl ) + dots;
        }
        return subject;
    }

    /**
     * Returns array of Strings.
     * If collection contains object that are not String it throws ArrayStoreException.
     * It is essentially the same as {@link java.util.Collection#toArray()}, just cast is done
     * on the level of one method.
     * @param collection <code>Collection</code> to be converted
     * @return array of String
     * @deprecated
     */
    @Deprecated
    public static String[] toStringArray( Collection collection )
    {
        // toArray fills the given String array, so a non-String element throws
        // ArrayStoreException.
        return (String[])collection.toArray( new String[collection.size()] );
    }

    /**
     * Removes first and last <code>"</code> (quote) character from string.
     * Both the first and last char must be <code>"</code>.
     */
    public static String removeQuotationMarks( String str )
    {
        if( str == null )
        {
            return null;
        }
        int length = str.length();
        final char quote_mark = '"';
        // length >= 2 keeps a lone '"' intact; "\"\"" becomes an empty string.
        if( length >= 2 && str.charAt( 0 ) == quote_mark && str.charAt( length - 1 ) == quote_mark )
        {
            return str.substring( 1, length - 1 );
        }
        return str;
    }

    /**
     * Removes string representing suffix from the endind of searched string.
     * If suffix is not found in searched string then searched string is returned unchanged.
     * @param str searched string
     * @param suffix searched suffix
     * @return removed string
     */
    public static String removeSuffix( String str, String suffix )
    {
        if( isSuffix( str, suffix ) )
        {
            return str.substring( 0, str.length() - suffix.length() );
        }
        return str;
    }

    /**
     * Checks if searched string represents suffix in the given string.
     * @param str searched string
     * @param suffix searched suffix
     * @return true if substring found at the end of string
     */
    public static boolean isSuffix( String str, String suffix )
    {
        if( str != null && suffix != null && str.length() >= suffix.length() )
        {
            final int last_idx = str.lastIndexOf( suffix );
            // The last occurrence must sit exactly at the end. An empty suffix matches any string.
            if( last_idx != -1 && last_idx == str.length() - suffix.length() )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if searched string represents prefix in the given string.
     * @param str searched string
     * @param prefix searched prefix
     * @return true if substring found at the beginning of string
     */
    public static boolean isPrefix( String str, String prefix )
    {
        if( str != null && prefix != null && str.length() >= prefix.length() )
        {
            return str.startsWith( prefix );
        }
        return false;
    }

    /**
     * Removes string representing prefix from the beginning of searched string.
     * If prefix is not found in searched string then searched string is returned unchanged.
     * @param str searched string
     * @param prefix searched prefix
     * @return string without prefix
     */
    public static String removePrefix( String str, String prefix )
    {
        if( isPrefix( str, prefix ) )
        {
            return str.substring( prefix.length() );
        }
        return str;
    }

    /**
     * Method strips trailing digits from given string
     * @param str
     * @return string without trailing digits or null if given string is null
     */
    public static String removeTrailingDigits( String str )
    {
        if( str == null )
        {
            return null;
        }
        int trailing_digit_idx = -1;
        // trailing_digit_idx ends on the first digit of the trailing run: "abc123" gives "abc" and
        // "123" gives "". Character.isDigit also accepts non-ASCII digits.
        for( int i = str.length() - 1; i > -1 && Character.isDigit( str.charAt( i ) ); i-- )
        {
            trailing_digit_idx = i;
        }
        String ret = str;
        if( trailing_digit_idx > -1 )
        {
            ret = ret.substring( 0, trailing_digit_idx );
        }
        return ret;
    }

    /**
     * Method sets letter at index position to lower case
     * @param str
     * @return null if str varibale reference to null or index is out of range, changed string otherwise
     */
    public static String toLowerCase( String str, int idx )
    {
        // An index out of range gives null, not the input.
        if( str == null || idx <= -1 || idx >= str.length() )
        {
            return null;
        }
        char c = str.charAt( idx );
        if( Character.isUpperCase( c ) )
        {
            c = Character.toLowerCase( c );
        }
        String sHeader = ""; //$NON-NLS-1$
        if( idx != 0 )
        {
            sHeader = str.substring( 0, idx );
        }

        String sFooter = ""; //$NON-NLS-1$
        if( idx + 1 < str.length() )
        {
            sFooter = str.substring( idx + 1 );
        }
        return sHeader + c + sFooter;
    }

    /**
     * This method removes prefix and suffix from given string.
     * @param str
     * @return string without prefix and suffix or null if variable str references to null
     */
    public static String removePrefixAndSuffix( String str, String prefix, String suffix )
    {
        if( str == null )
        {
            return str;
        }
        // The prefix goes first, then the suffix, each at most once: ("xax", "x", "x") gives "a".
        // A null prefix or suffix is skipped.
        return removeSuffix( removePrefix( str, prefix ), suffix );
    }

    /**
     * Method that checks if {@link String} array contain at least one null reference.
     *   
     * @param strings
     * @return <code>true</code> if array strings contain at least one
     * null reference to <code>String</code> object, <code>false</code> otherwise
     * or if the array is null.
     */
    public static boolean hasNullString( String[] strings )
    {
        if( strings == null )
        {
            return false;
        }
        for( int i = 0; i < strings.length; i++ )
        {
            if( strings[i] == null )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Check and return if string array contains equal strings.
     * Checking is done with {@link String#equals(Object)}
     * @param strings
     * @return a string in array, which is equal with at least one later string in array,
     * or <code>null</code> if there is none or input parameter <code>strings</code> is array
     * with length 0 or null reference.  
     */
    public static String getDuplicateString( String[] strings )
    {
        if( strings == null || strings.length == 0 )
        {
            return null;
        }
        String result = null;
        // The inner break only ends the search for strings[i], and the outer loop goes on. The
        // result is therefore the string at the last index that has a later copy:
        // {"a","b","a","b"} gives "b". Null entries are never reported.
        for( int i = 0; i < strings.length - 1; i++ )
        {
            for( int j = i + 1; j < strings.length; j++ )
            {
                if( strings[i] != null && strings[i].equals( strings[j] ) )
                {
                    result = strings[i];
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Removes last character in given <code>string</code>. If 
     * <code>string</code> length is 0 method return <code>string</code>
     * and if <code>string</code> is null method returns <code>string</code>.
     * 
     * @param string
     * @return string without last character or reference to <code>string</code>
     * if <code>string.length()</code> is 0 or string is null
     * @deprecated
     */
    @Deprecated
    public static String chop( String string )
    {
        if( string == null || string.length() == 0 )
        {
            return string;
        }
        return string.substring( 0, string.length() - 1 );
    }

    /**
     * Method returns first outermost quotation with quotes of given argument <code>s</code>.
     * Quotation is a string of characters starting and ending with either <code>'</code>
     * or <code>"</code> character. 
     * @param s <code>String</code> object to be checked for quotation.
     * @param offset offset from witch quotation searching begins.
     * @return found quotation, or <code>null</code> if not found or <code>s</code> argument
     * is <code>null</code> reference.
     */
    public static String getQuotation( String s, int offset )
    {
        if( s == null )
        {
            return null;
        }
        int firstQuotePos = UString.indexOf( s, '\'', '"', offset );
        if( firstQuotePos < 0 )
        {
            return null;
        }
        int secondQuotePos = UString.indexOf( s, s.charAt( firstQuotePos ), firstQuotePos + 1, true, false );
        if( secondQuotePos < 0 )
        {
            return null;
        }
        return UString.unquote( s.substring( firstQuotePos, secondQuotePos + 1 ) );
    }

    /**
     * Method removes <code>"</code> characters from the beginning and
     * end of specified string if both exist.
     * If input parameter is <code>null</code> method
     * returns <code>null</code>.
     * 
     * @param sString
     * @return string without quotation marks if they exist, otherwise the input reference.
     */
    public static String dequote( String sString )
    {
        String sResult = sString;

        if( sResult != null )
        {
            int length = sResult.length();

            if( length >= 2 && sResult.charAt( 0 ) == '\"' && sResult.charAt( length - 1 ) == '\"' )
            {
                sResult = (length > 1) ? sResult.substring( 1, length - 1 ) : ""; //$NON-NLS-1$
            }
        }
        return sResult;
    }

    /**
     * Appends <code>StringBuffer</code> with number passed in <code>int</code>.
     * @param sbBuffer the buffer to which appending.
     * @param num number to be appended.
     * @return appended buffer.
     */
    public static StringBuffer appendInt( StringBuffer sbBuffer, int num )
    {
        if( sbBuffer == null )
        {
            // A null buffer comes back as null instead of failing.
            return sbBuffer;
        }
        return insertInt( sbBuffer, num, sbBuffer.length() );
    }

    /**
     * Inserts <code>StringBuffer</code> with number passed in <code>int</code>
     * at position indicated by <code>idxArg</code>.
     * @param sbBuffer buffer in that <code>num</code> will be inserted
     * @param num the value to insert
     * @param idxArg the position at which to insert.
     * @return the buffer adjusted to incorporate <code>num</code>.
     */
    public static StringBuffer insertInt( StringBuffer sbBuffer, int num, int idxArg )
    {
        int idx;

        if( sbBuffer != null )
        {
            idx = idxArg;
            // Only an index past the end is pulled back to the end.
            if( idx > sbBuffer.length() )
            {
                idx = sbBuffer.length();
            }
            // The sign goes in first and idx moves past it, so the digits follow the sign.
            if( num < 0 )
            {
                sbBuffer.insert( idx, '-' );
                idx++;
                num = -num;
            }
            // All digits go in at the same idx, lowest first, so each new digit lands in front of
            // the last: 123 inserts '3', then '2', then '1'. The do/while makes 0 write a single
            // '0'.
            do
            {
                sbBuffer.insert( idx, (char)('0' + num % 10) );
                num /= 10;
            }
            while( num != 0 );
        }
        return sbBuffer;
    }

    /** Appends charToAppend char count times to sbBuffer
     * 
     * @param sbBuffer buffer to append 
     * @param charToAppend char to append 
     * @param count int specifies how many chars to append
     * 
     */
    public static void appendChars( StringBuffer sbBuffer, char charToAppend, final int count )
    {
        // Unlike appendInt, a null buffer throws here.
        sbBuffer.append( multiplyChars( charToAppend, count ) );
    }

    /**
     * Returns char array which contains charToAppend char count times
     * 
     * @param charToAppend
     * @param count
     * @return char[] contains charToAppend char count times
     */
    public static char[] multiplyChars( char charToAppend, final int count )
    {
        // A negative count throws NegativeArraySizeException, and zero gives an empty array.
        char aChars[] = new char[count];
        Arrays.fill( aChars, charToAppend );
        return aChars;
    }

    /**
     * Method searches for character <code>ch</code> in character buffer
     * <code>aChars</code>.
     * Scanning of input buffer begins backwards from <code>to - 1</code> index
     * and ends at <code>from</code> index.
     * 
     * @param aChars buffer object to scan to
     * @param from first possible valid position in buffer
     * @param to position after last possible valid position in buffer
     * @param ch charachter to search for
     * @return index of found character in <code>aChars</code> buffer, <code>-1</code>
     *         if not found, input buffer <code>aChars</code> is null or
     *         <code>aChars.length >= to > from >= 0</code> does not hold.
     */
    public static int strrchr( char[] aChars, int from, int to, char ch )
    {
        if( aChars == null )
        {
            return -1;
        }
        // A range outside 0 <= from < to <= length gives -1 instead of an exception.
        if( from < 0 || to <= from )
        {
            return -1;
        }
        if( to > aChars.length )
        {
            return -1;
        }
        int idx = -1;

        for( int i = to - 1; i >= from; i-- )
        {
            if( aChars[i] == ch )
            {
                idx = i;
                break;
            }
        }
        return idx;
    }

    /**
     * <p>
     * This method is ported implementation of C <code>strncmp(char *s1, char *s2, size_t n)</code>
     * method. Compares <code>aChars1</code> array from the index <code>from1</code> to the array
     * <code>aChars2</code> from <code>from2</code> to first n characters whether they are equal
     * or not. 
     * </p>
     * Example: <code>strncmp( new char[] {a,b,c},0, new char[] {a,b,c},0, 2 ) == 0</code>
     * 
     * @param aChars1 the first array to compare
     * @param from1 from witch index compare array <code>aChars1</code> from
     * @param aChars2 the second array to compare
     * @param from2 from witch index compare array <code>aChars2</code> from
     * @param n number of compared elements
     * @return negative integer, 0 or positive integer depending if
     * the first array (<code>aChars1</code> from index <code>from1</code>) is less than, equal to,
     * or greater than the second (<code>aChars2</code> from <code>from2</code>) array.
     * @throws IllegalArgumentException if an array is <code>null</code>, if <code>from1</code> or
     * <code>from2</code> index does not pass condition <code>[0 <= from < array.length)</code>, if
     * <code>n</code> is not greater than 0 or if an array is too short for the range.
     */
    public static int strncmp( char[] aChars1, int from1, char[] aChars2, int from2, int n )
            throws IllegalArgumentException
    {
        // parameters check
        if( aChars1 == null || aChars2 == null )
        {
            throw new IllegalArgumentException( "StringUtil.strncmp(): null buffer(s)" );
        }
        if( n <= 0 )
        {
            throw new IllegalArgumentException( "StringUtil.strncmp(): invalid range: " + n );
        }
        //String start index check
        if( from1 < 0 || from1 >= aChars1.length )
        {
            throw new IllegalArgumentException( "StringUtil.strncmp(): invalid start index: " + from1 + " (1)" );
        }
        if( from2 < 0 || from2 >= aChars2.length )
        {
            throw new IllegalArgumentException( "StringUtil.strncmp(): invalid start index: " + from2 + " (2)" );
        }
        // length check
        if( aChars1.length - from1 < n || aChars2.length - from2 < n )
        {
            throw new IllegalArgumentException( "StringUtil.strncmp(): buffer(s) too short for range" );
        }
        int result = 0;
        //compare two buffers
        for( int i = 0; i < n; i++ )
        {
            // As in C, the result is the difference of the first unequal chars, not just its sign:
            // 'a' against 'c' gives -2.
            if( aChars1[i + from1] != aChars2[i + from2] )
            {
                result = aChars1[i + from1] - aChars2[i + from2];
                break;
            }
        }
        return result;
    }

    /**
     * Searches for character <code>ch</code> between indexes <code>from</code>
     * and <code>to</code> in buffer <code>aCharBuffer</code>.
     * Scanning begins from <code>from</code> index at forward direction.
     * 
     * @param aCharBuffer char array to search
     * @param from beggining position in buffer
     * @param to end position in buffer
     * @param ch charecter to search for
     * @return index of found character, -1 if not found, buffer is null or
     * <code>aCharBuffer.length >= to > from >= 0</code> does not hold
     */
    public static int strchr( char[] aCharBuffer, int from, int to, char ch )
    {
        if( aCharBuffer == null )
        {
            return -1;
        }
        // A range outside 0 <= from < to <= length gives -1 instead of an exception.
        if( from < 0 || to <= from )
        {
            return -1;
        }
        if( to > aCharBuffer.length )
        {
            return -1;
        }
        int idx = -1;

        for( int i = from; i < to; i++ )
        {
            if( aCharBuffer[i] == ch )
            {
                idx = i;
                break;
            }
        }
        return idx;
    }

    /**
     * Deletes chars contained in sChars from sString
     * @param sString String from that all characters in sChars are deleted
     * @param sChars String that contains characters that will be deleted from sString
     * @return processed String or null if there is no characters in sString
     */
    public static String delChars( String sString, String sChars )
    {
        // Blank-only input counts as empty and gives null. sChars is trimmed for its test, so
        // whitespace alone in sChars leaves sString unchanged.
        if( sString == null || sString.trim().length() <= 0 )
        {
            return null;
        }
        if( sChars == null || sChars.trim().length() <= 0 )
        {
            return sString;
        }
        StringBuilder sb = new StringBuilder( sString.length() );
        char character;
        int length = sString.length();

        for( int i = 0; i < length; i++ )
        {
            character = sString.charAt( i );
            if( sChars.indexOf( character ) < 0 )
            {
                sb.append( character );
            }
        }
        return sb.toString();
    }

    /**
     * Collapses runs of repeated characters contained in sChars into a single character
     * @param sString String in that repeated characters are collapsed
     * @param sChars String that contains characters whose repetitions will be removed from sString
     * @return processed String or null if there is no characters in sString
     */
    public static String removeDoubleChars( String sString, String sChars )
    {
        if( sString == null || sString.trim().length() <= 0 )
        {
            return null;
        }
        if( sChars == null || sChars.length() <= 0 )
        {
            return sString;
        }
        StringBuilder sb = new StringBuilder( sString.length() );
        char character;
        char lastCharacter = '\u00FF';
        int length = sString.length();

        for( int i = 0; i < length; i++ )
        {
            character = sString.charAt( i );
            // Chars outside sChars always pass. A char in sChars is dropped only when it repeats
            // the last kept char, so ("a  b--c", " -") gives "a b-c". Unlike delChars, sChars is
            // not trimmed, so spaces can be collapsed.
            if( sChars.indexOf( character ) == -1 || lastCharacter != character )
            {
                sb.append( character );
                lastCharacter = character;
            }
        }
        return sb.toString();
    }

    /**
     * Removes trailing file separator from given path string.
     * @param sPath
     * @return path without trailing file separator
     */
    public static String trimPathCharacter( String sPath )
    {
        if( sPath == null )
        {
            return null;
        }
        // Only one trailing File.separator is removed: with '/', "a//" gives "a/".
        if( sPath.endsWith( File.separator ) )
        {
            return sPath.substring( 0, sPath.length() - File.separator.length() );
        }
        return sPath;
    }

    /**
     * Method returns full path name string weather it refers to file or directory.
     * Full path name contains absolute path with all drive letters and
     * extensions if they exist (e.g. <code>&quot;/home/jtest/&quot;</code> or
     * <code>&quot;C:\Program Files\jtest\&quot;</code>).
     * @param file for <code>File</code> object to derive path name.
     * @return full path name or see: {@link File#getPath()}.
     */
    public static String getFullLongPathName( File file )
    {
        try
        {
            return file.getCanonicalPath();
        }
        catch( IOException e )
        {
            // The canonical form can fail with an I/O error, so the plain path is the fallback.
            return file.getPath();
        }
    }

    /**
     * Returns full path name for given path pathName.
     * @param sPathName path for that full path is returned
     * @return full path for pathName
     */
    public static String getFullLongPathName( String sPathName )
    {
        String sRes = null;
        File file;

        if( sPathName != null && sPathName.length() > 0 )
        {
            file = new File( sPathName );
            try
            {
                sRes = file.getCanonicalPath();
            }
            catch( IOException exc )
            {
                sRes = file.getPath();
            }
        }
        // Null or empty input comes back unchanged.
        return sRes == null ? sPathName : sRes;
    }

    /**
     * 
     * @param asParam
     * @return all not null and not empty(length == 0) Strings concatenated with SPACE
     * character.
     */
    public static String convertStringArrayToString( String[] asParam )
    {
        return convertStringArrayToString( asParam, " " );
    }

    /**
     * Converts all non null and not empty(length == 0) strings
     * contained in <code>asParam</code> array to one String separated
     * with <code>sSeparator</code>
     * @param asParam array to be converted
     * @param sSeparator string that is used to separate elements of array in result string
     * @return all not null and not empty(length == 0) Strings concatenated with <code>sSeparator</code>
     * character.
     */
    public static String convertStringArrayToString( String[] asParam, String sSeparator )
    {
        if( asParam != null && asParam.length > 0 )
        {
            StringBuilder sbResult = new StringBuilder();

            for( int i = 0; i < asParam.length; i++ )
            {
                if( asParam[i] != null && asParam[i].trim().length() > 0 )
                {
                    // Each kept piece is followed by the separator, so the result ends with it:
                    // {"a", null, " ", "b"} gives "a b ". Blank-only pieces are skipped.
                    sbResult.append( asParam[i] ).append( sSeparator );
                }
            }

            return sbResult.toString();
        }
        else
        {
            // A null or empty array gives an empty string, while convertObjectArrayToString gives
            // null for the same input.
            return new String();
        }
    }

    /**
     * @param asParam
     * @return all not <code>null</code> and not empty(length == 0) items turned into strings  and and concatenated with SPACE character.
     */
    public static String convertObjectArrayToString( Object[] asParam )
    {
        if( asParam != null && asParam.length > 0 )
        {
            StringBuilder sbResult = new StringBuilder();

            for( int i = 0; i < asParam.length; i++ )
            {
                if( asParam[i] != null && asParam[i].toString() != null
                        && asParam[i].toString().trim().length() > 0 )
                {
                    sbResult.append( asParam[i].toString() );
                    // Like the String version, every kept item is followed by a space, including
                    // the last.
                    sbResult.append( ' ' );
                }
            }

            return sbResult.toString();
        }
        else
        {
            return null;
        }
    }

    /**
     * Removes characters between indexes <code>start</code> (inclusive)
     * and <code>end</code> (exclusive) from source string <code>sSource</code>
     * @param sSource
     * @param start
     * @param end
     * @return original string if parameters are invalid
     */
    public static String remove( String sSource, int start, int end )
    {
        StringBuilder sb;
        // An end past the length is accepted, since StringBuilder.delete stops at the end. A null
        // sSource throws here.
        if( start < 0 || start > sSource.length() || start > end )
        {
            Logger.getLogger().warn( "Invalid parameters." ); //$NON-NLS-1$
            return sSource;
        }
        else
        {
            sb = new StringBuilder( sSource );
            sb.delete( start, end );
            return sb.toString();
        }
    }

    /**
     * Replace all occurrences of <code>sOldString</code> in <code>sSource</code>
     * to <code>sNewString</code>.
     * @param sSource
     * @param sOldString
     * @param sNewString
     * @return new String with all occurrences of <code>sOldString</code> in <code>sSource</code>
     * to <code>sNewString</code> replaced or original string if <code>sSource</code> does
     * not contain <code>sOldString</code> at all.
     */
    public static String replaceAll( String sSource, String sOldString, String sNewString )
    {
        // Null or blank source, a null or empty search string, or a null replacement returns
        // sSource unchanged.
        if( sSource == null || sSource.trim().length() <= 0 || sOldString == null || sOldString.length() < 1
                || sNewString == null )
        {
            return sSource;
        }
        if( sOldString.equals( sNewString ) )
        {
            return sSource;
        }
        String sResult = sSource;

        StringBuilder sbResult;
        int index = sResult.indexOf( sOldString );

        while( index >= 0 )
        {
            // index is only the initial capacity here.
            sbResult = new StringBuilder( index );

            sbResult.append( sResult.substring( 0, index ) );
            sbResult.append( sNewString );
            sbResult.append( sResult.substring( index + sOldString.length(), sResult.length() ) );

            sResult = sbResult.toString();
            // The search resumes after the inserted text, so a new string that holds the old one
            // is not replaced again. Replacing "a" with "aa" in "ab" gives "aab".
            index = sResult.indexOf( sOldString, index + sNewString.length() );
        }
        return sResult;
    }

    /**
     * Method is similar to {@link #replaceAll(String, String, String)}
     * this method can be case insensitive.
     * @param sSource
     * @param sOldString
     * @param sNewString
     * @param bIgnoreCase true if case of <code>sOldString</code> is note relevant.
     * @return string with replaced occurrences
     */
    public static String replaceAll( String sSource, String sOldString, String sNewString, boolean bIgnoreCase )
    {
        if( !bIgnoreCase )
        {
            return replaceAll( sSource, sOldString, sNewString );
        }

        if( sSource == null || sSource.trim().length() <= 0 || sOldString == null || sOldString.length() < 1
                || sNewString == null )
        {
            return sSource;
        }
        if( sOldString.equals( sNewString ) )
        {
            return sSource;
        }
        String sResult = sSource;
        String sSearchedOldString = sOldString.toLowerCase();
        StringBuilder sbResult;
        // Matching runs on lowercase copies but cuts the original. The replaced span takes its
        // length from sOldString, and text outside the matches keeps its case.
        int index = sResult.toLowerCase().indexOf( sSearchedOldString );

        while( index >= 0 )
        {
            sbResult = new StringBuilder();
            sbResult.append( sResult.substring( 0, index ) );
            sbResult.append( sNewString );
            sbResult.append( sResult.substring( index + sOldString.length(), sResult.length() ) );
            sResult = sbResult.toString();
            // As in the case-sensitive version, the search resumes after the inserted text.
            index = sResult.toLowerCase().indexOf( sSearchedOldString, index + sNewString.length() );
        }
        return sResult;
    }

    /**
     * Substitutes characters <code>\n</code> in <code>sText</code> string
     * with characters <code>\r\n</code> or removes caracters <code>\r</code>
     * based on first parameter.
     * 
     * @param sText string to be checked
     * @param bIsWindowsOS
     * @return <code>sText</code> string if no changes are done.
     */
    public static String fixLineSeparators( String sText, boolean bIsWindowsOS )
    {
        if( sText == null || sText.length() <= 0 )
        {
            return sText;
        }
        StringBuilder sbBuf = new StringBuilder( sText.length() );
        // pchar starts as 0, so the first char never counts as following a '\r'.
        char pchar = 0;
        char ch = 0;
        boolean bChanged = false;
        for( int i = 0, length = sText.length(); i < length; i++ )
        {
            ch = sText.charAt( i );
            if( bIsWindowsOS )
            {
                // In Windows mode, a '\r' not followed by '\n' gets a '\n' after it, and a '\n'
                // not preceded by '\r' gets a '\r' before it, so "a\rb\nc" becomes "a\r\nb\r\nc".
                // The test for a lone '\r' runs on the next char, so a '\r' at the very end stays
                // alone.
                if( pchar == '\r' && ch != '\n' )
                {
                    sbBuf.append( '\n' );
                    bChanged = true;
                }
                if( ch == '\n' && pchar != '\r' )
                {
                    sbBuf.append( '\r' );
                    bChanged = true;
                }
            }
            else
            { // remove \r
                // Other systems drop every '\r': "\r\n" becomes "\n", and a lone '\r' disappears
                // instead of becoming '\n'.
                if( ch == '\r' )
                {
                    bChanged = true;
                    continue;
                }
            }
            sbBuf.append( ch );
            pchar = ch;
        }
        // The same reference comes back when nothing changed, so identity shows whether a change
        // was made.
        return bChanged ? sbBuf.toString() : sText;
    }

    /**
     * Method that parses input string <code>sList</code> to array of strings.
     * Every string is divided with path separator character or line separator.
     * 
     * @return array of parsed strings
     */
    public static String[] parseStringExt( String sList )
    {

        // StringTokenizer treats each char of the delimiter string as its own delimiter and skips
        // empty tokens, so runs of separators give no empty entries. A null sList throws.
        StringTokenizer stList = new StringTokenizer( sList, IStringConstants.PATH_SEPARATOR + IStringConstants.LINE_SEPARATOR );
        List<String> list = new ArrayList<String>();

        while( stList.hasMoreElements() )
        {
            list.add( (String)stList.nextElement() );
        }
        return list.toArray( new String[list.size()] );
    }

    /**
     * Method for converting <code>int</code> array to <code>String</code>
     * @param aArray <code>int</code> array for conversion
     * @return string with array content separated with ';'
     */
    public static String convertIntArrayToString( int[] aArray )
    {
        String sSeparator = ";";
        StringBuilder sb = new StringBuilder( 128 );

        for( int i = 0; i < aArray.length; i++ )
        {
            sb.append( String.valueOf( aArray[i] ) );
            // Every number is followed by ';', so {1, 2} gives "1;2;". convertStringToIntArray
            // reads this back, since the tokenizer ignores the empty tail.
            sb.append( sSeparator );
        }
        return sb.toString();
    }

    /**
     * Method for converting <code>String</code> with 
     * integers to <code>int</code> array.
     * @param sString separated integer string
     * @return int array containing numbers from sSring
     */
    public static int[] convertStringToIntArray( String sString )
    {
        return convertStringToIntArray( sString, ";" );
    }

    /**
     * Method for converting <code>String</code> array with numbers to <code>int</code> array
     * @param sString separated integer string
     * @param sSeparator string separating numbers in <code>sString</code>
     * @return int array containing numbers from sSring
     */
    public static int[] convertStringToIntArray( String sString, String sSeparator )
    {
        StringTokenizer st = new StringTokenizer( sString, sSeparator );
        int[] aResultArray = new int[st.countTokens()];
        String token;
        int count = 0;

        while( st.hasMoreTokens() )
        {
            token = st.nextToken();
            try
            {
                // The array is sized from the token count. A token that fails to parse is logged,
                // and the unused slot stays 0 at the end: "1;x;3" gives [1, 3, 0].
                aResultArray[count] = Integer.parseInt( token );
                count++;
            }
            catch( NumberFormatException nfe )
            {
                Logger.getLogger().error( nfe );
            }
        }
        return aResultArray;
    }

    /**
     * Method checks if given String equals null and if so it substitute it with given
     * default value.
     * @param sSource String to be checked for <code>null</code> value.
     * @param sDefault String that substitute <code>null</code> value in <code>sSource</code>.
     * @return <code>sDefault</code> String if <code>sSource</code> is ernual to null,
     * <code>sSource</code> otherwise.
     */
    public static String NullToString( String sSource, String sDefault )
    {
        if( sSource != null )
        {
            return sSource;
        }
        else
        {
            return sDefault;
        }
    }

    /**
     * Codes identifier String characters in <code>sSource</code> to
     * form valid java identifier String.
     * @param sSource to code into valid Java identifier
     * @return coded identifier string (<code>sSource</code> itself if it is null or empty)
     */
    public static String toIdentifier( String sSource )
    {
        if( sSource == null || sSource.length() <= 0 )
        {
            return sSource;
        }
        char[] acIdentifier = sSource.toCharArray();
        StringBuilder sbIdentifier = new StringBuilder( sSource.length() );

        for( int i = 0; i < acIdentifier.length; i++ )
        {
            // Every char that can't be part of an identifier becomes START_SYMBOL, its decimal
            // char code and END_SYMBOL, so "a-b" gives "a_s_45_e_b". decodeIdentifier reverses
            // this, so the two symbols and the decimal form must stay in step. Whether the first
            // char may start an identifier is not checked.
            if( !Character.isUnicodeIdentifierPart( acIdentifier[i] ) )
            {
                sbIdentifier.append( START_SYMBOL ).append( (int)acIdentifier[i] ).append( END_SYMBOL );
            }
            else
            {// don't change this character
                sbIdentifier.append( acIdentifier[i] );
            }
        }
        return sbIdentifier.toString();
    }

    /**
     * Decodes identifier coded with {@link #toIdentifier(String)} method.
     * @param sSourceIdentifier identifier coded with {@link #toIdentifier(String)} method
     * @return decoded identifier String
     */
    public static String decodeIdentifier( String sSourceIdentifier )
    {
        if( sSourceIdentifier == null || sSourceIdentifier.length() <= 0 )
        {
            return sSourceIdentifier;
        }
        String sDecodedIdentifier = sSourceIdentifier;
        boolean bIsNext = true;
        int iStartIdx = 0;
        int iEndIdx = 0;
        String sCodedSymbol;
        int iParsedInt;
        char cDecodedSymbol;

        while( bIsNext )
        {
            iStartIdx = sDecodedIdentifier.indexOf( START_SYMBOL, iStartIdx );
            // END_SYMBOL is searched only after the opening symbol, so the two can't overlap.
            iEndIdx = sDecodedIdentifier.indexOf( END_SYMBOL, iStartIdx + START_SYMBOL.length() );

            // The loop ends as soon as either symbol is missing from the rest of the text.
            if( iStartIdx >= 0 && iEndIdx >= 0 )
            {
                //Check the header.
                sCodedSymbol = sDecodedIdentifier.substring( iStartIdx + START_SYMBOL.length(), iEndIdx );

                if( sCodedSymbol != null && sCodedSymbol.length() > 0 )
                {
                    try
                    {
                        iParsedInt = Integer.parseInt( sCodedSymbol );
                        cDecodedSymbol = NumberUtil.trunc( iParsedInt );

                        // The decoded char must print back to exactly the same digits. This
                        // rejects forms such as "045" or "+45", which parse but stay in the text
                        // as they are.
                        if( !sCodedSymbol.equals( String.valueOf( (int)cDecodedSymbol ) ) )
                        { // coded number does not fit into char
                            // Moving one char on passes this START_SYMBOL, so a token that can't
                            // be decoded is never found again and the loop always ends. The same
                            // holds at the other two increments.
                            iStartIdx++;
                        }
                        else
                        { //decode the header!
                            // replace changes every copy of this exact token at once. iStartIdx is
                            // left where it is, so the search resumes at the same place in the now
                            // shorter text.
                            sDecodedIdentifier = replace( sDecodedIdentifier, START_SYMBOL + sCodedSymbol + END_SYMBOL,
                                    String.valueOf( cDecodedSymbol ) );
                        }
                    }
                    catch( NumberFormatException nfe )//parse exception
                    {
                        iStartIdx++;
                    }
                }//not nulls
                else
                {
                    iStartIdx++;
                }
            }
            else
            {// no START_SYMBOL or END_SYMBOL - STOP
                bIsNext = false;
            }
        }//while

        return sDecodedIdentifier;
    }

    /**
     *  Append all elements of set into StringBuffer
     * @param sbBuffer StringBuffer with elements of set separated with ", "
     * @param set set to append into StringBuffer
     */
    public static void append( StringBuffer sbBuffer, Set set )
    {
        Iterator iter = set.iterator();
        Object value = null;
        boolean bFirst = true;

        for( ; iter.hasNext(); )
        {
            value = iter.next();
            if( bFirst )
            {
                bFirst = false;
            }
            else
            {
                sbBuffer.append( SEPARATOR );
            }
            // StringBuffer.append(Object) writes a null element as "null". Elements come in the
            // set's iteration order.
            sbBuffer.append( value );
        }
    }

    /**
     * Append all elements of map into StringBuffer
     * @param sbBuffer StringBuffer with elements of map written in form key=value and separated with ", "
     * @param map map to append into StringBuffer
     */
    @SuppressWarnings( "unchecked" )
    public static void append( StringBuffer sbBuffer, Map map )
    {
        Iterator iter = map.entrySet().iterator();
        Object key = null;
        Object value = null;
        Map.Entry entry = null;
        boolean bFirst = true;

        for( ; iter.hasNext(); )
        {
            entry = (Map.Entry)iter.next();
            key = entry.getKey();
            value = entry.getValue();
            if( bFirst )
            {
                bFirst = false;
            }
            else
            {
                sbBuffer.append( SEPARATOR );
            }
            // Null keys and values are written as "null".
            sbBuffer.append( key );
            sbBuffer.append( EQUALITY_SIGN );
            sbBuffer.append( value );
        }
    }

    /**
     * Method that removes identical lines in given String.
     * @param sText
     * @return String of given lines but without identical lines
     */
    public static String mergeLines( String sText )
    {
        // A HashSet keeps no order, so the lines may come out in any order.
        Set textSet = new HashSet();
        String sLineSeparator = IStringConstants.LINE_SEPARATOR;
        // A null sText fails when the StringReader is built.
        try (
            LineNumberReader lineReader = new LineNumberReader(new StringReader(sText));
            )
        {
            for( String sLine = lineReader.readLine(); sLine != null; sLine = lineReader.readLine() )
            {
                // readLine strips line ends, so every line, the last one too, gets LINE_SEPARATOR
                // back. Text without a final line end gains one.
                textSet.add( sLine + sLineSeparator );
            }
        }
        catch( IOException ioe )
        {
            Logger.getLogger().error( ioe );
        }
        StringBuilder sbResult = new StringBuilder();

        for( Iterator iText = textSet.iterator(); iText.hasNext(); )
        {
            sbResult.append( iText.next() );
        }
        return sbResult.toString();
    }

    /**
     * Compares two strings to be useful for sorting. It is much like compareTo() method 
     * except for numbers in string. Method call compareNumbers to compare numbers in strings. 
     * 
     * @param sFirst
     * @param sSecond
     * @return a negative integer, zero, or a positive integer as the first string 
     *         is less than, equal to, or greater than the second one.
     */
    public static int compareTwoStrings( String sFirst, String sSecond )
    {
        // The same reference, including both null, counts as equal. A single null argument fails
        // when its iterator is built.
        if( sFirst == sSecond )
        {
            return 0;
        }

        // Letters compare case-insensitively and digit runs compare as numbers, so "file2" sorts
        // before "file10".
        StringCharacterIterator iFirst = new StringCharacterIterator( sFirst );
        StringCharacterIterator iSecond = new StringCharacterIterator( sSecond );
        char first = Character.toLowerCase( iFirst.current() );
        char second = Character.toLowerCase( iSecond.current() );

        for( ; first != CharacterIterator.DONE || second != CharacterIterator.DONE; first = Character.toLowerCase( iFirst
                .next() ), second = Character.toLowerCase( iSecond.next() ) )
        {
            // The string that runs out first sorts first, so "ab" comes before "abc".
            if( first == CharacterIterator.DONE )
            {
                return -1;
            }
            else if( second == CharacterIterator.DONE )
            {
                return 1;
            }
            else if( Character.isDigit( first ) && Character.isDigit( second ) )
            {
                // On a zero result, both iterators have been moved past their digit runs.
                int numberCompare = compareNumbers( iFirst, iSecond );
                first = Character.toLowerCase( iFirst.current() );
                second = Character.toLowerCase( iSecond.current() );
                if( numberCompare != 0 )
                {
                    return numberCompare;
                }
                else if( first == CharacterIterator.DONE && second == CharacterIterator.DONE )
                {
                    return 0;
                }
                else if( first == CharacterIterator.DONE )
                {
                    return -1;
                }
                else if( second == CharacterIterator.DONE )
                {
                    return 1;
                }
                else if( first < second )
                {
                    return -1;
                }
                else if( first > second )
                {
                    return 1;
                }
            }
            else if( first < second )
            {
                return -1;
            }
            else if( first > second )
            {
                return 1;
            }
        }
        return 0; //when first == second
    }

    /**
     * Method skips ISO control characters like <code>\r</code>
     * @param sInput
     * @return string with removed ISO control characters. If
     * there was no Character.isISOControl in string,
     * original reference is returned
     */
    public static String skipISOContols( String sInput )
    {
        if( sInput == null )
        {
            // Null gives an empty string, not null.
            return ""; //$NON-NLS-1$
        }
        int length = sInput.length();
        StringBuilder sb = null;

        // Walking backwards keeps the indexes still to visit valid after deleteCharAt. The builder
        // is made only on the first hit.
        for( int i = length - 1; i >= 0; i-- )
        {
            if( Character.isISOControl( sInput.charAt( i ) ) )
            {
                if( sb == null )
                {
                    sb = new StringBuilder( sInput );
                }
                sb.deleteCharAt( i );
            }
        }
        if( sb == null )
        {
            return sInput;
        }
        return sb.toString();
    }

    /**
     * Method converts ISO control characters like <code>\r</code> to their octal Java
     * string values and backslashes to double backslashes.
     * @param sInput string to be changed
     * @return string with changed ISO control characters.
     */
    public static String convertISOControls( String sInput )
    {
        if( sInput == null )
        {
            return ""; //$NON-NLS-1$
        }
        int length = sInput.length();
        StringBuilder sb = null;
        char character;

        // Going backwards for the same reason: inserts at i shift only the part already handled.
        for( int i = length - 1; i >= 0; i-- )
        {
            character = sInput.charAt( i );
            if( Character.isISOControl( character ) || character == '\\' )
            {
                if( sb == null )
                {
                    sb = new StringBuilder( sInput );
                }
                if( character == '\\' )
                {
                    // The inserted backslash plus the original give two in the output.
                    sb.insert( i, '\\' );
                }
                else
                {
                    // The control char is replaced by the octal text, and then '\\' is inserted at
                    // the same index, which puts it in front. One char thus becomes a backslash
                    // followed by the digits.
                    sb.deleteCharAt( i );
                    sb.insert( i, CharUtil.charToThreeDigitOctal( character ) );
                    sb.insert( i, '\\' );
                }
            }
        }
        if( sb == null )
        {
            return sInput;
        }
        return sb.toString();
    }

    /**
     * Method that compares numbers in string
     * @param iFirst
     * @param iSecond
     * @return <code>-1</code> if <code>iFirst</code> number is lesser,
     * <code>1</code> if <code>iSecond</code> is lesser or <code>0</code> if
     * they are equals.
     */
    private static int compareNumbers( StringCharacterIterator iFirst, StringCharacterIterator iSecond )
    {
        int firstNumber = 0;
        // Leading zeros are skipped first, so "007" and "7" compare by their significant digits.
        // The zero counts only break a tie at the very end.
        int firstZerosCount = StringUtil.skipZeros( iFirst );
        int secondNumber = 0;
        int secondZerosCount = StringUtil.skipZeros( iSecond );
        char firstChar = Character.toLowerCase( iFirst.current() );
        char secondChar = Character.toLowerCase( iSecond.current() );
        boolean bFirstDigit;
        boolean bSecondDigit;
        while( true )
        {
            // both flags are always evaluated, they are checked after the loop
            bFirstDigit = Character.isDigit( firstChar );
            bSecondDigit = Character.isDigit( secondChar );
            if( !bFirstDigit || !bSecondDigit )
            {
                break;
            }
            // Only the first differing digit pair is kept. Once the two digits differ, the values
            // freeze and later passes only measure run length. For "129" against "135" the pair
            // stays 2 and 3, which decides between runs of equal length.
            if( firstNumber == secondNumber )
            {
                firstNumber = Character.digit( firstChar, 10 );
                secondNumber = Character.digit( secondChar, 10 );
            }
            firstChar = Character.toLowerCase( iFirst.next() );
            secondChar = Character.toLowerCase( iSecond.next() );
        }
        // A run still going on one side means that number has more significant digits, and this
        // outranks any digit difference: "100" beats "99".
        if( bFirstDigit )
        {//first number has more digits
            return 1;
        }
        else if( bSecondDigit )
        {
            return -1;
        }
        //digit from first number is greater
        else if( firstNumber > secondNumber )
        {
            return 1;
        }
        //digit from second number is greater
        else if( secondNumber > firstNumber )
        {
            return -1;
        }
        //numbers are equal - compare count of leading zeros
        else if( firstZerosCount < secondZerosCount )
        {
            // With equal values, the one with fewer leading zeros sorts first: "7" before "007".
            return -1;
        }
        else if( firstZerosCount > secondZerosCount )
        {
            return 1;
        }
        return 0;
    }

    /**
     * Method skip zeros from iString
     * @param iString 
     * @return number of zeros skipped
     */
    public static int skipZeros( StringCharacterIterator iString )
    {
        int zerosCount = 0;
        char currentChar = Character.toLowerCase( iString.current() );
        // index follows the iterator after each step, so the position of the last zero can be
        // found again after the loop.
        int index = iString.getIndex();

        while( Character.isDigit( currentChar ) )
        {
            int number = Character.digit( currentChar, 10 );
            if( number != 0 )
            {
                break;
            }
            zerosCount++;
            currentChar = Character.toLowerCase( iString.next() );
            index = iString.getIndex();
        }
        currentChar = Character.toLowerCase( iString.current() );
        // When the zeros end on a non-digit, the iterator is set back one place so it rests on the
        // last zero. This leaves a digit for the caller, so a run of only zeros, as in "00x",
        // still reads as the number 0. When the zeros end on a nonzero digit, nothing is moved.
        if( !Character.isDigit( currentChar ) && zerosCount > 0 )
        {
            iString.setIndex( index - 1 );
        }
        return zerosCount;
    }

    /**
     * Method searches for the first occurrence in a given text of one character from given table.
     * @param sText
     * @param aChars
     * @return index of the first found character or -1 if none is found
     */
    public static int firstIndexOf( String sText, char[] aChars )
    {
        int length = sText.length();

        // The outer loop runs over the text, so the earliest position wins whatever the order of
        // aChars.
        for( int i = 0; i < length; i++ )
        {
            for( int j = 0; j < aChars.length; j++ )
            {
                if( sText.charAt( i ) == aChars[j] )
                {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns string <code>sSource</code>with removed
     * Prefix <code>sPrefix</code>
     * 
     * @param sSource source String
     * @param sPrefix prefix to remove
     * @return String without prefix or null if
     * sSource does not start with <code>sPrefix</code>
     * @deprecated
     */
    @Deprecated
    public static String removePrefix2( String sSource, String sPrefix )
    {
        // Unlike removePrefix, a missing prefix gives null.
        if( !sSource.startsWith( sPrefix ) )
        {
            return null;
        }
        return sSource.substring( sPrefix.length() );
    }

    /**
     * Method replaces first occurrence of <code>sOldString</code>
     * in <code>sSource</code> to <code>sNewString</code>.
     * @param sSource
     * @param sOldString
     * @param sNewString
     * @return new String with first occurrence of <code>sOldString</code> in <code>sSource</code>
     * replaced to <code>sNewString</code> or original string if <code>sSource</code> does
     * not contain <code>sOldString</code> at all.
     * @deprecated
     */
    @Deprecated
    public static String replace2( String sSource, String sOldString, String sNewString )
    {
        if( sSource == null || sSource.trim().length() <= 0 || sOldString == null || sOldString.length() < 1
                || sNewString == null )
        {
            return sSource;
        }
        else
        {
            StringBuilder sbResult = new StringBuilder();
            // Only the first occurrence is replaced.
            int startIndex = sSource.indexOf( sOldString );

            if( startIndex < 0 )
            {
                return sSource;
            }

            sbResult.append( sSource.substring( 0, startIndex ) );
            sbResult.append( sNewString );
            sbResult.append( sSource.substring( startIndex + sOldString.length(), sSource.length() ) );
            return sbResult.toString();
        }
    }

    /**
     * Method creates shortened form of given string <code>sLabel</code>
     * containing beginning and last part of original path separated
     * with '...'.
     * @param sLabel label to be shortened.
     * @param maxLength maximal length of shortened string.
     * @return shortened label, or <code>sLabel</code> if it is not longer than <code>maxLength</code>.
     */
    public static String shortenPathString( String sLabel, int maxLength )
    {
        if( sLabel == null || sLabel.length() <= maxLength )
        {
            return sLabel;
        }

        // detect type of separator
        String sSeparator = "/"; //$NON-NLS-1$
        // Any backslash makes it the separator, so a mixed path splits on '\\' only.
        if( sLabel.indexOf( '\\' ) >= 0 )
        {
            sSeparator = "\\"; //$NON-NLS-1$
        }
        String[] asPath = PathUtil.splitPath( sLabel, sSeparator );
        // A single segment is cut to its last maxLength chars, with no dots.
        if( asPath.length == 1 )
        {
            // just name -> return the part from the end
            return sLabel.substring( sLabel.length() - maxLength );
        }

        StringBuilder sbBegin = new StringBuilder();
        StringBuilder sbEnd = new StringBuilder();

        if( sLabel.startsWith( sSeparator ) )
        {
            sbBegin.append( sSeparator );
        }
        // begin and end indexes
        int beginIdx = 0, endIdx = asPath.length - 1;

        // Each round adds one tail segment and then, while the two sides haven't met, one head
        // segment. The tail comes first, so under a tight limit the end of the path is kept.
        while( sbBegin.length() + sbEnd.length() < maxLength )
        {
            // start tail processing
            sbEnd.insert( 0, sSeparator + asPath[endIdx] );
            if( sbBegin.length() + sbEnd.length() > maxLength )
            {
                break;
            }

            // process beginning if it not crossed end of path
            if( beginIdx < endIdx )
            {
                sbBegin.append( asPath[beginIdx] );
                sbBegin.append( sSeparator );
            }

            // select indexes for next step
            beginIdx++;
            endIdx--;

            // do we already have all path?
            if( endIdx < beginIdx )
            {
                break;
            }
        }

        // The dots are not counted against maxLength in the loop above.
        return sbBegin.toString() + "..." + sbEnd.toString(); //$NON-NLS-1$
    }

    /**
     * See shortenString(String, int, String) with ENDING_DOTS sign as default
     * @param sText
     * @param length
     * @return shortened text
     */
    public static String shortenString( String sText, final int length )
    {
        return shortenString( sText, length, ENDING_DOTS );
    }

    /**
     * Returns text shortened to given maximal length, with
     * ending sign in place of clipped out string 
     * @param sText
     * @param length maximal length of string after shortening
     * @param sEndingSigns signs to set as end indication of shortened text 
     * @return shortened text with ending sign, or original text 
     * if original length is not greater than required. If sText is shortened 
     * to empty string only sEndingSigns is returned.
     */
    public static String shortenString( String sText, final int length, String sEndingSigns )
    {
        if( sText == null || sEndingSigns == null || sText.length() <= length )
        {
            return sText;
        }
        // ("abcdefghij", 8) gives "abc(...)". When length is below the length of sEndingSigns,
        // endIndex is 0 and only the signs come back.
        int endIndex = Math.max( length - sEndingSigns.length(), 0 );
        sText = sText.substring( 0, endIndex );
        return sText + sEndingSigns;
    }

    /** Separate source String into List of by delimiter.
     * 
     * @param sSource String to separate.
     * @param delimiter delimiter string.
     * @return List of separated String.
     */
    public static List separate( String sSource, String delimiter )
    {
        if( sSource == null || delimiter == null )
        {
            return null;
        }
        // One leading delimiter is dropped, so ",a" gives [a].
        if( sSource.startsWith( delimiter ) )
        {
            sSource = sSource.substring( delimiter.length() );
        }
        int index = 0;
        String firstPart;
        String secondPart = sSource;
        List<String> result = new ArrayList<String>();

        // An empty delimiter can't split, so the whole string is the only element.
        if( delimiter.length() == 0 )
        {
            result.add( sSource );
            return result;
        }

        // The loop stops when the rest is empty, so a trailing delimiter adds no empty piece.
        // Empty pieces in between stay: "a,,b," gives [a, "", b].
        while( secondPart.length() > 0 )
        {
            index = secondPart.indexOf( delimiter );
            if( index == -1 )
            {
                result.add( secondPart );
                break;
            }
            firstPart = secondPart.substring( 0, index );
            secondPart = secondPart.substring( index + delimiter.length() );
            result.add( firstPart );
        }
        return result;
    }

    public static int countOccurrences(final String haystack, final char needle)
    {
        int count = 0;

        for (int i=0; i < haystack.length(); i++)
        {
            if (haystack.charAt(i) == needle)
                count++;
        }

        return count;
    }
}
