/*
 * Reports character literals as hard-coded text, unless the literal sits in the initializer of a
 * static final char or char-array variable. CharacterChecker decides per literal by finding the
 * nearest enclosing variable declaration fragment and checking its binding's modifiers and type.
 * CharacterError then builds one error for the current node, with the literal's escaped source
 * text in message 1.
 */
package com.ellelia.jtest.standards.rules.builtin.INTER;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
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
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

public final class NCL extends JavaRule {
  public NCL(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    // The checker filters the literals first, and the error display then runs on the node that is
    // currently being processed.
    head_node.setNodeChecker(new CharacterChecker());
    head_node.setErrorDisplay(new CharacterError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private final static class CharacterChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXCharacterLiteral cl = (IXCharacterLiteral) javanode;
      // The search stops at the first fragment upward, so a literal anywhere inside an
      // initializer, such as in a nested call, takes that fragment's variable.
      IXASTNode parent = cl.getParent();
      // walk up to the enclosing variable declaration fragment
      while (parent != null && parent.getNodeType() != IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
        parent = parent.getParent();
      }
      // A literal with no enclosing fragment, such as a method argument or a return value, falls
      // through and is reported.
      if (parent != null) {
        IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment) parent;
        IXVariableBinding vb = frag.resolveBinding();
        if (!isNullBinding(vb)) {
          int modifier = vb.getModifiers();
          // Both modifiers are required: static final char SEP = ';' is exempt, while a final
          // local char c = 'x' is reported.
          if (XModifierUtil.isFinal(modifier) && XModifierUtil.isStatic(modifier)) {
            IXTypeBinding type = vb.getType();
            if (!isNullBinding(type)) {
              // Matching on the name prefix "char[" exempts char[] and multi-dimensional char
              // arrays alike, as in static final char[] A = {'a','b'}.
              if (type.isArray() && type.getName().startsWith("char[")) {
                return ICheckerType.FALSE;
              }
              if (type.isPrimitive() && IJavaCommonTypeNames.PRIMITIVE_CHAR.equals(type.getName())) {
                return ICheckerType.FALSE;
              }
            }
          }
        }
      }
      // Any binding that cannot be resolved also ends here, so such literals are reported.
      return ICheckerType.TRUE;
    }
  }

  private final class CharacterError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      // The literal is read back from the framework node, not from the javanodes argument.
      IXCharacterLiteral cl = (IXCharacterLiteral) node.getCurrentJavaNode();
      JtestError error = new JtestError(getPosition(cl),
          getErrorMessage(1, cl.getEscapedValue()));
      return toJtestErrorArray(error);
    }
  }

  // character literal
  private static final int[] HEAD_NODES = new int[] { IXASTNode.CHARACTER_LITERAL };

}
