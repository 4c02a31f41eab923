/*
 * Flags string literals tested against the pattern <[a-zA-Z]+ when they build or compare strings,
 * and any text block assigned with = or +=. The checker visits string literals, assignments and
 * method invocations and picks at most one candidate. A literal becomes a candidate when it sits
 * in a + concatenation, on the right side of an assignment, as the one argument of append on a
 * StringBuilder or StringBuffer variable, or in a listed String method called on a variable. A
 * literal candidate must pass the pattern test before one error is stored on the node under
 * ERRORS.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.common.Pair2;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXTextBlock;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Rule for ARXML rule.
 * 
 * This checker reports string literals that look like XML tags and are concatenated,
 * assigned, appended or passed to String methods, and assigned text blocks.
 */
public class ARXML extends LicensedJavaRule {

  /**
   * Each pair holds a String method name and the zero-based index of the last string-literal
   * argument that makes a call count.
   */
  private final List<Pair2<String, Integer>> _supportedMethods = new ArrayList<>();

  /**
   * Constructor of class ARXML, where creating supported String methods list
   * @param ruleTemplate
   */
  public ARXML(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
    
    _supportedMethods.add(new Pair2<String, Integer>("indexOf", 0));
    _supportedMethods.add(new Pair2<String, Integer>("lastIndexOf", 0));
    _supportedMethods.add(new Pair2<String, Integer>("contains", 0));
    _supportedMethods.add(new Pair2<String, Integer>("endsWith", 0));
    _supportedMethods.add(new Pair2<String, Integer>("startsWith", 0));
    // For example, s.replaceAll(x, "<b>") gives (replaceAll, 1) and matches. s.replaceAll("<b>",
    // y) gives (replaceAll, 0), which is not listed.
    _supportedMethods.add(new Pair2<String, Integer>("replaceFirst", 1));
    _supportedMethods.add(new Pair2<String, Integer>("replaceAll", 1));
    _supportedMethods.add(new Pair2<String, Integer>("concat", 0));
    _supportedMethods.add(new Pair2<String, Integer>("equalsIgnoreCase", 0));
    _supportedMethods.add(new Pair2<String, Integer>("equals", 0));
  }

