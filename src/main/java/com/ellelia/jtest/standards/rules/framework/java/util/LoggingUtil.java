package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.jtest.parser.api.exception.NullBindingException;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;

import java.util.List;
import java.util.Locale;

/****************************************************************
 * LoggingUtil - Miscellaneous utilities for logging functionality
 */
public final class  LoggingUtil
{

  private static final String LOG  = "org.apache.commons.logging.Log"; //$NON-NLS-1$
  private static final String LOG4J_CATEGORY  = "org.apache.log4j.Category"; //$NON-NLS-1$
  private static final String LOG4J_LEVEL    = "org.apache.log4j.Level"; //$NON-NLS-1$
  private static final String LOG4J_LOGGER   = "org.apache.log4j.Logger"; //$NON-NLS-1$
  private static final String LOG4J_PRIORITY = "org.apache.log4j.Priority"; //$NON-NLS-1$
  private static final String IS = "is"; //$NON-NLS-1$
  private static final String ENABLED = "Enabled"; //$NON-NLS-1$
  
  private   static final String UTIL_LOGGER = "java.util.logging.Logger"; //$NON-NLS-1$
  private   static final String UTIL_LEVEL  = "java.util.logging.Level"; //$NON-NLS-1$

  private LoggingUtil()
  {
  }

  /*
   * Returns whether the MethodBinding does some Log4J logging level checks.
   *
   * @param mbind The MethodBinding to get the Log4J logging level checks from.
   *
   * @return true if the method binding checks the logging level in Log4J.
   */
  static public boolean isLog4JLoggingLevelCheck(IXMethodBinding mbind)
  {
    // An unresolved declaring class returns false here rather than raising, so a call with
    // incomplete bindings is simply not treated as a level check.
    IXTypeBinding   xDeclClass = mbind.getDeclaringClass();
    if(XASTNodeUtil.isNullBinding(xDeclClass)) {
      return false;
    }
    
    String qualName = xDeclClass.getQualifiedName();
    String name = mbind.getName();
    // On Priority only the comparison methods count as checks, e.g.
    // level.isGreaterOrEqual(Priority.INFO); every other Priority method returns false.
    if (LOG4J_PRIORITY.equals(qualName)) {
      if (!("equals".equals(name) || "isGreaterOrEqual".equals(name))) { //$NON-NLS-1$ //$NON-NLS-2$
        return false;
      }
    }
    else if (LOG4J_LOGGER.equals(qualName) ||
             LOG4J_CATEGORY.equals(qualName) ||
             LOG.equals(qualName)) {
      // Any isXxxEnabled name qualifies, e.g. isDebugEnabled or isTraceEnabled. The empty branches
      // are deliberate matches that fall through to the final return true.
      if ((name.startsWith(IS) && name.endsWith(ENABLED))) {
      }
      else if ("isEnabledFor".equals(name) || "getLevel".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$
      }
      else {
        return false;
      }
    }
    else {
      return false;
    }
    return true;
  }
  

  /*
   * Returns whether the IXMethodBinding mbind does some Java.util Logging level Checks.
   *
   * @param mbind The IXMethodBinding to check for Java.util Logging level checks on.
   * return whether its doing level checks
   */
  static public boolean isUtilLoggingLevelCheck(IXMethodBinding mbind)
  {
    IXTypeBinding    declClass = mbind.getDeclaringClass();
    if(declClass == null) {
      return false;
    }
    
    String qualName = declClass.getQualifiedName();
    if (!UTIL_LOGGER.equals(qualName))
      return false;
    
    String name = mbind.getName();
    return (("getLevel".equals(name)) || //$NON-NLS-1$
            ("isLoggable".equals(name))); //$NON-NLS-1$
  }
  

