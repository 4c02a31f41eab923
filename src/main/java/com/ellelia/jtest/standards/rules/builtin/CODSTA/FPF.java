/*
 * Reports method parameters and catch-clause parameters that are not declared final. The head
 * nodes are catch clauses and method declarations. build installs a FinalChecker and caches the
 * IGNORE_CATCH setting in _ignoreCatchBool, which stays false until build runs. check picks the
 * parameter list that fits the node kind. processArgs makes one JtestError for each non-final
 * parameter that shouldThrowError accepts. A non-null result is stored under the "ERRORS"
 * attribute and the node is reported as TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public final class FPF extends AbstractParameterizedRule
{
  public FPF(JtestRuleTemplate template) {
    super(template);
  }

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new FinalChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
    // The setting is read once here, and shouldThrowError then checks the cached flag for every
    // parameter.
    _ignoreCatchBool = getBooleanStoreValue(IGNORE_CATCH);
  }

  @Override
  protected int[ ] getHeadNodeTypes() {
    return FLAGGED_TYPES;
  }

  private final class FinalChecker implements IJavaNodeChecker
  {
    public CheckType.CType check(Node node, IXASTNode javanode) {
      List<JtestError> errors = null;
      // FLAGGED_TYPES holds only these two node types, so any node that is not a catch clause is
      // cast to a method declaration.
      if (javanode.getNodeType() == IXASTNode.CATCH_CLAUSE) {
        IXCatchClause catchCl = (IXCatchClause) javanode;
        IXParenthesizedBlock parenBlock = catchCl.getParenthesizedBlock();
        errors = processArgs(parenBlock.argumentsInParenthesis());
      } else {
        IXMethodDeclaration methDecl = (IXMethodDeclaration) javanode;
        errors = processArgs(methDecl.parameters());
      }
      // processArgs returns null rather than an empty list when nothing is flagged, so null means
      // the node has no violation.
      if (errors != null) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      } else {
        return ICheckerType.FALSE;
      }
    }

    private List<JtestError> processArgs(List<IXSingleVariableDeclaration> args) {
      List<JtestError> errors = null;
      for (IXSingleVariableDeclaration arg : args) {
        String name = arg.getName().getIdentifier();
        int mods = arg.getModifiers();
        // A final parameter is never flagged, and each error is placed on the parameter's name.
        if (!XModifierUtil.isFinal(mods) && shouldThrowError(arg)) {
          JtestError err = new JtestError(getPosition(arg.getName()), getErrorMessage(1, name));
          // The list is created only when the first error is found, which keeps a null return
          // meaning none.
          if (errors == null) {
            errors = new ArrayList<JtestError>();
          }
          errors.add(err);
        }
      }
      return errors;
    }

    /**
     * Walks up the ancestors. At the nearest type declaration it reports parameters in classes and
     * skips those in interfaces. A catch clause met first returns false when ignoring catch is on.
     * With no type declaration above the node it returns false. Example: with the flag false, a
     * catch parameter in a class method climbs past the catch clause to the class and returns
     * true.
     */
    private boolean shouldThrowError(IXASTNode node) {
      IXASTNode parent = node.getParent();
      while (parent != null) {
        if (parent.getNodeType() == IXASTNode.TYPE_DECLARATION) {
          return !((IXTypeDeclaration) parent).isInterface();
        } else if (parent.getNodeType() == IXASTNode.CATCH_CLAUSE && _ignoreCatchBool) {
          return false;
        } else {
          parent = parent.getParent();
        }
      }
      return false;
    }
  }
  
  /* Define the flagged types.  For this checker, we want catch clauses and
   * method declarations.
   */
  private static final int[] FLAGGED_TYPES = { 
    IXASTNode.CATCH_CLAUSE,
    IXASTNode.METHOD_DECLARATION
  };

  /* Parameters: */
  public static final String IGNORE_CATCH = "IGNORE_CATCH";
  public static final boolean IGNORE_CATCH_DEFAULT = true;
  /**
   * Holds the IGNORE_CATCH value read in build.
   */
  private boolean _ignoreCatchBool = false;

}
