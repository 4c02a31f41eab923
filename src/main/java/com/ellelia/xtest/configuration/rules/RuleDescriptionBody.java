/*
 * Reads a rule element's nested XML into an immutable tree, once, at construction. readChildren
 * turns each child element into a BodyElement. Each BodyElement then reads its own attributes and
 * children in the same way, so the whole subtree is copied out of the DOM. readAttributes is also
 * used by RulesService for the rule's own attributes.
 */
package com.ellelia.xtest.configuration.rules;

import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The body of a rule description, taken from the child elements of a rule element.
 */
final class RuleDescriptionBody implements IRuleDescriptionBody {

  private final List<Element> _elements;

  RuleDescriptionBody( org.w3c.dom.Element ruleElement ) {
    _elements = readChildren( ruleElement );
  }

  @Override
  public List<Element> getElements() {
    return _elements;
  }

  @Override
  public List<Element> getElements( String sName ) {
    // Searches only the top-level elements, not their children. It builds a new list on each call,
    // and the list is empty when nothing matches.
    List<Element> result = new ArrayList<Element>();
    for( Element element : _elements ) {
      if( element.getName().equals( sName ) ) {
        result.add( element );
      }
    }
    return result;
  }

  private static List<Element> readChildren( org.w3c.dom.Element parent ) {
    List<Element> children = new ArrayList<Element>();
    for( Node node = parent.getFirstChild(); node != null; node = node.getNextSibling() ) {
      // Text, comment and processing-instruction nodes are skipped, so only the nested elements
      // count.
      if( node.getNodeType() == Node.ELEMENT_NODE ) {
        children.add( new BodyElement( (org.w3c.dom.Element)node ) );
      }
    }
    return Collections.unmodifiableList( children );
  }

  static Map<String, String> readAttributes( org.w3c.dom.Element element ) {
    // A LinkedHashMap keeps the attributes in the order the NamedNodeMap reports them.
    Map<String, String> attributes = new LinkedHashMap<String, String>();
    NamedNodeMap map = element.getAttributes();
    for( int i = 0; i < map.getLength(); i++ ) {
      Attr attr = (Attr)map.item( i );
      attributes.put( attr.getName(), attr.getValue() );
    }
    return Collections.unmodifiableMap( attributes );
  }

  private static final class BodyElement implements Element {

    private final String _sName;

    private final Map<String, String> _attributes;

    private final List<Element> _children;

    BodyElement( org.w3c.dom.Element element ) {
      _sName = element.getTagName();
      _attributes = readAttributes( element );
      _children = readChildren( element );
    }

    @Override
    public String getName() {
      return _sName;
    }

    @Override
    public Map<String, String> getAttributes() {
      return _attributes;
    }

    @Override
    public List<Element> getChildren() {
      return _children;
    }

    @Override
    public String toString() {
      // For example, msg{index=1, value=...}.
      return _sName + _attributes;
    }
  }
}
