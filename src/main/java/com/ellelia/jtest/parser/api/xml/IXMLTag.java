package com.ellelia.jtest.parser.api.xml;

/**
 * All xml tags are declarative syntax used to describe XML elements.
 * Tag consits of < and > characters needed to delimit element tag
 * <br/>e.g '&lt;aa&gt;&lt;/aa&gt;' in document are starting and ending XMLTagName
 * of 'aa' element. Tags expressed in form 'QName' like 'namespacePrefix:localPartName'
 * 'a:open' XMLTagName would be good example.
 * When 'namespacePrefix/localPartName' delimiter is missing in the XMLTagName, it is just localPartName.
 *
 * */
public interface IXMLTag extends IXMLNode {

  public boolean isOpenTag();

  /**
   * Links an open tag with its close tag. Check IXMLElement.hasCorrespondingCloseTag before
   * relying on a partner being present.
   */
  public IXMLTag getCorrespondingTag();

  /**
   * Returns tag name. Tag names are expressed in form 'namespace:name',
   * where 'namespace' part and 'name' part of the tag are XMLName.
   * Example: for file content "&lt;XTAGSERVER:BEGIN&gt; &lt;XTAGSERVER:END&gt;" namespace is "XTAGSERVER" and name "BEGIN".
   */
  public IXMLName getTagName();

}
