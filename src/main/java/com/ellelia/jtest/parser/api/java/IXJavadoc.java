package com.ellelia.jtest.parser.api.java;

import java.util.List;

/**
 * The node element javadoc
 *
 */
public interface IXJavadoc extends IXComment {

  /**
   * Get java doc header
   *
   * @return header
   */
  public IXJavadocHeader getHeader();

  /**
   * Get java doc tags, including line break
   *
   * @return tags
   */
  public List<IXJavadocTag> getTags();

  /**
   * <p>
   * Gets all the tags whose type is <code>typeName</code>.
   * <p>
   * And case insensitive when compare the type.
   *
   * @param typeName tag type name
   * @return A List of IJavadocTag or empty List if it hasn't any tag of type typeName .
   */
  public List<IXJavadocTag> getTags(String typeName);

  /**
   * <p>
   * Gets all the tags whose type is <code>typeName</code>.
   * <p>
   * And case insensitive when compare the type.
   *
   * @param typeNames String[], tag type name
   * @return A List of IJavadocTag or empty List if it hasn't any tag of type typeName .
   */
  public List<IXJavadocTag> getTags(String[] typeNames);

  /**
   * get java doc elements, including tag and other elements
   *
   * @return java doc list
   */
  public List getJavadocElements();

  /**
   * Deprecated only on javadoc nodes. The header, tags and elements accessors give the same
   * content already split up.
   */
  @Override
  @Deprecated
  public String getComment();

  /**
   * Text of the comment body as one string, without the header and tag structure.
   */
  public String getBody();

  /**
   * Return completed tags.
   *
   * @param backQuoteFlag Add char('`') when it's an incomplete tag
   * @param lowerCase Automatically turned into character covered by lowercase character
   * @param trimLeft Trim the left <code>{</code>
   * @return completedTag tag string in new format
   */
  public List<IXJavadocTag> getCompleteJavadocTags(boolean backQuoteFlag, boolean lowerCase,
      boolean trimLeft);

  /**
   * Return completed tags.
   *
   * @param backQuoteFlag Add char('`') when it's an incomplete tag
   * @param lowerCase Automatically turned into character covered by lowercase character
   * @return completedTag tag string in new format
   */
  public List<IXJavadocTag> getCompleteJavadocTags(boolean backQuoteFlag, boolean lowerCase);

  /**
   * get completed tags without lower case
   *
   * @param backQuoteFlag backQuote is enable
   * @return completedTag
   */
  public List<IXJavadocTag> getCompleteJavadocTags(final boolean backQuoteFlag);

  /**
   * Get replaced javadoc.<br>
   *
   * It find all tags for each tag in original java doc,<br>
   * Then the tag will be replaced with the code in javadoc tag newTagList.
   *
   * @param newPrologueCode the new user description
   * @return {@link String}
   */
  public String replaceUserDescriptionInJavadoc(String newPrologueCode);
}
