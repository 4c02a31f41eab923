/*
 * Reports calls to a queue's single-argument, boolean-returning add method, optionally only when
 * the queue was built with a capacity argument. QueueAddChecker runs on each type declaration,
 * skips sources that StandardsUtil.isJdk14OrPrevious flags, and scans the type for method
 * invocations. isQueueAdd passes each call through tests on name, return type, parameter, receiver
 * and Queue hierarchy. When build has set _checkBounded, it also calls isBounded, which traces the
 * receiver back to a constructor call. The errors found for a type are left in the node's ERRORS
 * attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AQA extends AbstractParameterizedRule implements IJtestLogger {

  private final class QueueAddChecker implements IJavaNodeChecker, IJtestLogger {

    @Override
    public CheckType.CType check(Node node, IXASTNode javaNode) {
      // Older source levels are skipped before any scanning takes place.
      if (StandardsUtil.isJdk14OrPrevious(javaNode)) {
        return FALSE;
      }
      IXTypeDeclaration xtd = (IXTypeDeclaration) (javaNode);
      List<JtestError> errors = new ArrayList<JtestError>();
      List<IXMethodInvocation> xmis = xtd.findNodes(new int[] {
        IXASTNode.METHOD_INVOCATION});
      for (Iterator<IXMethodInvocation> iter = xmis.iterator(); iter.hasNext();) {
        IXMethodInvocation xmi = iter.next();
        if (!isQueueAdd(xmi)) {
          continue;
        }
        // The error is placed on the receiver expression, and the receiver's text fills the
        // message; isQueueAdd has already rejected calls that have no receiver.
        IXExpression xe = xmi.getExpression();
        if (xe != null) {
          errors.add(new JtestError(getPosition(xe), getErrorMessage(1, xe.toString())));
        }
      }
      if (errors.size() > 0) {
        node.setAttribute("ERRORS", errors);
        return TRUE;
      }
      return FALSE;
    }

    /**
     * Finds the expression that gave the variable its value. That is the declaration's initializer
     * if there is one; otherwise it is the right side of the first assignment in the enclosing
     * type whose left side resolves to the same declaration binding. A declaration that cannot be
     * loaded because of a parse or big-file error is logged and gives null.
     */
    private IXExpression getInitializer(IXVariableBinding ixvb) {
      IXVariableDeclaration xvd;
      try {
        xvd = ixvb.getVariableDeclaration();
      } catch (ParseException e) {
        xvd = null;
        error(e);
      } catch (BigFileException e) {
        xvd = null;
        error(e);
      }
      if (xvd != null) {
        IXExpression xe = xvd.getInitializer();
        if (xe != null) {
          return xe;
        }
        // Example: a field declared as Queue<T> q; and set in a constructor by q = new
        // ArrayBlockingQueue<>(8); has no initializer, so that assignment supplies the value.
        IXAbstractTypeDeclaration xatd = xvd.getEnclosingType2();
        List<IXAssignment> xas = xatd.findNodes(new int[] {
          IXASTNode.ASSIGNMENT});
        for (Iterator<IXAssignment> iter = xas.iterator(); iter.hasNext();) {
          IXAssignment xa = iter.next();
          IXExpression lhs = xa.getLeftHandSide();
          IXVariableBinding ixvb0 = getVariableBinding(lhs);
          if (isNullBinding(ixvb0)) {
            continue;
          }
          // Both bindings come from getVariableDeclarationBinding, so equality means the
          // assignment targets this same declared variable.
          if (ixvb0.equals(ixvb)) {
            return xa.getRightHandSide();
          }
        }
      }
      return null;
    }

    /**
     * Resolves a simple name, a qualified name or a field access such as this.q to the variable's
     * declaration binding. Other expression kinds, and names bound to something other than a
     * variable, give null.
     */
    private IXVariableBinding getVariableBinding(IXExpression xe) {
      IXBinding ixb = null;
      int nodeType = xe.getNodeType();
      if (nodeType == IXASTNode.SIMPLE_NAME) {
        ixb = ((IXSimpleName) xe).resolveBinding();
      } else if (nodeType == IXASTNode.QUALIFIED_NAME) {
        ixb = ((IXQualifiedName) xe).resolveBinding();
      } else if (nodeType == IXASTNode.FIELD_ACCESS) {
        IXSimpleName xsn = ((IXFieldAccess) xe).getName();
        ixb = xsn.resolveBinding();
      }
      if (isNullBinding(ixb) || ixb.getKind() != IXBinding.VARIABLE) {
        return null;
      }
      IXVariableBinding ixvb = (IXVariableBinding) ixb;
      // Normalizing to the declaration binding lets getInitializer compare bindings that come from
      // different references to one variable.
      ixvb = ixvb.getVariableDeclarationBinding();
      return ixvb;
    }

    /**
     * A constructor counts as taking a capacity when its first parameter is an integer type. For
     * example, new ArrayBlockingQueue<>(10) resolves to a constructor whose first parameter is int
     * and yields true. A no-argument constructor such as new LinkedList<>() yields false, as does
     * an unresolved one.
     */
    private boolean hasCapacityParameter(IXClassInstanceCreation xcic) {
      IXMethodBinding ixmb = xcic.resolveConstructorBinding();
      if (!isNullBinding(ixmb)) {
        IXTypeBinding[] ixtbs = ixmb.getParameterTypes();
        if (ixtbs.length > 0) {
          return ixtbs[0].isIntegerType();
        }
      }
      return false;
    }

    /**
     * The receiver counts as bounded only when it is itself a constructor call with a capacity, or
     * a variable whose initializer or first matching assignment is one. Any other receiver counts
     * as unbounded.
     */
    private boolean isBounded(IXExpression xe) {
      IXClassInstanceCreation xcic = null;
      int nodeType = xe.getNodeType();
      if (nodeType == IXASTNode.CLASS_INSTANCE_CREATION) {
        xcic = (IXClassInstanceCreation) xe;
      } else {
        IXVariableBinding ixvb = getVariableBinding(xe);
        if (isNullBinding(ixvb)) {
          return false;
        }
        IXExpression xe0 = getInitializer(ixvb);
        if (xe0 != null && xe0.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
          xcic = (IXClassInstanceCreation) xe0;
        }
      }
      if (xcic != null && hasCapacityParameter(xcic)) {
        return true;
      }
      return false;
    }

    /**
     * The receiver type qualifies when its interface hierarchy list contains java.util.Queue.
     */
    private boolean isQueue(IXTypeBinding ixtb) {
      List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
      return ixtb.isHierarchyContain(hierarchy, JAVA_UTIL_QUEUE);


    }


    /**
     * The tests return false at the first failure. A call with no explicit receiver, such as an
     * unqualified add(x) inside a queue subclass, is never reported.
     */
    private boolean isQueueAdd(IXMethodInvocation xmi) {
      IXMethodBinding ixmb = xmi.resolveMethodBinding();
      if (isNullBinding(ixmb)) {
        return false;
      }
      if (!AQA.ADD.equals(ixmb.getName())) {
        return false;
      }
      // isBooleanReturnType throws IllegalStateException when the return type does not resolve,
      // and that exception propagates out of check.
      if (!isBooleanReturnType(ixmb)) {
        return false;
      }
      if (!isTypeParameter(ixmb)) {
        return false;
      }
      IXExpression xe = xmi.getExpression();
      if (xe == null) {
        return false;
      }
      IXTypeBinding ixtb = xe.resolveTypeBinding();
      if (isNullBinding(ixtb)) {
        return false;
      }
      if (!isQueue(ixtb)) {
        return false;
      }
      // With CHECK_BOUNDED off, every qualifying queue add is reported; with it on, only calls on
      // a receiver traced to a capacity constructor are reported.
      if (_checkBounded) {
        if (!isBounded(xe)) {
          return false;
        }
      }
      return true;
    }

    private boolean isBooleanReturnType(IXMethodBinding method) {
      IXTypeBinding returnType = method.getReturnType();
      if (isNullBinding(returnType)) {
        throw new IllegalStateException("Could not resolve type");
      }
      return returnType.isBooleanType();
    }

    /**
     * Accepts add methods whose one parameter is the element type. If the declaring class has one
     * type argument, the parameter must equal it, so Queue<String>.add(String) passes. If it has
     * none, the parameter must be java.lang.Object, as with a raw Queue. Two or more type
     * arguments, or any parameter count other than one, fail.
     */
    private boolean isTypeParameter(IXMethodBinding ixmb) {
      IXTypeBinding[] ixtbs = ixmb.getParameterTypes();
      if (ixtbs.length != 1) {
        return false;
      }
      IXTypeBinding[] ixtbs0 = ixmb.getDeclaringClass().getTypeArguments();
      if (ixtbs0.length == 0) {
        String qn = ixtbs[0].getQualifiedName2();
        if (IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(qn)) {
          return true;
        }
      } else if (ixtbs0.length == 1) {
        if (ixtbs[0].equals(ixtbs0[0])) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * The rule runs once per type declaration, and each run scans all invocations found within that
   * declaration.
   */
  private static final int[] HEAD_NODES = new int[] { IXASTNode.TYPE_DECLARATION};

  public static final String CHECK_BOUNDED = "CHECK_BOUNDED";

  private static final String ADD = "add";

  private static final String JAVA_UTIL_QUEUE = "java.util.Queue";

  public static final boolean CHECK_BOUNDED_DEFAULT = true;

  /**
   * Copied from the store in build; false until then.
   */
  private boolean _checkBounded = false;

  public AQA(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    _checkBounded = getBooleanStoreValue(CHECK_BOUNDED);
    head_node.setNodeChecker(new QueueAddChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

}
