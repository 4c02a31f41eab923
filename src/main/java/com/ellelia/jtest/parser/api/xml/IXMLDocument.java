package com.ellelia.jtest.parser.api.xml;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.FastNodeLookup;
import com.ellelia.jtest.parser.api.common.IParsedUnit;

import java.util.List;

/**
 * IF file contains text as:
 * <pre>
 * 1. "&lt;a&gt;
 * 2.   &lt;b&gt;
 * 3.   &lt;c&gt;&lt;/c&gt;
 * 4.   &lt;/b&gt;
 * 5.   &lt;d&gt;&lt;/d&gt;
 * 6. &lt;/a&gt;"
 * </pre>
 * >>> getBody() for IXMLDocument returns IXMLDocumentFragment containing an array with
 *    elements a, b, c and d.<br/>
 * >>> getBody() for a IXMLElement 'a' returns IXMLDcocumentFragment containing an array with
 *    elements b and d .<br/>
 * >>> getBody() for a IXMLElement 'b' returns IXMLDocumentFragment containing an array with
 *    element c.<br/>
 * >>> getBody() for a IXMLElement 'c', 'd' returns empty array ( IXMLDocumentFragment.hasChildren() returns false).<br/>
 */
public interface IXMLDocument extends IXMLNode, IParsedUnit {

  @Deprecated
  public int lineNumber(int aOffset);

  public String getFileName();

  public String getFileContent();

  /**
   * Returns the whole XML Document including XML elements, comments, text, cdata, xml name,
   * new line, processing instruction and xml tags, attributes, attribute keys, values and operators.
   */
  public IXMLDocumentFragment getBody();

  public IXMLLine getLine(int aLineNumber);

  /**
   * Returns array of IXMLLine nodes starting from 0 line number.
   *
   * @see com.ellelia.jtest.parser.api.xml.IXMLLine
   */
  public IXMLLine[] getLines();

  /**
   * Checks whether the document is XML file.
   *
   * @return Returns <b>true</b> if the document is XML file
   * (has an extension "xml" or "xhtml", but not "html"), <b>false</b> otherwise.
   */
  public boolean isXmlFile();

  public boolean isHtmlFile();

  /** Method returns FastNodeLookup, simple interface to search nodes
   *  by {start, end, types, class}
   */
  public FastNodeLookup getFastNodeLookup();

  public String getParsingError();

  public boolean isByteOrderMarkMatched();

  /**
   * This is a raw List, so entries need a cast; XMLNodeUtil casts them to IXMLNode.
   */
  @SuppressWarnings("unchecked")
  public List findNodes(int aType[]);

  /**
   * Provides the file resource of this document.
   */
  @Override
  public IFile getResource();

  public List<IXMLElement> findElementsByTagNames(String... names);
}
