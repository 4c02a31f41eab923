/*
 * Base for rules that flag a call accepted by isFirstMethod whose result feeds straight into a
 * call accepted by isSecondMethod. Subclasses supply the two predicates; ChainedMethodChecker runs
 * on every method invocation and accepts either direct chaining, as in a.first().second(), or a
 * local variable assigned from the first call whose only other reference is the receiver of the
 * second call. A hit stores a JtestError on the node under ERROR, and build pairs the checker with
 * the single-error display.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.Iterator;
import java.util.List;

abstract class
ChainedMethodCallRule
extends JavaRule
{
  private final class ChainedMethodChecker implements IJavaNodeChecker
  {

    @Override
    public CheckType.CType check(
        Node node, IXASTNode javanode)
    {
      IXMethodInvocation methInv = (IXMethodInvocation)javanode;
      if (!isFirstMethod(methInv))
        return ICheckerType.FALSE;
      
      // The direct chain is tried first; only when both forms fail is nothing reported.
      if (!isNestedSecondMethod(methInv) && !isSecondMethodCalledLater(methInv))
        return ICheckerType.FALSE;
      
      IXSimpleName name = methInv.getName();
      String sName = name.getIdentifier();
      // Message 1 takes the first method's name and the error points at that name.
      JtestError error = new JtestError(getPosition(name), getErrorMessage(1, sName));
      node.setAttribute("ERROR", error);
      return ICheckerType.TRUE;
    }
    
    /**
     * Returns the receiving variable only when xastn is the whole right side or initializer: x =
     * first() gives x, while x = wrap(first()) gives null because the nearest assignment's right
     * side is the wrap call. A left side that is a field access or array element also gives null.
     */
    private IXSimpleName getAssignedName(IXASTNode xastn)
    {
      // assignment or variable declaration fragment
      IXASTNode assigned = xastn.getEnclosingNode(new int[]{IXASTNode.ASSIGNMENT, IXASTNode.VARIABLE_DECLARATION_FRAGMENT});
      
      if (assigned != null)
      {
        IXExpression expr;
        int nodeType = assigned.getNodeType();
        
        if (nodeType == IXASTNode.ASSIGNMENT)
        {
          IXAssignment assign = (IXAssignment)assigned;
          IXExpression lhs = assign.getLeftHandSide();
          IXExpression rhs = assign.getRightHandSide(); 
          
          // left side must be a simple name
          if (rhs.equals(xastn) && lhs.getNodeType() == IXASTNode.SIMPLE_NAME)
            return (IXSimpleName)lhs;
        }
        else if (nodeType == IXASTNode.VARIABLE_DECLARATION_FRAGMENT)
        {
          IXVariableDeclarationFragment decl = (IXVariableDeclarationFragment)assigned;
          expr = decl.getInitializer();
 
          if (expr != null && expr.equals(xastn))
            return decl.getName();
        }
      }
      
      return null;
    }
    
    private IXBlock getEnclosingMethodOrInitializer(IXASTNode xastn)
    {
      // A method body is preferred over an initializer block; a field initializer outside both
      // yields null and so no report.
      IXMethodDeclaration methDecl = xastn.getEnclosingMethod();
      if (methDecl != null)
      {
        return methDecl.getBody();
      }
          
      IXInitializer init = xastn.getEnclosingNode(new int[]{IXASTNode.INITIALIZER});
      if (init != null)
      {
        return init.getBody();
      }

      return null;
    }
    
    /**
     * Filters the block's simple names in place down to other uses of the same variable, dropping
     * unresolved names and the assigned name itself.
     */
    private List getMatchingReferences(IXBlock block, IXSimpleName source, IXVariableBinding vBind)
    {
      // all simple names in the block
      List names = block.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
      Iterator iter = names.iterator();
      
      while (iter.hasNext())
      {
        IXSimpleName name = (IXSimpleName)iter.next();
        IXBinding bind = name.resolveBinding();
        
        if (isNullBinding(bind) || !bind.equals(vBind) || name.equals(source))
          iter.remove();
      }
      
      return names;
    }
    
    /**
     * True when expr is the receiver of its nearest enclosing invocation and that invocation is a
     * second method; an argument position, as in x.second(first()), does not count.
     */
    private boolean isNestedSecondMethod(IXExpression expr)
    {
      IXMethodInvocation methInv0 = expr.getEnclosingNode(new int[]{IXASTNode.METHOD_INVOCATION});
      if (methInv0 != null)
      {
        IXExpression expr0 = methInv0.getExpression();

        if (expr0 != null && expr0.equals(expr))
          return isSecondMethod(methInv0);
      }

      return false;
    }
    
    private boolean isSecondMethodCalledLater(IXMethodInvocation methInv)
    {
      IXSimpleName name = getAssignedName(methInv);
      if (name == null)
        return false;
      
      IXVariableBinding vBind = RulesUtil.getVariableBinding(name);
      // Fields are not followed; only locals are searched within the enclosing body.
      if (isNullBinding(vBind) || vBind.isField())
        return false;
      
      IXBlock block = getEnclosingMethodOrInitializer(methInv);
      if (block != null)
      {
        List refs = getMatchingReferences(block, name, vBind);
        // Exactly one other reference is required: x = first(); x.second(); passes, while any
        // further use of x makes the count 2 and the check fails.
        if (refs.size() == 1)
        {
          IXSimpleName name0 = (IXSimpleName)refs.get(0);
          return isNestedSecondMethod(name0);
        }
      }
      
      return false;
    }
  }
  private static final int[] HEAD_NODES = {IXASTNode.METHOD_INVOCATION};

  
  protected 
  ChainedMethodCallRule(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }
  
  /**
   * Subclass predicates; the checker tests isFirstMethod on each invocation before anything else.
   */
  abstract boolean isFirstMethod(IXMethodInvocation methInv);
  
  abstract boolean isSecondMethod(IXMethodInvocation methInv);


  @Override
  protected void build(
      Node head_node)
  {
    head_node.setNodeChecker(new ChainedMethodChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }


  @Override
  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }
}
