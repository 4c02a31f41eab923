/*
 * Reports calls that resolve to java.lang.Thread.start(). With the CHECK_ONLY_IN_LOOPS option off,
 * every such call is reported. With it on, a call counts only in one of three places: inside a
 * for, enhanced-for, while or do loop; inside a lambda whose nearest enclosing invocation is a
 * Stream or Iterable forEach; or inside a method that some invocation or method reference in the
 * same compilation unit calls from such a place. The framework calls check on each
 * method-invocation node, and DefaultJavaSingleErrorDisplay shows the stored error.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionMethodReference;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public class ISTART extends LicensedJavaParameterizedRule {
   /**
    * The binding's fully qualified name must equal this string exactly for a call to count as
    * start().
    */
   private static final String _START_METHOD_FQN = "java.lang.Thread$start()";
   private static final String _CHECK_ONLY_IN_LOOPS = "CHECK_ONLY_IN_LOOPS";
   /**
    * Regular expressions for the fully qualified name of forEach; the <.*> part accepts any type
    * argument, e.g. java.util.stream.Stream<java.lang.Thread>$forEach(java.util.function.Consumer)
    * matches.
    */
   private static final String _COLLECTION_FOR_EACH_METHOD_FQN_PATTERN = "java\\.lang\\.Iterable<.*>\\$forEach\\(java\\.util\\.function\\.Consumer\\)"; //$NON-NLS-1$
   private static final String _STREAM_FOR_EACH_METHOD_FQN_PATTERN = "java\\.util\\.stream\\.Stream<.*>\\$forEach\\(java\\.util\\.function\\.Consumer\\)"; //$NON-NLS-1$
   private boolean _bCheckOnlyInLoops;

   public ISTART(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
      head_node.setNodeChecker(this::check);
      head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
      // The option is read here rather than in the constructor, so check depends on build having
      // run first.
      _bCheckOnlyInLoops = getBooleanStoreValue(_CHECK_ONLY_IN_LOOPS);
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return new int[] { IXASTNode.METHOD_INVOCATION };
   }

   private CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
      IXMethodInvocation xMethodInvocation = (IXMethodInvocation) javanode;
      IXMethodBinding xMethodBinding = xMethodInvocation.resolveMethodBinding();

      // An unresolved binding cannot be identified as Thread.start(), so such calls are never
      // reported.
      if (isNullBinding(xMethodBinding)) {
         return ICheckerType.FALSE;
      }

      if (!isWrongUsageOfThreadStart(xMethodBinding, xMethodInvocation)) {
         return ICheckerType.FALSE;
      }

      // Message 1 takes no arguments, and the error spans the whole invocation.
      JtestError error = new JtestError(getPosition(xMethodInvocation), getErrorMessage(1));
      node.setAttribute("ERROR", error);
      return ICheckerType.TRUE;
   }

   private boolean isWrongUsageOfThreadStart(IXMethodBinding xMethodBinding, IXMethodInvocation xMethodInvocation) {
      if (!isThreadStartMethod(xMethodBinding)) {
         return false;
      }
      if (!_bCheckOnlyInLoops) {
         return true;
      }
      return isUsedInLoop(xMethodInvocation);
   }

   private boolean isUsedInLoop(IXMethodInvocation xMethodInvocation) {
      // The three tests are tried in order, each only if the previous one failed: an enclosing
      // loop statement, then a lambda inside forEach, then the enclosing method being called from
      // such a place.
      if (isUsedInStandardLoop(xMethodInvocation)) {
         return true;
      }
      if (isUsedInLambdaMethod(xMethodInvocation)) {
         return true;
      }
      return isUsedInHelperMethod(xMethodInvocation);
   }

   private boolean isUsedInLambdaMethod(IXMethodInvocation xMethodInvocation) {
      // isCalledInWrongPlace is applied to the start() call itself, so for list.forEach(t ->
      // t.start()) the nearest enclosing invocation is forEach and a pattern matches.
      if (isCalledInLambda(xMethodInvocation) && isCalledInWrongPlace(xMethodInvocation)) {
         return true;
      }
      return false;
   }

   private boolean isUsedInHelperMethod(IXASTNode xastNode) {
      // Only the innermost enclosing method declaration is considered; a call with no enclosing
      // method yields false.
      IXASTNode enclosingNode = xastNode.getEnclosingNode(IXASTNode.METHOD_DECLARATION);
      if (enclosingNode == null) {
         return false;
      }
      IXMethodDeclaration xMethodDeclaration = (IXMethodDeclaration) enclosingNode;
      return isHelperMethodCalledInWrongPlace(xMethodDeclaration);
   }

   private boolean isHelperMethodCalledInWrongPlace(IXMethodDeclaration xMethodDeclaration) {
      IXASTNode xCompilationUnit = xMethodDeclaration.getEnclosingNode(IXASTNode.COMPILATION_UNIT);
      if (xCompilationUnit == null) {
         return false;
      }
      String sMethodFQName = xMethodDeclaration.resolveBinding().getFullyQualifiedName();
      // Callers are searched only within the same compilation unit. Both ordinary calls and method
      // references such as threads.forEach(this::launch) count as uses of the helper.
      List<IXExpression> xSubNodes = xCompilationUnit.findSubNodes(new int[] { IXASTNode.METHOD_INVOCATION, IXASTNode.EXPRESSION_METHOD_REFERENCE });
      // Only one level of helpers is followed: a caller is tested for a loop or forEach context,
      // not for being itself a helper called from a loop.
      return xSubNodes.stream().filter(xExpression -> isInvocationOfSearchedMethod(xExpression, sMethodFQName))
                      .anyMatch(this::isCalledInWrongPlace);
   }

   private boolean isInvocationOfSearchedMethod(IXExpression xExpression, String sReferenceMethodFQName) {
      // A null binding and a different name both yield false, so unresolved calls never match.
      return Optional.ofNullable(getMethodBinding(xExpression)).map(IXMethodBinding::getFullyQualifiedName)
                     .map(sReferenceMethodFQName::equals).orElse(false);
   }

   private IXMethodBinding getMethodBinding(IXASTNode xastNode) {
      int iNodeType = xastNode.getNodeType();
      if (iNodeType == IXASTNode.METHOD_INVOCATION) {
         return ((IXMethodInvocation) xastNode).resolveMethodBinding();
      } else if (iNodeType == IXASTNode.EXPRESSION_METHOD_REFERENCE) {
         return ((IXExpressionMethodReference) xastNode).resolveMethodBinding();
      }
      // Any other node type has no method binding here, and the caller turns null into false.
      return null;
   }

   private boolean isCalledInWrongPlace(IXASTNode xAstNode) {
      if (isUsedInStandardLoop(xAstNode)) {
         return true;
      }
      // Outside a loop, only the nearest enclosing method invocation decides: it must be a forEach
      // matching one of the two patterns.
      IXASTNode xEnclosingNode = xAstNode.getEnclosingNode(IXASTNode.METHOD_INVOCATION);
      if (xEnclosingNode == null) {
         return false;
      }
      IXMethodInvocation xMethodInvocation = (IXMethodInvocation) xEnclosingNode;
      String sMethodFQName = Optional.ofNullable(xMethodInvocation.resolveMethodBinding())
                                     .map(IXMethodBinding::getFullyQualifiedName).orElse("");
      return Stream.of(_STREAM_FOR_EACH_METHOD_FQN_PATTERN, _COLLECTION_FOR_EACH_METHOD_FQN_PATTERN)
                   .anyMatch(sMethodFQName::matches);
   }

   private boolean isUsedInStandardLoop(IXASTNode xastNode) {
      // Any of these four loop statement kinds enclosing the node is enough; which one it is does
      // not matter.
      IXASTNode xEnclosingLoopNode = xastNode.getEnclosingNode(new int[] { IXASTNode.FOR_STATEMENT,
              IXASTNode.ENHANCED_FOR_STATEMENT, IXASTNode.WHILE_STATEMENT, IXASTNode.DO_STATEMENT });
      if (xEnclosingLoopNode != null) {
         return true;
      }
      return false;
   }

   private boolean isCalledInLambda(IXMethodInvocation xMethodInvocation) {
      if (xMethodInvocation.getEnclosingNode(IXASTNode.LAMBDA_EXPRESSION) != null) {
         return true;
      }
      return false;
   }

   private boolean isThreadStartMethod(IXMethodBinding xMethodBinding) {
      return _START_METHOD_FQN.equals(xMethodBinding.getFullyQualifiedName());
   }
}
