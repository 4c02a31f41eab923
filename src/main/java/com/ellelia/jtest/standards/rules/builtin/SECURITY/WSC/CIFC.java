/*
 * Flags receiver-qualified clone() calls whose receiver is a non-final concrete class, or an array
 * of one, giving at most one error per invocation node. The checker first resolves the method
 * binding to confirm a no-argument clone and then resolves the receiver's type binding. It reduces
 * arrays to their element type, which also selects the second message. Primitive, interface,
 * abstract and final types are skipped.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

// Reports clone() calls on expressions whose type (or array element type) is a
// concrete class that is not final.
public class CIFC extends LicensedJavaRule {

  // method invocations
  private static final int[] HEAD_NODES = new int[] {IXASTNode.METHOD_INVOCATION};
  
  public CIFC(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new CloneFinalChecker());
    
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }
  
  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private final class CloneFinalChecker implements IJavaNodeChecker {
    
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception {
      IXMethodInvocation xmi = (IXMethodInvocation)javanode;
      IXExpression xe = xmi.getExpression();
      // A bare clone() with no receiver is skipped, as is any call that is not the zero-argument
      // clone.
      if(xe == null || !isCloneMethod(xmi)) {
        return FALSE;
      }      
      IXTypeBinding ixtb = xe.resolveTypeBinding();
      if(isNullBinding(ixtb)) {
        return FALSE;
      }      
      boolean bIsArray = ixtb.isArray();
      // For Foo[] a; a.clone(), the element type Foo is tested and message 2 is used; int[] stops
      // at the primitive check below.
      if(bIsArray) {
        ixtb = ixtb.getElementType();
      }
      if(ixtb.isPrimitive()) {
        return FALSE;
      }      
      int modifiers = ixtb.getModifiers();
      if(ixtb.isInterface() || XModifierUtil.isAbstract(modifiers)) {
        return FALSE;
      } else if(XModifierUtil.isFinal(modifiers)) {
        return FALSE;
      } else {
        // The receiver's source text and the type name fill the message, and the error is placed
        // at the receiver expression.
        String sErrorMessage = getErrorMessage(bIsArray ? 2 : 1, xe.toString(), ixtb.getName2());
        JtestError error = new JtestError(getPosition(xe), sErrorMessage);
        node.setAttribute("ERROR" , error);
        return TRUE;
      }
    }
    
    private boolean isCloneMethod(IXMethodInvocation xmi) {
      IXMethodBinding ixmb = xmi.resolveMethodBinding();
      // Overloads of clone that take arguments do not match.
      if(!isNullBinding(ixmb) && "clone".equals(ixmb.getName()) && ixmb.getParameterTypes().length == 0) {
        return true;
      } else {
        return false;
      }
    }
  }
}