  @Override
  protected void build(final Node head_node) {
    head_node.setNodeChecker(new ValueOperationChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }
  /**
   * This class looks for XML-like string literals used in string concatenation,
   * assignments, StringBuilder/StringBuffer appends and String method calls.
   */
  private final class ValueOperationChecker implements IJavaNodeChecker {

    public CheckType.CType check(Node node, IXASTNode javanode) {
      List<JtestError> errors = new ArrayList<JtestError>();
      IXStringLiteral theProblem = null;
      IXTextBlock theProblemTextBlock = null;

      // string literal node type
      if (javanode.getNodeType() == IXASTNode.STRING_LITERAL) {
        IXStringLiteral string = (IXStringLiteral)javanode;
        // Only a literal whose direct parent is an infix expression is examined here; any other
        // parent leaves no candidate from this branch.
        IXASTNode parent = string.getParent();
        // infix expression node type
        if (parent.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
          IXInfixExpression infix = (IXInfixExpression)parent;
          // ops holds the main operator followed by each extended operator, so ops.get(k) is the
          // operator between operand k and operand k+1.
          List<IXInfixExpression.Operator> ops = new ArrayList<IXInfixExpression.Operator>();
          ops.add(infix.getOperator());
          List<? extends IXOperator> list = infix.extendedOperators();
          for (IXOperator op : list) {
            ops.add(IXInfixExpression.Operator.toOperator(op.toString()));
          }

          // Case : String str + "175"
          if (ops.size() == 1) {
            // With a single operator, any + makes the literal a candidate, whichever side of it
            // the literal is on.
            IXInfixExpression.Operator op = infix.getOperator();
            if (IXInfixExpression.Operator.PLUS.equals(op)) {
              theProblem = string;
            }
          } else {// Case : String str = "123" + 2 + "321"
            // In a longer chain, each operand is judged by the operator to its right, and the last
            // operand by the one to its left. For "123" + 2 + "321", the operands are ["123", 2,
            // "321"] and ops is [+, +]; "321" is at index 2, the last, so ops.get(1) is checked.
            List<IXExpression> operands = infix.getAllOperands();
            int opSize = operands.size();
            IXInfixExpression.Operator op;
            for (int index = 0; index < opSize; index++) {
              // The visited literal is located among the operands by equals.
              if (operands.get(index).equals(string)) {
                if (index == opSize - 1) {
                  op = ops.get(index - 1);
                } else {
                  op = ops.get(index);
                }
                if ("+".equals(op.toString())) {
                  theProblem = string;
                }
              }
            }
          }
        }

        // Case 2 : Variables : Left = Right
      } else if (javanode.getNodeType() == IXASTNode.ASSIGNMENT) { // assignment node type
        IXAssignment assign = (IXAssignment)javanode;
        // Only plain = and += count, and the left side is not inspected, so the target's type
        // plays no part.
        if (IXAssignment.Operator.PLUS_ASSIGN.equals(assign.getOperator()) || IXAssignment.Operator.ASSIGN.equals(assign.getOperator())) {
          assign.getLeftHandSide();
          IXExpression rhs = assign.getRightHandSide();
          // A literal here still faces the pattern test below, while a text block is reported
          // without it.
          if (rhs.getNodeType() == IXASTNode.STRING_LITERAL) {
            theProblem = (IXStringLiteral)rhs;
          } else if (rhs.getNodeType() == IXASTNode.TEXT_BLOCK) { // text block node type
            theProblemTextBlock = (IXTextBlock)rhs;
          }
        }

      } else if (javanode.getNodeType() == IXASTNode.METHOD_INVOCATION) { // method invocation node type
        IXMethodInvocation mInv = (IXMethodInvocation)javanode;
        IXExpression caller = mInv.getExpression();

        // An unqualified call has no receiver to type, so it is not examined.
        if (caller == null) {
          return ICheckerType.FALSE;
        }

        // simple name node type
        if ((caller != null) && (caller.getNodeType() == IXASTNode.SIMPLE_NAME)) {
          // Only a receiver that is a plain name is typed; calls on literals, qualified field
          // accesses or other expressions give no candidate.
          IXTypeBinding typeBind = caller.resolveTypeBinding();
          if(isNullBinding(typeBind)) {
            return ICheckerType.FALSE;
          }
          // The erasure is taken so the comparisons below see the bare class name.
          String sQN = typeBind.getErasure().getQualifiedName2();

          // For StringBuilder or StringBuffer, only append with exactly one argument, itself a
          // string literal, gives a candidate.
          if (("java.lang.StringBuilder".equals(sQN) || "java.lang.StringBuffer".equals(sQN)) //$NON-NLS-1$ //$NON-NLS-2$
              && "append".equals(mInv.getName().getIdentifier())) { //$NON-NLS-1$
            List<IXExpression> argList = mInv.arguments();
            if (argList.size() == 1) {
              IXExpression expr = argList.get(0);
              if (expr.getNodeType() == IXASTNode.STRING_LITERAL) {
                theProblem = (IXStringLiteral)expr;
              }
            }
          }

          if ("java.lang.String".equals(sQN)) { //$NON-NLS-1$

            // name of the invoked method
            String sMethodName = mInv.getName().getIdentifier();
            // position of the last string literal argument
            List<IXExpression> xArguments = mInv.arguments();
            // -1 means no string-literal argument was found. After the loop it holds the index of
            // the last such argument, and stringLiteral holds that literal.
            int paramStringNumber = -1;
            int i = 0;
            IXStringLiteral stringLiteral = null;
            for (IXExpression xArgument : xArguments) {
              if(xArgument.getNodeType() == IXASTNode.STRING_LITERAL) {
                paramStringNumber = i;
                stringLiteral = (IXStringLiteral)xArgument;
              }
              i++;
            }
            
            if (paramStringNumber > -1) {
              Pair2<String, Integer> pair = new Pair2<String, Integer>(sMethodName, paramStringNumber);
              // The lookup goes through contains and so depends on Pair2's equals. Only a name and
              // index listed in the constructor make the literal a candidate.
              if (_supportedMethods.contains(pair)) {
                theProblem = stringLiteral;
              }
            }

          }
        }
      }
      // The message carries the literal's value, and a candidate that fails the pattern test falls
      // through unreported.
      if ((theProblem != null) && isValidRegExp("<[a-zA-Z]+", theProblem.getLiteralValue(), false)) { //$NON-NLS-1$
        errors.add(new JtestError(getPosition(theProblem), getErrorMessage(1, theProblem.getLiteralValue())));
        node.setAttribute("ERRORS", errors); //$NON-NLS-1$
        return ICheckerType.TRUE;
      }
      if (theProblemTextBlock != null) {
        // A text block skips the pattern test, and its message shows the block's output string.
        errors.add(new JtestError(getPosition(theProblemTextBlock), getErrorMessage(1, theProblemTextBlock.getOutputString())));
        node.setAttribute("ERRORS", errors); //$NON-NLS-1$
        return ICheckerType.TRUE;
      }
      // Reached when there is no candidate, or when a literal candidate fails the pattern test.
      return ICheckerType.FALSE;
    }
  }

  @Override
  protected int[] getHeadNodeTypes() {
    // string literal, method invocation and assignment node types
    return new int[] { IXASTNode.STRING_LITERAL, IXASTNode.METHOD_INVOCATION, IXASTNode.ASSIGNMENT };
  }

}