  /*
   * Returns the java.util logging Level used in the method invocation itself
   */
  static public String getUtilLoggingLevel(IXMethodInvocation methInv, 
                                           IXMethodBinding mbind)
   {
    // Callers must pass a binding whose declaring class is resolved; unlike
    // isUtilLoggingLevelCheck, nothing is checked here before use.
    IXTypeBinding   declClass = mbind.getDeclaringClass();
    String qualName = declClass.getQualifiedName();
    if (!UTIL_LOGGER.equals(qualName))
      return null;
    
    String   name = mbind.getName();
    String logLevel = null;
    // These three methods take the Level as an argument, so it is read from the arguments. Other
    // methods carry it in their name: "fine" maps to "FINE", while a name such as "entering" gives
    // null.
    if (("log".equals(name)) || ("logp".equals(name)) || ("logrb".equals(name))) {
      logLevel = getLogLevel(methInv, true);
    }
    else {
      logLevel = getUtilLevel(name);
    }
    return logLevel;
  }
  

  /*
   * Returns the Log4J logging Level used in the method invocation itself.
   *
   * @param methInv The IXMethodInvocation to parse for any Log4J Logging level usage.
   * @param mbind   The IXMethodBinding to reference for the method invocation.
   *
   * @return the upper-case Log4J logging level name, or null if none is found.
   */
  static public String getLog4JLoggingLevel(IXMethodInvocation methInv,
                                            IXMethodBinding    mbind)
  {
    // The declaring class must be non-null, as nothing is checked here before use.
    String qualName = mbind.getDeclaringClass().getQualifiedName();
    String name = mbind.getName();
    if (!(LOG4J_CATEGORY.equals(qualName) ||
          LOG4J_LOGGER.equals(qualName) ||
          LOG.equals(qualName))) {
      return null;
    }
    String   logLevel = null;
    // log and l7dlog take the level as an argument; methods such as warn map by name ("warn" to
    // "WARN"), and a name like isDebugEnabled gives null.
    if ("log".equals(name) || "l7dlog".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$
      logLevel = getLogLevel(methInv, false);
    }
    else {
      logLevel = getLog4JLevel(name);
    }
    return logLevel;
  }
  
  /*
   * Parse the information inside the expression methInv to retrieve the logging level. If the
   * logging level is not explicitly defined inside the methInv, then return null to allow the more
   * efficient retrieval of the logging level when the actual logging methods are called.
   *
   * @param methInv The IXMethodInvocation to parse the arguments of.
   * @param isUtil  If isUtil, then we're parsing java.util logging.
   *                If it is a Log4J logging level check, then we're parsing Log4J logging.
   *
   * @return The logging level referred to in the method invocation, or null if not specified.
   */
  static private String getLogLevel(IXMethodInvocation methInv,
                                boolean            isUtil)
  {
    // Arguments of the Level type that are not IXName nodes, such as a method call returning a
    // Level, are skipped. If nothing qualifies the result is null.
    List<IXExpression>  args = methInv.arguments();
    int                 size = args.size();
    for (int i = 0; i < size; i++) {
      IXExpression expr = args.get(i);
      IXTypeBinding tbind = expr.resolveTypeBinding();
      if (XASTNodeUtil.isNullBinding(tbind))
        continue;
      
      String qualName = tbind.getQualifiedName();
      if (! (isUtil ? UTIL_LEVEL.equals(qualName) : LOG4J_LEVEL.equals(qualName)) )
        continue;
      
      if (!(expr instanceof IXName)) {
        continue;
      }
      IXBinding   bind = ((IXName) expr).resolveBinding();
      if (XASTNodeUtil.isNullBinding(bind)) {
        continue;
      }
      
      if (bind.getKind() == IXBinding.VARIABLE) {
        final IXVariableBinding   vbind = (IXVariableBinding) bind;
        String name = vbind.getName();
        // The search ends at the first Level-typed variable even when its name is not a level. A
        // local named lvl returns null without looking at later arguments, while Level.WARNING
        // gives "WARNING".
        return isUtil ? getUtilLevel(name) : getLog4JLevel(name);
      }
    }
    return null;
  }
  

