/*
 * Counts, for each type declaration, the casts whose target type's qualified name is in a
 * configured list, and reports the declaration when the count exceeds a configured bound. build
 * must run first: it loads the newline-separated list from the CONCRETE_TYPES store value and
 * reads the bound. CastChecker uses both and stores the count on the Node under NUM_CASTS.
 * CastError reads the count back and places the message at the type's name. cleanup empties the
 * list after the run.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaMetricRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * <pre>
 * <dl>
 * <dt><b>Purpose</b><dd>Cast abstract collections sparingly
 * </pre>
 * 
 */
public class CAC extends JavaMetricRule {
  // BUILT IN PROPERTIES
  private static final int[] TYPE_DECLS = new int[] { IXASTNode.TYPE_DECLARATION };

  /**
   * The count must be strictly greater than this bound, so with the fallback of 0 a single listed
   * cast is enough to report.
   */
  private int _upper = 0;
  /**
   * Stays null until build loads it, so the checker relies on build having run first.
   */
  private List<String> _concTypes = null;
  private static final int DEFAULT_INT = 0;

  // STORED VALUES
  private static final String NUM_CASTS = "NUM_CASTS";
  public static final String CONCRETE_TYPES = "ABSTRACT_TYPES"; //$NON-NLS-1$
  /**
   * Newline-separated list of qualified class names, the format ListModel splits on "\n" in build.
   */
  public static final String CONC_DEFAULT_VALUE = 
      ("java.util.TreeSet\njava.util.HashSet\njava.util.LinkedHashSet\njava.util.LinkedList" //$NON-NLS-1$
          + "\njava.util.ArrayList\njava.util.Stack\njava.util.Vector"); //$NON-NLS-1$

  private final class CastChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      int numAbsCasts = 0;
      // findNodes gathers casts anywhere beneath the declaration, so casts inside its methods
      // count toward this declaration.
      final List<IXCastExpression> castExprs = javanode.findNodes(new int[] { IXASTNode.CAST_EXPRESSION });
      for (final IXCastExpression cast : castExprs) {
        final IXType type = cast.getType();
        final IXTypeBinding tbind = type.resolveBinding();
        // Matching is by exact qualified name, so a cast to a subclass of a listed type is not
        // counted.
        final String name = tbind.getQualifiedName();
        if (_concTypes.contains(name))
          numAbsCasts++;
      }
      // record errors
      if (numAbsCasts > _upper) {
        node.setAttribute(NUM_CASTS, numAbsCasts);
        return ICheckerType.TRUE;
      }
      // no errors, ignore this node
      return ICheckerType.FALSE;
    }

  }

  private final class CastError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes,
        final Node<IXASTNode, IXCompilationUnit> node) {
      final Integer numCasts = (Integer) node.getAttribute(NUM_CASTS);
      // The first node is the type declaration matched by this rule's head node type.
      final IXTypeDeclaration tdecl = (IXTypeDeclaration) javanodes.get(0);
      final IXSimpleName name = tdecl.getName();
      final JtestError err =
          new JtestError(getPosition(name), getErrorMessage(1, name.getIdentifier(), numCasts, String.valueOf(_upper)));
      return toJtestErrorArray(err);
    }
  }

  public CAC(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  private int readUpper() {
    int intVal = DEFAULT_INT;
    try {
      // Any exception from getUpper leaves the bound at DEFAULT_INT, which is 0.
      intVal = getUpper();
    } catch (final Exception e) { /* Ignore */
    }
    return intVal;
  }

  @Override
  protected void build(final Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new CastChecker());
    head_node.setErrorDisplay(new CastError());
    // Reloaded on each build, so the list follows the current store value.
    _concTypes = new ListModel("\n").load(getStringStoreValue(CONCRETE_TYPES)).getList(); //$NON-NLS-1$
    _upper = readUpper();
  }

  @Override
  protected void cleanup() {
    if (_concTypes != null) {
      _concTypes.clear();
    }
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return TYPE_DECLS;
  }

}
