/*
 * Static helpers for connection rules. getSimpleName reduces a name expression to its last simple
 * name. isValidConnectionMethod tells whether an invocation's resolved method is one of a fixed
 * set of library methods. That set is a table from qualified type name to signature strings, built
 * once in the static initializer, and the lookup walks the declaring class's type hierarchy
 * against it.
 */
package com.ellelia.jtest.standards.rules.builtin.share;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ConnectionUtil 
{
  /**
   * Keys are qualified type names and values are sets of signatures written as name(parameter
   * types) with no spaces after commas, e.g.
   * newInputStream(java.nio.file.Path,java.nio.file.OpenOption[]); a lookup hits only when
   * getMethodDefinition(true) yields exactly this text.
   */
  private final static Map VALID_METHODS = new HashMap();
  
  static
  {
    Set meths = new HashSet();
    meths.add("getResourceAsStream(java.lang.String)");
    meths.add("getSystemResourceAsStream(java.lang.String)");
    VALID_METHODS.put(IJavaCommonTypeNames.JAVA_LANG_CLASSLOADER, meths);

    meths = new HashSet();
    meths.add("getChannel()");
    VALID_METHODS.put("java.io.FileOutputStream", meths);
    
    meths = new HashSet();
    meths.add("getErrorStream()");
    meths.add("getInputStream()");
    meths.add("getOutputStream()");
    VALID_METHODS.put("java.lang.Process", meths);

    meths = new HashSet();
    meths.add("getInputStream()");
    meths.add("getOutputStream()");
    VALID_METHODS.put("java.net.Socket", meths);

    meths = new HashSet <String>();
    meths.add("newInputStream(java.nio.file.Path,java.nio.file.OpenOption[])");
    VALID_METHODS.put("java.nio.file.Files", meths);
  }

  /**
   * Constructor.
   */
  private ConnectionUtil()
  {
    // prevents to create an instance of the class
  }

  /**
   * Strips parentheses, then returns the last simple name of a qualified name or the
   * name itself for a simple name. Any other expression or null input gives null.
   */
  public static IXSimpleName getSimpleName(IXExpression exp) 
  {
    IXSimpleName sn = null;
    if(exp != null)
    {
      exp = exp.getRidOfParenthesizedExpression();

      if(exp.getNodeType() == IXASTNode.QUALIFIED_NAME) {
        sn = ((IXQualifiedName)exp).getName();
      }
      else if(exp.getNodeType() == IXASTNode.SIMPLE_NAME) {
        sn = (IXSimpleName)exp;
      }
    }
    return sn;
  }

  public static boolean isValidConnectionMethod(IXMethodInvocation mv) 
  {
    IXMethodBinding mbind = mv.resolveMethodBinding();
    // An unresolved method or declaring class yields false.
    if(XASTNodeUtil.isNullBinding(mbind)) {
      return false;
    }
    
    IXTypeBinding declType = mbind.getDeclaringClass();
    if(XASTNodeUtil.isNullBinding(declType)) {
      return false;
    }
    
    String sig = mbind.getMethodDefinition(true);
    List hier = declType.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
    final int size=hier.size();
    // Each type in the hierarchy is tried in turn, so getInputStream() declared in a Socket
    // subclass whose hierarchy list contains java.net.Socket still matches the Socket entry; the
    // first hit returns true.
    for(int i = 0; i<size; i++)
    {
      IXTypeBinding tbind = (IXTypeBinding)hier.get(i);

      Set validMeths = (Set)VALID_METHODS.get(tbind.getQualifiedName());
      if(validMeths != null && validMeths.contains(sig))
      {
        return true;
      }
    }
    return false;
  }
}
