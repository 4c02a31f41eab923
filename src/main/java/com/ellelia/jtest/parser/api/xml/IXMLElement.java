package com.ellelia.jtest.parser.api.xml;

import java.util.List;

/**
 * IF file contains text as:
 * <pre>
 * 1. &lt;a&gt;
 * 2.   Plan according to hope. 
 * 3.   &lt;b&gt;&lt;/b&gt;
 * 4.   &lt;c&gt;&lt;/c&gt;
 * 5.   Act according to fear. 
 * 6. &lt;/a&gt;</pre>
 *
 * Element 'a' contains method getOpenTag() and getCloseTag()<br/>
 * OpenTag of element 'a' consist of XMLTagName a consits of two parts XMLName - prefix, name<br/>
 * <code>assertEquals("a", aXMLElementA.getOpenTag().getTagName().getName())</code><br/>
 * <code>assertEquals("", aXMLElementA.getOpenTag().getTagName().getPrefix())</code><br/>
 * <code>assertEquals("a", aXMLElementA.getTagName().getName())</code><br/>
 * <code>assertEquals("", aXMLElementA.getTagName().getPrefix())</code><br/>
 *
 */
public interface IXMLElement extends IXMLNode {

  /**
   * @deprecated Use IXMLElement.findAttribute(String aName) method
   */
  @Deprecated
  public IXMLAttribute getAttribute(String aName);

  /** Method returns IXMLAttribute with specified name.
   * If attribute does not exist, method returns null.
   */
  public IXMLAttribute findAttribute(String aName);

  /** Method returns IXMLAttribute with specified name and with not null value.
   * If the value is null, method returns null;
   */
  public IXMLAttribute findAttributeWithValue(String aName);

  /** Method returns IXMLAttribute with specified name and with null value.
   * If the value is notnull, method returns null;
   */
  public IXMLAttribute findAttributeNameOnly(String aName);

  /**
   * The attribute getters are separate queries. Name-only attributes have a null value, and
   * unknown ones come as IXMLUnknownAttribute.
   */
  public IXMLAttribute[] getAttributes();

  public boolean hasAttributes();

  public IXMLAttribute[] getNameOnlyAttributes();

  public IXMLUnknownAttribute[] getUnknownAttributes();

  public IXMLAttribute[] getAllAttributes();

  /**
   * Per its contract, getOpenTag is null when no open tag exists. Check isOpenTagMissing and
   * isEndTagMissing before relying on either tag.
   */
  public IXMLTag getCloseTag();

  /**
   * The return type is IXMLElement, so text, comments and other non-element nodes are never
   * returned as siblings.
   */
  public IXMLElement getNextSibling();

  public IXMLElement getPreviousSibling();

  /**
   * Element 'a' is pair element. Tag 'a' in file consits of two parts:
   * OpenTag and CloseTag defined by XML specification.
   * Each of tags have QName (qualified name) represented by method getTagName(),
   * QName — consits of two parts:  XMLName namespace, name<br/>
   * If file cotains "&lt;a&gt; &lt;/a&gt;", returned value of altTagName is "a".
   *
   * @return  tag name  e.g "a" for "<a></a>"
   */
  public IXMLName getTagName();

  /**
   * Element 'a' is pair element. Tag 'a' in file consits of two parts:
   * OpenTag and CloseTag defined by XML specification. If element has not corresponding open tag,
   * method returns null.
   */
  public IXMLOpenTag getOpenTag();

  /**
   * Returns all children elements of current element including text, comments, cdata and other nodes.
   */
  public IXMLNode[] getChildren();

  public int getChildrenSize();

  /**
   * Returns the first child element of a current element.
   */
  public IXMLNode getFirstChild();

  /**
   * Returns the last child element of a current element.
   */
  public IXMLNode getLastChild();

  /**
   * Returns element children only; use getChildren to include text, comments and CDATA as well.
   */
  public IXMLElement[] getChildElements();

  public IXMLElement[] getChildElements(String aTagExactName);

  /**
   * Returns the first child <b>XMLElement</b> of a current element.
   */
  public IXMLElement getFirstChildElement();

  public IXMLElement getLastChildElement();

  /** returns ID of this XMLElement (Value of arribute defined by DTD as ID)
   */
  String getElementId();

  /** returns IXMLElement.getTagName().getName()
   */
  String getName();

  /**
   * getBody and getTextBody return Strings, whereas getText returns an ITextBody node or null.
   */
  String getBody();

  String getTextBody();

  String getParentId();

  boolean hasChildren();

  /**
   * Is this element typed in pair style, and still (in file) properly closed.
   */
  boolean isCompleted();

  boolean isOpenTagMissing();

  boolean isEndTagMissing();

  /**
   * Is this element empty-element-tag e.g '&lt;aa/&gt;'
   */
  boolean isEmptyElement();

  /**
   * Is this element completed also by corresponding close tag ( &lt;/xxx&gt; ) in document
   */
  boolean hasCorrespondingCloseTag();

  /** Returns XMLText if exists, otherwise returns null
   */
  public ITextBody getText();

  /** Find (starting at this element) all sub-elements, which has tag name equal
   * to one of name in parameters but its last child element list's size is zero.
   * Does not find sub-elements with tag names equal to the name of this element.
   */
  public List<IXMLElement> findSubElementsByNames(String... names);
}
