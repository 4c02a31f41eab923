/*
 * Reports calls to synchronized methods made inside a loop. The resolved binding's modifiers
 * decide whether the callee is synchronized, and getEnclosingNode with the loop node types then
 * finds the loop around the call. A call in the iterable of an enhanced for, or in the
 * initializers of a for statement, is not reported because that code runs once. A call anywhere
 * else in the loop is reported at the call's position, with the method name in the message.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXNodeType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SYN extends JavaRule
{
  private final class ToStringChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check(Node node, IXASTNode javaNode)
    {
      IXMethodInvocation methInv = (IXMethodInvocation)javaNode;
      IXMethodBinding mbind = methInv.resolveMethodBinding();
            
      ArrayList<JtestError> errors = new ArrayList<JtestError>();
      // Calls whose binding isNullBinding accepts are skipped before getModifiers is read.
      if(isNullBinding(mbind)) {
        return ICheckerType.FALSE;
      }
      
      int mods = mbind.getModifiers();
      if(XModifierUtil.isSynchronized(mods)){
        // loopParent is the node returned for the loop types; null means the call is not within a
        // loop.
        IXASTNode loopParent = methInv.getEnclosingNode(IXNodeType.LOOPS);

        //not inside a loop
        if(loopParent == null){
          return ICheckerType.FALSE;  
        }
        // The iterable expression of an enhanced for is evaluated once, so a call found in it,
        // e.g. for (X x : list.items()) with items synchronized, is not reported.
        if(loopParent.getNodeType() == IXNodeType.ENHANCED_FOR_STATEMENT) {
          //check to see that we are not within the foreach iteratable
          IXEnhancedForStatement forState = (IXEnhancedForStatement) loopParent;
          IXExpression iterable = forState.getExpression();
          List methInitList = iterable.findNodes(new int[]{IXNodeType.METHOD_INVOCATION});
          Iterator methInitIterator = methInitList.iterator();
          while(methInitIterator.hasNext()) {
            IXMethodInvocation meth = (IXMethodInvocation)methInitIterator.next();
            if(meth.equals(methInv)){
              return ICheckerType.FALSE;
            }
          }
        }

        // Only the initializers are exempt; calls in a for condition or its updaters run on every
        // iteration and are still reported.
        if(loopParent.getNodeType() == IXNodeType.FOR_STATEMENT){
          IXForStatement forState = (IXForStatement) loopParent;
          
          //make sure we are not in the for-loop initiatializers
          List<IXExpression> initList = forState.initializers();
          Iterator<IXExpression> initIterator = initList.iterator();
          while(initIterator.hasNext()){
            IXExpression init = initIterator.next();
            List methInitList = init.findNodes(new int[]{IXNodeType.METHOD_INVOCATION});
            Iterator methInitIterator = methInitList.iterator();
            while(methInitIterator.hasNext()){
              IXMethodInvocation meth =(IXMethodInvocation)methInitIterator.next();
              if(meth.equals(methInv)){
                return ICheckerType.FALSE;
              }
            }
          }
        }
        
        if((loopParent != null)){
          // One error per call, placed at the invocation, with the method's simple name passed as
          // the message argument.
          errors.add(new JtestError(getPosition(methInv), 
                                    getErrorMessage(1, methInv.getName().getIdentifier())));
          node.setAttribute("ERRORS", errors);
          return ICheckerType.TRUE;
        }
      }
      return ICheckerType.FALSE;        
    }
  }
  
  /**
   * Head node types: the checker runs once for each method invocation.
   */
  private static final int[] METH_INVS = {IXNodeType.METHOD_INVOCATION};
  
  public SYN(JtestRuleTemplate ruleTemplate)
  {
        super(ruleTemplate);
  }
   
  @Override
  protected void build(Node head_node) 
  {
    head_node.setNodeChecker(new ToStringChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() 
  {
    return METH_INVS;
  }
  
}
