/*
 * Reports a call that passes an argument whose static type is not reifiable into the
 * variable-arity part of a method whose vararg element type is a type variable. build attaches the
 * checker and a default single-error display to the head node, and check runs on each method
 * invocation. The checker resolves the invoked method's declaration binding, gives up unless that
 * method is varargs and its last parameter's element type is a type variable, then scans arguments
 * from the vararg position onward. The first argument whose resolved type fails isReifiable is
 * recorded as a JtestError under the node's "ERROR" attribute, and TRUE is returned.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.List;

/**
 * Flags method invocations that pass a non-reifiable argument to a variable argument
 * parameter whose element type is a type variable.
 */
public class NRVA extends JavaRule {

  public NRVA(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node head_node) {
    head_node.setNodeChecker(new ReifiableVarargsChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  /**
   * The head nodes are the method invocation kinds listed in RulesUtil.METH_INV_TYPES.
   */
  protected int[] getHeadNodeTypes() {
    return RulesUtil.METH_INV_TYPES;
  }

  private final class ReifiableVarargsChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node node, IXASTNode javanode) {
      // only varargs methods whose vararg element type is a type variable
      IXMethodBinding ixmb = getVarargsMethodBinding(javanode);
      if (!isNullBinding(ixmb)) {
        IXTypeBinding[] ixtbs = ixmb.getParameterTypes();
        // A varargs method has at least one parameter, so start is the index of the vararg
        // parameter; for m(String s, T... ts) it is 1, and arguments 1 onward fill the vararg.
        int start = ixtbs.length - 1;
        IXTypeBinding vararg = ixtbs[start];
        // The vararg parameter's type is an array, so its element type is what gets tested against
        // isTypeVariable.
        if (vararg.isArray()) {
          vararg = vararg.getElementType();
        }

        if (!vararg.isTypeVariable()) {
          return FALSE;
        }
        
        // check its arguments			
        List<IXExpression> arguments = RulesUtil.getArguments(javanode);
        if (arguments != null) {
          // Only the first offending argument is used, so a call yields at most one error.
          IXExpression xe = getFirstNonReifiable(arguments, start);
          if (xe != null) {
            String name = ixmb.getName();
            // Message 1 takes the method name and is positioned on the offending argument, not on
            // the whole call.
            JtestError error = new JtestError(getPosition(xe), getErrorMessage(1, name));
            node.setAttribute("ERROR", error);
            return TRUE;
          }
        }
      }
      
      return FALSE;
    }

    private IXExpression getFirstNonReifiable(List xes, int startIndex) {
      int size = xes.size();
      // If the call passes nothing for the vararg, size equals start and the loop never runs, so
      // null is returned.
      for (int i = startIndex; i < size; i++) {
        IXExpression xe = (IXExpression) xes.get(i);
        IXTypeBinding ixtb = xe.resolveTypeBinding();
        // Arguments whose type cannot be resolved are skipped rather than reported.
        if (!isNullBinding(ixtb)) {
          if (!isReifiable(ixtb)) {
            // have one non-reifable type
            return xe;
          }
        }
      }
      
      return null;
    }
    
    private IXMethodBinding getVarargsMethodBinding(IXASTNode javanode) {
      // Nodes for which StandardsUtil.isJdk14OrPrevious is true never get a binding, so they are
      // never reported.
      if (!StandardsUtil.isJdk14OrPrevious(javanode)) {
        IXMethodBinding ixmb = RulesUtil.getMethodBindingIfAny(javanode);
        if (!isNullBinding(ixmb)) {
          // The declaration binding is tested, so the parameter types checked come from the
          // method's declaration rather than from the binding resolved at the call.
          ixmb = ixmb.getMethodDeclarationBinding();
          if (ixmb != null && ixmb.isVarargs()) {
            return ixmb;
          }
        }
      }
      return null;
    }
    
    private boolean isReifiable(IXTypeBinding ixtb) {
      if (ixtb.isArray()) {
        ixtb = ixtb.getElementType();
      }
      
      // Primitive and raw types count as reifiable.
      if (ixtb.isPrimitive() || ixtb.isRawType()) {
        return true;
      }
      
      // Type variables and generic types count as non-reifiable.
      if (ixtb.isTypeVariable() || ixtb.isGenericType()) {
        return false;
      }
      
      // A parameterized type is reifiable only if every type argument is an unbounded wildcard:
      // List<?> passes, while List<String> or List<? extends Number> returns false.
      if (ixtb.isParameterizedType()) {
        IXTypeBinding[] ixtbs = ixtb.getTypeArguments();
        for (int i = 0; i < ixtbs.length; i++) {
          IXTypeBinding ixtbArg = ixtbs[i];
          if (!ixtbArg.isWildcardType() || !isNullBinding(ixtbArg.getBound())) {
            return false;
          }
        }
      }
      
      // Any type that reaches this point, such as a plain non-generic class, counts as reifiable.
      return true;
    }
  }
}
