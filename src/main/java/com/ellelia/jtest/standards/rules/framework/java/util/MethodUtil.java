package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;

/*******************************************************************
 * Utilities for managing method expressions.
 */
public class MethodUtil
{
  private MethodUtil()  {}

  /**
   * Determines whether the invoked method matches one of the given
   * type / method name pairs.
   * @param methodInvocation the IXMethodInvocation denoting the method call statement.
   * @param asCheckedTypes String array containing the qualified type names.
   * @param asCheckedMethods String array containing method name regular expressions,
   * one for each entry of asCheckedTypes.
   * @return true if the receiver type equals one of the types and the method name
   * matches the corresponding regular expression.
   */
  public static boolean isCheckedMethod(IXMethodInvocation methodInvocation,
                                        String[] asCheckedTypes,
                                        String[] asCheckedMethods)
  {
    // Get the expression for which method() is being called.
    IXExpression expr = methodInvocation.getExpression();
    if (expr == null) {
      // Unqualified call: no receiver type to compare.
      return false;
    }
    IXTypeBinding           typeBind = expr.resolveTypeBinding();
    if (!JtestRule.isNullBinding(typeBind)) {
      // The erasure drops type arguments, so a receiver of type List<String> compares by its raw
      // type name.
      String sQN = typeBind.getErasure().getQualifiedName2();
      String sName = methodInvocation.getName().getIdentifier();
      // The two arrays are paired by index, so asCheckedMethods must be at least as long as
      // asCheckedTypes. A type listed twice can match through either of its patterns.
      for ( int i = 0; i < asCheckedTypes.length; i++ ) {
        if ( sQN.equals(asCheckedTypes[i]) ) {
          if ( JtestRule.isValidRegExp(asCheckedMethods[i], sName, false) ) {
            return true;
          }
        }
      }
    }
    return false;
  }

}
