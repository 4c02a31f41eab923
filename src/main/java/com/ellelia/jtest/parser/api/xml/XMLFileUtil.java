/*
 * Sorts files and extensions into HTML, XHTML, XML or any of these, by exact, case-sensitive
 * string matches on the extension that FileUtil takes from the file's resource. The file-based
 * checks return false for null and pass the extension to the extension checks.
 */
package com.ellelia.jtest.parser.api.xml;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.xtest.common.io.FileUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class XMLFileUtil {
  /**
   * Private constructor: the class offers only static checks.
   */
  private XMLFileUtil() {
  }

  /**
   * Holds xml, xhtml and html but not htm; isXMLFile drops html again by excluding HTML files.
   */
  public static final Set<String> EXTENSIONS = Collections.unmodifiableSet(new HashSet<String>(
    Arrays.asList("xml", "xhtml", "html")));

  public static boolean isHTMLFile(IFile file) {
    if (file == null)
      return false;

    final String ext = FileUtil.getExtension(file.getResource());
    return isHTMLLikeExtension(ext);
  }

  /**
   * A null extension gives false, because equals on a string literal is false for null.
   */
  public static boolean isHTMLLikeExtension(String ext) {
    if (!"htm".equals(ext) && !"html".equals(ext)) {
      return false;
    }
    return true;
  }

  public static boolean isXHtmlFile(IFile file) {
    if (file == null)
      return false;

    final String ext = FileUtil.getExtension(file.getResource());
    return isXMLLikeExtension(ext);
  }

  public static boolean isXMLFamily(IFile file) {
    if (file == null)
      return false;
    if (isXMLFile(file) || isHTMLFile(file))
      return true;
    return false;
  }

  /**
   * Accepts htm, html, xhtml, xhtm and xml; html also matches through EXTENSIONS.
   */
  public static boolean isXMLFamilyLikeExtension(String ext) {
    if (isHTMLLikeExtension(ext) || isXMLLikeExtension(ext) || EXTENSIONS.contains(ext)) {
      return true;
    }
    return false;
  }

  public static boolean isXMLFile(IFile file) {
    if (file == null)
      return false;

    final String ext = FileUtil.getExtension(file.getResource());
    // For html, EXTENSIONS matches but isHTMLFile is true, so the result is false; xml, xhtml and
    // xhtm give true.
    if ((EXTENSIONS.contains(ext) || isXHtmlFile(file)) && !isHTMLFile(file)) {
      return true;
    }

    return false;
  }

  /**
   * Matches only xhtml and xhtm, case-sensitively. Plain xml is not matched here;
   * isXMLFamilyLikeExtension accepts it through EXTENSIONS.
   */
  public static boolean isXMLLikeExtension(String ext) {
    if (!"xhtml".equals(ext) && !"xhtm".equals(ext)) {
      return false;
    }
    return true;
  }

}