  /*
   * Returns the util Logging Level if found in levelName
   *
   * @param levelName The String to check validity as a java util Logging level.
   *
   * @return The java util logging Level if levelName represents a valid var. Otherwise, returns null.
   */
  static public String getUtilLevel(String levelName)
  {
    // Upper-casing lets a constant name ("INFO") and a method name ("info") share one check.
    // levelName must not be null.
    levelName = levelName.toUpperCase(Locale.ROOT);
    if(!(("SEVERE".equals(levelName)) || //$NON-NLS-1$
      ("WARNING".equals(levelName)) || //$NON-NLS-1$
      ("INFO".equals(levelName)) || //$NON-NLS-1$
      ("CONFIG".equals(levelName)) || //$NON-NLS-1$
      ("FINE".equals(levelName)) || //$NON-NLS-1$
      ("FINER".equals(levelName)) || //$NON-NLS-1$
      ("FINEST".equals(levelName)))) { //$NON-NLS-1$
      return null;
    }
    return levelName;
  }

  /*
   * Returns the upper-case level name if levelName represents a valid LOG4J logging level.
   *
   * @param levelName The String to check validity as a Log4J logging level.
   *
   * @return The upper-case log level if levelName represents a valid var. Otherwise, returns null.
   */
  static public String getLog4JLevel(String levelName)
  {
    // Same case folding as getUtilLevel, so "debug" and "DEBUG" both return "DEBUG".
    levelName = levelName.toUpperCase(Locale.ROOT);
    if(!(("FATAL".equals(levelName)) || //$NON-NLS-1$
      ("ERROR".equals(levelName)) || //$NON-NLS-1$
      ("WARN".equals(levelName)) || //$NON-NLS-1$
      ("INFO".equals(levelName)) || //$NON-NLS-1$
      ("DEBUG".equals(levelName)) || //$NON-NLS-1$
      ("TRACE".equals(levelName)))) { //$NON-NLS-1$
      return null;
    }
    return levelName;
  }

  /*
   * Returns whether the IXMethodBinding mbind is a java.util.logger log (where you decide on the Level)
   *
   * @param mbind The mbind to check for being a generic java util Logger method
   */
  static public boolean isGenericUtilLoggingMethod(IXMethodBinding mbind)
    throws NullBindingException {
    IXTypeBinding   xDeclaringClass = mbind.getDeclaringClass();
    // Unlike the level-check methods, an unresolved declaring class raises NullBindingException,
    // so callers can tell "unknown" apart from "not a logging call".
    if(xDeclaringClass == null) {
      throw new NullBindingException();
    }
    String declClass = xDeclaringClass.getQualifiedName();
    if(declClass == null) {
      return false;
    }
    
    if (!UTIL_LOGGER.equals(declClass))
      return false;
    
    String   name = mbind.getName();
    return (("log".equals(name)) || //$NON-NLS-1$
            ("logp".equals(name)) || //$NON-NLS-1$
            ("logrb".equals(name))); //$NON-NLS-1$
  }
  

  /*
   * Returns whether the MethodBinding is a Log4J logger/Category method (that doesn't check
   * for a particular level) and actually performs the logging.
   *
   * @param mbind The MethodBinding to check for being a generic Log4J log method.
   *
   * @return true if the method binding is a general Log4J method.
   */
  static public boolean isGenericLog4JLoggingMethod(IXMethodBinding mbind)
    throws NullBindingException {
    IXTypeBinding   xDeclaringClass = mbind.getDeclaringClass();
    if(xDeclaringClass == null) {
      throw new NullBindingException();
    }
    String sDeclClass = xDeclaringClass.getQualifiedName();
    if(sDeclClass == null) {
      return false;
    }
    // Only Category is compared here, whereas getLog4JLoggingLevel also accepts Logger and Log.
    if(!(LOG4J_CATEGORY.equals(sDeclClass))) {
        return false;
    }
    String   name = mbind.getName();
    return (("log".equals(name)) || //$NON-NLS-1$
            ("l7dlog".equals(name))); //$NON-NLS-1$
  }

}
