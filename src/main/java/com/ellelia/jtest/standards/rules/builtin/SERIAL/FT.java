/*
 * Reports transient fields, marked by the transient modifier or the javax.persistence.Transient
 * annotation, in types that do not have java.io.Serializable as a super-interface. build attaches
 * a NodeChecker to field-declaration head nodes. The checker skips virtual nodes, fields that are
 * not transient and unresolved enclosing types. Otherwise it builds one error per declared
 * variable, stored under "ERRORS" for the DefaultJavaErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.SERIAL;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;
import java.util.stream.Collectors;

public class FT extends JavaRule {
  // field declaration nodes
  private static final int[] HEAD_NODE_TYPES = new int[]{IXASTNode.FIELD_DECLARATION};

  /**
   * Annotation name accepted as an alternative to the transient modifier.
   */
  private static final String JAVAX_PERSISTENCE_TRANSIENT = "javax.persistence.Transient"; //$NON-NLS-1$

  /**
   * Creates a new FT rule with the specified template.
   */
  public FT(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODE_TYPES;
  }

  private class NodeChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception {
      // Virtual nodes are skipped before the cast and the modifier checks.
      if (javaNode.isVirtualNode()) {
        return ICheckerType.FALSE;
      }

      IXFieldDeclaration xFieldDeclaration = (IXFieldDeclaration) javaNode;

      // Either marker is enough: a plain `transient int x;` or an `@javax.persistence.Transient`
      // field both go on.
      if (!((XModifierUtil.isTransient(xFieldDeclaration.getModifiers())) ||
        xFieldDeclaration.hasAnnotations(new String[]{JAVAX_PERSISTENCE_TRANSIENT}))) {
        return ICheckerType.FALSE;
      }

      // The serializability test uses the type that encloses the field, not the field's own type.
      IXAbstractTypeDeclaration xAbstractTypeDeclaration = javaNode.getEnclosingType2();
      IXTypeBinding xTypeBinding = xAbstractTypeDeclaration.resolveBinding();

      if (isNullBinding(xTypeBinding)) {
        return ICheckerType.FALSE;
      }

      // Super-interface lookup with the flag true; a type that has java.io.Serializable in this
      // sense is left alone.
      if (!xTypeBinding.isSuperInterfaceContain(IJavaCommonTypeNames.JAVA_IO_SERIALIZABLE, true)) {
        // One error per fragment, so `transient int a, b;` yields two errors, each on its own name
        // with that name as the message argument.
        List<JtestError> errors = xFieldDeclaration.fragments().stream()
                                    .map(fragment -> new JtestError(getPosition(fragment.getName()),
                                                                    getErrorMessage(1, fragment.getName().getIdentifier())))
                                    .collect(Collectors.toList());
        node.setAttribute("ERRORS", errors); //$NON-NLS-1$
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }
  }
}
