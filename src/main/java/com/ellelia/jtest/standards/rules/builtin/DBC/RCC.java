package com.ellelia.jtest.standards.rules.builtin.DBC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXNodeType;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.xtest.common.cache.AbstractResultsCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reports null checks which are redundant because a {@code @pre} condition of the method already
 * states that the checked parameter is non-null, or a {@code @post} condition of the called method
 * states that its result is non-null.
 */

public class RCC extends AbstractParameterizedRule {

  // method declaration node type
  private static final int[] METHOD_DECLARATIONS = { IXASTNode.METHOD_DECLARATION };

  public static final String CHECK_PRE = "CHECK_PRE";
  public static final String CHECK_POST = "CHECK_POST";

  /**
   * Name of the cache attribute
   */
  private static final String RCC_CACHE = "RCC_CACHE";

  /**
   * Checkers
   */
  boolean _checkPreBoolean = false;
  boolean _checkPostBoolean = false;

  /**
   * Simple Object Used to Lock the Cache
   */
  static final Object LOCK = new Object();

  static public final boolean CHECK_PRE_DEFAULT = true;
  static public final boolean CHECK_POST_DEFAULT = true;

  /**
   * @see AbstractParameterizedRule#AbstractParameterizedRule(JtestRuleTemplate)
   */
  public RCC(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * @see com.ellelia.jtest.standards.rules.AbstractParameterizedRule#build(Node)
   */
  @Override
  protected void build(final Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new ConditionChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
    // The parameters are re-read on every build, so the checker always uses the current settings.
    _checkPostBoolean = getBooleanStoreValue(CHECK_POST);
    _checkPreBoolean = getBooleanStoreValue(CHECK_PRE);
  }

  /**
   * @see com.ellelia.jtest.standards.rules.AbstractParameterizedRule#getHeadNodeTypes()
   */
  @Override
  protected int[] getHeadNodeTypes() {
    return METHOD_DECLARATIONS;
  }

  /**
   * Checks {@code @pre} conditions and {@code @post} conditions.
   */
  private final class ConditionChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javanode) {
      IXMethodDeclaration xmd = (IXMethodDeclaration)javanode;
      final IXJavadoc xj = xmd.getJavadoc();
      final IXBlock xb = xmd.getBody();
      if (xj == null || xb == null || xb.isEmptyBlock()) {
        // only methods with a Javadoc comment and a non-empty body are checked
        return ICheckerType.FALSE;
      }

      // This runs first because when there is no null check, the Javadoc and the assignments need
      // not be examined at all.
      final Map<IXVariableBinding, List<IXInfixExpression>> nullChecked = getNullCheckedBindings(xb);
      if (nullChecked.size() == 0) {
        // no point in looking anymore, this method has no null checks
        return ICheckerType.FALSE;
      }
      // The assignments are gathered once and used by both the @pre and the @post check.
      final Map<IXVariableBinding, List<IXExpression>> assignedValues = getAssignedValues(xb);

