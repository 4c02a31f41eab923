package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>Adherence to CODSTA Rule Number/Designator = MVOS</b>
 * 
 * 
 * Only one variable should be declared in a single declaration statement; declare all other variables in separate
 * declaration statements. This especially concerns fields and local variables.
 * 
 * 
 */
public final class MVOS extends AbstractMultipleVariableRule {

  /* The pre-execution node types that one might want to hook onto: field declaration, variable declaration statement */
  private static final int[] HEAD_NODES = {IXASTNode.FIELD_DECLARATION, IXASTNode.VARIABLE_DECLARATION_STATEMENT};

  public MVOS (JtestRuleTemplate rt) {
    super (rt);
  }

  /**
   * Initialize NodeChecker and ErrorDisplay classes and all parameters.
   */
  @Override
  protected void build (Node h) {
    h.setNodeChecker (new VariableChecker ());
    h.setErrorDisplay (new VariableError ());
  }

  /**
   * Pre-execute the different node types.
   */
  @Override
  protected int[] getHeadNodeTypes () {
    return HEAD_NODES;
  }

  /**
   * Static nested class because it uses no state of the rule instance.
   */
  private static final class VariableChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check (Node node, IXASTNode e) {
      IXASTNode astnode = e;
      final List<IXVariableDeclarationFragment> frags;

      if (astnode.getNodeType () == IXASTNode.FIELD_DECLARATION) {
        IXFieldDeclaration fdecl = (IXFieldDeclaration) astnode;
        frags = (List<IXVariableDeclarationFragment>) fdecl.fragments ();
      } else if (astnode.getNodeType () == IXASTNode.VARIABLE_DECLARATION_STATEMENT) {
        IXVariableDeclarationStatement vdecl = (IXVariableDeclarationStatement) astnode;
        frags = (List<IXVariableDeclarationFragment>) vdecl.fragments ();
      } else {
        // Other node types leave frags null and end in FALSE.
        frags = null;
      }

      if ((frags != null) && (frags.size () > 1)) {
        List<IXSimpleName> vs = new ArrayList<IXSimpleName> ();
        // The loop starts at 1, so the first variable in a statement is accepted and each later
        // name is reported. Example: int a, b, c; records b and c.
        for (int i = 1, size = frags.size (); i < size; i++) {
          IXVariableDeclarationFragment frag = frags.get (i);
          vs.add (frag.getName ());
        }
        if (vs.size () > 0) {
          // The list of extra names is stored under "ERROR" for the error display.
          node.setAttribute ("ERROR", vs); //$NON-NLS-1$
          return TRUE;
        }
      }
      return FALSE;
    }

  }
}
