/*
 * Reports an interface declaration that has any field other than an empty array whose element type
 * is the interface itself. The error is placed at the interface's name. build attaches
 * InterfaceChecker to type-declaration head nodes, together with a DefaultJavaSingleErrorDisplay.
 * The checker stores the error under the node's "ERROR" attribute and returns TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.Iterator;
import java.util.List;

public final class ISACF extends JavaRule {

  // head node type: type declaration
  private static final int[] HEAD_NODES = new int[] { IXASTNode.TYPE_DECLARATION };

  private final class InterfaceChecker implements IJavaNodeChecker {

    /*
     * Reports an interface that declares any field other than an empty array of the interface's own type.
     */
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javanode;
      IXTypeBinding typeBinding = typeDeclaration.resolveBinding();
      // Unresolved declarations and classes are not checked.
      if (isNullBinding(typeBinding)) {
        return FALSE;
      }
      if (!typeBinding.isInterface()) {
        return FALSE;
      }
      IXFieldDeclaration[] fields = typeDeclaration.getFields();
      // Scanning stops at the first offending fragment, so an interface yields at most one error
      // however many of its fields break the rule.
      for (int i = 0; i < fields.length; i++) {
        IXFieldDeclaration field = fields[i];
        List<IXVariableDeclarationFragment> fragments = field.fragments();
        for (Iterator iterator = fragments.iterator(); iterator.hasNext();) {
          IXVariableDeclarationFragment fragment = (IXVariableDeclarationFragment) iterator.next();
          // A field such as int X = 1 is reported, while Foo[] EMPTY = new Foo[0] in interface Foo
          // passes when RulesUtil.isEmptyArray accepts its initializer.
          if (!isEmptyArrayCreation(fragment, typeBinding)) {
            IXSimpleName nameNode = typeDeclaration.getName();
            String name = nameNode.getIdentifier();
            JtestError error = new JtestError(getPosition(nameNode), getErrorMessage(
                                1, name));
            node.setAttribute("ERROR", error);
            return TRUE;
          }
        }
      }
      return FALSE;
    }

    /**
     * Returns true only when the initializer is an empty array and the field's declared type is an
     * array whose element type equals the interface binding.
     */
    private boolean isEmptyArrayCreation(IXVariableDeclarationFragment fragment,
                                         IXTypeBinding typeBinding) {
      IXExpression initializer = fragment.getInitializer();
      if (RulesUtil.isEmptyArray(initializer)) {
        IXVariableBinding variableBinding = fragment.resolveBinding();
        // An unresolved variable binding makes the field count as offending.
        if (!isNullBinding(variableBinding)) {
          IXTypeBinding type = variableBinding.getType();
          if (!type.isArray()) {
            return false;
          }
          type = type.getElementType();
          if (type.equals(typeBinding)) {
            return true;
          }
        }
      }
      return false;
    }
  }

  public ISACF(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new InterfaceChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
}
