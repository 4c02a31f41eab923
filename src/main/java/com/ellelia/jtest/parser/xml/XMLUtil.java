/*
 * Helpers for the XML parser: casting interface-typed attribute and element arrays to their
 * concrete classes, peeking at the next non-whitespace character, and scanning a token from raw
 * text up to a terminator. The ParserRecorder overloads start at the recorder's position, treat
 * whitespace and '=' as terminators and return null for blank tokens.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLElement;

class XMLUtil {

  /**
   * Each entry is cast, so one that is not an XMLAttribute throws ClassCastException; the result
   * keeps the input's length and order.
   */
  public static XMLAttribute[] getAttributes(IXMLAttribute[] attributes){
    XMLAttribute[] aAttributes = new XMLAttribute[attributes.length];
    for(int i = 0; i < attributes.length; i++) {
      aAttributes[i] = (XMLAttribute)attributes[i];
    }
    return aAttributes;
  }

  /**
   * The character at position itself is skipped: for "a  b" from 0 the result is 'b'; '\0' means
   * only whitespace or nothing follows.
   */
  public static char getNextNonwhitespace(String file_content, int position){
    int len = file_content.length();
    for(int i = position + 1; i < len; i++){
      char c = file_content.charAt(i);
      if(!Character.isWhitespace(c)){
        return c;
      }
    }
    return '\0';
  }

  public static String parseToken(final String file_content, final int startPosition, final char[] extra_terminated_chars,
                                  final boolean accept_whitespace, boolean accept_empty_string, int endPosition){
    if(endPosition == -1){
      endPosition = file_content.length();
    }
    StringBuffer key = new StringBuffer();
    boolean isterminated = false;
    for(int i = startPosition; i < endPosition; i++){
      char c = file_content.charAt(i);
      // Here '=' ends the token too, so "id=5" from 0 gives "id"; the extra terminators are
      // checked only for characters that did not already end it.
      if(!accept_whitespace && (c == '=' || c == ' ' || c == '\t' || c == '\r' || c == '\n')){
        isterminated = true;
      }
      else if(extra_terminated_chars != null){
        for(int j = 0; j < extra_terminated_chars.length; j++){
          if(extra_terminated_chars[j] == c){
            isterminated = true;
            break;
          }
        }
      }
      if(isterminated){
        break;
      }
      key.append(c);
    }
    String k = key.toString();
    // Unless empty strings are accepted, a whitespace-only token becomes null, while a non-empty
    // one is returned with its spaces kept.
    if(!accept_empty_string){
      if(k.trim().length() == 0){
        return null;
      }
    }
    return k;
  }

  public static String parseToken(String file_content, XMLNode.ParserRecorder currentLocation,
                                  char[] extra_terminated_chars){
    return parseToken(file_content, currentLocation, extra_terminated_chars, -1);
  }

  public static String parseToken(String file_content, XMLNode.ParserRecorder currentLocation,
                                  char[] extra_terminated_chars, int endPosition){
    return parseToken(file_content, currentLocation.getLocation().getPosition(), extra_terminated_chars, false, false, endPosition);
  }

  public static XMLElement[] toXMLelements(IXMLElement[] aElements) {
    XMLElement[] aXMLElements = new XMLElement[aElements.length];
    for(int i = 0; i < aElements.length; i++) {
      aXMLElements[i] = (XMLElement)aElements[i];
    }
    return aXMLElements;
  }

}
