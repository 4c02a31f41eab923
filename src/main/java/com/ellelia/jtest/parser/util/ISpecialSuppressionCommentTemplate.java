package com.ellelia.jtest.parser.util;

/**
 * Template object for Special Suppression comments.
 * Each template has an associated rule id which will be suppressed.
 */
public interface ISpecialSuppressionCommentTemplate {
  /** Type of Javadoc */
  String JAVADOC_TYPE = "javadoc";
  /** Type of Single Line Comment */
  String SINGLE_TYPE = "single";
  /** Type of C-Style Comment */
  String CSTYLE_TYPE = "c-style";
  /** Type of Jsp Comment */
  String JSP_TYPE = "jsp";
  /**  Type of Property Comment */
  String PROP_TYPE = "properties";
  /**  Type of HTML Comment */
  String HTML_TYPE = "html";
  /**  Type of XML Comment */
  String XML_TYPE = "xml";

  //  types indexes  
  /** Index of Javadoc */
  int JAVADOC_INDEX = 1;
  /** Index of Single Line Comment */
  int SINGLE_INDEX = 2;
  /** Index of C-Style Comment */
  int CSTYLE_INDEX = 4;
  /** Index of Jsp Comment */
  int JSP_INDEX = 8;
  /** Index of Property Comment */
  int PROP_INDEX = 16;
  /** Index of HTML Comment */
  int HTML_INDEX = 32;
  /** Index of XML Comment */
  int XML_INDEX = 64;
  
  /**
   * Return id of rule to be suppressed.
   */
  String getRuleId();

  /**
   * Return <code>true</code> if template should be applied to JavaDoc comment.
   */
  boolean acceptJavadoc();

  /**
   * Return <code>true</code> if template should be applied to single line comment.
   */
  boolean acceptSingleLineComment();

  /**
   * Return <code>true</code> if template should be applied to C-Style comment.
   */
  boolean acceptCStyleComment();

  /**
   * Return <code>true</code> if template should be applied to jsp comment.
   */
  boolean acceptJspComment();

  /**
   * Return <code>true</code> if template should be applied to property comment.
   */
  boolean acceptPropComment();

  /**
   * Return <code>true</code> if template should be applied to html comment.
   */
  boolean acceptHTMLComment();

  /**
   * Return <code>true</code> if template should be applied to xml comment.
   */
  boolean acceptXMLComment();
  
  /**
   * Return template comment body.
   */
  String getBody();
}
