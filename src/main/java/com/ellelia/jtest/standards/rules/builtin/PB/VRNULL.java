/*
 * Reports methods that return an object type, whose method definition string is in a configurable
 * list, and that contain a return of the null literal. build reads the CHECK_LIST option into a
 * set and installs NullError, which does all of the checking when errors are collected rather than
 * through a node checker. cleanup empties the set between runs. With the default option value the
 * list holds the entries toString() and clone().
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reports methods whose definition is in the configured check list and that
 * contain a <code>return null;</code> statement.
 *
 * <p>Rule options:
 * <ul>
 * <li>CHECK_LIST: the method definitions to check, separated by ";"
 *     (see {@link #DEFAULT_LIST}).
 * </ul>
 **/

public final class VRNULL extends AbstractParameterizedRule {
  private static final int[] NODE_TYPES = { IXASTNode.METHOD_DECLARATION };
  public static final String SEPARATOR = ";";
  public static final String DEFAULT_LIST = "toString();clone()";
  public static final String CHECK_LIST = "CHECK_LIST";

  /**
   * Filled in build and emptied in cleanup; it is null until the first build, which is why cleanup
   * checks for null.
   */
  private Set<String> _checkList = null;

  public VRNULL(JtestRuleTemplate templ) {
    super(templ);
  }

  @Override
  public void cleanup() {
    super.cleanup();
    if (_checkList != null)
      _checkList.clear();
  }

  @Override
  protected void build(Node head_node) {
    head_node.setErrorDisplay(new NullError());
    // The option string is loaded through a ListModel built with the ";" separator; the HashSet
    // drops duplicate entries and gives fast lookups in getErrors.
    _checkList = new HashSet<String>(new ListModel(SEPARATOR).load(getStringStoreValue(CHECK_LIST)).getList());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  private final class NullError implements IJavaErrorDisplay {
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      IXMethodDeclaration mdecl = (IXMethodDeclaration) node.getCurrentJavaNode();
      IXMethodBinding mb = mdecl.resolveBinding();
      JtestError err = null;
      // Unresolved bindings end the check with no error, as does a void or primitive return type,
      // since such a method cannot return null.
      if (!isNullBinding(mb)) {
        IXTypeBinding return_type = mb.getReturnType();
        if (!isNullBinding(return_type) && !return_type.isVoidType() && !return_type.isPrimitive()) {
          // only methods returning an object type are checked
          String def = mb.getMethodDefinition(true);
          // def must equal a list entry exactly, as with the default entries toString() and
          // clone().
          if (_checkList.contains(def)) {

            // Each return statement found under the declaration is examined; a bare return has no
            // expression and is skipped.
            List<IXReturnStatement> ret_nodes = mdecl.findNodes(new int[] { IXASTNode.RETURN_STATEMENT });
            for (IXReturnStatement rstmt : ret_nodes) {
              IXExpression ret_exp = rstmt.getExpression();
              if (ret_exp != null) {
                if (ret_exp.getNodeType() == IXASTNode.NULL_LITERAL) { // method contains return null;
                  // err is reassigned on each null return, so a method with several of them still
                  // yields a single error, placed at the method's name.
                  err = new JtestError(getPosition(mdecl.getName()), getErrorMessage(1, mdecl.getName().getIdentifier()));
                }
              }
            }
          }
        }
      }
      return toJtestErrorArray(err);
    }
  }
}
