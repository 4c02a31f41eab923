/*
 * Parses a processing instruction starting at the parser's current position: it checks the "<?"
 * opener, finds the closing "?>", reads the target, then reads name="value" pseudo attributes as
 * child XMLAttribute nodes until text no longer matches, and finally moves the cursor onto the
 * closing '>'. Visitors see the attributes as children, and validation requires a non-empty
 * target.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.parser.api.xml.IXMLProcessingInstruction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Node;

/**
 * Models a processing instruction "&lt;?target name=\"value\" ...?&gt;", the XML declaration
 * "&lt;?xml version=\"1.0\"?&gt;" included. Its pseudo attributes are read as attributes; text
 * that is not one ends them and is skipped up to the closing "?&gt;".
 */
public class XMLProcessingInstruction extends XMLNode implements IXMLProcessingInstruction {

  private static final String OPEN = "<?"; //$NON-NLS-1$

  private static final String CLOSE = "?>"; //$NON-NLS-1$

  /** name = "value" or name = 'value' */
  private static final Pattern PSEUDO_ATTRIBUTE = Pattern.compile( "[^\\s=]+\\s*=\\s*(\"[^\"]*\"|'[^']*')" ); //$NON-NLS-1$

  /**
   * Null until parseNode reads it; checkValidation0 rejects both null and empty.
   */
  private String _target = null;

  /**
   * Holds only attributes that parsed as name and value, in source order.
   */
  private final List<XMLAttribute> _attributes = new ArrayList<XMLAttribute>();

  XMLProcessingInstruction( ParserRecorder locNode ) {
    super( locNode );
  }

  @Override
  public int getNodeType() {
    return IXMLNodeType.PROCESSING_INSTRUCTION;
  }

  public String getTarget() {
    return _target;
  }

  /**
   * Each call fills a new array, so changing the result leaves the list untouched.
   */
  public IXMLAttribute[] getAttributes() {
    return _attributes.toArray( new IXMLAttribute[_attributes.size()] );
  }

  /**
   * The match is exact and case-sensitive, so a target of "XML" is not the declaration.
   */
  public boolean isXMLDeclaration() {
    return "xml".equals( _target ); //$NON-NLS-1$
  }

  @Override
  public String toString() {
    // Attributes are joined by single spaces with none before "?>", so a source like <?a x="1"?>
    // with single spacing prints back as written.
    StringBuilder str = new StringBuilder( OPEN ).append( _target );
    for( XMLAttribute attr : _attributes ) {
      str.append( ' ' ).append( attr );
    }
    return str.append( CLOSE ).toString();
  }

  @Override
  void accept0( XMLVisitor visitor ) {
    boolean visitChildren = visitor.visit( this );
    // Attributes are visited only when visit returns true; endVisit runs either way.
    if( visitChildren ) {
      for( XMLAttribute attr : _attributes ) {
        acceptChild( visitor, attr );
      }
    }
    visitor.endVisit( this );
  }

  @Override
  void checkValidation0() throws XMLParseException {
    if( _target == null || _target.length() == 0 ) {
      throw new XMLParseException( "Missing processing instruction target on line " + getStartLine() ); //$NON-NLS-1$
    }
  }

  @Override
  boolean parseNode( String file_content, ParserRecorder currentLocation, boolean valid_xml_only, Node optional_node )
      throws XMLParseException, XMLValidationException {
    XMLNode.Location location = currentLocation.getLocation();
    if( !file_content.startsWith( OPEN, location.getPosition() ) ) {
      currentLocation.handleException( "Illegal open character in processing instruction", true, false ); //$NON-NLS-1$
    }
    // The search starts after "<?", so in "<?>" the '?' of the opener does not count as the close.
    int end = file_content.indexOf( CLOSE, location.getPosition() + OPEN.length() );
    if( end < 0 ) {
      currentLocation.handleException( "Cannot find the end of the processing instruction", true, false ); //$NON-NLS-1$
    }
    setStartLocation( location );
    location.goToNextLocation( file_content );
    location.goToNextLocation( file_content );

    // The read is bounded by end, so the target cannot run past the instruction.
    _target = XMLUtil.parseToken( file_content, location.getPosition(), new char[] { '?' }, false, false, end );
    if( _target == null ) {
      currentLocation.handleException( "Missing processing instruction target", true, false ); //$NON-NLS-1$
    }
    location.goAfterLocation( file_content, _target );
    location.skipWhitespace( file_content );

    // The pattern sees only the text before "?>". For <?xml version="1.0" junk?> the loop reads
    // version, then stops at "junk", which the last loop steps over.
    while( location.getPosition() < end
        && PSEUDO_ATTRIBUTE.matcher( file_content.substring( location.getPosition(), end ) ).lookingAt() ) {
      int before = location.getPosition();
      XMLAttribute attr = new XMLAttribute( currentLocation );
      try {
        attr.setParent( this );
        attr.parse( file_content, currentLocation, valid_xml_only, optional_node );
      }
      catch( XMLParseException e ) {
        // The attribute's error is passed on and no further attributes are read.
        currentLocation.handleException( e.getMessage(), false, true );
        break;
      }
      // A position that did not move would read the same text again on every pass; stopping here
      // ends the loop.
      if( attr.isNameOnly() || location.getPosition() <= before ) {
        // Not a name="value" pair: the rest up to "?>" is not read as attributes.
        break;
      }
      _attributes.add( attr );
      location.skipWhitespace( file_content );
    }

    // The instruction ends on the '>' of "?>".
    while( location.getPosition() < end + 1 ) {
      location.goToNextLocation( file_content );
    }
    return false;
  }
}
