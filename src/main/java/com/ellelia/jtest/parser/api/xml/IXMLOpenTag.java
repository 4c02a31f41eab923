package com.ellelia.jtest.parser.api.xml;

import java.util.List;

/**
 * The find methods return the first match, so when an attribute name is duplicated, later
 * attributes with that name are hidden from them.
 */
public interface IXMLOpenTag extends IXMLTag {

  /** Returns all ttributes of this tag.
   *
   */
  public IXMLAttribute[] getAttributes();

  public IXMLAttribute[] getNameOnlyAttributes();

  /**
   * The result type extends IXMLAttribute, so these entries also fit wherever attributes are
   * expected.
   */
  public IXMLUnknownAttribute[] getUnknwonAttributes();

  /** Method returns all attributes with  specified names, or if name is '*' returns all attributes.
   */
  public List<IXMLAttribute> getAttributesList(String... names);

  public IXMLAttribute[] getAllAttributes();

  /** Method returns (first occured) IXMLAttribute with specified name.
   * If attribute does not exist, method returns null.
   */
  public IXMLAttribute findAttribute(String name);

  /** Method returns (first occured) IXMLAttribute with specified name and with not null value.
   * If the value is null, method returns null;
   */
  public IXMLAttribute findAttributeWithValue(String name);

  /** Returns IXMLAttribute with specified name and with null value
   * if exists otherwise returns null
   */
  public IXMLAttribute findAttributeNameOnly(String name);

  /** Checks (using method getAttributeSize() if this opentag has any attribute.
   * @return true if this openTag has some attribute, false otherwise
   */
  public boolean hasAttributes();
}
