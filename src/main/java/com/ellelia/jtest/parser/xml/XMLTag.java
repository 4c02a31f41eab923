package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IXMLName;
import com.ellelia.jtest.parser.api.xml.IXMLTag;

import org.w3c.dom.Node;

/**
 * Common part of the open tag "&lt;name ...&gt;" and the close tag "&lt;/name&gt;" of an element:
 * the tag name and the tag at the other end of the element. After parsing, the cursor stays on the
 * tag's closing '&gt;'; the element moves past it.
 */
public abstract class XMLTag extends XMLNode implements IXMLTag {

  private XMLName _tagName = null;

  private XMLTag _correspondingTag = null;

  XMLTag( ParserRecorder locNode ) {
    super( locNode );
  }

  public IXMLTag getCorrespondingTag() {
    return _correspondingTag;
  }

  public IXMLName getTagName() {
    return _tagName;
  }

  void setCorrespondingTag( XMLTag tag ) {
    _correspondingTag = tag;
  }

  void setTagName( XMLName tagName ) {
    _tagName = tagName;
  }

  @Override
  void checkValidation0() throws XMLParseException {
    if( _tagName == null ) {
      throw new XMLParseException( "Missing tag name on line " + getStartLine() ); //$NON-NLS-1$
    }
    _tagName.checkValidation();
    checkValidation1();
  }

  /**
   * The checks of the particular tag kind, after the tag name was checked.
   */
  abstract void checkValidation1() throws XMLParseException;

  @Override
  void postParseNode( String file_content, ParserRecorder currentLocation, boolean valid_xml_only, Node optional_node )
      throws XMLParseException, XMLValidationException {
    // The tag ends on its '>' and the cursor stays there for the element.
    setEndLocation( currentLocation.getLocation() );
  }
}
