/*
 * Flags class, interface and enum declarations that list an annotation type, or
 * java.lang.annotation.Annotation itself, among their super-interfaces. AnnotChecker runs on each
 * such declaration and builds one JtestError per offending super-interface. It stores them in the
 * node's ERRORS attribute and returns TRUE only when at least one was found.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.TypeUtil;

import java.util.ArrayList;
import java.util.List;

public class AUASI extends JavaRule {

  // head node types checked by this rule
  private static final int[] TYPE_DECLS = { IXASTNode.TYPE_DECLARATION,
      IXASTNode.ENUM_DECLARATION };

  private final class AnnotChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception {

      final IXAbstractTypeDeclaration atdecl = (IXAbstractTypeDeclaration) javanode;
      // Message 1 applies to classes and enums. Message 2 applies only to interfaces, which arrive
      // only as TYPE_DECLARATION nodes. Example: an interface extending Deprecated gets message 2.
      int errNum = 1;

      if (atdecl.getNodeType() == IXASTNode.TYPE_DECLARATION) {
        final IXTypeDeclaration tdecl = (IXTypeDeclaration) atdecl;
        if (tdecl.isInterface()) {
          errNum = 2;
        }
      }

      final List<JtestError> errors = new ArrayList<JtestError>();
      final List<IXType> superInterfs = TypeUtil.superInterfaceTypes(atdecl);
      // A null list means there are no super-interfaces to check, and unresolved super-interface
      // types are skipped.
      if (superInterfs != null) {
        for (final IXType currInterf : superInterfs) {
          IXTypeBinding tbind = currInterf.resolveBinding();
          if (isNullBinding(tbind)) continue;
          if (tbind.isAnnotation() ||
              "java.lang.annotation.Annotation".equals(tbind.getQualifiedName())) {
            // Each error is placed on the super-interface reference itself and names the declaring
            // type and the annotation's simple name.
            errors.add(new JtestError(getPosition(currInterf),
                getErrorMessage(errNum, atdecl.getName().getIdentifier(), tbind.getName())));
          }
        }
      }

      if (errors.size() == 0) return ICheckerType.FALSE;
      node.setAttribute("ERRORS", errors);

      return ICheckerType.TRUE;
    }
  }

  public AUASI(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new AnnotChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return TYPE_DECLS;
  }
}
