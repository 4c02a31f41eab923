/*
 * Flags test methods whose JUnit assertions all sit inside loops, but only in classes that are
 * JUnit 5 tests at the top level. For each method declaration, it counts all assert invocations.
 * It then counts those inside outermost loops, which are for, enhanced for, while and do
 * statements, plus lambdas passed to Iterable or Stream forEach/forEachOrdered. The rule fires
 * when the first count is positive and the two counts are equal. The checker builds the error
 * itself, picking the message by whether the method is a JUnit 5 or JUnit 4 test.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AUL extends JavaRule {

  /**
   * These regexes are matched against the whole fully qualified name of a resolved method binding.
   * The generic argument is left open, so any element type matches.
   */
  private static final String _COLLECTION_FOR_EACH_METHOD_FQN_PATTERN = "java\\.lang\\.Iterable<.*>\\$forEach\\(java\\.util\\.function\\.Consumer\\)";
  private static final String _STREAM_FOR_EACH_METHOD_FQN_PATTERN = "java\\.util\\.stream\\.Stream<.*>\\$forEach\\(java\\.util\\.function\\.Consumer\\)";
  private static final String _STREAM_FOR_EACH_ORDERED_METHOD_FQN_PATTERN = "java\\.util\\.stream\\.Stream<.*>\\$forEachOrdered\\(java\\.util\\.function\\.Consumer\\)";

  /**
   * The ordinal value is the error message index. NONE is never used to build a message, because
   * checkNode returns before that point.
   */
  private enum ETestType {
    JUNIT4(2), JUNIT5(1), NONE(0);

    final int _messageIndex;

    ETestType(int messageIndex) {
      this._messageIndex = messageIndex;
    }
  }

  // enhanced for, for, while and do statements
  private static final int[] _SIMPLE_LOOP_NODE_TYPES = {IXASTNode.FOR_STATEMENT, IXASTNode.ENHANCED_FOR_STATEMENT,
          IXASTNode.WHILE_STATEMENT, IXASTNode.DO_STATEMENT};
  /**
   * Holds the same four types as the array, for contains lookups on parent node types.
   */
  private static final Set<Integer> _SIMPLE_LOOP_NODE_TYPES_SET = new HashSet<>(Arrays.asList(
          IXASTNode.FOR_STATEMENT,
          IXASTNode.ENHANCED_FOR_STATEMENT,
          IXASTNode.WHILE_STATEMENT,
          IXASTNode.DO_STATEMENT
  ));

  public AUL(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(this::checkNode);
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[]{IXASTNode.METHOD_DECLARATION};
  }

  /**
   * The method must be a test method, its top-level class must be a JUnit 5 test, and its
   * assertions must all sit in loops. A JUnit 4 style method in such a class still qualifies, and
   * gets message 2.
   */
  private CheckType.CType checkNode(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
    IXMethodDeclaration xMethodDeclaration = (IXMethodDeclaration) javaNode;

    ETestType testMethodType = getTestMethodType(xMethodDeclaration);
    if (testMethodType == ETestType.NONE) {
      return ICheckerType.FALSE;
    }

    if (!JUnitUtil.isJUnit5Test(RulesUtil.getTopLevelClass(xMethodDeclaration))) {
      return ICheckerType.FALSE;
    }

    if (!isWrongTestType(xMethodDeclaration)) {
      return ICheckerType.FALSE;
    }

    JtestError error = new JtestError(getPosition(xMethodDeclaration.getName()), getErrorMessage(testMethodType._messageIndex));
    // The error is stored on the node under the ERRORS attribute, and TRUE is returned.
    node.setAttribute("ERRORS", Collections.singletonList(error));
    return ICheckerType.TRUE;
  }

  /**
   * For example, if three asserts are all inside one for loop, 3 == 3 and the rule fires. If one
   * assert follows the loop, 3 != 2 and it does not. A method with no asserts never fires.
   */
  private boolean isWrongTestType(IXMethodDeclaration xMethodDeclaration) {
    long totalNumberOfAssertions = getNumberOfInvocationsOfAssertionMethods(xMethodDeclaration);
    if (totalNumberOfAssertions > 0 && totalNumberOfAssertions == getNumberOfAssertionsInLoop(xMethodDeclaration)) {
      return true;
    }
    return false;
  }

  /**
   * Only outermost loops are summed, so assertions in nested loops are counted once. Two asserts
   * in a for loop inside another for loop give 2, not 4.
   */
  private long getNumberOfAssertionsInLoop(final IXMethodDeclaration xMethodDeclaration) {
    return getLoopsNodes(xMethodDeclaration).stream().mapToLong(this::getNumberOfInvocationsOfAssertionMethods).sum();
  }

  private List<IXASTNode> getLoopsNodes(final IXMethodDeclaration xMethodDeclaration) {
    // Loop statements and forEach lambdas are combined first, then nested ones are dropped, so
    // only the outermost loop nodes are kept.
    List<IXASTNode> xLoopsNodes = xMethodDeclaration.findSubNodes(_SIMPLE_LOOP_NODE_TYPES);
    List<IXASTNode> xLambdaExpression = xMethodDeclaration.findSubNodes(new int[]{IXASTNode.LAMBDA_EXPRESSION});
    List<IXASTNode> xForEachLambdaNodes = xLambdaExpression.stream()
        .filter(this::isCalledInForEachMethod)
        .collect(Collectors.toList());

    xLoopsNodes.addAll(xForEachLambdaNodes);
    return xLoopsNodes.stream().filter(this::isOuterLoopNode).collect(Collectors.toList());
  }

  /**
   * Walks parents up to the nearest method declaration. The node is outer only if no ancestor on
   * the way is a loop statement or a forEach lambda.
   */
  private boolean isOuterLoopNode(final IXASTNode xLoopNode) {
    if (xLoopNode.getNodeType() == IXASTNode.METHOD_DECLARATION) {
      return true;
    }
    IXASTNode xParentNode = xLoopNode.getParent();
    int xParentNodeType = xParentNode.getNodeType();
    if (_SIMPLE_LOOP_NODE_TYPES_SET.contains(xParentNodeType)) {
      return false;
    }

    if (xParentNodeType == IXASTNode.LAMBDA_EXPRESSION && isCalledInForEachMethod(xParentNode)) {
      return false;
    }
    return isOuterLoopNode(xParentNode);
  }

  /**
   * Uses the nearest enclosing method invocation. An unresolved binding gives an empty name, which
   * matches no pattern.
   */
  private boolean isCalledInForEachMethod(final IXASTNode xLambdaExpression) {
    final IXASTNode xastParentNode = xLambdaExpression.getEnclosingNode(IXASTNode.METHOD_INVOCATION);

    if (xastParentNode == null) {
      return false;
    }
    IXMethodInvocation xMethodInvocation = (IXMethodInvocation) xastParentNode;
    String sMethodFQN = Optional.ofNullable(xMethodInvocation.resolveMethodBinding())
        .map(IXMethodBinding::getFullyQualifiedName)
        .orElse("");
    return Stream.of(_STREAM_FOR_EACH_METHOD_FQN_PATTERN, _STREAM_FOR_EACH_ORDERED_METHOD_FQN_PATTERN,
        _COLLECTION_FOR_EACH_METHOD_FQN_PATTERN)
        .anyMatch(sMethodFQN::matches);
  }

  /**
   * Counts JUnit assert invocations found under the given node.
   */
  private long getNumberOfInvocationsOfAssertionMethods(final IXASTNode xastNode) {
    List<IXMethodInvocation> xMethodInvocations = xastNode.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
    return xMethodInvocations.stream()
        .filter(JUnitUtil::isJUnitAssertMethod)
        .count();
  }

  /**
   * JUnit 5 is checked first, so a method that matches both is treated as JUnit 5 and gets message
   * 1.
   */
  private ETestType getTestMethodType(final IXMethodDeclaration xMethodDeclaration) {
    if (JUnitUtil.isJunit5TestMethod(xMethodDeclaration)) {
      return ETestType.JUNIT5;
    }
    if (JUnitUtil.isJUnit4TestMethod(xMethodDeclaration)) {
      return ETestType.JUNIT4;
    }
    return ETestType.NONE;
  }
}
