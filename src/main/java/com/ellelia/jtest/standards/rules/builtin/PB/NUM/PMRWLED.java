/*
 * Reports calls to a fixed set of DataInputStream read methods and DataOutputStream write methods.
 * checkNode, registered in build, resolves each method invocation's fully qualified name. When
 * that name is in _METHODS_TO_REPORT_VIOLATIONS, it stores one error under "ERROR" that names the
 * method. Nothing about the rule is configurable.
 */
package com.ellelia.jtest.standards.rules.builtin.PB.NUM;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class PMRWLED extends JavaRule {

  /**
   * Entries must equal the binding's fully qualified name string exactly, including the
   * class$method separator and the parenthesised part; a name written any other way is never
   * reported.
   */
  private static final Set<String> _METHODS_TO_REPORT_VIOLATIONS = new HashSet<>(
    Arrays.asList(
      "java.io.DataInputStream$readByte()",
      "java.io.DataInputStream$readShort()",
      "java.io.DataInputStream$readInt()",
      "java.io.DataInputStream$readLong()",
      "java.io.DataInputStream$readFloat()",
      "java.io.DataInputStream$readDouble()",
      "java.io.DataOutputStream$writeByte()",
      "java.io.DataOutputStream$writeShort()",
      "java.io.DataOutputStream$writeInt()",
      "java.io.DataOutputStream$writeLong()",
      "java.io.DataOutputStream$writeFloat()",
      "java.io.DataOutputStream$writeDouble()"
    )
  );
  
  /**
   * Fallback name used when a call has no resolved binding.
   */
  private static final String _DUMMY = "";

  public PMRWLED(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] {IXASTNode.METHOD_INVOCATION};
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(this::checkNode);
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  private CheckType.CType checkNode(final Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
    IXMethodInvocation xMethodInvocation = (IXMethodInvocation)javaNode;
    // Optional turns a null binding into _DUMMY, so an unresolved call reaches the set lookup
    // without a NullPointerException.
    String sMethodFQName = Optional.ofNullable(xMethodInvocation.resolveMethodBinding())
      .map(IXMethodBinding::getFullyQualifiedName).orElse(_DUMMY);
    if (_METHODS_TO_REPORT_VIOLATIONS.contains(sMethodFQName)) {
      // The position covers the whole invocation, and the method's fully qualified name is the
      // message argument.
      node.setAttribute("ERROR",
        new JtestError(getPosition(xMethodInvocation), getErrorMessage(1, sMethodFQName)));
      return ICheckerType.TRUE;
    }
    return ICheckerType.FALSE;

  }
}
