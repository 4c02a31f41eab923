package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.common.model.BooleanStringModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <b>Adherence to CODSTA Rule Number/Designator = MTBS</b>
 * 
 * A <code>try</code> block should not contain only a small number or no
 * statements that throw exceptions; try blocks where exceptions may occur inside loops or conditionals can optionally
 * be skipped. The minimum number of statements that the try block should contain and the percentage of its
 * statements that should throw exceptions are configurable.
 * 
 * 
 */
public final class MTBS extends AbstractParameterizedRule {

  /* The pre-execution node types that one might want to hook onto: try statement */
  private static final int[] HEAD_NODES = {IXASTNode.TRY_STATEMENT};

  // Input parameters
  public static final String PERCENT_THROW = "PERCENT_THROW"; //$NON-NLS-1$
  public static final String MIN_STATEMENTS = "MIN_STATEMENTS"; //$NON-NLS-1$
  public static final String IGNORE_LOOP = "IGNORE_LOOP"; //$NON-NLS-1$
  public static final String IGNORE_COND = "IGNORE_COND"; //$NON-NLS-1$

  public static final String PERCENT_THROW_DEFAULT = "25"; //$NON-NLS-1$
  public static final boolean MIN_STATEMENTS_BOOLEAN_DEFAULT = true;
  public static final String MIN_STATEMENTS_STRING_DEFAULT = "20"; //$NON-NLS-1$
  public static final boolean IGNORE_COND_DEFAULT = false;
  public static final boolean IGNORE_LOOP_DEFAULT = false;

  private boolean _bIgnoreLoop = IGNORE_LOOP_DEFAULT;
  private boolean _bIgnoreCond = IGNORE_COND_DEFAULT;
  /**
   * Both numbers are kept as strings and parsed on every check. An unparsable percent makes every
   * check return FALSE, and so does an unparsable minimum while the minimum is enabled.
   */
  private String _sPercentThrow = null;
  private boolean _bMinStatements = false;
  private String _sMinStatements = null;

  /**
   * Constructor
   * 
   * @param rt JtestRuleTemplate
   */
  public MTBS (JtestRuleTemplate rt) {
    super (rt);
  }

  /**
   * Initialize NodeChecker and ErrorDisplay classes and all parameters.
   */
  @Override
  protected void build (Node h) {
    h.setNodeChecker (new TryChecker ());
    h.setErrorDisplay (new DefaultJavaSingleErrorDisplay ());
    _bIgnoreLoop = getBooleanStoreValue (IGNORE_LOOP);
    _bIgnoreCond = getBooleanStoreValue (IGNORE_COND);
    _sPercentThrow = getStringStoreValue (PERCENT_THROW);
    // MIN_STATEMENTS stores an on/off flag and the count in one string. BooleanStringModel splits
    // them.
    BooleanStringModel booleanStringModel = new BooleanStringModel (getStringStoreValue (MIN_STATEMENTS));
    _bMinStatements = booleanStringModel.getBooleanValue ();
    _sMinStatements = booleanStringModel.getStringValue ();
  }

  /**
   * Pre-execute the different node types.
   */
  @Override
  protected int[] getHeadNodeTypes () {
    return HEAD_NODES;
  }

  private final class TryChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check (Node node, IXASTNode e) {
      IXTryStatement xts = (IXTryStatement) e;
      IXBlock xb = xts.getBody ();
      // Only the direct statements of the try body are counted.
      int numStatements = xb.statements ().size ();

      // An empty body is never reported. This also keeps the division below from dividing by zero.
      if (numStatements == 0) return FALSE;

      if (_bMinStatements) {
        try {
          int minStatements = Integer.parseInt (_sMinStatements);
          // Bodies shorter than the minimum are not checked. With the default of 20, a
          // 19-statement body passes.
          if (numStatements < minStatements) return FALSE;
        } catch (NumberFormatException nfe) {
          return FALSE;
        }
      }

      // Throwing nodes are collected from the whole body, nested blocks included, so the
      // percentage can exceed 100.
      List exceptions = getExceptions (xb);

      // One throwing node inside a loop or conditional is enough to skip the whole block.
      if (_bIgnoreLoop && isThrownInLoop (exceptions)) return FALSE;
      if (_bIgnoreCond && isThrownInCond (exceptions)) return FALSE;

      // Example: 2 throwing nodes in 10 statements gives 20.0. That is below the default 25, so
      // the block is reported.
      double percentExceptions = (double) exceptions.size () / (double) numStatements * 100;

      try {
        int percentThrow = Integer.parseInt (_sPercentThrow);
        if (percentExceptions < percentThrow) {
          // The error is built here, positioned on the try keyword, and stored on the node under
          // "ERROR". No error is built anywhere else in this class.
          JtestError error = new JtestError (getPosition (xts.getTryKeyword ()),
              getErrorMessage (1));
          node.setAttribute ("ERROR", error); //$NON-NLS-1$
          return TRUE;
        }
      } catch (NumberFormatException nfe) {
        return FALSE;
      }
      return FALSE;
    }

    private List getExceptions (IXBlock xb) {
      List exceptions = new ArrayList ();
      // Get all "throw"s.
      exceptions.addAll (xb.findNodes (new int[]{IXASTNode.THROW_STATEMENT}));
      // Get all methods which throw exceptions.
      List nodes = xb.findNodes (RulesUtil.METH_INV_TYPES);
      for (Iterator iter = nodes.iterator (); iter.hasNext ();) {
        IXASTNode xastn = (IXASTNode) iter.next ();
        // An invocation counts once if its resolved method declares at least one exception type.
        // Unresolved invocations are not counted.
        IXMethodBinding ixmb = RulesUtil.getMethodBindingIfAny (xastn);

        if (isNullBinding (ixmb)) continue;
        IXTypeBinding[] ixtbs = ixmb.getExceptionTypes ();
        if (ixtbs.length > 0) exceptions.add (xastn);
      }
      return exceptions;
    }

    /**
     * Returns true as soon as any node in the list has an enclosing node of one of the given
     * types.
     */
    private boolean isEnclosedByNode (List nodes, int[] types) {
      for (Iterator iter = nodes.iterator (); iter.hasNext ();) {
        IXASTNode xastn = (IXASTNode) iter.next ();
        if (xastn.getEnclosingNode (types) != null) return true;
      }
      return false;
    }

    private boolean isThrownInCond (List exceptions) {
      // node types of conditional constructs
      return isEnclosedByNode (exceptions, new int[]{IXASTNode.IF_STATEMENT, -125, IXASTNode.CONDITIONAL_EXPRESSION});
    }

    private boolean isThrownInLoop (List exceptions) {
      return isEnclosedByNode (exceptions, LOOPS);
    }
  }
}
