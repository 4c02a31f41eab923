/*
 * Defines the Java-specific tainted-data categories as static instances of this class and gathers
 * categories into two arrays with findAllCategories. Each call passes a matcher from the base
 * class and both TaintedDataCategory and this class: the first array uses
 * TAINTED_DATA_SOURCES_MATCHER and the second uses DANGEROUS_APIS_MATCHER. Static fields are
 * initialized from top to bottom, so where each array sits relative to the category constants
 * decides which constants are already assigned when that array is built.
 */
package com.ellelia.jtest.flowanalyzer.models.security;

import com.ellelia.xtest.common.matchers.ISimpleMatcher;
import com.ellelia.xtest.language.api.models.security.TaintedDataCategory;

/**
 * Tainted data categories specific to Java
 */
@SuppressWarnings("PMD.AvoidDuplicateLiterals")
public class JavaTaintedDataCategory extends TaintedDataCategory {

  /**
   * Protected, so the constants below can be created here, while code outside this package that
   * does not subclass this class cannot make instances. Each constant is a separate object.
   */
  protected JavaTaintedDataCategory() {
    // This descendant class is used by findAllCategories, below.
  }

  /**
   * The superclass is initialized first, so TaintedDataCategory's static fields are set by now.
   * Every category constant declared below in this class is still null while this array is built.
   */
  @SuppressWarnings({"PMD"})
  public static final TaintedDataCategory[] JAVA_TAINTED_DATA_SOURCES = findAllCategories(
      TAINTED_DATA_SOURCES_MATCHER, new Class[] { TaintedDataCategory.class, JavaTaintedDataCategory.class });

  /**
   * The six ECSAPI output variants appear here and again as DANGEROUS_API_SENSITIVE_ECSAPI*
   * further down. Both sets must stay above JAVA_DANGEROUS_APIS so that they are assigned before
   * it is built.
   */
  @SuppressWarnings({"PMD"})
  public static final TaintedDataCategory DANGEROUS_XSS_ECSAPI = new JavaTaintedDataCategory();
  @SuppressWarnings({"PMD"})
  public static final TaintedDataCategory DANGEROUS_XSS_ECSAPI_RTF = new JavaTaintedDataCategory();
  @SuppressWarnings({"PMD"})
  public static final TaintedDataCategory DANGEROUS_XSS_ECSAPI_XML = new JavaTaintedDataCategory();
  @SuppressWarnings({"PMD"})
  public static final TaintedDataCategory DANGEROUS_XSS_ECSAPI_WEBPAGE = new JavaTaintedDataCategory();
  @SuppressWarnings({"PMD"})
  public static final TaintedDataCategory DANGEROUS_XSS_ECSAPI_VOICEXML = new JavaTaintedDataCategory();
  public static final TaintedDataCategory DANGEROUS_XSS_ECSAPI_WML = new JavaTaintedDataCategory();

  public static final TaintedDataCategory DANGEROUS_XSS_GWTAPI = new JavaTaintedDataCategory();

  @SuppressWarnings({"PMD.AvoidDuplicateLiterals"})
  public static final TaintedDataCategory DANGEROUS_API_XPATH_W3C = new JavaTaintedDataCategory();
  @SuppressWarnings({"PMD.AvoidDuplicateLiterals"})
  public static final TaintedDataCategory DANGEROUS_API_XPATH_JAVAX = new JavaTaintedDataCategory();
  @SuppressWarnings({"PMD.AvoidDuplicateLiterals"})
  public static final TaintedDataCategory DANGEROUS_API_XPATH_APACHE = new JavaTaintedDataCategory();
  @SuppressWarnings({"PMD.AvoidDuplicateLiterals"})
  public static final TaintedDataCategory DANGEROUS_API_XPATH_JAXEN = new JavaTaintedDataCategory();
  public static final TaintedDataCategory DANGEROUS_API_JXPATH = new JavaTaintedDataCategory();

  public static final TaintedDataCategory DANGEROUS_API_SENSITIVE_AWT = new JavaTaintedDataCategory();
  public static final TaintedDataCategory DANGEROUS_API_SENSITIVE_SWING = new JavaTaintedDataCategory();
  public static final TaintedDataCategory DANGEROUS_API_SENSITIVE_SWT = new JavaTaintedDataCategory();
  public static final TaintedDataCategory DANGEROUS_API_SENSITIVE_JFACE = new JavaTaintedDataCategory();

  @SuppressWarnings({"PMD"})
  public static final TaintedDataCategory DANGEROUS_API_SENSITIVE_ECSAPI = new JavaTaintedDataCategory();
  @SuppressWarnings({"PMD"})
  public static final TaintedDataCategory DANGEROUS_API_SENSITIVE_ECSAPI_RTF = new JavaTaintedDataCategory();
  @SuppressWarnings({"PMD"})
  public static final TaintedDataCategory DANGEROUS_API_SENSITIVE_ECSAPI_XML = new JavaTaintedDataCategory();
  @SuppressWarnings({"PMD"})
  public static final TaintedDataCategory DANGEROUS_API_SENSITIVE_ECSAPI_WEBPAGE = new JavaTaintedDataCategory();
  @SuppressWarnings({"PMD"})
  public static final TaintedDataCategory DANGEROUS_API_SENSITIVE_ECSAPI_VOICEXML = new JavaTaintedDataCategory();
  public static final TaintedDataCategory DANGEROUS_API_SENSITIVE_ECSAPI_WML = new JavaTaintedDataCategory();

  public static final TaintedDataCategory DANGEROUS_API_SENSITIVE_PRINT_WRITER = new JavaTaintedDataCategory();

  public static final TaintedDataCategory DANGEROUS_API_LOG_FORGING = new JavaTaintedDataCategory();

  public static final TaintedDataCategory VALIDATED_DATA_GWTAPI = new JavaTaintedDataCategory();

  /**
   * Declared last, so every category constant in this class has been assigned before
   * findAllCategories receives this class. A constant added below this field would still be null
   * when the array is built.
   */
  @SuppressWarnings({"PMD"})
  public static final TaintedDataCategory[] JAVA_DANGEROUS_APIS = findAllCategories(
      DANGEROUS_APIS_MATCHER, new Class[] { TaintedDataCategory.class, JavaTaintedDataCategory.class });

}
