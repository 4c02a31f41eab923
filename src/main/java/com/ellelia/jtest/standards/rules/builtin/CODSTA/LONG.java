/*
 * Flags long-valued integer literals whose token ends in a lower-case l, and optionally those
 * ending in the digit 1. The framework visits number literals, assignments and variable
 * declaration fragments. build installs LongChecker and LongError and reads the two flags from the
 * rule's store, so it must run before any check. LongChecker finds the literal in play, then
 * writes its token, an error code and the literal node into node attributes and returns TRUE on a
 * match. LongError reads those same attributes to place the message on the literal and choose its
 * text.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * 
 * <b>Adherence to CODSTA Rule Number/Designator = LONG</b>
 * 
 * An integer literal or variable of type long should not end in lower-case
 * suffix <code>l</code> and should not end in 1.
 * 
 * 
 */
public final class LONG extends AbstractParameterizedRule {
  /* The pre-execution node types that one might want to hook onto: number literal, assignment, variable declaration fragment */
  private static final int[] HEAD_NODES = {IXASTNode.NUMBER_LITERAL, IXASTNode.ASSIGNMENT, IXASTNode.VARIABLE_DECLARATION_FRAGMENT};

  /* Used internally */
  private static final String ERROR_CODE = "ERROR_CODE"; //$NON-NLS-1$

  // Internal
  public static final String FLAG_LOWER_CASE = "FLAG_LOWER_CASE"; //$NON-NLS-1$
  /**
   * Error code stored by the checker when a token ends in the digit 1; build also uses it as the
   * store key for the option that enables that test.
   */
  public static final String FLAG_END_IN_1 = "FLAG_END_IN_1"; //$NON-NLS-1$
  /**
   * Attribute key under which the checker saves the literal's token for use in the error message.
   */
  private static final String VALUE = "VALUE"; //$NON-NLS-1$

  // Input parameters
  public static final boolean FLAG_LOWER_CASE_DEFAULT = true;
  public static final boolean FLAG_END_IN_1_DEFAULT = false;

  /**
   * Read from the store in build. check tests this flag before the end-in-1 flag, so a token such
   * as 1l is reported only as lower case.
   */
  private boolean _flagLowerCaseBool = false;
  private boolean _flagEndIn1Bool = FLAG_END_IN_1_DEFAULT;

  /**
   * Constructor
   * 
   * @param rt JtestRuleTemplate
   */
  public LONG (JtestRuleTemplate rt) {
    super (rt);
  }

  /**
   * Initialize NodeChecker and ErrorDisplay classes and all parameters.
   */
  @Override
  protected void build (Node h) {
    h.setNodeChecker (new LongChecker ());
    h.setErrorDisplay (new LongError ());
    _flagLowerCaseBool = getBooleanStoreValue (FLAG_LOWER_CASE);
    _flagEndIn1Bool = getBooleanStoreValue (FLAG_END_IN_1);
  }

  /**
   * Pre-execute the different node types.
   */
  @Override
  protected int[] getHeadNodeTypes () {
    return HEAD_NODES;
  }

  /**
   * Chooses which literal to inspect: the node itself if it is a long literal, the integer literal
   * initializing a long variable, or the integer literal assigned to a simple name bound to a long
   * variable.
   */
  private final class LongChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check (Node node, IXASTNode e) {
      boolean longLit = false;
      IXNumberLiteral num = null;

      // check for literal
      if (e.getNodeType () == IXASTNode.NUMBER_LITERAL) {
        num = (IXNumberLiteral) e;
        // An int literal visited on its own returns FALSE here; it is still examined when its
        // enclosing declaration or assignment is visited.
        if (!num.resolveTypeBinding ().isLongType ()) return FALSE;
        // Setting longLit makes both branches below skip, so a long literal goes straight to the
        // token tests.
        longLit = true;
      }

      // else check for variable declaration
      if (!longLit && e.getNodeType () == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
        IXVariableDeclarationFragment varDecl = (IXVariableDeclarationFragment) e;
        IXVariableBinding vbind = varDecl.resolveBinding ();
        if (isNullBinding (vbind)) return FALSE;
        IXTypeBinding type = vbind.getType ();
        if (!type.isLongType ()) return FALSE;

        IXExpression rhs = varDecl.getInitializer ();
        // A declaration without an initializer, such as long x;, has nothing to check.
        if (rhs == null) return FALSE;
        if (rhs.getNodeType () != IXASTNode.NUMBER_LITERAL) return FALSE;
        num = (IXNumberLiteral) rhs;
        // An int literal passes here, so long x = 21; continues with token 21 and hits the
        // end-in-1 test when that test is enabled.
        if (!num.resolveTypeBinding ().isIntegerType ()) return FALSE;
      } else if (!longLit && e.getNodeType () == IXASTNode.ASSIGNMENT) {
        // else check for assignment to a simple name
        IXAssignment assign = (IXAssignment) e;
        IXExpression lhs = (IXExpression) assign.getLeftHandSide ();
        IXExpression rhs = (IXExpression) assign.getRightHandSide ();
        // Only plain names are followed; a left side such as this.x or a[i] returns FALSE.
        if (lhs.getNodeType () != IXASTNode.SIMPLE_NAME) return FALSE;
        IXSimpleName name = (IXSimpleName) lhs;
        IXBinding bind = name.resolveBinding ();
        int bindType = bind.getKind ();
        // only variable bindings
        if (bindType != IXBinding.VARIABLE) return FALSE;
        IXVariableBinding varBind = (IXVariableBinding) bind;
        if (!varBind.getType ().isLongType ()) return FALSE;
        if (rhs.getNodeType () != IXASTNode.NUMBER_LITERAL) return FALSE;
        num = (IXNumberLiteral) rhs;
        if (!num.resolveTypeBinding ().isIntegerType ()) return FALSE;
      }

      // num is still null when the node matched none of the three branches.
      if (num == null) return FALSE;

      // check the value
      String value = num.getToken ();
      node.setAttribute (VALUE, value);
      // The test is case-sensitive: 10L passes and 10l is reported.
      if (_flagLowerCaseBool && value.endsWith ("l")) { //$NON-NLS-1$
        node.setAttribute (ERROR_CODE, FLAG_LOWER_CASE);
        // ERROR_NODE is a literal key that LongError reads back, so both places must use the same
        // spelling.
        node.setAttribute ("ERROR_NODE", num); //$NON-NLS-1$
        return TRUE;
      }
      // Only a trailing digit counts, so 21L passes because it ends in L, while the 21 in long x =
      // 21 is reported.
      if (_flagEndIn1Bool && value.endsWith ("1")) { //$NON-NLS-1$
        node.setAttribute (ERROR_CODE, FLAG_END_IN_1);
        node.setAttribute ("ERROR_NODE", num); //$NON-NLS-1$
        return TRUE;
      }
      return FALSE;
    }

  }

  private final class LongError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors (List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      JtestError err = null;
      String value = (String) node.getAttribute (VALUE);
      IXASTNode errNode = (IXASTNode) node.getAttribute ("ERROR_NODE"); //$NON-NLS-1$
      String error = (String) node.getAttribute (ERROR_CODE);
      // The lower-case code selects message 1 and any other code selects message 2; both messages
      // receive the literal's token.
      if (FLAG_LOWER_CASE.equals (error)) {
        err = new JtestError (getPosition (errNode), getErrorMessage (1, value));
      } else {
        err = new JtestError (getPosition (errNode), getErrorMessage (2, value));
      }
      return toJtestErrorArray (err);
    }
  }

}
