package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;

public final class CryptoUtil
{

  private CryptoUtil()
  {
    // do nothing
  }
  
  /**
   * Returns <code>true</code> if mbind is a getInstance method
   * with one or two parameters.
   * @param mbind the method binding to check
   * @return <code>true</code> if mbind is a getInstance method
   * with one or two parameters.
   */
  public static boolean isGetInstanceMethod(IXMethodBinding mbind)
  {
    // Only the name and the number of parameters are checked, not the declaring class. Any
    // getInstance taking one or two parameters matches, and one with zero or three does not.
    if (XASTNodeUtil.isNullBinding(mbind) || !"getInstance".equals(mbind.getName())) //$NON-NLS-1$
    {
      return false;
    }
    
    int length = mbind.getParameterTypes().length;
    if (length != 1 && length != 2) // one parameter or two parameters
    {
      return false;
    }

    return true;
  }
    
  /**
   * Returns the name of the algorithm given as the first argument of the method invocation,
   * or null if the name could not be determined.
   * 
   * @param methInv the method invocation expression
   * @return the String name of the algorithm
   */
  public static String getAlgorithmName(IXMethodInvocation methInv)
  {
    // This requires at least one argument, otherwise get(0) throws. The check above guarantees
    // that when the binding belongs to this invocation.
    IXExpression cryptArg = methInv.arguments().get(0);
    Object alg = null;
    try 
    {
      alg = ExprEvaluateUtil.evaluateString(cryptArg);
    }
    catch (Exception e){
      //do not care
    }
    // An evaluation that throws, or that does not yield a String constant (for example a variable
    // set at run time), gives null.
    if(!(alg instanceof String))
    {
      return null;
    }
    
    return (String)alg;
  }

}
