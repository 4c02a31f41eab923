/*
 * Computes a numeric value for a variable binding and caches it through AbstractResultsCache,
 * which is created with size 1000. computeResult tries three sources in order: an expression
 * passed as the second argument, then the binding's field constant value, then the initializer of
 * its declaration fragment. An expression that refers to the variable itself is not evaluated.
 * Results are keyed by ExprEvaluateUtil.getVariableKey of the binding alone.
 */
package com.ellelia.jtest.parser.api.internal;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.xtest.common.cache.AbstractResultsCache;

import java.util.List;

public class ConstantsTableCache extends AbstractResultsCache  implements IJtestLogger {
      
  private final static int SIZE = 1000;

  /**
   * Constructor.
   */
  public ConstantsTableCache()
  {
    super(SIZE, -1);
  }

  /**
   * Check if a binding is initialized by itself
   * @param vbind
   * @param expr
   * @return true if initialized by itself
   */
  private static boolean isInitializedBySelf(IXVariableBinding vbind, IXExpression expr) {
    
    // Any simple name in the expression that resolves to the same binding makes evaluation
    // circular; for example, x in "x + 1" when x is the variable being evaluated.
    List nodes = expr.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
    for(int i=0;i<nodes.size();i++) {
      
      IXSimpleName sn = (IXSimpleName)nodes.get(i);
      IXBinding bind = sn.resolveBinding();
      if(!XASTNodeUtil.isNullBinding(bind)) {
        
        if(bind.equals(vbind)) {
          
          StaticLogger.debug("Recursive initialization detected, returning true");
          return true;
        }
      }
    }
    
    return false;
  }
    
  @Override
  protected Object computeResult(Object[] args)
  {
    
    IXVariableBinding vbind = (IXVariableBinding)args[0];
    
    debug("Attempting to evaluate: " + vbind);
     
    //an assigned expression may be passed as the second argument
    if (args.length == 2) {
      
      IXExpression assignExpr = (IXExpression) args[1];
      
      debug("assignExpr: " + assignExpr);      
      // If the passed expression is null or refers to itself, execution falls through to the other
      // sources instead of returning.
      if (assignExpr != null && !isInitializedBySelf(vbind, assignExpr)) {
        
        //compute
        try {
          debug("Calling ExprEvaluateUtil.evaluate()");
          // Any failure while evaluating the passed expression returns null without trying the
          // other sources.
          return ExprEvaluateUtil.evaluate(assignExpr);
        } catch (Exception e) {
          return null;
        }
      } 
    }

    //no usable assigned expression, try to get the ConstantValue
    try {      
      // Byte, Short, Integer and Long values become long, other numbers become double, and char
      // becomes its code as a long. For example, Integer 7 gives 7L and Float 1.5f gives 1.5.
      // Other constant types fall through to the declaration check.
      Object constantValue = vbind.getFieldConstantValue();
      if (constantValue != null) {
        if (constantValue instanceof Number) {
          if(constantValue instanceof Byte || constantValue instanceof Short || constantValue instanceof Integer 
              || constantValue instanceof Long) {
            return ((Number)constantValue).longValue();
          }
         return ((Number)constantValue).doubleValue();
        } else if (constantValue instanceof Character) {
          return (long)((Character)constantValue).charValue();
        }     
      }
    } catch(NumberFormatException e) {
      // Ignore
    }
    //nothing found for the vbind, check the declarationFragment
    IXVariableDeclarationFragment fragment = null;     
    // Any exception here, including a cast failure when the declaration is not a fragment, leaves
    // fragment null and the result null.
    try {
      fragment = (IXVariableDeclarationFragment) vbind.getVariableDeclaration();
    }
    catch (Exception e) {
      // Ignore
    }
    if (fragment == null) {
      return null;
    }
    //compute
    IXExpression initializer = ExprEvaluateUtil.findExpression(fragment.getInitializer());
    if (initializer != null && !isInitializedBySelf(vbind, initializer)) {
      try {
        debug("Calling ExprEvaluateUtil.evaluate()");
        return ExprEvaluateUtil.evaluate(initializer);
      }
      catch (ValueCannotBeResolvedException | VariableException e) {
        return null;
      }
    }
    return null;
  }

  @Override
  protected Object upToDateCriteria(Object[] args)
  {
    return null;
  }

  @Override
  protected Object upToDateCriteriaForResult(Object result)
  {
    return null;
  }
  
  @Override
  protected Object getKey(Object[] args) {
    // The key ignores args[1], so calls with different assigned expressions for the same binding
    // share one key.
    IXVariableBinding vbind = (IXVariableBinding) args[0];
    return ExprEvaluateUtil.getVariableKey(vbind);
  }
}
