/*
 * Collects the comment lines of one Javadoc part in order and rebuilds their text. Each non-null
 * line passed to addLine is reparented to this element and appended, so the list order sets which
 * lines count as start and end. getLinesAsStringBuffer joins the lines back into a string, taking
 * the opening marker off the first line and the closing marker off the last.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.java.IXCommentLine;
import com.ellelia.jtest.parser.api.java.IXJavadocElement;
import com.ellelia.jtest.parser.api.java.IXNewLine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class XJavadocElement extends XASTNode implements IJavadocElement, IXJavadocElement {
  
  XJavadocElement( IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid)
  {
    super( xast, parent, location, is_set_init_valid); 
  }

  /**
   * The line is reparented to this element.
   */
  final void addLine( XCommentLine line)
  {
    if( line != null) {
      line.setParent( this);
      _jLines.add( line);
    } // if: ignore nulls.
  }
  
  public List getLines()
  {
    return _jLines;
  }
  
  /**
   * Null when the element has no lines.
   */
  public final IXCommentLine getStartCommentline()
  {
    if( _jLines.size() > 0) {
      return (IXCommentLine)_jLines.get( 0);
    }
    return null;
  }
  
  /**
   * With a single line, both this and getStartCommentline return that same line.
   */
  public final IXCommentLine getEndCommentLine()
  {
    if( _jLines.size() > 0) {
      return (IXCommentLine) _jLines.get( _jLines.size() - 1);
    }
    return null;
  }

  /**
   * Return the non-blank lines joined, without the javadoc start and end markers. 
   * @return joined lines.
   */
  protected final String getLinesAsStringBuffer()
  {
    StringBuffer headerLines = new StringBuffer();
    List lines = getLines();
    Iterator iter = lines.iterator();
    int index = 0;
    while( iter.hasNext()) {
      IXCommentLine cline = (IXCommentLine) iter.next();
      String l = cline.getLineContent();
      if( index == 0) {
        int sp = l.indexOf( "/**");
        if( sp >= 0) {
          l = l.substring( sp + 3);
        }
        index++;
      }
      if( iter.hasNext() == false) {
        int ep = l.indexOf( "*/");
        if( ep >= 0) {
          l = l.substring( 0, ep);
        }
      }
      // Whitespace-only lines are skipped together with their newline.
      if( l.trim().length() > 0) {
        headerLines.append( l);
        IXNewLine nl = cline.getNewLine();
        if( nl != null) {
          headerLines.append( nl.toString());
        }
      }
    }
    return headerLines.toString();
  }

  /**
   * Insertion order here defines the start and end comment lines.
   */
  private final List _jLines = new ArrayList();
}