      final List<JtestError> errors = new ArrayList<JtestError>();
      if (_checkPreBoolean) {
        final List<String> pre = getConditions(xj, "@pre");
        final List<IXVariableBinding> preBindings = getMatchingPreBindings(xmd, pre);
        checkPre(preBindings, nullChecked, assignedValues, errors);
      }
      if (_checkPostBoolean) {
        checkPost(nullChecked, assignedValues, errors);
      }
      if (errors.size() > 0) {
        // The collected errors are handed over through the node attribute "ERRORS", and TRUE
        // signals that this node has violations.
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

    /**
     * Get a list of @post/@pre conditions.
     * 
     * @param xj      A Javadoc tag.
     * @param type    The type of condition to return, @pre/@post.
     * @return        The names which the @pre/@post conditions state to be non-null
     *                (conditions of the form {@code name != null}).
     */
    List<String> getConditions(final IXJavadoc xj, final String type) {
      final List<String> conditions = new ArrayList<String>();
      final List<IXJavadocTag> tags = xj.getTags(type);
      Iterator<IXJavadocTag> iter = tags.iterator();
      while (iter.hasNext()) {
        IXJavadocTag xjt = iter.next();
        IXJavadocTagValue xjtv = xjt.getValue();
        if (xjtv != null) {
          String value = xjtv.getValue();
          String name = getNullCheckedName(value);
          if (name != null) {
            conditions.add(name);
          }
        }
      }
      return conditions;
    }

    /**
     * Add the value to the list of values in the map for a given key.
     * 
     * @param map     The map.
     * @param key     Use this as the key into the map.
     * @param value   Add this value to the list of values associated with the key in the map.
     */
    private <T, S> void addMap(final Map<T, List<S>> map, final T key, final S value) {
      List<S> valueList = map.get(key);
      // A new list is created for the first value of a key. The put is repeated for existing
      // lists, which is harmless since it stores the same list.
      if (valueList == null) {
        valueList = new ArrayList<S>();
      }
      valueList.add(value);
      map.put(key, valueList);
    }

    /**
     * Check @post conditions.
     * 
     * @param nullChecked     A list of variables which are null checked.
     * @param assignedValues  A list of variables which are assigned a value.
     * @param errors          An errors array, add any errors to.
     */
    private void checkPost(final Map<IXVariableBinding, List<IXInfixExpression>> nullChecked,
                           final Map<IXVariableBinding, List<IXExpression>> assignedValues,
                           final List<JtestError> errors) {

      final Set<Map.Entry<IXVariableBinding, List<IXInfixExpression>>> entrySet = nullChecked.entrySet();
      Iterator<Map.Entry<IXVariableBinding, List<IXInfixExpression>>> iter = entrySet.iterator();
      while (iter.hasNext()) {
        Map.Entry<IXVariableBinding, List<IXInfixExpression>> me = iter.next();
        IXVariableBinding ixvb = me.getKey();
        // Each entry holds every null check of that variable in the body, and each check is judged
        // on its own against its nearest preceding assignment.
        List<IXInfixExpression> checked = me.getValue();
        List<IXExpression> assigned = assignedValues.get(ixvb);

        Iterator<IXInfixExpression> checkedIter = checked.iterator();
        while (checkedIter.hasNext()) {
          IXInfixExpression xie = checkedIter.next();
          IXExpression xe = getClosestNode(assigned, xie);
          // the assignment must reach the null check unconditionally
          if (xe != null && isVisible(xe, xie)) { // NOPMD
            int xet = xe.getNodeType();
            // look for method invocation assigned right before the null check
            if (xet == IXASTNode.METHOD_INVOCATION) {
              IXMethodInvocation xmi = (IXMethodInvocation)xe;
              IXMethodBinding ixmb = xmi.resolveMethodBinding();
              // Only a call whose declaration states "@post $result != null" makes the check
              // redundant. A call with no resolvable binding is skipped.
              if (!isNullBinding(ixmb) && isNonNullResult(ixmb)) {
                String name = ixvb.getName();
                String mName = xmi.getName().getIdentifier();
                // Message 2 takes the variable name and the name of the called method.
                errors.add(new JtestError(getPosition(xie), getErrorMessage(2, name, mName)));
              }

            }
          }
        }
      }
    }

    /**
     * Check @pre conditions.
     * 
     * @param preBindings     A list of IXVariableBindings associated with these preconditions.
     * @param nullChecked     A list of variables which are null checked.
     * @param assignedValues  A list of variables which are assigned a value.
     * @param errors          An errors array, add any errors to.
     */
    private void checkPre(final List<IXVariableBinding> preBindings,
                          final Map<IXVariableBinding, List<IXInfixExpression>> nullChecked,
                          final Map<IXVariableBinding, List<IXExpression>> assignedValues,
                          final List<JtestError> errors) {

      final Set<Map.Entry<IXVariableBinding, List<IXInfixExpression>>> entrySet = nullChecked.entrySet();
      Iterator<Map.Entry<IXVariableBinding, List<IXInfixExpression>>> iter = entrySet.iterator();
      while (iter.hasNext()) {
        Map.Entry<IXVariableBinding, List<IXInfixExpression>> me = iter.next();
        IXVariableBinding ixvb = me.getKey();
        if (!preBindings.contains(ixvb)) {
          continue;
        }
        List<IXExpression> assigned = assignedValues.get(ixvb);
        List<IXInfixExpression> checked = me.getValue();
        Iterator<IXInfixExpression> checkedIter = checked.iterator();
        while (checkedIter.hasNext()) {
          IXInfixExpression xie = checkedIter.next();
          IXExpression xe = getClosestNode(assigned, xie);
          // Any assignment before the check, even a conditional one, suppresses the report,
          // because the parameter may no longer hold the value the @pre condition talks about.
          if (xe == null) {
            String name = ixvb.getName();
            // Message 1 takes the name of the parameter covered by the @pre condition.
            errors.add(new JtestError(getPosition(xie), getErrorMessage(1, name)));
          }
        }
      }
    }

    /**
     * Get all expressions that are assigned to a variable.
     * 
     * @param xb The body of the method.
     */
    private Map<IXVariableBinding, List<IXExpression>> getAssignedValues(final IXBlock xb) {
      final Map<IXVariableBinding, List<IXExpression>> assigned = new HashMap<IXVariableBinding, List<IXExpression>>();
      List<IXAssignment> xas = xb.findNodes(new int[] { IXASTNode.ASSIGNMENT });
      List<IXVariableDeclarationFragment> xvdfs = xb.findNodes(new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT });
      Iterator<IXAssignment> iter = xas.iterator();
      while (iter.hasNext()) {
        IXAssignment xa = iter.next();
        IXExpression lhs = xa.getLeftHandSide();
        // Only assignments to a plain name are tracked. Other left-hand sides (e.g. array elements
        // or qualified field access) are skipped.
        if (!(lhs instanceof IXName)) {
          continue;
        }
        IXName xn = (IXName)lhs;
        IXBinding ixb = xn.resolveBinding();
        if (!isNullBinding(ixb)) {
          if (ixb.getKind() == IXBinding.VARIABLE) {
            IXVariableBinding ixvb = (IXVariableBinding)ixb;
            IXExpression rhs = xa.getRightHandSide();
            addMap(assigned, ixvb, rhs);
          }
        }
      }
      for (IXVariableDeclarationFragment xvdf : xvdfs) {
        IXExpression xe = xvdf.getInitializer();
        // Declarations without an initializer assign nothing and are skipped.
        if (xe == null) {
          continue;
        }
        IXVariableBinding ixvb = xvdf.resolveBinding();
        if (!isNullBinding(ixvb)) {
          addMap(assigned, ixvb, xe);
        }
      }
      return assigned;
    }

