package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.parser.api.xml.IXMLOpenTag;
import com.ellelia.jtest.parser.api.xml.IXMLUnknownAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Models the "&lt;name attr=\"value\" ...&gt;" (or "/&gt;") that opens an element, with its
 * attributes in source order.
 */
public class XMLOpenTag extends XMLTag implements IXMLOpenTag {

  private final XMLAttributes _attributes = new XMLAttributes();

  XMLOpenTag( ParserRecorder locNode ) {
    super( locNode );
  }

  @Override
  public int getNodeType() {
    return IXMLNodeType.OPEN_TAG;
  }

  public boolean isOpenTag() {
    return true;
  }

  public IXMLAttribute[] getAttributes() {
    return _attributes.getAttributes();
  }

  public IXMLAttribute[] getNameOnlyAttributes() {
    return _attributes.getNameOnlyAttributes();
  }

  public IXMLUnknownAttribute[] getUnknwonAttributes() {
    return _attributes.getUnknownAttributes();
  }

  public IXMLAttribute[] getAllAttributes() {
    return _attributes.getAllAttributes();
  }

  /**
   * @return the attributes with a value whose name is one of the given names, in source order
   */
  public List<IXMLAttribute> getAttributesList( String... names ) {
    List<String> wanted = Arrays.asList( names );
    List<IXMLAttribute> found = new ArrayList<IXMLAttribute>();
    for( IXMLAttribute attr : getAttributes() ) {
      if( wanted.contains( attr.getKey().getName() ) ) {
        found.add( attr );
      }
    }
    return found;
  }

  /**
   * @return the attribute with a value that has the given name, or null
   */
  IXMLAttribute getAttribute( String name ) {
    return _attributes.getAttribute( name );
  }

  /**
   * @return the attribute of the given name, with or without a value, or null
   */
  public IXMLAttribute findAttribute( String name ) {
    IXMLAttribute attr = findAttributeWithValue( name );
    return attr != null ? attr : findAttributeNameOnly( name );
  }

  public IXMLAttribute findAttributeWithValue( String name ) {
    return find( getAttributes(), name );
  }

  public IXMLAttribute findAttributeNameOnly( String name ) {
    return find( getNameOnlyAttributes(), name );
  }

  public boolean hasAttributes() {
    return _attributes.getAttributeSize() > 0;
  }

  @Override
  public String toString() {
    String attrs = _attributes.toString();
    return "<" + getTagName() + ( attrs.length() > 0 ? " " + attrs : "" ) + ">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
  }

  @Override
  void accept0( XMLVisitor visitor ) {
    boolean visitChildren = visitor.visit( this );
    if( visitChildren ) {
      acceptChild( visitor, (XMLName) getTagName() );
      IXMLAttribute[] attrs = getAllAttributes();
      for( int i = 0; i < attrs.length; i++ ) {
        acceptChild( visitor, (XMLNode) attrs[i] );
      }
    }
    visitor.endVisit( this );
  }

  @Override
  void checkValidation1() throws XMLParseException {
    // Name-only attributes are allowed (HTML), so only attributes with a value are checked.
    for( IXMLAttribute attr : getAttributes() ) {
      ( (XMLAttribute) attr ).checkValidation();
    }
  }

  @Override
  boolean parseNode( String file_content, ParserRecorder currentLocation, boolean valid_xml_only, Node optional_node )
      throws XMLParseException, XMLValidationException {
    int position = currentLocation.getLocation().getPosition();
    if( file_content.charAt( position ) != '<' ) {
      currentLocation.handleException( "Illegal open tag character : " + file_content.charAt( position ), true, false ); //$NON-NLS-1$
    }
    setStartLocation( currentLocation.getLocation() );
    currentLocation.getLocation().goToNextLocation( file_content );

    XMLName tagname = new XMLName( currentLocation );
    tagname.setParent( this );
    setTagName( tagname );
    tagname.parse( file_content, currentLocation, valid_xml_only, optional_node );
    // The name is a leaf: the cursor is on its last character.
    currentLocation.getLocation().goToNextLocation( file_content );
    currentLocation.getLocation().skipWhitespace( file_content );

    _attributes.parseAttributes( this, file_content, currentLocation, valid_xml_only, optional_node );

    // The cursor is on the '/' of "/>" or on '>'; the tag ends on the '>'.
    if( !currentLocation.getLocation().skipToChar( file_content, '>' ) ) {
      currentLocation.handleException( "Cannot find the end of the open tag : " + tagname.getName(), true, false ); //$NON-NLS-1$
    }
    return false;
  }

  private static IXMLAttribute find( IXMLAttribute[] attrs, String name ) {
    for( int i = 0; i < attrs.length; i++ ) {
      if( attrs[i].getKey() != null && name.equals( attrs[i].getKey().getName() ) ) {
        return attrs[i];
      }
    }
    return null;
  }
}
