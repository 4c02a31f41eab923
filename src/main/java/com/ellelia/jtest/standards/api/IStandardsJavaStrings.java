/*
 * Gathers string constants shared by Java rule code: qualified package and type names, bare type
 * and method names, comparison tokens, keywords, Javadoc tag names and a few other literals. Each
 * is a compile-time constant, so editing a literal changes it wherever it is referenced.
 */
package com.ellelia.jtest.standards.api;

/**
 * Strings used across multiple files for Java.
 */
public interface IStandardsJavaStrings
{

  ///////////////////////////////////////////////////////////////////////////////
  // PACKAGES

  String JAVAX_EJB_PKG_STR                          = "javax.ejb";
  /**
   * A fully qualified class name, unlike JAVAX_EJB_PKG_STR above, which names only a package.
   */
  String JAVAX_SECURITY_AUTH_LOGIN_LOGINCONTEXT_STR = "javax.security.auth.login.LoginContext";
  /**
   * Contains .* wildcards, so it reads as a regular expression; used with String.matches it
   * accepts e.g. javax.servlet.http.HttpServletRequest, and its unescaped dots match any
   * character.
   */
  String SERVLET_REQUEST_PACKAGE                    = "javax.servlet.*ServletRequest.*";
  /**
   * Simple names without package follow: Connection next to close, Transaction next to rollback.
   */
  String CONNECTION                                 = "Connection";
  String CLOSE                                      = "close";
  String ORG_HIBERNATE                              = "org.hibernate";
  String TRANSACTION                                = "Transaction";
  String ROLLBACK                                   = "rollback";
  String JAVA_ERROR                                 = "java.lang.Error";
  String RUNTIME_EXCEPTION                          = "java.lang.RuntimeException";
  String JAVA_IO_IOEXCEPTION                        = "java.io.IOException";
  String OBJ_OUTPUT_STREAM                          = "java.io.ObjectOutputStream";
  String SERIALIZABLE                               = "java.io.Serializable";
  String SECURITY_AUTH_SUBJECT_CLASS                = "javax.security.auth.Subject";
  String JAVA_LANG_EXCEPTION                        = "java.lang.Exception";
  String JAVA_LANG_THROWABLE                        = "java.lang.Throwable";

  ///////////////////////////////////////////////////////////////////////////////
  // CHARACTERS

  String SMALLER      = "<";
  /**
   * Holds the less-than-or-equal token despite its name; SMALLER is the plain less-than.
   */
  String SMALLER_THAN = "<=";
  String NOT_EQUAL    = "!=";
  String EQUAL        = "==";
  String NOT          = "!";

  ///////////////////////////////////////////////////////////////////////////////
  // STRINGS

  String STRICTFP                  = "strictfp";
  String VOID_KEYWORD              = "void";

  ///////////////////////////////////////////////////////////////////////////////
  // TAGS

  String JAVADOC_COMMENT           = "/**";
  /**
   * The leading space is part of the value.
   */
  String CLOSE_COMMENT_WITH_SPACE  = " */";
  String AUTHOR_TAG                = "@author";
  String DEPRECATED_TAG            = "@deprecated";
  String EXCEPTION_TAG             = "@exception";
  String LINK_TAG                  = "@link";
  String PARAM_TAG                 = "@param";
  String RETURN_TAG                = "@return";
  String SEE_TAG                   = "@see";
  String SERIAL_TAG                = "@serial";
  String SERIALDATA_TAG            = "@serialData";
  String SERIALFIELD_TAG           = "@serialField";
  String SINCE_TAG                 = "@since";
  String THROWS_TAG                = "@throws";
  String VERSION_TAG               = "@version";
  /**
   * From here to INVARIANT_TAG the tags are not part of the standard Javadoc tag set.
   */
  String CONCURRENCY_TAG           = "@concurrency";
  String PRE_TAG                   = "@pre";
  String POST_TAG                  = "@post";
  String INVARIANT_TAG             = "@invariant";

  ///////////////////////////////////////////////////////////////////////////////
  // OTHER JAVA CONSTANTS

  String SIMPLE_OBJECT_CLASS       = "Object";
  String JAVA_LANG_PKG             = "java.lang";
  /**
   * Holds the literal $none, dollar sign included.
   */
  String DBC_NONE                  = "$none";

}