    /**
     * Returns the expression that is closest to, but before, the reference node.
     * 
     * @param nodes       A list of nodes to look thru; this is usually a list of assignments or
     *                    declarations.
     * @param reference   The reference node, closest node must appear before this node.
     * @return            The node closest to, but before, the reference node.
     */
    private IXExpression getClosestNode(final List<IXExpression> nodes, final IXASTNode reference) {
      // A variable that is never assigned has no list in the map, so null here means no assignment
      // precedes the check.
      if (nodes == null) {
        return null;
      }
      final int sp = reference.getStartPosition();
      IXExpression closest = null;
      int candidateStart;
      Iterator<IXExpression> iter = nodes.iterator();
      while (iter.hasNext()) {
        final IXExpression xastn = iter.next();
        candidateStart = xastn.getStartPosition();
        if (candidateStart > sp) {
          continue;
        }
        // Selection is by source start position, not by control flow. A candidate starting at the
        // reference's own position still counts, and on equal positions the earlier list entry is
        // kept.
        if (closest == null || candidateStart > (closest.getStartPosition())) {
          closest = xastn;
        }
      }
      return closest;
    }

    /**
     * @param xmd       A Method declaration node.
     * @param pre       Precondition Javadoc tag names (which were null checked) retrieved from the
     *                  Javadoc comment of the method declaration.
     * @return          The parameters of the method with Javadoc comment tags, for example:
     *                  @pre param !=null.
     */
    private List<IXVariableBinding> getMatchingPreBindings(final IXMethodDeclaration xmd, final List<String> pre) {
      final List<IXVariableBinding> preBindings = new ArrayList<IXVariableBinding>();
      List<IXSingleVariableDeclaration> xsvds = xmd.parameters();
      Iterator<IXSingleVariableDeclaration> iter = xsvds.iterator();
      while (iter.hasNext()) {
        final IXSingleVariableDeclaration xsvd = iter.next();
        final String name = xsvd.getName().getIdentifier();
        // Parameters are matched to @pre names by identifier. Names that are not parameters are
        // dropped, and the resulting bindings keep a local of the same name from matching.
        if (pre.contains(name)) {
          final IXVariableBinding ixvb = xsvd.resolveBinding();
          if (!isNullBinding(ixvb)) {
            preBindings.add(ixvb);
          }
        }
      }
      return preBindings;
    }

