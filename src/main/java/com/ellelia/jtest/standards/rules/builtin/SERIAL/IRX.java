/*
 * Reports readExternal methods in java.io.Externalizable types when the first assignment to a
 * non-static field is not guarded by an if that tests a boolean field. build links two nodes. A
 * TypeChecker on the type-declaration head passes only resolved Externalizable types, and a
 * following method-declaration node runs the MethodChecker. The MethodChecker returns DONT_CARE
 * for any method that is not public readExternal(java.io.ObjectInput), for methods with no
 * qualifying assignment and for guarded ones, and TRUE otherwise. MethodError then reports a
 * single error on the method's name.
 */
package com.ellelia.jtest.standards.rules.builtin.SERIAL;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * Reports readExternal methods of java.io.Externalizable classes that assign a non-static field
 * without first testing a boolean field.
 */
public class IRX extends JavaRule {

  /**
   * Gate for the chain: TRUE only for a resolved binding whose super-interfaces include
   * java.io.Externalizable, FALSE otherwise.
   */
  private static final class TypeChecker implements IJavaNodeChecker {

    public CheckType.CType check(Node node, IXASTNode javanode) {
      final IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;

      final IXTypeBinding tb = tdecl.resolveBinding();
      if (isNullBinding(tb) || !tb.isSuperInterfaceContain("java.io.Externalizable")) {
        return ICheckerType.FALSE;
      }
      return ICheckerType.TRUE;
    }

  }

  private static final class MethodChecker implements IJavaNodeChecker {

    public CheckType.CType check(Node node, IXASTNode javanode) {
      // "public void readExternal(ObjectInput *) [throws *]" of "java.io.Externalizable"
      final IXMethodDeclaration mdecl = (IXMethodDeclaration) javanode;

      final IXMethodBinding mb = mdecl.resolveBinding();
      // The signature is matched in steps: name, public modifier, exactly one parameter, and that
      // parameter's qualified type. Any mismatch gives DONT_CARE.
      if (isNullBinding(mb) || !"readExternal".equals(mb.getName())) {
        return DONT_CARE;
      }
      if (!XModifierUtil.isPublic(mb.getModifiers())) {
        return DONT_CARE;
      }
      if (mb.getParameterTypes().length != 1) {
        return DONT_CARE;
      }
      final IXTypeBinding param = mb.getParameterTypes()[0];
      if (isNullBinding(param) || !"java.io.ObjectInput".equals(param.getQualifiedName())) {
        return DONT_CARE;
      }

      // first assign non-static field
      final List<IXAssignment> assignments = mdecl.findNodes(new int[]{IXASTNode.ASSIGNMENT});
      // Holds the first qualifying left-hand name in the order findNodes returns the assignments;
      // later assignments are never examined.
      IXSimpleName firstField = null;
      for (IXAssignment assign : assignments) {
        IXExpression exp = assign.getLeftHandSide();
        IXSimpleName sn = exp.getXSimpleName();
        // A left-hand side with no simple name, or one that names a local variable, is skipped.
        if (sn == null || !sn.isField()) {
          continue;
        }
        final IXVariableBinding vb = (IXVariableBinding) sn.resolveBinding();
        // Static fields and unresolved bindings are skipped, so only instance state counts as the
        // first field.
        if (isNullBinding(vb) || XModifierUtil.isStatic(vb.getModifiers())) {
          continue;
        }
        firstField = sn;
        break;
      }
      // A readExternal with no assignment to an instance field is not reported.
      if (firstField == null) {
        return DONT_CARE;
      }

      // check default value ('if' statement)
      final IXASTNode scope = firstField.getEnclosingScope();
      if (scope != null && scope.getNodeType() == IXASTNode.IF_STATEMENT) {
        final IXIfStatement ifstmt = (IXIfStatement) scope;
        final IXExpression condition = ifstmt.getExpression();
        // skip when the condition is a boolean field, or tests one (infix or prefix)
        if (isBooleanField(condition)) {
          return DONT_CARE;
        }
        // Also accepts boolean fields inside the condition, e.g. `if (!loaded)` through the prefix
        // operand or `if (loaded == false)` through the infix left operand.
        final List<IXExpression> condExp = condition.findNodes(new int[] {IXASTNode.INFIX_EXPRESSION, IXASTNode.PREFIX_EXPRESSION});
        for (IXExpression e : condExp) {
          if (e.getNodeType() == IXASTNode.PREFIX_EXPRESSION) {
            final IXPrefixExpression pre = (IXPrefixExpression) e;
            final IXExpression operand = pre.getOperand();
            if (isBooleanField(operand)) {
              return DONT_CARE;
            }
          } else if (e.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
            final IXInfixExpression infix = (IXInfixExpression) e;
            IXExpression left = infix.getLeftOperand();
            if (isBooleanField(left)) {
              return DONT_CARE;
            }
            IXExpression right = infix.getRightOperand();
            if (isBooleanField(right)) {
              return DONT_CARE;
            }
          }
        }
      }
      // TRUE here means the first instance-field assignment has no boolean-field guard.
      return TRUE;
    }

    /**
     * True only for a simple name that is a field whose type's qualified name is "boolean", so a
     * java.lang.Boolean field does not count.
     */
    private static boolean isBooleanField(IXExpression exp) {
      IXSimpleName sn = exp.getXSimpleName();
      if (sn != null && sn.isField()) {
        final IXVariableBinding vb = (IXVariableBinding) sn.resolveBinding();
        if (!isNullBinding(vb) && "boolean".equals(vb.getType().getQualifiedName())) {
          return true;
        }
      }
      return false;
    }

  }

  public IRX(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node head_node) {
    // The method-declaration node shares the head's file path and is linked as the next step after
    // the type check.
    final Node method = new Node<>(IXASTNode.METHOD_DECLARATION, this, head_node.getFilePath());
    head_node.setNodeChecker(new TypeChecker());
    head_node.next(method);
    method.setNodeChecker(new MethodChecker());
    method.setErrorDisplay(new MethodError());
  }

  protected int[] getHeadNodeTypes() {
    // type declaration nodes
    return new int[]{IXASTNode.TYPE_DECLARATION};
  }

  private final class MethodError implements IJavaErrorDisplay {

    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
        throws Exception {
      // Reads the current method node from the framework node rather than the javanodes list, and
      // reports message 1 on its name.
      final IXMethodDeclaration mdecl = (IXMethodDeclaration) node.getCurrentJavaNode();
      final IXSimpleName sn = mdecl.getName();
      return toJtestErrorArray(new JtestError(getPosition(sn), getErrorMessage(1)));
    }

  }

}
