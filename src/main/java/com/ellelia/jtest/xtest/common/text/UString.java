package com.ellelia.jtest.xtest.common.text;

import com.ellelia.jtest.xtest.Logger;
import com.ellelia.xtest.common.PathUtil;
import com.ellelia.xtest.common.UIO;
import com.ellelia.xtest.common.ULocale;
import com.ellelia.xtest.common.cache.WeakPool;
import com.ellelia.xtest.common.math.UMath;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UString {
   private static final class StringComparator implements Comparator<String> {
      @Override
      public int compare(String o1, String o2) {
         // Null sorts before any string. Identical references, two nulls included, compare equal.
         // compare(null, "a") is -1 and compare("a", null) is 1.
         if (o1 == o2)
            return 0;

         if (o1 == null || o2 == null) {
            Logger.getLogger().errorTrace("java.lang.String forbids lexical comparison on null strings");
            return o2 != null ? -1 : 1;
         }

         return o1.compareTo(o2);
      }

      @Override
      public boolean equals(Object obj) {
         // All instances order alike, so they are equal to each other and share one hash code.
         return obj instanceof StringComparator;
      }

      @Override
      public int hashCode() {
         return 0;
      }
   }

   private static final StringComparator STRING_COMPARATOR = new StringComparator();
   private static final int STRING_BUFFER_INIT_SIZE = 256;
   /**
    * Used only by the weakIntern methods, which are static synchronized and so share the class
    * monitor.
    */
   private static final WeakPool<String> STRING_WEAK_POOL = new WeakPool<String>();

   /**
    * Zero-length, so one shared instance can be handed out freely. EMPTY is the same object, so an
    * identity test against either matches both.
    */
   public final static String[] NO_LINES = new String[0];

   public final static String[] EMPTY = NO_LINES;

   private UString() {
   }

   /**
    * Prints "array = {a b}" to standard output; a null array prints "array = {}".
    */
   public static void show(String[] array) {
      System.out.print("array = {");
      System.out.print(UString.shows(array));
      System.out.println('}');
   }

   public static String toSingleLine(String[] array) {
      if (array == null)
         return null;
      // Null or empty input gives null, and a single element is returned as is. Longer arrays are
      // joined by spaces with one trailing space: {"a", "b"} gives "a b ".
      final int len = array.length;
      if (len == 0) {
         return null;
      }
      else if (len == 1) {
         return array[0];
      }
      StringBuilder sb = new StringBuilder(UString.shows(array));
      sb.append(" ");
      return sb.toString();
   }

   public static String shows(Map map) {
      // Produces "map = {k1=v1,k2=v2}" in the map's iteration order, with no space after commas.
      final StringBuilder sb = new StringBuilder("map = {");
      for (final Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
         final Map.Entry entry = (Map.Entry)iter.next();
         sb.append(entry.getKey());
         sb.append('=');
         sb.append(entry.getValue());
         if (iter.hasNext())
            sb.append(',');
      }
      sb.append('}');
      return sb.toString();
   }

   public static String[] addToArray(String[] array, String element) {
      if (array == null)
         return new String[] {element};
      // Always a new array one slot longer; a null array counts as empty and the element may be
      // null.
      final int len = array.length;
      final String[] new_array = new String[len + 1];
      System.arraycopy(array, 0, new_array, 0, len);
      new_array[len] = element;
      return new_array;
   }

   public static String[] removeFromArray(String[] array, String element) {
      if (array == null)
         return null;

      // Removes every occurrence. The very same array comes back when nothing matched, so callers
      // can test identity to see whether anything changed.
      boolean changed = false;
      final int num_strings = array.length;
      final List<String> result = new ArrayList<String>(num_strings);
      if (element == null) {
         for (int i = 0; i < num_strings; i++) {
            if (array[i] == null) {
               changed = true;
            }
            else {
               result.add(array[i]);
            }
         }
      }
      else {
         for (int i = 0; i < num_strings; i++) {
            if (element.equals(array[i])) {
               changed = true;
            }
            else {
               result.add(array[i]);
            }
         }
      }
      if (changed) {
         return result.toArray(new String[result.size()]);
      }
      return array;
   }

   public static String[] removeNullAndEmpty(String[] asInput) {
      if (asInput != null) {
         // Always a new array, even when nothing is dropped. Only null and "" go; whitespace-only
         // strings stay.
         List<String> results = new ArrayList<String>(asInput.length);
         for (String sElement : asInput) {
            if (isNonEmptyString(sElement)) {
               results.add(sElement);
            }
         }
         return results.toArray(new String[results.size()]);
      }
      return null;
   }

   public static String[] resize(String[] array, int newSize) {
      // Growing pads with nulls, and shrinking keeps the first newSize entries. The same array
      // comes back when the size already matches, and the shared NO_LINES for size 0. A negative
      // size throws NegativeArraySizeException.
      if (array.length == newSize)
         return array;
      if (newSize == 0)
         return NO_LINES;

      final String[] result = new String[newSize];
      int elementsToCopy = array.length;
      if (elementsToCopy > newSize) {
         elementsToCopy = newSize;
      }
      System.arraycopy(array, 0, result, 0, elementsToCopy);
      return result;
   }

   public static boolean escaped(String s, int offset) {
      // Counts the backslashes directly before offset, stopping at the first other char. An odd
      // count means the char at offset is escaped. Offset 0 is never escaped.
      boolean result = false;
      for (int i = offset - 1; i >= 0; i--) {
         if (s.charAt(i) == '\\') {
            result = !result;
         }
         else {
            break;
         }
      }
      return result;
   }

   public static boolean escaped(StringBuffer sb, int offset) {
      boolean result = false;
      for (int i = offset - 1; i >= 0; i--) {
         if (sb.charAt(i) == '\\') {
            result = !result;
         }
         else {
            break;
         }
      }
      return result;
   }

   public static boolean quoted(String s, int offset) {
      // Tells whether offset lies inside a '...' or "..." span opened on the same line. Quote
      // state restarts at each line feed or carriage return. A quote of the other kind inside an
      // open span is ignored, and a quote after an odd run of backslashes does not toggle. In f("x
      // y", z) the space at 4 is quoted and the space at 8 is not. offset must be a valid index,
      // because lastIndexOf reads the char at offset itself. If that char is a line break, the
      // scan is empty and the result is false.
      boolean in_single = false;
      boolean in_double = false;

      // search from last line feed
      int line_start = UString.lastIndexOf(s, '\n', '\r', offset);
      if (line_start < 0)
         line_start = 0;

      for (int i = line_start; i < offset; i++) {
         if (!in_double && s.charAt(i) == '\'' && !UString.escaped(s, i))
            in_single = !in_single;
         else if (!in_single && s.charAt(i) == '"' && !UString.escaped(s, i))
            in_double = !in_double;
      }

      if (in_single || in_double)
         return true;
      else
         return false;
   }

   public static boolean quoted(StringBuffer sb, int offset) {
      // Same rules as quoted(String, int), applied to a StringBuffer.
      boolean in_single = false;
      boolean in_double = false;

      // search from last line feed
      int line_start = UString.lastIndexOf(sb, '\n', '\r', offset);
      if (line_start < 0)
         line_start = 0;

      for (int i = line_start; i < offset; i++) {
         if (!in_double && sb.charAt(i) == '\'' && !UString.escaped(sb, i))
            in_single = !in_single;
         else if (!in_single && sb.charAt(i) == '"' && !UString.escaped(sb, i))
            in_double = !in_double;
      }

      if (in_single || in_double)
         return true;
      else
         return false;
   }

   /**
    * Determine whether the specified char is a single-line comment. Return true if
    * so; otherwise, false.
    * 
    * @param sb
    * @param offset
    */
   public static boolean isCharSingleLineCommented(StringBuffer sb, int offset) {
      // True when a "//" pair on the current line ends before offset and lies outside a
      // double-quoted span. The scan returns at the first such pair, so later quotes are never
      // looked at.
      boolean in_single = false;
      boolean in_double = false;

      // search from last line feed
      int line_start = UString.lastIndexOf(sb, '\n', '\r', offset);
      if (line_start < 0)
         line_start = 0;

      for (int i = line_start; i < offset; i++) {
         if (!in_double && sb.charAt(i) == '\'' && !UString.escaped(sb, i))
            in_single = !in_single;
         else if (!in_single && sb.charAt(i) == '"' && !UString.escaped(sb, i))
            in_double = !in_double;
         else if (!in_double && i > 0 && sb.charAt(i) == '/' && sb.charAt(i - 1) == '/')
            return true;
      }
      return false;
   }

   /**
    * Skip past a comment that starts at the current offset. The comment may be
    * either of "//" or "/* * /" type. If a comment is found, the offset of the
    * character after the comment is returned, otherwise offset is returned.
    */
   public static int skipComments(String s, int offset) {
      // For "//" the result is the index of the line break that ends the comment, so the break
      // itself is kept; with no break it is s.length(). For a block comment it is the index after
      // the closing slash, and an unclosed one yields length + 1. A '/' that is escaped, is quoted
      // on its line, or is the last char starts no comment, and offset comes back unchanged.
      int i = offset;
      int length = s.length();
      // The i < length test must stay first: escaped and quoted both read chars at or before i.
      if (i < length && s.charAt(i) == '/' && !UString.escaped(s, i) && !UString.quoted(s, i) && i < length - 1) {
         if (s.charAt(i + 1) == '/') {
            i = UString.indexOf(s, '\n', '\r', i + 1);
            if (i < 0)
               i = length;
         }
         else if (s.charAt(i + 1) == '*') {
            i++;
            while (i < length) {
               if ((s.charAt(i) == '/' && i > offset + 2 && s.charAt(i - 1) == '*'))
                  break;
               i++;
            }
            i++;
         }
      }
      return i;
   }

   /**
    * Skip past a comment that starts at the current offset. The comment may be
    * either of "//" or "/* * /" type. If a comment is found, the offset of the
    * character after the comment is returned, otherwise offset is returned.
    */
   public static int skipComments(StringBuffer sb, int offset) {
      // Same result rules as skipComments(String, int).
      int i = offset;
      int length = sb.length();
      if (i < length && sb.charAt(i) == '/' && !UString.escaped(sb, i) && !UString.quoted(sb, i) && i < length - 1) {
         if (sb.charAt(i + 1) == '/') {
            i = UString.indexOf(sb, '\n', '\r', i + 2);
            if (i < 0)
               i = length;
         }
         else if (sb.charAt(i + 1) == '*') {
            i++;
            while (i < length) {
               if ((sb.charAt(i) == '/' && i > offset + 2 && sb.charAt(i - 1) == '*'))
                  break;
               i++;
            }
            i++;
         }
      }
      return i;
   }

   public static String stripComments(String s) {
      int length = s.length();
      char[] sc = new char[length];
      int sci = 0;
      // skipComments returns i unchanged where no comment starts, so every other char is copied
      // exactly once. The output is never longer than s, which is why sc has s.length() slots. For
      // "a//x", a line feed, then "b", the result is "a", the line feed, then "b".
      for (int i = UString.skipComments(s, 0); i < length; i = UString.skipComments(s, i + 1))
         sc[sci++] = s.charAt(i);
      return new String(sc, 0, sci);
   }

   /**
    * Strip the comments from the /sb/ in place.
    * 
    * @param sb
    */
   public static void stripComments(StringBuffer sb) {
      int length = sb.length();
      // Jumps from one '/' to the next. After a delete, the chars that followed the comment have
      // moved down to comment_start, so the search resumes there rather than one past it. An
      // unclosed block comment makes skipComments return length + 1, which StringBuffer.delete
      // clamps to the length, so everything from the '/' to the end goes. A lone '/' as the last
      // char cannot open a comment, hence the early stop.
      int comment_start = sb.indexOf("/");
      while (comment_start >= 0) {
         int comment_end = skipComments(sb, comment_start);
         if (comment_start == comment_end) {
            if (comment_start + 1 == length)
               break;
            comment_start = sb.indexOf("/", comment_start + 1);
            continue;
         }
         else {
            sb.delete(comment_start, comment_end);
            length = sb.length();
            if (comment_start == length)
               break;
            comment_start = sb.indexOf("/", comment_start);
         }
      }
   }

   public static String stripExprSpace(String s) {
      int length = s.length();
      char[] sc = new char[length];
      int sci = 0;
      // Whitespace survives only between two words. A run after an identifier char becomes one
      // space, and that space is overwritten if the next kept char is a symbol. Whitespace after a
      // symbol is dropped. "a + b" becomes "a+b", "int  x" becomes "int x" and "x = y" becomes
      // "x=y". Quoted text is copied unchanged, quotes included.
      boolean last_char_was_identifier = false;
      for (int i = 0; i < length;) {
         // Copy strings verbatim
         char c = s.charAt(i);
         if (c == '"' || c == '\'') {
            int begin = i;
            // indexOfUnescaped gives s.length() when the closing quote is missing, so an
            // unterminated literal is copied to the end.
            i = UString.indexOfUnescaped(s, c, i + 1);
            if (i == -1)
               i = length;
            for (; begin < i; begin++)
               sc[sci++] = s.charAt(begin);
            // Copy the closing quote and step past it.
            if (i < length)
               sc[sci++] = s.charAt(i++);
            continue;
         }

         // Condense whitespace
         if (Character.isJavaIdentifierPart(c)) {
            sc[sci++] = c;
            last_char_was_identifier = true;
         }
         else if (!Character.isWhitespace(c)) {
            if (sci > 0 && sc[sci - 1] == ' ')
               sc[sci - 1] = c;
            else
               sc[sci++] = c;
            last_char_was_identifier = false;
         }
         else if (last_char_was_identifier) {
            sc[sci++] = ' ';
            last_char_was_identifier = false;
         }
         i++;
      }

      return new String(sc, 0, sci);
   }

   public static int indexOf(String s, String match, int offset, boolean handle_escapes, boolean handle_quotes) {
      // Returns the first match that passes the enabled filters; a rejected match restarts the
      // search one char after it. An offset outside 0 to length - 1 gives -1.
      int i = 0;
      int length = s.length();
      for (i = offset; i >= 0 && i < length; i++) {
         i = s.indexOf(match, i);
         if (i == -1) {
            return -1;
         }
         if ((!handle_quotes || !UString.quoted(s, i))
               && (!handle_escapes || !UString.escaped(s, i))) {
            return i;
         }
      }
      return -1;
   }

   public static int indexOf(String s, char match, int offset, boolean handle_escapes, boolean handle_quotes) {
      // A negative offset behaves as 0, because String.indexOf treats it so.
      int i = s.indexOf(match, offset);
      int length = s.length();
      while (i >= 0 && i < length) {
         if ((!handle_quotes || !UString.quoted(s, i))
               && (!handle_escapes || !UString.escaped(s, i))) {
            return i;
         }
         i = s.indexOf(match, i + 1);
      }
      return -1;
   }

   public static int indexOf(StringBuffer sb, String match, int offset, boolean handle_escapes, boolean handle_quotes) {
      int i = 0;
      int length = sb.length();
      for (i = offset; i >= 0 && i < length; i++) {
         i = sb.indexOf(match, i);
         if (i == -1)
            return -1;
         if ((!handle_quotes || !UString.quoted(sb, i))
               && (!handle_escapes || !UString.escaped(sb, i))) {
            return i;
         }
      }
      return -1;
   }

   /**
    * Find the first occurance of either of the two characters. If
    * none is found, -1 is returned.
    */
   public static int indexOf(String s, char m1, char m2, int from) {
      int length = s.length();
      for (int i = from; i < length; i++) {
         char c = s.charAt(i);
         if (c == m1 || c == m2) {
            return i;
         }
      }
      return -1;
   }

   /**
    * Find the first occurance of either of the two characters. If
    * none is found, -1 is returned.
    */
   public static int indexOf(StringBuffer sb, char m1, char m2, int from) {
      int length = sb.length();
      for (int i = from; i < length; i++) {
         char c = sb.charAt(i);
         if (c == m1 || c == m2) {
            return i;
         }
      }
      return -1;
   }

   /**
    * Find the last occurance of either of the two characters. If
    * none is found, -1 is returned.
    */
   public static int lastIndexOf(String s, char m1, char m2, int from) {
      // from is inclusive and must be below the length, since the char at from is read first.
      for (int i = from; i >= 0; i--) {
         char c = s.charAt(i);
         if (c == m1 || c == m2) {
            return i;
         }
      }
      return -1;
   }

   /**
    * Find the last occurance of either of the two characters. If
    * none is found, -1 is returned.
    */
   public static int lastIndexOf(StringBuffer sb, char m1, char m2, int from) {
      for (int i = from; i >= 0; i--) {
         char c = sb.charAt(i);
         if (c == m1 || c == m2)
            return i;
      }
      return -1;
   }

   public static int indexOfUnquoted(String s, String match) {
      return UString.indexOf(s, match, 0, false, true);
   }

   public static int indexOfUnquoted(String s, char match, int from) {
      return UString.indexOf(s, match, from, false, true);
   }

   public static int indexOfUnescaped(String s, char c) {
      return UString.indexOfUnescaped(s, c, 0);
   }

   public static int indexOfUnescaped(String s, char c, int offset) {
      // Returns s.length(), not -1, when no unescaped c exists at or after offset. toArray and
      // removeUnescaped use that value directly as a substring end and as their loop bound.
      int length = s.length();
      if (offset == length)
         return length;
      while (true) {
         offset = s.indexOf(c, offset);
         if (offset == -1)
            return length;
         // first char can never be escaped
         if (offset == 0) {
            break;
         }
         // check for escaped character
         boolean escaped = false;
         // Walks back over the backslashes two at a time. An odd run escapes the match and an even
         // run does not: one backslash before a quote escapes it, while two escape each other and
         // leave the quote live.
         for (int i = offset - 1; i >= 0; i -= 2) {
            if (s.charAt(i) != '\\') {
               escaped = false;
               break;
            }
            else if (i == 0 || s.charAt(i - 1) != '\\') {
               escaped = true;
               break;
            }
         }
         if (!escaped)
            break;
         // Resume the search one char past an escaped match.
         offset++;
      } // end while(true)
      return offset;
   }

   /**
    * Skip past the next set of consecutive delimiters, returning the
    * offset of the first character after the set. Note that this
    * method will return the offset of the first character after all
    * consecutive delimiters. Used when parsing for word boundaries.
    */
   public static int skipConsecutive(String s, char delimiter, int offset, boolean ignore_escapes) {
      // When ignore_escapes is true, a backslash directly followed by the delimiter is skipped as
      // if it were delimiters too. With ',' the input "\,,a" returns 3. When the flag is false the
      // loop stops at the backslash.
      final int slength = s.length();
      while (offset < slength) {
         if (s.charAt(offset) == delimiter) {
            offset++;
            continue;
         }
         if (!ignore_escapes || s.charAt(offset) != '\\' || offset + 1 >= slength
             || s.charAt(offset + 1) != delimiter) {
            break;
         }
         offset += 2;
      }
      return offset;
   }

   /**
    * Return an array of the whitespace-separated tokens in the specified string.
    * 
    * @param s
    *           the string to split, possibly null.
    * @return The tokens of the string, NO_LINES if it is null.
    */
   public static String[] toTokens(String s) {
      if (s == null) {
         return NO_LINES;
      }
      // StringTokenizer splits on space, tab, line feed, carriage return and form feed, and never
      // yields empty tokens. "" gives an empty array.
      final StringTokenizer st = new StringTokenizer(s);
      final String[] tokens = new String[st.countTokens()];
      int num_tokens = 0;
      while (st.hasMoreTokens()) {
         tokens[num_tokens++] = st.nextToken();
      }
      return tokens;
   }

   public static String[] toArray(Collection<String> c) {
      // An empty collection gives the shared NO_LINES; toStringArrayOrNull below gives null
      // instead.
      final int size = c.size();
      if (size == 0) {
         return NO_LINES;
      }
      return c.toArray(new String[size]);
   }

   public static String[] toStringArrayOrNull(Collection<String> collection) {
      final int size = collection.size();
      if (size == 0)
         return null;
      return collection.toArray(new String[size]);
   }

   /**
    * Returns an array formed by parsing the contents of the specified string as
    * using the given delimiter. Escaped delimiters are skipped.
    */
   public static String[] toArray(String s, char delimiter) {
      return UString.toArray(s, delimiter, true);
   }

   /**
    * Returns an array formed by parsing the contents of the specified string as
    * using the given delimiter. Escaped delimiters are skipped if specified.
    */
   public static String[] toArray(String s, char delimiter, boolean ignore_escapes) {
      // Runs of delimiters collapse, so empty fields never appear: "a,,b," with ',' gives {"a",
      // "b"}. A delimiter after an odd run of backslashes does not split and stays in the element
      // along with its backslash. This holds whatever ignore_escapes says, because
      // indexOfUnescaped always honours escapes. Null, empty or delimiter-only input gives null,
      // not an empty array.
      if (s == null)
         return null;
      final int slength = s.length();
      if (slength == 0)
         return null;
      final List<String> ll = new LinkedList<String>();
      int b = 0;
      do {
         int a = UString.skipConsecutive(s, delimiter, b, ignore_escapes);
         // b becomes s.length() when no further delimiter exists, which ends the loop.
         b = UString.indexOfUnescaped(s, delimiter, a);
         if (a != b) {
            ll.add(s.substring(a, b));
         }
      }
      while (b < slength);
      if (ll.size() == 0)
         return null;
      return UString.toStringArray(ll);
   }

   /**
    * Return the givn string trimmed by trailing and
    * leading white spaces.
    * 
    * @param sInput
    *           the string to be trimmed.
    * @return String trimmed by trailing and leading white
    *            spaces.
    */
   public static String trim(final String sInput) {
      // Besides Character.isWhitespace chars, this also strips Character.isSpaceChar ones such as
      // the no-break space U+00A0, which String.trim and isWhitespace keep. The same instance
      // comes back when nothing is stripped.
      if (UString.isEmptyString(sInput)) {
         return sInput;
      }
      int start = 0;
      int length = sInput.length();

      while (start < length && (Character.isWhitespace(sInput.charAt(start))
                                || Character.isSpaceChar(sInput.charAt(start)))) {
         ++start;
      }

      while (start < length && (Character.isWhitespace(sInput.charAt(length - 1))
                                || Character.isSpaceChar(sInput.charAt(length - 1)))) {
         --length;
      }

      return (start > 0 || length < sInput.length()) ? sInput.substring(start, length) : sInput;
   }

   /**
    * Return <code>s.trim()</code> is the trimmed value is not the
    * empty string. Return null otherwise.
    * 
    * @param s
    * @return the given string trimmed and possible null.
    */
   public static String trimToNull(String s) {
      // Uses String.trim, so only chars up to ' ' are stripped, unlike trim(String) above. "  "
      // gives null.
      String result;
      if (s != null) {
         result = s.trim();
         if (result.length() == 0)
            result = null;
      }
      else {
         result = null;
      }
      return result;
   }

   /**
    * Returns a array of commands which are split by space unless they are in quote
    * marks. Leading and trailing quotes and leading an trailing spaces are removed.
    * 
    * @param s
    *           the input string to be split
    * @return an array of commands, possible zero length if <code>s</code> is empty.
    */
   public static String[] toCommandArray(String s, boolean removeQuotes) {
      // `cmd "a b" c` gives {"cmd", "a b", "c"}. Whitespace inside single or double quotes does
      // not split. With removeQuotes, only unescaped double quotes are dropped; single quotes and
      // escaped double quotes stay as they are.
      s = UString.trimToNull(s);
      if (s == null)
         return NO_LINES;
      final int slength = s.length();
      final List<String> list = new LinkedList<String>();
      int b = 0;
      do {
         // s is trimmed, so a non-white char always follows any whitespace in it and a is never -1
         // here.
         int a = UString.indexOfFirstNonWhite(s, b);
         // split only on whitespace outside of quotes
         b = UString.indexOfFirstWhite(s, a, true);
         // indexOfFirstWhite gives -1 once no unquoted whitespace is left, and the rest of s is
         // the last token.
         if (b < 0) {
            b = slength;
         }
         if (a != b) {
            String command = s.substring(a, b);
            if (removeQuotes) {
               command = UString.removeUnescaped(command, '"');
            }
            list.add(command);
         }
      }
      while (b < slength);
      return UString.toArray(list);
   }

   public static String[] toCommandArray(String s) {
      return UString.toCommandArray(s, true);
   }

   private static String removeUnescaped(String s, char c) {
      // Drops every c not preceded by an odd run of backslashes; the backslashes before escaped
      // ones are kept. indexOfUnescaped returns s.length() when none are left, which ends the
      // loop.
      final StringBuilder result = new StringBuilder();
      final int length = s.length();
      int a = 0;
      int b;
      do {
         b = UString.indexOfUnescaped(s, c, a);
         if (a != b)
            result.append(s.substring(a, b));
         // skip the quote char
         a = b + 1;
      }
      while (b < length);
      return result.toString();
   }

   /**
    * Parses array source which is a string representation of a javascript array.
    * Provides support of multidimensional arrays. Does not support floating point
    * numbers. Also does not support blank elements and empty strings.
    *
    * @param source
    *           An array string source.
    * @return An Object array created from parsed source or null if source has
    *            invalid syntax.
    */
   public static Object[] parseArraySource(String source) {
      // Element text is taken from the first non-white char after '{' or ','. Nothing is converted
      // to a number, and a nested {...} becomes an Object[] inside the result. Both caught
      // exception types mean malformed input and give null.
      Object[] result = null;
      // start parsing at first non-whitespace character
      int index = UString.indexOfFirstNonWhite(source);
      // check for initial array open brace
      if (index >= 0 && source.charAt(index) == '{') {
         final List<Object> list = new ArrayList<Object>();
         try {
            index = UString.parseArraySource0(source, index, list);
            // check for no trailing content
            if (UString.indexOfFirstNonWhite(source, index) == -1) {
               result = list.toArray();
            }
         }
         catch (StringIndexOutOfBoundsException e) {
            // invalid syntax, result stays null
         }
         catch (IllegalArgumentException e) {
            // invalid syntax, result stays null
         }
      }
      return result;
   }

   /**
    * Recursive processing method for parsing String array source. Used in
    * <code>parseArraySource</code>.
    * 
    * @param source
    *           source string to process
    * @param index
    *           offset index in string
    * @param list
    *           current list of obtained elements
    * @return offset of next symbol in source string.
    * @throws IllegalArgumentException
    *            if source string has incorrect array syntax at this or any
    *            internal level. Exception is thrown on syntax error detection to
    *            avoid further processing.
    * @see #parseArraySource(String)
    */
   private static int parseArraySource0(String source, int index, List<Object> list) {
      // check for empty array or trailing comma
      int temp_index = UString.indexOfFirstNonWhite(source, index + 1);
      // index is at the '{' here, so a comma found first makes "{,}" (spaces allowed) an empty
      // array.
      if (source.charAt(temp_index) == ','
          && source.charAt(UString.indexOfFirstNonWhite(source, temp_index + 1)) == '}') {
         // trailing comma, skip it
         return UString.indexOfFirstNonWhite(source, temp_index + 1) + 1;
      }
      char current_char = source.charAt(index);
      temp_index = index;
      // current_char is the '{' or ',' just consumed, and the element after it is read next. A ','
      // directly after another ',' or the opening '{' throws, while a '}' ends the array. So "{}"
      // is empty and "{a,,b}" is rejected.
      while (current_char == ',' || current_char == '{') {
         temp_index = UString.indexOfFirstNonWhite(source, temp_index + 1);
         // At the end of input, indexOfFirstNonWhite returns -1 and charAt(-1) throws
         // StringIndexOutOfBoundsException. parseArraySource reports that as invalid syntax.
         current_char = source.charAt(temp_index);
         if (current_char == ',') {
            // not the first element, but source does not contain it
            throw new IllegalArgumentException();
         }
         else if (current_char == '{') {
            final List<Object> sub_list = new ArrayList<Object>();
            // go to the end of sub array
            temp_index = UString.parseArraySource0(source, temp_index, sub_list);
            // check for end of array if it needed
            temp_index = UString.indexOfFirstNonWhite(source, temp_index);
            current_char = source.charAt(temp_index);
            // convert to Object array
            list.add(sub_list.toArray());
         }
         else if (current_char != '}') {
            final int next_brace = UString.indexOfUnquoted(source, '}', temp_index);
            final int next_comma = UString.indexOfUnquoted(source, ',', temp_index);
            list.add(source.substring(temp_index, UMath.minPositive(next_brace, next_comma)));
            // do not go over array
            temp_index = UMath.minPositive(next_brace, next_comma);
            current_char = source.charAt(temp_index);
         }
      }
      // check for array end because it is needed since condition is placed above.
      // this happens when not the first element has string representation of child array
      if (current_char != '}') {
         throw new IllegalArgumentException();
      }
      // return index of closed brace. Class level method will skip it.
      return temp_index + 1;
   }

   /**
    * Return a string with trailing characters c stripped off.
    * 
    * @param s
    *           a string
    * @param c
    *           a char
    * @return A possibly new string for s with trailing cs stripped off.
    */
   public static String stripTrailing(String s, char c) {
      // Returns s itself when it has no trailing c: "a//" with '/' gives "a".
      if (s == null) {
         throw new IllegalArgumentException("s is null");
      }
      final int original_length = s.length();
      int length = s.length();
      while (length != 0 && s.charAt(length - 1) == c) {
         length--;
      }
      return (length != original_length) ? s.substring(0, length) : s;
   }

   /**
    * Check if the given element starts with any of the strings in a array.
    * 
    * @param array
    * @param element
    * @return Return true if the element starts with any of the strings in the
    *            array. False otherwise.
    */
   public static boolean startsWith(String[] array, String element) {
      if (getStartsWith(array, element) != null) {
         return true;
      }
      return false;
   }

   /**
    * Returns the first entry, in array order, that element starts with. Null entries are skipped,
    * and an empty entry matches any element.
    */
   public static String getStartsWith(String[] array, String element) {
      if (array == null) {
         return null;
      }
      for (String string : array) {
         if (string != null && element.startsWith(string)) {
            return string;
         }
      }
      return null;
   }

   /**
    * Returns true if <code>str</code> string starts with
    * one of the following characters: 'a', 'A', 'e', 'E',
    * 'i', 'I', 'o', 'O', 'u' and 'U'.
    * 
    * @param str
    *           - given string
    * @return <code>true</code> if <code>str</code> string starts with
    *            one of the following characters: 'a', 'A', 'e', 'E',
    *            'i', 'I', 'o', 'O', 'u' and 'U', <code>false</code>
    *            otherwise.
    */
   public static boolean startsWithVowel(String str) {

      // Only the ten ASCII vowels count. str must be non-empty, since charAt(0) is read unguarded.
      char c = str.charAt(0);
      switch (c) {

         case 'a':
         case 'A':
         case 'e':
         case 'E':
         case 'i':
         case 'I':
         case 'o':
         case 'O':
         case 'u':
         case 'U':
            return true;

         default:
            return false;

      }

   }

   /**
    * Compares <code>element</code> with the strings in the <code>array</code>
    * 
    * @param array
    *           - arra of strings to compare with
    * @param element
    *           - string to compare
    * @return <code>true</code> if <code>array</code> is null, or at least 1
    *            element in <code>array</code> equals <code>element</code>
    *            string, otherwise <code>false</code>
    */
   public static boolean equals(String[] array, String element) {
      // A null array counts as matching everything, the opposite of contains and
      // containsAsSubstring, which return false for it.
      if (array == null) {
         return true;
      }

      for (String string : array) {
         if (equals(element, string)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Check if the given (string) element is contained in the array of string,
    * ignoring case. Return true if the array is null.
    */
   public static boolean equalsIgnoreCase(String[] asArray, String sElement) {
      // A null array again matches everything. sElement is the receiver, so it must be non-null
      // when the array is non-empty; null entries never match.
      if (asArray == null) {
         return true;
      }

      for (int len = asArray.length, i = 0; i < len; i++) {
         if (sElement.equalsIgnoreCase(asArray[i])) {
            return true;
         }
      }

      return false;
   }

   /**
    * Check if the given (string) element is contained as a substring in the array
    * of string.
    * 
    * @param asArray
    *           an array of string containing 0 or more elements
    * @return if asArray is null, return false. If sElement is null, return true if
    *            one of the element in asArray is null. Otherwise return whether one
    *            of the elements of asArray is a substring of sElement.
    */
   public static boolean containsAsSubstring(String[] asArray, String sElement) {
      // Tests whether an entry occurs inside sElement, not the reverse. {"ab"} against "xaby" is
      // true, {"xaby"} against "ab" is false. An empty entry matches any non-null sElement.
      if (asArray == null) {
         return false;
      }

      final boolean bIsElement = (sElement != null);

      for (String str : asArray) {
         if (str == null) {
            if (!bIsElement) {
               return true;
            }
         }
         else if (bIsElement && sElement.indexOf(str) >= 0) {
            return true;
         }
      }

      return false;
   }

   /**
    * Check if the given (string) element is contained in the array of string.
    */
   public static boolean contains(String[] asArray, String sElement) {
      if (asArray == null) {
         return false;
      }

      final boolean bIsElement = (sElement != null);

      for (String sArrayElement : asArray) {
         if (sArrayElement == null) {
            if (!bIsElement) {
               return true;
            }
         }
         else if (bIsElement && sElement.equals(sArrayElement)) {
            return true;
         }
      }

      return false;

   }

   public static int getCommonSubstringLenght(String str1, String str2) {
      // This is the length of the common prefix, not of any common substring. "abcx" and "abyz"
      // give 2, and "ab" and "abc" give 2.
      int max = Math.min(str1.length(), str2.length());
      for (int i = 0; i < max; i++) {
         if (str1.charAt(i) != str2.charAt(i)) {
            return i;
         }
      }
      return max;
   }

   /**
    * Return the lines of the given text as an array of strings, one string per
    * line.
    * 
    * @param text
    *           the text to split.
    * @return an array of strings, one per line; NO_LINES if text is null.
    */
   public static String[] toLines(String text) {
      if (text == null)
         return NO_LINES;
      // BufferedReader ends lines at line feed, carriage return or both and adds no empty line
      // after a final break. "a", carriage return, line feed, "b", line feed gives {"a", "b"}, and
      // "" gives NO_LINES.
      List<String> lines = new ArrayList<String>();
      try (BufferedReader reader = new BufferedReader(new StringReader(text))) {
         String line;
         while ((line = reader.readLine()) != null) {
            lines.add(line);
         }
      }
      catch (IOException e) {
         // cannot happen
      }
      return toStringArray(lines);
   }

   /**
    * Return <code>lines</code> as a single string, with elements separated with
    * new-line. Return an empty string if the argument is null or the empty array.
    * 
    * @param lines
    *           lines to be merged in an array
    * @return lines as a single string.
    */
   public static String toSingleString(String[] lines) {
      // No trailing line feed: {"a", "b"} gives "a", a line feed, then "b". Leading empty entries
      // add no separator.
      return UString.concatenate(lines, "\n");
   }

   /**
    * Convert a collection of strings to an array.
    * 
    * @param collection
    *           a collection to be turned into an array. Null strings
    *           will be placed as null string in the array.
    * @return an array from the elements of the collection, null if collection is
    *            null, NO_LINES if the collection is empty.
    */
   public static String[] toStringArray(Collection<String> collection) {
      if (collection == null) {
         return null;
      }
      else if (collection.isEmpty()) {
         return NO_LINES;
      }
      return collection.toArray(new String[collection.size()]);
   }

   /**
    * Join several entries in one String with a specific separator string.
    */
   public static String concatenate(String[] asEntries, String sSeparator) {
      return concatenate(asEntries, 0, sSeparator);
   }

   /**
    * Join several entries in one String with a specific separator string.
    */
   public static String concatenate(String[] asEntries, int fromIndex, String sSeparator) {
      // A separator is written only after something non-empty, so leading empty entries vanish
      // without separators. {"", "a", "", "b"} with "," gives "a,,b". Null entries are appended as
      // "null". A fromIndex at or past the end gives "".
      if ((asEntries != null) && (asEntries.length > fromIndex)) {
         StringBuilder sb = new StringBuilder();
         for (int i = fromIndex; i < asEntries.length; i++) {
            if (sb.length() > 0) {
               sb.append(sSeparator);
            }
            sb.append(asEntries[i]);
         }
         return sb.toString();
      }
      return ""; //$NON-NLS-1$
   }

   /**
    * Count the number of lines in a specific string. Return -1 in case of error.
    */
   public static int countLines(String sText) {
      // Counts lines as BufferedReader splits them: "a\nb" and "a\nb\n" both give 2, and "" gives
      // 0. A null text makes the StringReader constructor throw, which is caught and turned into
      // -1.
      int lineAmount = 0;

      try (LineNumberReader lineReader = new LineNumberReader(new StringReader(sText))) {
         while (lineReader.readLine() != null) {
            ++lineAmount;
         }
      }
      catch (Throwable thr) {
         Logger.getLogger().error(thr);
         lineAmount = -1;
      }

      return lineAmount;
   }

   /**
    * Test a specific string starts with a given prefix. Both the strings are
    * converted to upper case AND THEN COMPARED.
    */
   public static boolean startsWithIgnoreCase(String str, String prefix) {
      // Two nulls count as a match and one null does not. Upper-casing uses the default locale.
      if ((str == null) && (prefix == null)) {
         return true;
      }
      else if ((str != null) && (prefix != null)) {
         str = str.toUpperCase();
         prefix = prefix.toUpperCase();
         return str.startsWith(prefix);
      }
      else {
         return false;
      }
   }

   /**
    * Test a specific string ends with a given suffix. Both the strings are
    * converted to upper case AND THEN COMPARED.
    */
   public static boolean endsWithIgnoreCase(String str, String suffix) {
      // Same null rules and default-locale upper-casing as startsWithIgnoreCase.
      if ((str == null) && (suffix == null)) {
         return true;
      }
      else if ((str != null) && (suffix != null)) {
         str = str.toUpperCase();
         suffix = suffix.toUpperCase();
         return str.endsWith(suffix);
      }
      else {
         return false;
      }
   }

   /**
    * Return a String that is the concatenation of two Strings and a separator,
    * with the following exceptions. If a and b are both null, null is returned. If
    * either of a or b is null, the other is returned. If either of a or b is
    * empty, the other is returned. If the separator is null, no separator will be
    * used.
    * 
    * @param a
    *           a string to concatenate.
    * @param b
    *           a string to concatenate.
    * @return the string a + separator + b, or one of the arguments as described
    *            above.
    */
   public static String append(String a, String b, String separator) {
      // append("a", "b", "/") gives "a/b". An empty argument wins over null: append("", null, "/")
      // gives "", and append(null, "x", "/") gives "x".
      if (a == null && b == null) {
         return null;
      }
      if (separator == null) {
         separator = "";
      }
      boolean e_a = UString.isEmptyString(a);
      boolean e_b = UString.isEmptyString(b);
      if (e_a || e_b) {
         if (a == null) {
            return b;
         }
         if (b == null) {
            return a;
         }
         if (e_a) {
            return b;
         }
         return a;
      }
      StringBuilder sb = new StringBuilder(a);
      sb.append(separator);
      sb.append(b);
      return sb.toString();
   }

   /**
    * Insert a term into a specified postion of a String.
    */
   public static String insert(String string, int offset, String token) {
      // offset must lie between 0 and string.length(), both inclusive.
      final StringBuilder sb = new StringBuilder(string.substring(0, offset));
      sb.append(token);
      sb.append(string.substring(offset, string.length()));
      return sb.toString();
   }

   /**
    * Replace a term in a given String with another term.
    * 
    * @return a string with tokens replaced.
    */
   public static String replace(String string, String token, String replacement) {
      // Replaces every occurrence by calling replaceOne until nothing changes. replace("aaa", "a",
      // "b") takes three changing passes and one unchanged pass to give "bbb".
      String new_string;
      boolean replaced;
      int num_replacements = 0;
      do {
         new_string = UString.replaceOne(string, token, replacement);
         // Identity test, not equals: replaceOne hands back the very same instance when the token
         // is absent or empty, or the input is null, so only a real replacement keeps the loop
         // going.
         replaced = new_string != string;
         string = new_string;
         // Each pass restarts at the leftmost match. A replacement that contains the token would
         // then never finish: replace("ab", "a", "ca") gives "cab", "ccab" and so on. The loop
         // gives up on the 1002nd pass and returns what it has.
         if (num_replacements++ > 1000) {
            Logger.getLogger().debug("Infinite-loop?");
            return new_string;
         }
      }
      while (replaced);
      return new_string;
   }

   /**
    * Replace one occurence of a term in a given String with another term.
    * 
    * @param string
    *           the string to search in.
    * @param token
    *           the substring to search for.
    * @param replacement
    *           the string to replace token. If null then token will be removed from
    *           string.
    * @return string with one occurence of token replaced with replacement.
    */
   public static String replaceOne(String string, String token, String replacement) {
      if (string == null) {
         return null;
      }
      if (token == null || token.length() == 0) {
         return string;
      }

      final int index = string.indexOf(token);
      if (index == -1) {
         return string;
      }

      final StringBuffer sbNewString = new StringBuffer();
      sbNewString.append(string.substring(0, index));
      if (replacement != null) {
         sbNewString.append(replacement);
      }
      sbNewString.append(string.substring(index + token.length(), string.length()));
      return sbNewString.toString();
   }

   /**
    * Replace each line feed, carriage return and tab character by a space.
    * Return the given string if it contains none of them, null if it is null.
    */
   public static String replaceWhitespaceBySpaces(String s) {
      if (s == null)
         return null;

      // Replacement is one-for-one and keeps the length, so a carriage return plus line feed
      // becomes two spaces. The first pass avoids any allocation when there is nothing to replace.
      final char[] chars = s.toCharArray();
      final int len = chars.length;
      boolean has_whitespaces = false;
      for (int i = 0; i < len; i++) {
         char c = chars[i];
         if (c == '\n' || c == '\r' || c == '\t') {
            has_whitespaces = true;
            break;
         }
      }
      if (!has_whitespaces)
         return s;

      final char[] replaced = new char[len];
      for (int i = 0; i < len; i++) {
         char c = chars[i];
         if (c == '\n' || c == '\r' || c == '\t')
            replaced[i] = ' ';
         else
            replaced[i] = c;
      }
      return new String(replaced);
   }

   /**
    * Given a string s, replace all white spaces by one space character (i.e, ' ')
    * For instance, if the given s is: "This is my test", the returned String is:
    * "This is my test".
    * 
    * @param sInputString
    *           the input string
    * @return The given string with all white spaces converted to one space
    *            character(i.e, ' ')
    */
   public static String replaceWhitespacesBySpace(String sInputString, boolean bKeepQuoted) {

      // Trimming first also means quoted() sees the same string the indices refer to. A run of
      // unquoted whitespace is written as one space only when a non-white char follows, so no
      // space can trail. "a \t b" gives "a b". With bKeepQuoted, whitespace inside quotes on the
      // same line is copied as is.
      sInputString = sInputString.trim();

      char character;

      char[] aCharacters = sInputString.toCharArray();

      //Used to keep track of multiple whitespaces:
      boolean bIsWhitespace = false;
      boolean bIsPreviousWhitespace = false;

      final int length = aCharacters.length;

      StringBuilder sbResult = new StringBuilder(length);

      //Get all the characters:

      for (int index = 0; index < length; index++) {
         character = aCharacters[index];

         bIsWhitespace = Character.isWhitespace(character) && (!bKeepQuoted || !UString.quoted(sInputString, index));

         if (!bIsWhitespace) {
            if (bIsPreviousWhitespace) {
               //Just use ONE space to represent all the multiple white spaces:
               sbResult.append(' ');
            }

            sbResult.append(character);
         }

         bIsPreviousWhitespace = bIsWhitespace;
      } //for

      return sbResult.toString();
   }

   /**
    * Remove all ampersands(&) from given label. This is done to remove
    * keyboard shortcuts from buttons and menu-labels.
    * 
    * @param label
    *           - the label
    * @return The given label with all ampersands removed.
    */
   public static String removeAmpersand(String label) {
      // Removes every '&', a doubled "&&" included.
      return label.replaceAll("&", ""); //$NON-NLS-1$ //$NON-NLS-2$
   }

   /**
    * Given a string s, replace all white spaces by one space character (i.e, ' ')
    * For instance, if the given s is: "This is my test", the returned String is:
    * "This is my test".
    * 
    * @param sInputString
    *           the input string
    * @return The given string with all white spaces converted to one space
    *            character(i.e, ' ')
    */
   public static String replaceWhitespacesBySpace(String sInputString) {
      return replaceWhitespacesBySpace(sInputString, false);
   }

   /**
    * Sort the array with natural string ordering.
    */
   public static void sort(String[] array) {
      // Nulls sort first, and each comparison involving one is logged; the rest follow
      // String.compareTo.
      Arrays.sort(array, UString.STRING_COMPARATOR);
   }

   /**
    * Underline the header with characters different from letters (eg. '-'). Call
    * this after writing the header info.
    */
   public static void underline(String string, PrintWriter writer) {
      UString.underline(string, writer, false);
   }

   public static void underline(String string, PrintWriter writer, boolean is_html) {
      UString.underline(string, null, writer, is_html);
   }

   public static void underline(String string, String str2, PrintWriter writer, boolean is_html) {
      if (is_html) {
         writer.print("<B>");
         writer.print(string);
         writer.print("</B>");
         if (str2 != null)
            writer.print(str2);
         writer.println("<BR>");
         return;
      }

      // Leading spaces are echoed as spaces and every later char as '-', so "  Title" is
      // underlined as "  -----". str2 is printed but not underlined.
      boolean all_prev_whites = true;

      writer.print(string);
      if (str2 != null)
         writer.print(str2);

      writer.println();
      final int len = string.length();
      for (int i = 0; i < len; i++) {
         if (all_prev_whites && string.charAt(i) == ' ') {
            writer.print(" ");
         }
         else {
            all_prev_whites = false;
            writer.print("-");
         }
      }
      writer.println();
   }

   /**
    * Given a string s, remove all quotes(") from the given string For instance, if
    * the given s is: ",,sbb"sadf"asdf,asdf,", the returned String is:
    * ",,sbbsadfasdf,asdf,".
    * 
    * @param string
    *           the input string
    * @return The given string without quotes, null if it is null.
    */
   public static String removeQuotes(String string) {
      // Only double quotes are removed, escaped or not; single quotes stay.
      if (string == null) {
         return null;
      }

      final int length = string.length();
      final StringBuilder sb = new StringBuilder();
      char c;

      for (int i = 0; i < length; i++) {
         c = string.charAt(i);
         if (c != '\"') {
            sb.append(c);
         }
      }

      return sb.toString();
   }

   /** Returns index of first white-space character in string. */
   public static int indexOfFirstWhite(String string) {
      return UString.indexOfFirstWhite(string, 0);
   }

   /** Returns index of first white-space character in string. */
   public static int indexOfFirstWhite(String string, int from) {
      return UString.indexOfFirstWhite(string, from, false);
   }

   /**
    * Returns index of first white-space character in string.
    * 
    * @param unquoted
    *           If true then returns out the index of the first white-space
    *           character that is not enclosed inside quotes.
    */
   public static int indexOfFirstWhite(String string, int from, boolean unquoted) {
      // Each candidate runs quoted(), which rescans its line from the start.
      final int length = string.length();
      if (unquoted) {
         for (int i = from; i < length; i++) {
            if (Character.isWhitespace(string.charAt(i)) && !UString.quoted(string, i))
               return i;
         }
      }
      else {
         for (int i = from; i < length; i++) {
            if (Character.isWhitespace(string.charAt(i)))
               return i;
         }
      }
      return -1;
   }

   /** Returns index of first of the given characters in string, starting at "from". */
   public static int indexOfFirst(String string, int from, char... chars) {
      final String schars = new String(chars);
      final int length = string.length();
      for (int i = from; i < length; i++) {
         char c = string.charAt(i);
         if (schars.indexOf(c) >= 0)
            return i;
      }
      return -1;
   }

   /**
    * Return the index of the first of the given substrings, in array order, that
    * occurs in the string. If none is found, -1 is returned.
    */
   public static int indexOfFirst(String string, String[] asMatch) {
      // Array order wins over position: for "ab" and {"b", "a"} the result is 1, not 0.
      if (asMatch == null) {
         return -1;
      }
      for (int i = 0; i < asMatch.length; i++) {
         int index = string.indexOf(asMatch[i]);
         if (index >= 0) {
            return index;
         }
      }
      return -1;
   }

   /** Returns index of first non-white character in string. */
   public static int indexOfFirstNonWhite(String string) {
      return UString.indexOfFirstNonWhite(string, 0);
   }

   /** Returns index of first non-white character in string. */
   public static int indexOfFirstNonWhite(String string, int from) {
      final int length = string.length();
      for (int i = from; i < length; i++) {
         if (!Character.isWhitespace(string.charAt(i)))
            return i;
      }
      return -1;
   }

   /** Returns index of previous white-space character in string. */
   public static int indexOfPreviousWhite(String string, int from) {
      // from is inclusive and must be below the length; the search runs down to index 0.
      for (int i = from; i >= 0; i--) {
         if (Character.isWhitespace(string.charAt(i))) {
            return i;
         }
      }
      return -1;
   }

   /** Returns index of previous character of those specificed in a string. */
   public static int indexOfPrevious(String string, int from, char... chars) {
      final String schars = new String(chars);
      for (int i = from; i >= 0; i--) {
         char c = string.charAt(i);
         if (schars.indexOf(c) >= 0)
            return i;
      }
      return -1;
   }

   /** Returns index of previous non-white character in string. */
   public static int indexOfPreviousNonWhite(String string, int from) {
      for (int i = from; i >= 0; i--) {
         if (!Character.isWhitespace(string.charAt(i))) {
            return i;
         }
      }
      return -1;
   }

   /** Returns index of first non-white character in string. */
   public static int indexOfFirstNonWhite(StringBuffer buffer, int from) {
      final int length = buffer.length();
      for (int i = from; i < length; i++) {
         if (!Character.isWhitespace(buffer.charAt(i)))
            return i;
      }
      return -1;
   }

   /** Returns the index of last non-white character in a string. */
   public static int lastIndexOfNonWhite(String str, int from) {
      for (int i = from; i >= 0; i--) {
         if (!Character.isWhitespace(str.charAt(i))) {
            return i;
         }
      }
      return -1;
   }

   /** Returns the index of last non-white character in a string. */
   public static int lastIndexOfNonWhite(StringBuffer sb, int from) {
      for (int i = from; i >= 0; i--) {
         if (!Character.isWhitespace(sb.charAt(i)))
            return i;
      }
      return -1;
   }

   /** Returns the index of last white-space character in a string. */
   public static int lastIndexOfWhite(StringBuffer sb, int from) {
      for (int i = from; i >= 0; i--) {
         if (Character.isWhitespace(sb.charAt(i)))
            return i;
      }
      return -1;
   }

   /**
    * Remove any occurrences of the given character in <code>sString</code>.
    * 
    * @param sString
    * @param cChar
    * @return <code>sString</code> with occurences of <code>cChar</code> removed.
    */
   public static String removeChar(String sString, char cChar) {
      // Counting first sizes the new array exactly and lets the no-match case return sString
      // itself.
      int numToRemove = 0;
      final int length = sString.length();
      for (int i = 0; i < length; i++) {
         if (sString.charAt(i) == cChar) {
            numToRemove++;
         }
      }
      if (numToRemove == 0) {
         return sString;
      }

      char[] acNewString = new char[length - numToRemove];
      char c;
      int newCharIndex = 0;

      for (int i = 0; i < length; i++) {
         c = sString.charAt(i);
         if (c != cChar) {
            acNewString[newCharIndex++] = c;
         }
      }

      return new String(acNewString);
   }

   /**
    * Remove chars in <code>sString</code> string that are equal to <code>sChar</code>
    * parameter. We assume that <code>sChar</code> is a string with length 1.
    * Otherwise the string will be returned untouched.
    * 
    * @param sString
    *           the string to be processed
    * @param sChar
    *           the chars to remove
    * @return the string without the characters
    */
   public static String removeChar(String sString, String sChar) {
      if (sChar.length() != 1) {
         return sString;
      }
      //we have only one character
      char cChar = sChar.charAt(0);
      return UString.removeChar(sString, cChar);

   }

   /**
    * If the first character of the string is whitespace, then it is escaped
    * appropriately. Further whitespace that immediately follows this whitespace, at
    * the beginning of the string, is also escaped, but whitespace that follows the
    * first non-whitespace in the string is not escaped.
    */
   public static String escapeInitialWhitespace(String s) {
      // Each leading whitespace char gets its own backslash, so two leading spaces get two. The
      // new array therefore needs exactly num_initial_whites extra slots.
      char[] chars = s.toCharArray();
      int num_initial_whites = 0;
      loop: for (char c : chars) {
         if (!Character.isWhitespace(c)) {
            break loop;
         }
         num_initial_whites++;
      }

      if (num_initial_whites == 0)
         return s;

      char[] new_chars = new char[chars.length + num_initial_whites];
      int new_i = 0;
      boolean in_initials = true;
      for (int i = 0; i < chars.length; i++) {
         if (Character.isWhitespace(chars[i])) {
            if (in_initials)
               new_chars[new_i++] = '\\';
         }
         else
            in_initials = false;
         new_chars[new_i++] = chars[i];
      }
      return new String(new_chars);
   }

   /**
    * Return <code>num</code> as a percentage of <code>total</code>, rounded to the
    * nearest integer, followed by '%'.
    */
   public static String percent(int num, int total) {
      int p = UMath.roundedPercent(num, total);
      return new StringBuilder(Integer.toString(p)).append('%').toString();
   }

   /**
    * Return <code>num</code> as a percentage of <code>total</code>, rounded to the
    * nearest integer. Return '[<code>label_if_zero</code>]' if <code>total</code>
    * is zero and the label is not null. The string form of the percentage is
    * returned followed by " [<code>num</code>/<code>total</code> <code>item</code>]".
    */
   public static String fullPercent(int num, int total, String item, String label_if_zero) {
      // fullPercent(1, 4, "files", null) yields the rounded percentage and then "% [1/4 files]".
      // An empty item drops the space before it. A zero total with a null label still goes through
      // UMath.roundedPercent.
      if (total == 0 && label_if_zero != null)
         return new StringBuilder("[").append(label_if_zero).append(']').toString();

      int percent = UMath.roundedPercent(num, total);
      String sItem = item.length() == 0 ? "" : new StringBuilder(" ").append(item).toString(); //$NON-NLS-1$

      String sMessage = new StringBuilder(String.valueOf(percent))
                                                                  .append("% [") //$NON-NLS-1$
                                                                  .append(num).append('/').append(total).append(sItem)
                                                                  .append(']').toString();

      return sMessage;
   }

   /**
    * Return a string with left-padding of the given character until it is
    * <code>min_length</code> characters long. Return given string if it is already
    * <code>min_length</code> characters long.
    */
   public static String padLeft(String s, int min_length, char pad) {
      int slength = s.length();
      int chars_remaining = min_length - slength;
      if (chars_remaining <= 0)
         return s;

      StringBuilder result = new StringBuilder(min_length);
      for (int ni = 0; ni < chars_remaining; ni++)
         result.append(pad);
      result.append(s);
      return result.toString();
   }

   /** Indent <code>s</code> with the given number of spaces. */
   public static String indent(String s, int indent_length) {
      int s_length = s.length();
      int new_length = indent_length + s_length;

      StringBuilder result = new StringBuilder(new_length);
      for (int ni = 0; ni < indent_length; ni++)
         result.append(' ');
      result.append(s);

      return result.toString();
   }

   /**
    * Return a string with right-padding of spaces until it is <code>min_length</code>
    * characters long. Return given string if it is already <code>min_length</code>
    * characters long.
    */
   public static String padRight(String string, int min_length) {
      return padRight(string, min_length, ' ');
   }

   /**
    * Return a string with right-padding of <code>pad</code> character until it is
    * <code>min_length</code> characters long. Return given string if it is already
    * <code>min_length</code> characters long.
    */
   public static String padRight(String string, int min_length, char pad) {
      String ret = string;
      if (min_length > string.length()) {
         StringBuilder result = new StringBuilder(min_length);
         result.append(string);
         for (int i = 0, length = min_length - string.length(); i < length; i++) {
            result.append(pad);
         }
         ret = result.toString();
      }
      return ret;
   }

   /**
    * Return the given string as a source code string (i.e. literal contained within
    * double quotes), containing necessary escape sequences. An escape sequence is
    * necessary in the following cases:
    * <ul>
    * <li>If the given string contains embedded double-quotes.
    * <li>If the given string contains backslash characters.
    * <li>If the given string contains line-feed characters.
    * <li>If the given string contains carriage-return characters.
    * <li>If the given string contains horizontal-tab characters.
    * <li>If the given string contains control characters or characters above 255.
    * </ul>
    * 
    * @param str
    *           the string to convert.
    * @return the source code version of the given string.
    * @see #toSourceCodeString(String,boolean)
    */
   public static String toSourceCodeString(String str) {
      return UString.toSourceCodeString(str, true);
   }

   /**
    * Return the given string as a source code string (i.e. literal contained within
    * double quotes), containing necessary escape sequences. An escape sequence is
    * necessary in the following cases:
    * <ul>
    * <li>If the given string contains embedded double-quotes.
    * <li>If the given string contains backslash characters.
    * <li>If the given string contains line-feed characters.
    * <li>If the given string contains carriage-return characters.
    * <li>If the given string contains horizontal-tab characters.
    * <li>If the given string contains control characters or characters above 255.
    * </ul>
    * 
    * @param str
    *           the string to convert.
    * @param add_quotes
    *           whether to add quotes before and after the string.
    * @return the source code version of the given string.
    * @see #toSourceCodeString(String)
    * @see #addQuotes (String str)
    * @see java.lang.Character#isISOControl
    */
   public static String toSourceCodeString(String str, boolean add_quotes) {
      StringBuilder sb = new StringBuilder(str);
      int str_length = sb.length();
      for (int i = 0; i < str_length; i++) {
         char next_char = sb.charAt(i);
         // This test runs first, so tab, line feed and the other named controls get letter
         // escapes, not octal ones. The backslash goes in before the char. i then points at the
         // original char, which is overwritten by its letter, or kept for backslash and double
         // quote.
         if ("\\\"\n\r\t\b\f".indexOf(next_char) >= 0) { //$NON-NLS-1$
            sb = sb.insert(i, '\\');
            i++;
            if (sb.charAt(i) == '\n')
               sb.setCharAt(i, 'n');
            else if (sb.charAt(i) == '\r')
               sb.setCharAt(i, 'r');
            else if (sb.charAt(i) == '\t')
               sb.setCharAt(i, 't');
            else if (sb.charAt(i) == '\b')
               sb.setCharAt(i, 'b');
            else if (sb.charAt(i) == '\f')
               sb.setCharAt(i, 'f');
            // One char inserted, so the loop bound moves with the edited buffer.
            str_length++;
            continue;
         }

         // ISO control characters and the yen sign are written as octal escapes
         if (Character.isISOControl(next_char)
             || (next_char == ((char) 0xa5))) {
            sb = sb.insert(i, '\\');
            i++;
            sb.replace(i, i + 1, CharUtil.charToThreeDigitOctal(next_char));
            // One backslash inserted and one char replaced by three digits: the buffer grows by 3.
            // i now points at the first digit; digits need no escape, so rescanning them changes
            // nothing.
            str_length += 3;
            continue;
         }

         // characters above 255 are written as unicode escapes unless the locale is Japanese
         if ((next_char > 255) && !ULocale.isJapanese()) {
            sb.insert(i, '\\');
            i++;
            sb.insert(i, 'u');
            i++;
            sb.replace(i, i + 1, CharUtil.charToFourDigitHex(next_char));
            // A backslash, a 'u' and four hex digits stand in for one char: the buffer grows by 5.
            str_length += 5;
         }
      }

      if (add_quotes)
         return UString.addQuotes(sb.toString());
      else
         return sb.toString();
   }

   /**
    * Return the given string contained within double quotation-marks. i.e. return
    * <code>"</code> plus the given string plus <code>"</code>.
    * 
    * @param str
    *           the string to be quoted.
    * @return the string contained within double quotation-marks.
    * @see #addQuotes(String,char)
    */
   public static String addQuotes(String str) {
      return UString.addQuotes(str, '\"');
   }

   /**
    * Return the given string contained within quotation-marks. i.e. return <code>
    * &lt;quote&gt;</code>plus the given string plus <code>&lt;quote&gt;</code>.
    * 
    * @param str
    *           the string to be quoted.
    * @return the string contained within quotation-marks.
    * @see #addQuotes(String)
    */
   public static String addQuotes(String str, char quote) {
      // No escaping is done, so quote chars inside str are kept as they are; toSourceCodeString
      // escapes before calling this.
      return new StringBuilder(String.valueOf(quote)).append(str).append(quote).toString();
   }

   /**
    * Convert the given string from one that might contain backslash characters to
    * the same string, but with any backslash character replaced by forward-slash
    * characters.
    * 
    * @param str
    *           a string.
    * @return the given string with any backslash characters replaced by forward-
    *            slash characters; return null if <code>str</code> is null.
    */
   public static String backslashToSlash(String str) {
      if (str == null)
         return null;

      StringBuilder sb = new StringBuilder(UString.STRING_BUFFER_INIT_SIZE);
      final int len = str.length();
      char c;
      for (int i = 0; i < len; i++) {
         c = str.charAt(i);
         if (c == '\\')
            sb.append('/');
         else
            sb.append(c);
      }

      return sb.toString();
   }

   /**
    * This method is similar to <code>String.intern()</code>, but the strings are
    * kept in a weak pool, so a pooled string can be garbage collected once it is
    * no longer used.
    */
   synchronized
   public static String weakIntern(String sOriginal) {
      // Both weakIntern overloads lock UString.class, so calls into STRING_WEAK_POOL never
      // overlap.
      if (sOriginal == null) {
         return null;
      }

      // Always add copy so that original string can get gc'd
      return STRING_WEAK_POOL.add(new String(sOriginal));
   }

   /**
    * This method calls <code>UString.weakIntern(String)</code> on the given array
    * of strings.
    */
   synchronized
   public static String[] weakIntern(String[] strings) {
      if (strings == null)
         return null;

      if (strings.length == 0)
         return NO_LINES;

      String[] result;
      result = new String[strings.length];
      for (int i = 0; i < result.length; i++) {
         String original = strings[i];
         // Null entries stay null; every other entry is replaced by the pooled instance.
         if (original != null)
            result[i] = STRING_WEAK_POOL.add(new String(original));
      }
      return result;
   }

   public static String[] breakIntoLines(String text) {
      if (text == null)
         return NO_LINES;
      String[] result = null;
      // Same splitting as toLines. Should reading fail, the whole text comes back as one line.
      try (Reader rd = new StringReader(text);) {
         result = UString.toStringArray(rd);
      }
      catch (IOException ignored) {
         result = new String[] {text};
      }

      return result;
   }

   /**
    * Return the line-separator for the current operating system.
    */
   public static String getLineSeparator() {
      String default_nl = System.getProperty("line.separator");
      if (default_nl == null)
         default_nl = "\n";
      return default_nl;
   }

   /**
    * Test if a given string exists and is not an empty string.
    */
   public static boolean isNonEmptyString(String string) {
      if (string != null && string.length() > 0) {
         return true;
      }
      return false;
   }

   /**
    * Test if a given string exists and is not an empty string once trimmed.
    */
   public static boolean isNonEmptyStringTrimmed(String string) {
      if (string != null && string.trim().length() > 0) {
         return true;
      }
      return false;
   }

   /**
    * Test if the given string doesn't exist or is an empty string once trimmed.
    */
   public static boolean isEmptyStringTrimmed(String string) {
      return anyEmptyStringTrimmed(string);
   }

   /**
    * Test if any of the given strings don't exist or are empty strings once
    * trimmed.
    */
   public static boolean anyEmptyStringTrimmed(String... aStrings) {
      // With no arguments the result is false.
      for (String string : aStrings) {
         if (string == null || string.trim().length() == 0) {
            return true;
         }
      }
      return false;
   }

   /**
    * Test if a given string does not exist or is an empty string, as {@link #isEmptyString(String)}.
    */
   public static boolean isEmpty(String sText) {
      return isEmptyString(sText);
   }

   /**
    * Test if a given string exists and is not an empty string, as {@link #isNonEmptyString(String)}.
    */
   public static boolean isNonEmpty(String sText) {
      return isNonEmptyString(sText);
   }

   /**
    * Test if a given string does not exist or is an empty string.
    */
   public static boolean isEmptyString(String sText) {
      if (sText != null && sText.length() != 0)
         return false;
      else
         return true;
   }

   /**
    * Return a boolean indicating whether the specified index is out of string or
    * not.
    */
   public static boolean isIndexOutOfRange(String sText, int index) {
      if (sText == null || index < 0 || index >= sText.length()) {
         return true;
      }

      return false;
   }

   public static boolean isNotAllWhitespace(String string) {
      // An empty string gives false, so isAllWhitespace("") is true.
      final int length = string.length();
      for (int index = 0; index < length; ++index) {
         if (!Character.isWhitespace(string.charAt(index))) {
            return true;
         }
      }
      return false;
   }

   /**
    * Test whether a string is an empty string or consists of whitespace.
    */
   public static boolean isAllWhitespace(String s) {
      return !UString.isNotAllWhitespace(s);
   }

   public static boolean hasLowerCaseCharacters(String s) {
      if (s == null) {
         return false;
      }
      for (int i = 0, len = s.length(); i < len; ++i) {
         if (Character.isLowerCase(s.charAt(i))) {
            return true;
         }
      }
      return false;
   }

   public static boolean hasUpperCaseCharacters(String s) {
      if (s == null) {
         return false;
      }
      for (int i = 0, len = s.length(); i < len; ++i) {
         if (Character.isUpperCase(s.charAt(i))) {
            return true;
         }
      }
      return false;
   }

   /**
    * Check if a provided string is null.
    * 
    * @return the original string if not null, an empty string otherwise.
    */
   public static String getNotNullString(String sString) {
      return (sString == null) ? "" : sString; //$NON-NLS-1$
   }

   /**
    * Check if a provided string is null or empty once trimmed.
    * 
    * @return null if the string is null or empty once trimmed, the trimmed string
    *            otherwise.
    */
   public static String getNullOrNonEmpty(String sString) {
      // Same result as trimToNull.
      if (sString == null) {
         return null;
      }

      sString = sString.trim();
      if (sString.length() == 0) {
         return null;
      }

      return sString;
   }

   /**
    * Return the bytes of the string in the given encoding, converting large
    * strings in chunks. The default encoding is used if the encoding is null or
    * unsupported.
    */
   public static byte[] getBytes(String string, String encoding) {
      // Converted in chunks of 16777200 chars that are then joined. A 40,000,000-char string makes
      // 3 chunks: [0, 16777200), [16777200, 33554400) and [33554400, 40000000). A length that is
      // an exact multiple adds one empty final chunk.
      final int chunk_size = 16777200; // 0x00FFFFF0
      final int num_chunks = (string.length() / chunk_size) + 1;
      final boolean bNoEncoding = encoding == null ? true : false;

      if (num_chunks == 1) {
         try {
            if (bNoEncoding) {
               return string.getBytes();
            }
            else {
               return string.getBytes(encoding);
            }
         }
         catch (UnsupportedEncodingException e) {
            // An unsupported encoding name falls back to the platform default charset; the
            // large-string path does the same per chunk.
            return string.getBytes();
         }
      }
      byte[][] chunks = new byte[num_chunks][];
      int len = 0;
      for (int i = 0; i < num_chunks; i++) {
         int max = Math.min(string.length(), chunk_size * (i + 1));
         String sub = string.substring(i * chunk_size, max);
         try {
            if (bNoEncoding) {
               chunks[i] = sub.getBytes();
            }
            else {
               chunks[i] = sub.getBytes(encoding);
            }
         }
         catch (UnsupportedEncodingException x) {
            chunks[i] = sub.getBytes();
         }
         len += chunks[i].length;
      }

      byte[] bytes = new byte[len];
      int mark = 0;
      for (int i = 0; i < num_chunks; i++) {
         System.arraycopy(chunks[i], 0, bytes, mark, chunks[i].length);
         mark += chunks[i].length;
      }
      return bytes;
   }

   /**
    * Removes the last char from the given string, i.e., return the given string
    * without the last char.
    * 
    * @param string
    *           - the given string
    * @return - the given string with out it's last char.
    */
   public static String chop(String string) {
      if (string == null || string.length() == 0) {
         return string;
      }

      return string.substring(0, string.length() - 1);
   }

   /**
    * Return <code>sSource</code> without a trailing line-end.
    * <ul>
    * <li>Return <code>sSource</code> if no change to be made
    * <li>Return an empty string if a line-end makes up the entire string
    * <li>Return new string without the line-end
    * </ul>
    * 
    * @param sSource
    *           the source string.
    * @return the <code>sSource</code> without a trailing line-end.
    */
   public static String chomp(String sSource) {
      // Removes exactly one trailing break, either carriage return plus line feed, line feed, or
      // carriage return. "a" plus carriage return and line feed gives "a", "a" plus two line feeds
      // keeps one, and a lone carriage return gives "".
      if (UString.isEmptyString(sSource)) {
         return sSource;
      }

      if (sSource.length() == 1) {
         char ch = sSource.charAt(0);
         if (ch == '\r' || ch == '\n')
            return "";
         else
            return sSource;
      }

      int lastIdx = sSource.length() - 1;
      char last = sSource.charAt(lastIdx);
      if (last == '\n') {
         if (sSource.charAt(lastIdx - 1) == '\r') {
            --lastIdx;
         }
      }
      else if (last != '\r') {
         return sSource;
      }

      return sSource.substring(0, lastIdx);
   }

   /** Return <code>true</code> if <code>subject</code> matches wildcard pattern. */
   public static boolean wildcardMatch(String subject, String pattern) {
      if (subject == null || pattern == null)
         return false;
      // String.matches requires the whole subject to match. '.' does not match line terminators,
      // so '*' cannot span a line break.
      return subject.matches(UString.wildcardToRegexp(pattern));
   }

   /**
    * Return a simple regex pattern that matches the given wildcard string,
    * escaping all regex characters other than '?' and '*'. Wildcards escaping is
    * not supported.
    */
   private static String wildcardToRegexp(String wc) {
      // Literal runs go inside \Q...\E so regex metacharacters in them match themselves. "*.java"
      // becomes .*\Q.java\E, with '?' mapped to '.'.
      StringBuilder regexp = new StringBuilder();

      final StringTokenizer tokenizer = new StringTokenizer(wc, "?*", true);
      while (tokenizer.hasMoreTokens()) {
         String token = tokenizer.nextToken();
         if ("?".equals(token)) {
            regexp.append('.');
         }
         else if ("*".equals(token)) {
            regexp.append(".*");
         }
         else {
            // A literal "\E" would close the quoting early. It is rewritten so that the quoted run
            // still matches a backslash followed by E.
            token = token.replaceAll("\\\\E", "\\\\\\\\EE\\\\Q");
            regexp.append("\\Q").append(token).append("\\E");
         }
      }

      return regexp.toString();
   }

   /**
    * Removes a pair of single or double quote marks if the first and last chars of
    * <code>sArg</code> are the same quote mark. Otherwise they are left alone.
    */
   public static String unquote(String sArg) {
      return unquote(sArg, "\"'");
   }

   /**
    * Removes quote marks from the left and right sides of <code>sArg</code>. Quote
    * marks are the characters of <code>sQuoteMarks</code>.
    */
   public static String unquote(String sArg, String sQuoteMarks) {
      // Strips one pair only, and only when both ends carry the same mark from sQuoteMarks. 'a'
      // gives a, a value opening with ' and closing with " is unchanged, and "" gives the empty
      // string. Strings shorter than 2 chars come back as is.
      if (sArg == null)
         return null;

      int len = sArg.length();

      if (len < 2)
         return sArg;

      char quotMark = sArg.charAt(0);
      if (sQuoteMarks.indexOf(quotMark) > -1 && sArg.charAt(len - 1) == quotMark)
         return sArg.substring(1, len - 1);

      return sArg;
   }

   /** Create a string from the elements of a given array. */
   public static String shows(String[] array) {
      return UString.concatenate(array, " ");
   }

   /**
    * Read from the reader, and return each line in the reader as an array.
    * 
    * @see #toLines(String)
    */
   public static String[] toStringArray(Reader rd) throws IOException {
      // Lines come back without their line ends. An empty reader gives a new empty array, not
      // NO_LINES.
      BufferedReader reader = null;
      try {
         reader = new BufferedReader(rd);

         final List<String> list = new ArrayList<String>();
         String line;
         while ((line = reader.readLine()) != null) {
            list.add(line);
         }
         String[] lines = list.toArray(new String[list.size()]);

         return lines;
      }
      finally {
         UIO.close(reader);
      }
   }

   /**
    * Return the concatentation of string0, string1 and string2, effectively:
    * {string0}{string1}{string2}
    * 
    * @param string0
    *           - The first string in sequence
    * @param string1
    *           - The second string in sequence
    * @param string2
    *           - The third string in sequence
    * @return A new string made up of all three input strings appended together in
    *            a sequential fashion
    * @deprecated Use java's string concat
    */
   @Deprecated
   public static String concat(String string0, String string1, String string2) {
      StringBuilder buf = new StringBuilder();
      buf.append(string0).append(string1).append(string2);
      return buf.toString();
   }

   /**
    * Return <code>num</code> as a percentage of <code>total</code>, rounded to the
    * nearest integer.
    * <p>
    * The number is padded with space characters at the <b>beginning</b> to be at
    * least 3 characters long.
    * <p>
    * The result always ends with '%'.
    */
   public static String percent(long num, long total) {
      // Pads to at least three chars before the '%': 5 gives "  5%", 42 gives " 42%", 100 gives
      // "100%".
      int p = UMath.roundedPercent(num, total);
      final StringBuilder buffer = new StringBuilder();
      if (p < 10) {
         buffer.append(' ');
      }
      if (p < 100) {
         buffer.append(' ');
      }
      buffer.append(p);
      buffer.append('%');
      return buffer.toString();
   }

   /**
    * A fast hash function for a class. Hash values are designed to be spread across
    * 64 bits. If a class considers it can of "string-ish" form, then this method
    * might provide an effective implementation of <code>hashCode()</code>.
    */
   public static long hash64(StringBuffer string) {
      // Same recurrence as customHash64 with 31, carried in a long whose overflow wraps silently.
      // "ab" gives 31 * 97 + 98 = 3105, the same as "ab".hashCode(). Null and the empty buffer
      // both give 0.
      if (string == null)
         return 0;

      long hash = 0;
      final int len = string.length();
      for (int i = 0; i < len; i++) {
         hash = 31 * hash + string.charAt(i);
      }
      return hash;
   }

   /** A fast hash-function, but coloring is not great. */
   @SuppressWarnings("javadoc")
   public static long hash64(String string) {
      return UString.customHash64(string, 31);
   }

   /**
    * @param buffer
    * @return long hash.
    */
   public static long hash64(byte[] buffer) {
      // Bytes are signed, so values from 0x80 up add negative amounts: a single 0xFF byte hashes
      // to -1.
      long hash = 0;
      final int len = buffer.length;
      for (int i = 0; i < len; i++) {
         hash = 31 * hash + buffer[i];
      }
      return hash;
   }

   /**
    * A fast hash function for a class. Hash values are designed to be spread across
    * 64 bits. If a class considers it can of "string-ish" form, then this method
    * might provide an effective implementation of <code>hashCode()</code>.
    */
   public static long customHash64(String string, int hashFirstNumber) {
      // hashFirstNumber is the multiplier; hash64(String) passes 31.
      if (string == null)
         return 0;

      long hash = 0;
      final int len = string.length();
      for (int i = 0; i < len; i++) {
         hash = hashFirstNumber * hash + string.charAt(i);
      }
      return hash;
   }

   /**
    * Write the given strings to a temporary file, one string per line.
    * Return the absolute path to the written file.
    */
   public static String writeToTempFile(String fileName, final Collection<String> lines) throws IOException {
      // BufferedWriter.newLine writes the platform line separator, and FileWriter encodes with the
      // default charset.
      final File file = PathUtil.createTempFile(fileName, ".txt", true);

      if (!file.canWrite()) {
         throw new IOException("Cannot write to a temp file: " + file.getAbsolutePath());
      }

      try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
         for (String line : lines) {
            line = line.toString();
            bw.write(line);
            bw.newLine();
         }
      }
      return file.getAbsolutePath();
   }

   /**
    * Returns <b>true</b> if a given string contains only alphanumeric
    * characters.
    * 
    * @param string
    *           - the given string
    * @return <b>true</b> only if a given string contains only alphanumeric
    *            characters.
    */
   public static boolean checkIfAlphaNumeric(String string) {
      // Null and "" both count as alphanumeric. Character.isLetterOrDigit accepts any Unicode
      // letter or digit, not only ASCII.
      boolean bAlphaNumeric = true;

      if (string != null) {
         char[] array = string.toCharArray();
         for (int i = 0; i < array.length; ++i) {
            if (Character.isLetterOrDigit(array[i])) {
               continue;
            }
            bAlphaNumeric = false;
            break;
         }
      }
      return bAlphaNumeric;
   }

   /**
    * Returns <b>true</b> if a given string is proper.class name Starting with
    * alphebetic or "_" and containing only alphanumeric characters.
    * 
    * @param sName
    * @return <b>true</b> only if a given string is a proper class name.
    */
   public static boolean checkIfProperClassName(String sName) {
      // Accepts Unicode letters, digits and '_' after a start that is a letter or '_'. '$' is
      // rejected, and reserved words are not checked.
      if (UString.isEmptyString(sName)) {
         return false;
      }
      char firstChar = sName.charAt(0);
      if (!Character.isLetter(firstChar) && firstChar != '_') {
         return false;
      }

      // first char is OK, check others
      boolean bResult = true;
      if (sName.length() > 1) {
         // check others
         char[] array = sName.toCharArray();
         for (int i = 1; i < array.length; ++i) {
            char ch = array[i];
            if (Character.isLetterOrDigit(ch) || ch == '_') {
               continue;
            }
            bResult = false;
            break;
         }
      }
      return bResult;
   }

   /**
    * Indicates if the given string matches any of the provided Regular Expressions.
    * 
    * @param regexes
    *           A reference to the Regular Expressions to match.
    * @param substringMatch
    *           If <CODE>true</CODE> substring matching will be used otherwise
    *           matching must be exact.
    * @return <CODE>true</CODE> if it matches any of the provided expressions.
    *            Otherwise, <CODE>false</CODE> will be returned.
    */
   public static boolean matchesAny(String subject, String[] regexes, boolean substringMatch) {
      // Every call compiles each pattern anew. With substringMatch a find anywhere is enough;
      // otherwise the whole subject must match. An invalid regex throws PatternSyntaxException.
      if (regexes == null) {
         return false;
      }

      for (int i = 0; i < regexes.length; i++) {
         Matcher matcher = Pattern.compile(regexes[i]).matcher(subject);
         if (substringMatch) {
            if (matcher.find()) {
               return true;
            }
         }
         else {
            if (matcher.matches()) {
               return true;
            }
         }
      }

      return false;
   }

   public static boolean equals(String sText1, String sText2) {
      // Null-safe: two nulls are equal and one null is not.
      if (sText1 == sText2) {
         return true;
      }

      if (sText1 != null && sText1.equals(sText2)) {
         return true;
      }

      return false;
   }

   /** Check the two strings values, assuming "" == null. */
   public static boolean equalsNullEmpty(String sText1, String sText2) {
      return UString.equals(UString.getNotNullString(sText1),
                          UString.getNotNullString(sText2));
   }

   public static boolean equalsIgnoreCase(String sText1, String sText2) {
      if (sText1 == sText2) {
         return true;
      }

      if (sText1 != null && sText1.equalsIgnoreCase(sText2)) {
         return true;
      }

      return false;
   }

   public static String[] split(String sText) {
      // Splits on line feed and on carriage return plus line feed only; a lone carriage return
      // stays in the line. Empty lines between data are kept and trailing empty ones dropped: "a",
      // two line feeds, "b", two line feeds gives {"a", "", "b"}. Text made only of line feeds
      // gives NO_LINES. lastDataIndex is the list size right after the last non-empty line.
      List<String> items = new LinkedList<String>();

      /* convert text to fragments */
      final int length = sText.length();

      int lastIndex = 0;
      int separatorLength = 0;
      int lastDataIndex = 0;

      do {
         int separatorPos = sText.indexOf('\n', lastIndex);

         // separatorPos > 0 keeps charAt from reading index -1. A carriage return directly before
         // the line feed becomes part of the separator.
         if (separatorPos > 0 && (sText.charAt(separatorPos - 1) == '\r')) {
            separatorPos--;
            separatorLength = 2;
         }
         else {
            separatorLength = 1;
         }

         if (separatorPos == -1) {
            items.add(sText.substring(lastIndex, length));
            lastDataIndex = items.size();
            break;
         }
         else {
            if ((separatorPos - lastIndex) > 0) {
               items.add(sText.substring(lastIndex, separatorPos));
               lastDataIndex = items.size();
            }
            else {
               items.add("");
            }
         }

         lastIndex = separatorPos + separatorLength;
      }
      while (lastIndex < length);

      while (items.size() > lastDataIndex) {
         items.remove(lastDataIndex);
      }

      return UString.toStringArray(items);
   }

   public static String substring(String originalStr, int beginIndex, int endIndex) {
      if (originalStr == null) {
         return null;
      }
      else {
         return new String(originalStr.substring(beginIndex, endIndex));
      }
   }

   public static String substring(String originalStr, int beginIndex) {
      if (originalStr == null) {
         return null;
      }
      else {
         return new String(originalStr.substring(beginIndex));
      }
   }

   public static String trimTo(String sInput, int size) {
      // -1 means no limit. The string is cut only when longer than size + 3, so adding "..." never
      // makes the result longer than the input. trimTo("abcdefgh", 4) gives "abcd..." while
      // "abcdefg" comes back unchanged.
      if (size == -1) {
         return sInput;
      }

      if (sInput == null) {
         return null;
      }

      if (sInput.length() > size + 3) {
         return copyOfString(sInput.substring(0, size)) + "...";
      }
      else {
         return sInput;
      }
   }

   public static String preTrimTo(String sInput, int size) {
      // Keeps the last size chars: preTrimTo("abcdefgh", 4) gives "...efgh"; same length rule as
      // trimTo.
      if (sInput.length() > size + 3) {
         return "..." + copyOfString(sInput.substring(sInput.length() - size));
      }
      else {
         return sInput;
      }
   }

   public static int getUTFLength(String sStr) {
      // Byte count under modified UTF-8 as written by DataOutputStream.writeUTF. Char 0 takes two
      // bytes, 1 to 0x7F one, up to 0x7FF two, and the rest three, each surrogate half counted
      // alone. "a", U+00E9 and U+20AC give 1 + 2 + 3 = 6.
      int utfLen = 0;

      final int strLen = sStr.length();
      char[] aCharr = new char[strLen];
      int c = 0;

      sStr.getChars(0, strLen, aCharr, 0);

      for (int i = 0; i < strLen; i++) {
         c = aCharr[i];

         if ((c >= 0x0000001) && (c <= 0x0000007F)) {
            utfLen++;
         }
         else if (c > 0x000007FF) {
            utfLen += 3;
         }
         else {
            utfLen += 2;
         }
      }

      return utfLen;
   }

   /** Return a copy of given string, with a new internal array of chars. */
   private static String copyOfString(String s) {
      return new String(s.toCharArray());
   }

   /**
    * Return the elements of both arrays in one array. If one array is null or
    * empty, the other one is returned.
    */
   public static String[] combineArrays(String[] array1, String[] array2) {
      // When the other array is null or empty, one of the inputs itself comes back, not a copy;
      // two nulls give null.
      if (array1 == null) {
         return array2;
      }
      if (array2 == null) {
         return array1;
      }
      if (array1.length == 0) {
         return array2;
      }
      if (array2.length == 0) {
         return array1;
      }

      final String[] result = new String[array1.length + array2.length];
      System.arraycopy(array1, 0, result, 0, array1.length);
      System.arraycopy(array2, 0, result, array1.length, array2.length);

      return result;

   }

   /**
    * Return the given string without any leading whitespace characters.
    * 
    * @param sInput
    *           - The given string.
    * @return The given string without any leading whitespace characters.
    */
   public static String trimBeginningWhiteCharacters(String sInput) {
      int index = -1;
      final int length = sInput.length();
      char chFirst;
      for (int i = 0; i < length; ++i) {
         chFirst = sInput.charAt(i);
         if (!Character.isWhitespace(chFirst)) {
            index = i;
            break;
         }
      }

      return (index != -1) ? sInput.substring(index) : sInput;

   }
}