    /**
     * Returns a list of bindings which are null checked, and the expressions which include the
     * null check.
     * 
     * @param xb    The body of a method to analyze.
     * @return      A list of bindings which are null checked.
     */
    private Map<IXVariableBinding, List<IXInfixExpression>> getNullCheckedBindings(final IXBlock xb) {
      final Map<IXVariableBinding, List<IXInfixExpression>> nullChecked = new HashMap<IXVariableBinding, List<IXInfixExpression>>();
      // Null checks are collected only from if conditions and from conditional (?:) expressions.
      // Comparisons elsewhere are not considered.
      final List<IXIfStatement> xiss = xb.findNodes(new int[] { IXASTNode.IF_STATEMENT });
      Iterator<IXIfStatement> iter = xiss.iterator();
      while (iter.hasNext()) {
        IXIfStatement xis = iter.next();
        IXExpression xe = xis.getExpression();
        getNullCheckedBindings(xe, nullChecked);
      }
      final List<IXConditionalExpression> xces = xb.findNodes(new int[] { IXASTNode.CONDITIONAL_EXPRESSION });
      for (IXConditionalExpression conditionalExpression : xces) {
        final IXExpression xe = conditionalExpression.getExpression();
        getNullCheckedBindings(xe, nullChecked);
      }
      return nullChecked;
    }

    /**
     * @param xe                An expression to retrieve null checked bindings from.
     * @param nullChecked       The map to add the null checked bindings to.
     */
    private void getNullCheckedBindings(final IXExpression xe,
                                        final Map<IXVariableBinding, List<IXInfixExpression>> nullChecked) {
      final List<IXInfixExpression> xies = xe.findNodes(new int[] { IXASTNode.INFIX_EXPRESSION });
      Iterator<IXInfixExpression> iter = xies.iterator();
      while (iter.hasNext()) {
        IXInfixExpression xie = iter.next();
        // Only the outer expression of a combined condition is skipped. In "a == null || b ==
        // null" the outer infix has sub-infixes, but each inner comparison has none and is still
        // recorded.
        if (isComplex(xie)) {
          // ignore complex conditions, only support foo == null, or foo != null
          continue;
        }
        if (isEqualityOperator(xie)) {
          IXExpression lo = xie.getLeftOperand();
          IXExpression ro = xie.getRightOperand();
          IXName xn = null;
          if (lo instanceof IXName && ro.getNodeType() == IXASTNode.NULL_LITERAL) {
            xn = (IXName)lo;
          }
          if (ro instanceof IXName && lo.getNodeType() == IXASTNode.NULL_LITERAL) {
            xn = (IXName)ro;
          }
          if (xn != null) {
            IXBinding ixb = xn.resolveBinding();
            // Only variable bindings are kept, which the cast below relies on.
            if (!isNullBinding(ixb) && ixb.getKind() == IXBinding.VARIABLE) {
              IXVariableBinding ixvb = (IXVariableBinding)ixb;
              List<IXInfixExpression> checked = nullChecked.get(ixvb);
              if (checked == null) {
                checked = new ArrayList<IXInfixExpression>();
              }
              checked.add(xie);
              nullChecked.put(ixvb, checked);
            }
          }
        }
      }
    }

    /**
     * Parses a javadoc tag value, looks for null checks.
     * 
     * @param value  A javadoc tag value.
     * @return       If a null check is found, the name of the null-checked variable, else null.
     */
    private String getNullCheckedName(final String value) {
      // Whitespace is removed and the operator tail is lowercased, so "param != null" and
      // "param!=NULL" both become a match. For "param != null" the text is "param!=null", index is
      // 5 and "param" is returned. Only the first "!=" is looked at, and anything after "null"
      // (such as "&& x") makes the check fail.
      final String noSpaces = value.replaceAll("\\s", ""); //$NON-NLS-1$
      final int index = noSpaces.indexOf("!="); //$NON-NLS-1$
      // index > 0 requires a non-empty name before "!=". A value that starts with "!=" yields
      // null.
      if (index > 0) {
        String check = noSpaces.substring(index).toLowerCase();
        if ("!=null".equals(check)) { //$NON-NLS-1$
          return noSpaces.substring(0, index);
        }
      }
      return null;
    }

    /**
     * Examine the sub infix expressions of the current one, and determine if any exist.
     * 
     * @param xie   An infix expression to check.
     * @return      If it has some sub infix expression.
     */
    private boolean isComplex(final IXInfixExpression xie) {
      if (xie.findSubNodes(new int[] { IXASTNode.INFIX_EXPRESSION }).size() > 0) {
        return true;
      }
      return false;
    }

