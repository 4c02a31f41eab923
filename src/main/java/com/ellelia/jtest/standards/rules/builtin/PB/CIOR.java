package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class checks whether the result of String indexOf is passed to other
 * String methods without first being compared.
 */
public class CIOR extends JavaRule implements IJtestLogger {

  private static final int[] METH_INVS = { IXASTNode.METHOD_INVOCATION };
  private static final Set<String> DANGER_METHS = new HashSet<String>();
  static final String WHITESPACE = "\\s";
  static final String EMPTY_STR = "";

  static {
    DANGER_METHS.add("charAt");
    DANGER_METHS.add("codePointAt");
    DANGER_METHS.add("codePointBefore");
    DANGER_METHS.add("codePointCount");
    DANGER_METHS.add("offsetByCodePoints");
    DANGER_METHS.add("getBytes");
    DANGER_METHS.add("getChars");
    DANGER_METHS.add("substring");
    DANGER_METHS.add("subSequence");
  }

  public CIOR(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * {@inheritDoc}
   * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#build(com.ellelia.jtest.standards.rules.framework.java.Node)
   */
  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new IndexOfChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  /**
   * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#getHeadNodeTypes()
   */
  @Override
  protected int[] getHeadNodeTypes() {
    return METH_INVS;
  }

  // private classes
  private final class IndexOfChecker implements IJavaNodeChecker, IJtestLogger {

    // infix expressions, method invocations and assignments
    private final int[] RELEVANT_NODES = {
        IXASTNode.INFIX_EXPRESSION,
        IXASTNode.METHOD_INVOCATION,
        IXASTNode.ASSIGNMENT
    };

    /**
     * @see com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker#check(com.ellelia.jtest.standards.rules.framework.java.Node, com.ellelia.jtest.parser.api.IXASTNode)
     */
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXMethodInvocation methInv = (IXMethodInvocation)javanode;
      if ( ! isIndexOf(methInv) ) {
        return ICheckerType.FALSE;
      }

      IXASTNode parent = RulesUtil.getNonParenParent(methInv);
      if ( parent == null ) {
        return ICheckerType.FALSE;
      }

      int nodeType = parent.getNodeType();
      IXName name = null;
      IXAssignment initialAssign = null;
      String initializer = methInv.toString().replaceAll(WHITESPACE, EMPTY_STR);

      if ( nodeType == IXASTNode.VARIABLE_DECLARATION_FRAGMENT ) {
        IXVariableDeclarationFragment frag =
          (IXVariableDeclarationFragment)parent;
        name = frag.getName();
      }
      else if ( nodeType == IXASTNode.ASSIGNMENT ) {
        IXAssignment assign = (IXAssignment)parent;
        IXExpression lhs = RulesUtil.findExpression(assign.getLeftHandSide());
        if ( lhs instanceof IXName ) {
          name = (IXName)lhs;
          initialAssign = assign;
        }
      }
      else if ( nodeType == -138 ) {
        IXMethodInvocation enclMethInv =
          parent.getEnclosingNode(new int[] { IXASTNode.METHOD_INVOCATION });
        if ( enclMethInv != null && isOtherStringCall(enclMethInv, null) ) {
          if ( willNeverReturnNegative(methInv) ) {
            return ICheckerType.FALSE;
          }

          JtestError err =
            new JtestError(getPosition(methInv.getName()), getErrorMessage(2));
          node.setAttribute("ERROR", err);
          return ICheckerType.TRUE;
        }
      }
      else {
        return ICheckerType.FALSE;
      }

      if ( name == null ) {
        return ICheckerType.FALSE;
      }

      IXBinding bind = name.resolveBinding();
      IXVariableBinding vbind = null;
      if ( isNullBinding(bind) || bind.getKind() != IXBinding.VARIABLE ) {
        return ICheckerType.FALSE;
      }
      vbind = (IXVariableBinding)bind;

      IXBlock enclBlock = methInv.getEnclosingNode(IXASTNode.BLOCK);
      if ( enclBlock == null ) {
        return ICheckerType.FALSE;
      }
      List<? extends IXASTNode> infixExprsAndMeths =
        enclBlock.findNodes(RELEVANT_NODES);
      infixExprsAndMeths =
        getExtraInfixExprsAndMeths(infixExprsAndMeths, enclBlock);
      boolean hasOtherStringCall = false;

      int size = infixExprsAndMeths.size();
      for ( int i = 0; i < size; i++ ) {
        IXASTNode currNode = infixExprsAndMeths.get(i);
        if ( currNode.getNodeType() == IXASTNode.INFIX_EXPRESSION ) {
          IXInfixExpression expr = (IXInfixExpression)currNode;
          if ( isMatch(expr, vbind, initialAssign, initializer) ) {
            return ICheckerType.FALSE;
          }
        }
        else if ( currNode.getNodeType() == IXASTNode.METHOD_INVOCATION ) {
          IXMethodInvocation currMethInv = (IXMethodInvocation)currNode;
          if ( isOtherStringCall(currMethInv, vbind) ) {
            hasOtherStringCall = true;
          }
        }
        else if ( currNode.getNodeType() == IXASTNode.ASSIGNMENT ) {
          IXAssignment assign = (IXAssignment)currNode;
          IXExpression lhs =
            RulesUtil.findExpression(assign.getLeftHandSide());
          if ( lhs instanceof IXName ) {
            IXBinding assignBind = ((IXName)lhs).resolveBinding();
            if ( ! isNullBinding(assignBind) &&
                 assignBind.equals(vbind) &&
                 ! assign.equals(initialAssign) ) {
              return ICheckerType.FALSE;
            }
          }
        }
      }

      if ( hasOtherStringCall ) {
        if ( willNeverReturnNegative(methInv) ) {
          return ICheckerType.FALSE;
        }

        JtestError err =
          new JtestError(getPosition(methInv.getName()), getErrorMessage(1));
        node.setAttribute("ERROR", err);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

    /**
     * Retrieves extra {@link IXInfixExpression}s and
     * {@link IXMethodInvocation}s from the next/update and/or conditional
     * expressions of for and/or while loops.
     *
     * @param infixExprsAndMeths list of nodes gotten from enclosing block
     * @param block the block which contains all of the nodes of interest
     * @return list of all relevant nodes in for loops and/or while statements
     */
    private List<? extends IXASTNode> getExtraInfixExprsAndMeths(
                                                                 List<? extends IXASTNode> infixExprsAndMeths,
                                                                 IXBlock block) {
      IXASTNode parent = block.getParent();
      if ( parent.getNodeType() == IXASTNode.FOR_STATEMENT ) {
        IXForStatement forStmt = (IXForStatement)parent;
        IXParenthesizedBlock parenBlock = forStmt.getParenthesizedBlock();
        infixExprsAndMeths.addAll(parenBlock.findNodes(RELEVANT_NODES));
        return infixExprsAndMeths;
      }

      IXExpression cond = RulesUtil.getCondition(parent);
      if ( cond != null ) {
        infixExprsAndMeths.addAll(cond.findNodes(RELEVANT_NODES));
      }
      return infixExprsAndMeths;
    }

    /**
     * Recursively gets the operands of a passed in {@link IXExpression}
     *
     * @param expr the expression
     * @param nested the operands extracted from the expression
     */
    private void getNestedOperands(IXExpression expr, List<IXExpression> nested) {
      expr = getStrippedExpression(expr);
      expr = RulesUtil.findExpression(expr);
      if ( expr.getNodeType() == IXASTNode.INFIX_EXPRESSION ) {
        IXInfixExpression infixExpr = (IXInfixExpression)expr;
        List<IXExpression> operands = infixExpr.getAllOperands();
        Iterator<IXExpression> iter = operands.iterator();
        while ( iter.hasNext() ) {
          IXExpression operand = iter.next();
          getNestedOperands(operand, nested);
        }
        return;
      }

      nested.add(expr);
    }

    /**
     * Returns an expression stripped of all prefix and postfix operators.
     * Returns null if no such expression is found.
     *
     * @param expr
     * @return expr
     */
    private IXExpression getStrippedExpression(IXExpression expr) {
      expr = RulesUtil.findExpression(expr);
      if ( expr != null ) {
        if ( expr.getNodeType() == IXASTNode.PREFIX_EXPRESSION ) {
          expr = ((IXPrefixExpression)expr).getOperand();
          expr = getStrippedExpression(expr);
        }
        else if ( expr.getNodeType() == IXASTNode.POSTFIX_EXPRESSION ) {
          expr = ((IXPostfixExpression)expr).getOperand();
          expr = getStrippedExpression(expr);
        }
      }
      return expr;
    }

    /**
     * Determines whether or not a method invocation is a call to
     * String.indexOf(..)
     *
     * @param methInv the method invocation
     * @return true if the method is a call to String.indexOf(..)
     */
    private boolean isIndexOf(IXMethodInvocation methInv) {
      IXMethodBinding mbind = methInv.resolveMethodBinding();
      if ( isNullBinding(mbind) ) {
        return false;
      }

      // method is not indexOf
      if ( ! "indexOf".equals(mbind.getName()) ) {
        return false;
      }

      IXTypeBinding declType = mbind.getDeclaringClass();
      // method is not declared in String class
      if ( ! IJavaCommonTypeNames.JAVA_LANG_STRING.equals(declType.getQualifiedName()) ) {
        return false;
      }
      return true;
    }

    /**
     * Determines whether or not a passed in infix expression matches the result
     * of a variable indexOf method call
     *
     * @param infixExpr the infix expression
     * @param vbind the variable binding of the read character
     * @param initialAssign the original character assignment
     * @param initializer the original character initializer used
     * @return true if there is a match between a passed in
     *         {@link IXInfixExpression} and a variable indexOf method call
     */
    private boolean isMatch(IXInfixExpression infixExpr, IXVariableBinding vbind,
                            IXAssignment initialAssign, String initializer) {
      IXInfixExpression.Operator oper = infixExpr.getOperator();

      // no sense checking anything other than comparison operators
      if ( ! oper.isComparisonOperator() ) {
        return false;
      }

      IXExpression lhs = RulesUtil.findExpression(infixExpr.getLeftOperand());
      IXExpression rhs = RulesUtil.findExpression(infixExpr.getRightOperand());
      if ( isMatch0(lhs, vbind, initialAssign, initializer) ) {
        return true;
      }
      else if ( isMatch0(rhs, vbind, initialAssign, initializer) ) {
        return true;
      }
      return false;
    }

    /**
     * Recursively digs through a passed in expression looking for matching
     * offsets as checked for by isMatch.
     *
     * @param expr the expression
     * @param vbind the variable binding of the original indexOf assignment
     * @param initialAssign the original assignment
     * @param initializer the original initializer used (i.e. method call)
     * @return true if there is a match
     */
    private boolean isMatch0(IXExpression expr, IXVariableBinding vbind,
                             IXAssignment initialAssign, String initializer) {
      // if a match is found in any of the nested expressions, return true...
      List<IXExpression> exprs = new ArrayList<IXExpression>();
      getNestedOperands(expr, exprs);
      IXBinding bind = null;
      Iterator<IXExpression> iter = exprs.iterator();
      while ( iter.hasNext() ) {
        IXExpression expr0 = iter.next();
        if ( expr0 instanceof IXName ) {
          bind = ((IXName)expr0).resolveBinding();
          if ( ! isNullBinding(bind) && bind.equals(vbind) ) {
            return true;
          }
        }
        else if ( expr0.getNodeType() == IXASTNode.METHOD_INVOCATION ) {
          String methInvStr =
            expr0.toString().replaceAll(WHITESPACE, EMPTY_STR);
          if ( methInvStr.equals(initializer) ) {
            return true;
          }
        }
        else if ( expr0.getNodeType() == IXASTNode.ASSIGNMENT ) {
          if ( expr0.equals(initialAssign) ) {
            return true;
          }
        }
      }
      return false;
    }

    /**
     * Determines whether or not a method invocation is a String method from the
     * DANGER_METHS set.
     *
     * @param methInv the method invocation
     * @param vbind the variable holding the indexOf result, or null to accept
     *        any arguments
     * @return hasOtherStringCall true if there is another danger call
     */
    private boolean isOtherStringCall(IXMethodInvocation methInv,
                                      IXVariableBinding vbind) {
      IXMethodBinding mbind = methInv.resolveMethodBinding();
      if ( isNullBinding(mbind) ) {
        return false;
      }

      // method is not declared in String class
      IXTypeBinding declClass = mbind.getDeclaringClass();
      if ( ! IJavaCommonTypeNames.JAVA_LANG_STRING.equals(declClass.getQualifiedName()) ) {
        return false;
      }
      // or method is not in DANGER_METHS
      else if ( ! DANGER_METHS.contains(mbind.getName()) ) {
        return false;
      }
      else if ( vbind == null ) {
        return true;
      }

      // One of the arguments to the method will be the
      // index previously yielded by indexOf. Thus, simply look for a variable
      // argument that matches the indexOf offset variable binding.
      List<IXExpression> args = methInv.arguments();
      for ( int i = 0, size = args.size(); i < size; i++ ) {
        IXExpression arg = args.get(i);

        // retrieve simple names...
        List<IXSimpleName> names = arg.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
        Iterator<IXSimpleName> iter = names.iterator();
        while ( iter.hasNext() ) {
          IXSimpleName name = iter.next();
          if ( name.isVariable() ) {
            IXBinding nameBind = name.resolveBinding();
            if ( ! isNullBinding(nameBind) && nameBind.equals(vbind) ) {
              return true;
            }
          }
        }
      }
      return false;
    }

    /**
     * Determines whether or not a method invocation is a String indexOf method
     * call which will never return a negative value. This is the case only when
     * the String that indexOf is being called on and the character or substring
     * (along with the offset number if applicable) being searched for are all
     * literals/constants.
     *
     * @param methInv the method invocation of interest
     * @return true if the String indexOf call will never return -1. Otherwise
     *         false.
     */
    private boolean willNeverReturnNegative(IXMethodInvocation methInv) {
      IXExpression expr =
        RulesUtil.findExpression(methInv.getExpression());
      Object value = ExprEvaluateUtil.evaluateString(expr);
      if ( ! (value instanceof String) ) {
        return false;
      }

      String stringValue = (String)value;
      List<IXExpression> args = methInv.arguments();
      IXExpression arg0 = args.get(0);
      IXTypeBinding tbind = arg0.resolveTypeBinding();
      if ( isNullBinding(tbind) ) {
        return false;
      }

      if ( tbind.isIntegerType() || tbind.isCharType() ) {
        try {
          Number intValue = ExprEvaluateUtil.evaluateNumeric(arg0);
          if ( args.size() == 1 ) {
            if ( stringValue.indexOf(intValue.intValue()) >= 0 ) {
              return true;
            }
            else {
              return false;
            }
          }
          else if ( args.size() != 2 ) {
            return false;
          }

          IXExpression arg1 = RulesUtil.findExpression(args.get(1));
          Number arg1Value = ExprEvaluateUtil.evaluateNumeric(arg1);
          if ( stringValue.indexOf(intValue.intValue(), arg1Value.intValue()) >= 0 ) {
            return true;
          }
          return false;
        }
        catch ( ValueCannotBeResolvedException ex ) {
          return false;
        }
        catch ( VariableException ex ) {
          return false;
        }
      }
      else if ( IJavaCommonTypeNames.JAVA_LANG_STRING.equals(tbind.getQualifiedName()) ) {
        Object argValue = ExprEvaluateUtil.evaluateString(arg0);
        if ( ! (argValue instanceof String) ) {
          return false;
        }

        String argStrValue = (String)argValue;
        if ( args.size() == 1 ) {
          if ( stringValue.indexOf(argStrValue) >= 0 ) {
            return true;
          }
          return false;
        }
        else if ( args.size() == 2 ) {
          IXExpression arg1 = RulesUtil.findExpression(args.get(1));
          try {
            Number arg1Value = ExprEvaluateUtil.evaluateNumeric(arg1);
            if ( stringValue.indexOf(argStrValue, arg1Value.intValue()) >= 0 ) {
              return true;
            }
            return false;
          }
          catch ( Exception ex ) {
            debug(ex);
          }
        }
      }
      return false;
    }
  }
}
