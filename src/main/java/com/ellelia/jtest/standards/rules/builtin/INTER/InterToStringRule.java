/*
 * Flags values that are converted to text without an explicit locale, for subclasses that decide
 * through isCheckedType which operand types count. Each String-typed '+' expression, and each
 * method invocation matching one of five call shapes (toString(), String.valueOf,
 * Formatter.format, PrintStream.printf, StringBuffer/StringBuilder.append), is inspected by
 * ToStringError. Each operand or argument whose type the subclass accepts becomes one error. build
 * only installs the error display and no node checker, so both head node types go straight to
 * getErrors.
 */
package com.ellelia.jtest.standards.rules.builtin.INTER;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.List;

public abstract class InterToStringRule extends JavaRule {


  protected InterToStringRule(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Takes a binding that has already passed isNullBinding at every call site except the toString()
   * branch, which passes the receiver type unchecked; it returns true when values of that type
   * should be reported.
   */
  protected abstract boolean isCheckedType(IXTypeBinding type);

  @Override
  protected void build(Node head_node) {
    head_node.setErrorDisplay(new ToStringError());
  }

  private final class ToStringError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes,
                                       Node<IXASTNode, IXCompilationUnit> node) {
      // Only the first node of the list is inspected; its node type selects between the infix
      // branch and the invocation branch.
      final IXASTNode javanode = javanodes.get(0);
      final List<JtestError> errors = new ArrayList<JtestError>();
      if (javanode.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
        IXInfixExpression infixExpr = (IXInfixExpression)javanode;
        // The infix branch applies only when the whole expression resolves to java.lang.String, so
        // numeric sums such as a + b with two ints are skipped here.
        IXTypeBinding tbind = infixExpr.resolveTypeBinding();
        if (isNullBinding(tbind)
            || !IJavaCommonTypeNames.JAVA_LANG_STRING.equals(tbind.getQualifiedName()))
        {
          return null;
        }
        IXInfixExpression.Operator oper = infixExpr.getOperator();
        if ( !IXInfixExpression.Operator.PLUS.equals(oper) ) {
          return null;
        }
        // Each operand is tested on its own, so "n=" + count with count an int yields a single
        // error under message 3 for NTS, placed on count, while the String literal is ignored.
        List<IXExpression> operands = infixExpr.getAllOperands();
        for (int i = 0; i < operands.size(); i++) {
          IXExpression expr = operands.get(i);
          tbind = expr.resolveTypeBinding();
          if (!isNullBinding(tbind) && isCheckedType(tbind)) {
            JtestError err = new JtestError(getPosition(expr), getErrorMessage(3));
            errors.add(err);
          }
        }
      } else if (javanode.getNodeType() == IXASTNode.METHOD_INVOCATION) {
        IXMethodInvocation methInv = (IXMethodInvocation) javanode;
        IXMethodBinding mbind = methInv.resolveMethodBinding();
        if (isNullBinding(mbind)) {
          return null;
        }
        // Invocations without a receiver expression, such as a bare toString() inside the class
        // itself, produce no error.
        IXExpression expr = methInv.getExpression();
        if (expr == null) {
          return null;
        }
        String name = mbind.getName();
        IXTypeBinding callingType  = expr.resolveTypeBinding();
        IXTypeBinding declType = mbind.getDeclaringClass();
        String qualName = declType.getQualifiedName();
        
        List<IXExpression> args = methInv.arguments();
        // toString is matched on the receiver's static type, and only the no-argument form is
        // reported, with message 1 at the method name.
        if (TO_STRING.equals(name) && isCheckedType(callingType)) {
          if (args.size() == 0) {
            JtestError err = new JtestError(getPosition(methInv.getName()), getErrorMessage(1));
            errors.add(err);
          }
        } else if (VALUE_OF.equals(name) && IJavaCommonTypeNames.JAVA_LANG_STRING.equals(qualName)) {
          if (args.size() != 1) {
            return null;
          }
          IXExpression arg0 = args.get(0);
          IXTypeBinding tbind = arg0.resolveTypeBinding();
          if (isNullBinding(tbind)) {
            return null;
          }
          if (isCheckedType(tbind)) {
            JtestError err = new JtestError(getPosition(methInv.getName()), getErrorMessage(2));
            errors.add(err);
          }
        } else if ((FORMAT.equals(name) && "java.util.Formatter".equals(qualName) ) || 
            PRINTF.equals(name) && "java.io.PrintStream".equals(qualName)) 
        {
          // The first argument is read before any loop, because a leading Locale turns the whole
          // call into a non-report.
          IXExpression firstArg = args.get(0);
          IXTypeBinding firstType = firstArg.resolveTypeBinding();
          if (!isNullBinding(firstType) && "java.util.Locale".equals(firstType.getQualifiedName())) {
            return null; // calls with an explicit Locale are not reported
          }
          // The loop starts at index 1, skipping the format string, so in printf("%d", n) only n
          // is tested.
          for (int i = 1; i < args.size(); i++) {
            IXExpression arg = args.get(i);
            IXTypeBinding tbind = arg.resolveTypeBinding();
            if (!isNullBinding(tbind) && isCheckedType(tbind)) {
              JtestError err = new JtestError(getPosition(arg), getErrorMessage(3));
              errors.add(err);
            }
          }
        } else if (APPEND.equals(name) && ("java.lang.StringBuffer".equals(qualName) ||
                                           "java.lang.StringBuilder".equals(qualName)))
        {
          // append calls are checked only with exactly one argument, so an append overload that
          // takes more arguments is never reported.
          if (args.size() != 1) {
            return null;
          }
          IXExpression arg0 = args.get(0);
          IXTypeBinding tbind = arg0.resolveTypeBinding();
          if (!isNullBinding(tbind) && isCheckedType(tbind)) {
            JtestError err = new JtestError(getPosition(arg0), getErrorMessage(3));
            errors.add(err);
          }
        }
      }
      // Reached with an empty list when nothing matched; the early returns above yield null
      // instead.
      return toJtestErrorArray(errors);
    }
  }

  // infix expression, method invocation
  private static final int[] HEAD_NODES = new int[] {IXASTNode.INFIX_EXPRESSION, IXASTNode.METHOD_INVOCATION};

  /**
   * Both head node types end up in getErrors, which tells them apart again by getNodeType.
   */
  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private static final String TO_STRING = "toString";
  private static final String VALUE_OF = "valueOf";
  private static final String FORMAT = "format";
  private static final String PRINTF = "printf";
  private static final String APPEND = "append";
}
