package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.parser.api.xml.IXMLUnknownAttribute;

import org.w3c.dom.Node;

/**
 * A run of text in an open tag that could not be read as attributes (kept when syntax errors are
 * accepted). It spans from its start location, set before parsing, to the attribute read after it
 * or, when none follows, to the current parse position.
 */
public class XMLUnknownAttribute extends XMLAttribute implements IXMLUnknownAttribute {

  private String _name = null;

  XMLUnknownAttribute( ParserRecorder locNode ) {
    super( locNode );
  }

  @Override
  public int getNodeType() {
    return IXMLNodeType.UNKNOWN_ATTRIBUTE;
  }

  public String getName() {
    return _name;
  }

  @Override
  public String toString() {
    return _name;
  }

  @Override
  void accept0( XMLVisitor visitor ) {
    visitor.visit( this );
    visitor.endVisit( this );
  }

  @Override
  void checkValidation0() throws XMLParseException {
    if( _name == null || _name.length() == 0 ) {
      throw new XMLParseException( "Invalid unknown attribute on line " + getStartLine() ); //$NON-NLS-1$
    }
  }

  @Override
  boolean parseNode( String file_content, ParserRecorder currentLocation, boolean valid_xml_only, Node optional_node ) {
    int sp = getStartPosition();
    int bound = currentLocation.getLocation().getPosition();
    // The node created before this one is the value of the attribute that closed the run.
    XMLNode previous = (XMLNode) getPreviousNode();
    if( previous != null && previous.getParent() instanceof XMLAttribute ) {
      int next_start = previous.getParent().getStartPosition();
      if( next_start > sp && next_start < bound ) {
        bound = next_start;
      }
    }
    String text = file_content.substring( sp, Math.max( sp, bound ) );
    int trailing = text.length() - text.replaceAll( "\\s+$", "" ).length(); //$NON-NLS-1$ //$NON-NLS-2$
    _name = text.trim();
    Location end = new Location( getStartLine(), sp, getStartColumn() );
    if( text.length() - trailing > 0 ) {
      end.goToLocation( text.substring( 0, text.length() - trailing ) );
    }
    setEndLocation( end );
    return false;
  }

  @Override
  void postParseNode( String file_content, ParserRecorder currentLocation, boolean valid_xml_only, Node optional_node ) {
    // The end is set by parseNode, and the parse position belongs to the attributes around.
  }
}