    /**
     * @param xie An infix expression.
     * @return    If it is `==` or `!=`.
     */
    private boolean isEqualityOperator(final IXInfixExpression xie) {
      IXInfixExpression.Operator xieo = xie.getOperator();
      if (xieo == null) {
        return false;
      }
      if (!(IXInfixExpression.Operator.EQUALS.equals(xieo) || IXInfixExpression.Operator.NOT_EQUALS.equals(xieo))) {
        return false;
      }
      return true;
    }

    /**
     * Is this method binding designated that the return value of this function is non-null.
     * 
     * @param ixmb  A method binding.
     * @return      True if the @post conditions designate the return of the method body is non-null.
     */
    private boolean isNonNullResult(final IXMethodBinding ixmb) {
      RCCCache rccCache;
      // The cache is shared across rules through a cross-rule attribute, so creating it must be
      // guarded. Otherwise two threads could each store their own instance. The static LOCK is
      // shared by all RCC instances.
      synchronized (LOCK) { // Thread safe!
        rccCache = (RCCCache)getCrossRuleAttribute(RCC_CACHE);
        if (rccCache == null) {
          rccCache = new RCCCache();
          setCrossRuleAttribute(RCC_CACHE, rccCache);
        }
      }
      final String key = ixmb.getMethodSignatureWithDeclType(true);
      // Entries are keyed by the signature including the declaring type (getKey returns args[1]).
      // The binding in args[0] is only used to compute a missing entry.
      return (Boolean)rccCache.getResultNoExceptions(new Object[] { ixmb, key });
    }

    /**
     * Make sure we are not in an expression which makes the value undeterminable, for example
     * an expression which is enclosed by a try block.
     * 
     * @param scope   A node which presumably assigns the return result from a method to some name.
     * @param reference     A reference node.
     * @return              If the node is not inside a try statement, and any enclosing if, else
     *                      or loop statement also encloses the reference node.
     */
    private boolean isVisible(final IXASTNode scope, final IXASTNode reference) {
      // Inside a try block the assignment may not have completed when the check runs, so its value
      // is not relied on.
      IXTryStatement xts = scope.getEnclosingNode(new int[] { IXASTNode.TRY_STATEMENT });
      if (xts != null) {
        return false;
      }
      IXIfStatement xis = scope.getEnclosingNode(new int[] { IXASTNode.IF_STATEMENT });
      if (xis != null) {
        if (!RulesUtil.isWithinNode(reference, xis)) {
          return false;
        }
      }
      IXElseStatement xes = scope.getEnclosingNode(new int[] { -125 });
      if (xes != null) {
        if (!RulesUtil.isWithinNode(reference, xes)) {
          return false;
        }
      }
      final IXASTNode loop = scope.getEnclosingNode(IXNodeType.LOOPS);
      if (loop != null) {
        if (!RulesUtil.isWithinNode(reference, loop)) {
          return false;
        }
      }
      return true;
    }

    /**
     * Cache of Results
     */
    private final class RCCCache extends AbstractResultsCache {

      private static final int SIZE = 10000;

      public RCCCache() {
        super(SIZE, -1);
      }

      @Override
      protected Object computeResult(final Object[] args) throws Exception {
        final IXMethodBinding ixmb = (IXMethodBinding)args[0];

        boolean isNonNull = false;
        List<String> conditions = new ArrayList<String>();
        try {
          final IXMethodDeclaration xmd = ixmb.getMethodDeclaration();
          if (xmd != null) {
            final IXJavadoc xj = xmd.getJavadoc();
            if (xj != null) {
              // The @post condition "$result != null" comes back from getConditions as "$result",
              // which is the only entry that marks the result as non-null.
              conditions = getConditions(xj, "@post");
            }
          }
          if (conditions != null) {
            if (conditions.contains("$result")) {
              isNonNull = true;
            }
          }
        }
        catch (final Exception e) { // NOPMD
        }
        return isNonNull;
      }

      @Override
      protected Object getKey(final Object[] args) {
        return args[1];
      }

      @Override
      protected Object upToDateCriteria(final Object[] args) throws Exception {
        return null;
      }

      @Override
      protected Object upToDateCriteriaForResult(final Object result) throws Exception {
        return null;
      }
    }
  }

}
