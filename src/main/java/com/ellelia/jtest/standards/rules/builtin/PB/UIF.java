/*
 * Reports else branches of if/else-if chains that can never run, and else-if conditions that can
 * never be true, by tracking the value ranges of each variable. The head checker runs on each
 * compilation unit and installs a fresh expression-to-ranges cache. ConditionChecker then handles
 * each else statement: it walks outward through the chain, negates each earlier condition and
 * intersects the results by variable name. Findings go into a shared global ERRORS list rather
 * than through the return value, and ConditionError reports them with message 1 for an unreachable
 * else and message 2 for an impossible condition.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.AbstractRanges;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.UnknownVariableRanges;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.RangesLogicalOperationUtil;
import com.ellelia.jtest.parser.api.utils.UnknownEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class UIF extends AbstractParameterizedRule {
  /**
   * Key of the global map that lets a nested else reuse the ranges already accumulated for an
   * enclosing else of the same chain.
   */
  private static final String RANGES_CACHE = "RANGES_CACHE";

  // Expression_Node --> Map<String, AbstractRanges>
  private static final class ConstantsCollector implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      // ConditionChecker reads the map stored below without a null check, so this checker must run
      // for a unit before that unit's else statements are checked; a new map per unit replaces
      // entries from earlier units.
      ExprEvaluateUtil.retrieveConstants(javanode);
      final Map<IXExpression, Map<String, AbstractRanges>> ranges_map = new HashMap<>();
      Node.setGlobalAttribute(RANGES_CACHE, ranges_map);
      return ICheckerType.TRUE;
    }
  }

  private final class ConditionChecker implements IJavaNodeChecker {
    /*
     * An else branch may itself be an if statement; its expression is then checked against the ranges
     * left by the previous conditions, and an error is claimed on that expression if it can never be true.
     */

    @Override
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      final IXElseStatement elseStatement = (IXElseStatement) javanode;
      // Conditions come back nearest first: for if (a) .. else if (b) .. else, the final else gets
      // [b, a].
      final List<IXExpression> siblingExpressions = findPreviousSiblingExpressions(elseStatement);
      @SuppressWarnings("unchecked")
      final Map<IXExpression, Map<String, AbstractRanges>> cachedRanges = (Map<IXExpression, Map<String, AbstractRanges>>) Node.getGlobalAttribute(RANGES_CACHE);
      // Per variable name, the values that keep every earlier condition in the chain false.
      final Map<String, AbstractRanges> existingVariableRanges = new HashMap<>();
      final Iterator<IXExpression> iter = siblingExpressions.iterator();
      while (iter.hasNext()) {
        final IXExpression siblingExpr = iter.next();
        // A hit means an enclosing else already cached the ranges from this condition outward, so
        // they are merged in and the walk stops.
        final Map<String, AbstractRanges> map = cachedRanges.get(siblingExpr);
        if (map != null) {
          intersectVariableRanges(existingVariableRanges, map);
          break;
        }

        Object unknownResult;
        try {
          final IXExpression currExpr = siblingExpr;
          // Conditions with any method call are treated as unresolvable, and the walk stops there,
          // so outer conditions add no ranges and raise no always-true error.
          final List<IXMethodInvocation> methInvs = currExpr.findNodes(new int[ ] { IXASTNode.METHOD_INVOCATION });
          if (methInvs.size() != 0) {
            // ignore method invocation here
            throw new ValueCannotBeResolvedException(currExpr);
          }

          unknownResult = UnknownEvaluateUtil.evaluateBoolean(currExpr);
        }
        catch (final ValueCannotBeResolvedException e) {
          break;
        }
        // The else runs only when this condition is false, so the range that makes it true is
        // negated first; for example, x > 5 contributes x <= 5.
        if (unknownResult instanceof UnknownVariableRanges) {
          final UnknownVariableRanges variableRanges = (UnknownVariableRanges) unknownResult;
          final String variableName = variableRanges.getUnknownVariable().toString();
          final AbstractRanges operandRanges = RangesLogicalOperationUtil.negateRanges(variableRanges.getRanges());
          intersectVariableRanges(existingVariableRanges, variableName, operandRanges);
        }
        else if ((unknownResult instanceof Boolean) && ((Boolean) unknownResult).booleanValue()) {
          addError(elseStatement.getElseKeyword(), true);
          return ICheckerType.DONT_CARE;
        }
      }

      if (!siblingExpressions.isEmpty()) {
        // The entry is keyed by the nearest condition, which a nested else meets second in its own
        // walk. It is a copy because the body if's condition is intersected into the live map
        // below, and a nested else sharing that map would combine that condition with its negation
        // and report a false error.
        cachedRanges.put(siblingExpressions.get(0), new HashMap<>(existingVariableRanges));
      }

      // An empty map counts as solvable; for example, if (x > 5) .. else if (x <= 5) .. else
      // leaves x no value, so the final else is flagged.
      if (!hasSolution(existingVariableRanges)) {
        addError(elseStatement.getElseKeyword(), true);
        return ICheckerType.DONT_CARE;
      }

      if (elseStatement.getBody().getNodeType() == IXASTNode.IF_STATEMENT) {
        // treat if clause as the same as an else clause
        Object unknownResult = null;
        try {
          // Not negated, because this condition must be true to enter the nested if; an
          // unresolvable condition leaves null and adds nothing. For example, after x > 5 the else
          // holds x <= 5, and else if (x > 10) leaves no value, so that expression gets message 2.
          unknownResult = UnknownEvaluateUtil.evaluateBoolean(((IXIfStatement) elseStatement.getBody()).getExpression());
        }
        catch (final ValueCannotBeResolvedException e) {
        }
        if (unknownResult instanceof UnknownVariableRanges) {
          final UnknownVariableRanges variableRanges = (UnknownVariableRanges) unknownResult;
          final String variableName = variableRanges.getUnknownVariable().toString();
          final AbstractRanges operandRanges = variableRanges.getRanges();
          intersectVariableRanges(existingVariableRanges, variableName, operandRanges);
        }

        if (!hasSolution(existingVariableRanges)) {
          // claim error on the if expression node
          addError(((IXIfStatement) elseStatement.getBody()).getExpression(), false);
          return ICheckerType.DONT_CARE;
        }
      }

      return ICheckerType.DONT_CARE;
    }

    /**
     * The list is created on first use and shared through a global attribute that ConditionError
     * later reads as a whole.
     */
    private void addError(final IXASTNode error, final boolean isUnreachable) {
      List errors = (List) Node.getGlobalAttribute("ERRORS");
      if (errors == null) {
        errors = new ArrayList<>();
        Node.setGlobalAttribute("ERRORS", errors);
      }

      errors.add(new ErrorInfo(error, isUnreachable));
    }

    private List<IXExpression> findPreviousSiblingExpressions(final IXElseStatement elseStatement) {
      final List<IXExpression> siblingExpressions = new ArrayList<>();
      // Starts at the if that owns this else, then climbs to the if whose else has the current if
      // as its body.
      IXIfStatement ifStatement = (IXIfStatement) elseStatement.getParent();
      IXIfStatement siblingIfStatement = ifStatement;
      while (siblingIfStatement != null) {
        IXExpression siblingExpression = siblingIfStatement.getExpression().getRidOfParenthesizedExpression();
        // IGNORE_CONSTANTS option
        if (!(_ignoreConstants && isBooleanLiteralOrSingleConstant(siblingExpression))) {
          siblingExpressions.add(siblingExpression);
        }

        final IXASTNode parentNode = siblingIfStatement.getParent();
        // -125: else statement
        if (parentNode != null &&
            parentNode.getNodeType() == -125) {
          siblingIfStatement = (IXIfStatement) ((IXElseStatement) parentNode).getParent();
        }
        else {
          siblingIfStatement = null;
        }
      }

      return siblingExpressions;
    }

    /**
     * Variables are judged separately: only one whose range is always false makes the set
     * unsolvable.
     */
    private boolean hasSolution(final Map<String, AbstractRanges> existingVariableRanges) {
      final Iterator<Map.Entry<String, AbstractRanges>> entryIter = existingVariableRanges.entrySet().iterator();
      while (entryIter.hasNext()) {
        final Map.Entry<String, AbstractRanges> entry = entryIter.next();
        final AbstractRanges ranges = entry.getValue();
        if (ranges.isAlwaysFalse()) {
          return false;
        }
      }

      return true;
    }

    private void intersectVariableRanges(final Map<String, AbstractRanges> originalRanges, final Map<String, AbstractRanges> operandRanges) {
      final Iterator<Map.Entry<String, AbstractRanges>> operandRangesIter = operandRanges.entrySet().iterator();
      while (operandRangesIter.hasNext()) {
        final Map.Entry<String, AbstractRanges> entry = operandRangesIter.next();
        final String variableName = entry.getKey();
        final AbstractRanges operandRange = entry.getValue();
        AbstractRanges originalRange = originalRanges.get(variableName);
        if (originalRange != null) {
          originalRange = RangesLogicalOperationUtil.intersectRanges(originalRange, operandRange);
          originalRanges.put(variableName, originalRange);
        }
        else {
          originalRanges.put(variableName, operandRange);
        }
      }
    }

    /**
     * A variable's first constraint is stored as is; a later one is intersected with it.
     */
    private void intersectVariableRanges(final Map<String, AbstractRanges> originalRanges, final String variableName, final AbstractRanges operandRanges) {
      final AbstractRanges oldRanges = originalRanges.get(variableName);
      if (oldRanges == null) {
        originalRanges.put(variableName, operandRanges);
      }
      else {
        final AbstractRanges newRanges = RangesLogicalOperationUtil.intersectRanges(oldRanges, operandRanges);
        originalRanges.put(variableName, newRanges);
      }
    }

    /**
     * Returns true for a boolean literal or a single constant, e.g.
     * if(true)
     * if(BooleanConst)
     **/
    private boolean isBooleanLiteralOrSingleConstant(IXExpression expr) {
      expr = RulesUtil.findExpression(expr);
      if (expr == null) {
        return false;
      }

      if (expr.getNodeType() == IXASTNode.BOOLEAN_LITERAL) {
        return true;
      }

      final IXVariableBinding vbind = XDomUtil.getSingleConstant(expr);
      if (!isNullBinding(vbind)) {
        return true;
      }

      return false;
    }
  }

  private static final int[ ] COMP_UNITS = new int[ ] { IXASTNode.COMPILATION_UNIT };

  public static final String IGNORE_CONSTANTS = "IGNORE_CONSTANTS";

  public static final boolean IGNORE_CONSTANTS_DEFAULT = true;

  private boolean _ignoreConstants = false;

  public UIF(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node head_node) {
    // ConditionChecker reads this flag while it collects conditions.
    _ignoreConstants = getBooleanStoreValue(IGNORE_CONSTANTS);
    head_node.setNodeChecker(new ConstantsCollector());
    head_node.setErrorDisplay(new ConditionError());
    // -125: else statement
    final Node ifNode = new Node<>(new int[ ] { -125 }, this, head_node.getFilePath());

    // ConditionChecker casts each node matched here to an else statement, so the type code above
    // must stay in step with that cast.
    ifNode.setNodeChecker(new ConditionChecker());

    head_node.next(ifNode);
  }

  @Override
  protected int[ ] getHeadNodeTypes() {
    return COMP_UNITS;
  }

  private final class ConditionError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) {
      // Every collected ErrorInfo is reported at its node; without a list the result is NO_ERROR.
      final List errors = (List) Node.getGlobalAttribute("ERRORS");
      if (errors != null) {
        final List<IJtestError> jtestErrors = new ArrayList<>(errors.size());
        for (int i = 0, size = errors.size(); i < size; i++) {
          final ErrorInfo error = (ErrorInfo) errors.get(i);
          jtestErrors.add(new JtestError(getPosition(error._errorNode), getErrorMessage(error._isUnreachable ? 1 : 2)));
        }

        return jtestErrors;
      }

      return NO_ERROR;
    }
  }

  private static class ErrorInfo {
    private final IXASTNode _errorNode;
    private final boolean _isUnreachable;

    ErrorInfo(final IXASTNode errorNode, final boolean isUnreachable) {
      _errorNode = errorNode;
      _isUnreachable = isUnreachable;
    }
  }
}
