package com.ellelia.jtest.standards.rules.builtin.JDBC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.standards.utils.follower.AbstractFollowerVariable;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 *  Class for use prepared statement checks
 */
public class UPSC extends AbstractParameterizedRule {

  /**
   * Follower to evaluate the Prepared Statement variable.
   */
  public class UPSCFollowerPrepare extends AbstractFollowerVariable {

    /** Last expression to the sql string */
    private IXExpression _lastSQLExpression = null;
    /** The prefix set method on prepared statement */
    private static final String SET = "set";
    /** Flag that indicates no statement with resolved SQL is tracked. */
    private boolean _bIsFirstAssigment = true; 
    /** Counts number of calls to the set method */
    private int _iLastNumSetCalls = 0;
    /** Countes number of questions in SQL */
    private int _iLastNumQuestions = 0;
    /** Previous index in set call */
    private int _iPrevIndex = -1;
    /** Flag that indicates wrong order index was flagged. */
    private boolean _bWrongOrderFlagged = false;
    /** List of errors. */
    private List<JtestError> _errors = new LinkedList<JtestError>();
    /** Flag that indicates non-constant value used for index. */
    private boolean _bVariableProbablyUsed = false;
    /** PrepareStatements method*/
    private static final String PREPARE_STATEMENT = "prepareStatement";

    /** 
     * @see com.ellelia.jtest.standards.utils.follower.AbstractFollowerVariable#assignment(com.ellelia.jtest.parser.api.java.IXExpression, com.ellelia.jtest.parser.api.java.IXExpression)
     */
    public void assignment(IXExpression xLeftHandSide, IXExpression xRightHandSide) {
      // Only a prepareStatement result assigned to the variable starts a new statement to track;
      // changeValueOfVariable ignores any other right-hand side.
      changeValueOfVariable(xRightHandSide);
    }

    /** 
     * @see com.ellelia.jtest.standards.utils.follower.AbstractFollowerVariable#initializedExpression(String, IXExpression)
     */
    public void initializedExpression(String sQualifiedNameInitType, IXExpression xInitializer) {
      // An initializer gets the same treatment as an assignment: only a prepareStatement call
      // starts tracking.
      changeValueOfVariable(xInitializer);
    }

    /** 
     * @see com.ellelia.jtest.standards.utils.follower.AbstractFollowerVariable#methodInvocation(String, com.ellelia.jtest.parser.api.java.IXMethodInvocation)
     */
    public void methodInvocation(String sQualifiedNameMethod, IXMethodInvocation xMethodInvocation) {
      // Set calls made while no prepareStatement with resolvable SQL is tracked are neither checked
      // nor counted, because there is no placeholder count to compare them with.
      if (_bIsFirstAssigment) {
        return;
      }
      IXMethodBinding xMethodBinding = xMethodInvocation.resolveMethodBinding();
      if (xMethodBinding == null) {
        return;
      }
      String sMethodName = xMethodBinding.getName();
      // Any method whose name starts with "set" and takes at least two arguments counts as a
      // parameter setter, and its first argument is taken as the 1-based parameter index.
      if (!sMethodName.startsWith(SET) || xMethodInvocation.arguments().size() < 2) {
        return;
      }
      IXExpression indexExpr = xMethodInvocation.arguments().get(0);
      try {
        // For a non-constant index this either returns null or throws; both cases reset the order
        // tracking below.
        Number index = ExprEvaluateUtil.evaluateNumeric(indexExpr);
        if (index != null) {
          int intValue = index.intValue();
          JtestError err = null;
          boolean isValid = true;
          // JDBC parameter indexes start at 1, so 0 or a negative index is reported with message 4
          // and is not remembered as the previous index.
          if (intValue < 1) {
            err = new JtestError(getPosition(indexExpr), getErrorMessage(4, xMethodBinding.getName()));
            isValid = false;
          } else if (!_bVariableProbablyUsed && intValue > _iLastNumQuestions && _iLastNumQuestions > 0) {
            err = new JtestError(getPosition(indexExpr), getErrorMessage(5, xMethodBinding.getName(), String.valueOf(intValue), String.valueOf(_iLastNumQuestions)));
            isValid = false;
          } else if (!_bVariableProbablyUsed && _bWrongOrderObj && !_bWrongOrderFlagged && _iPrevIndex != -1 && intValue < _iPrevIndex) {
            err = new JtestError(getPosition(xMethodInvocation.getName()), getErrorMessage(3, String.valueOf(intValue), String.valueOf(_iPrevIndex)));
            _bWrongOrderFlagged = true;
          }
          if (err != null) {
            _errors.add(err);
          }
          // Only an index that passed the checks becomes the reference for the next order
          // comparison.
          if (isValid) {
            _iPrevIndex = intValue;
          }
        } else {
          _iPrevIndex = -1;
        }
      } catch (ValueCannotBeResolvedException ex) {
        // Once an index cannot be resolved, the range, order and count checks are suppressed until
        // the next prepareStatement clears the flag.
        _iPrevIndex = -1;
        _bVariableProbablyUsed = true;
      } catch (VariableException e) {
        _iPrevIndex = -1;
        _bVariableProbablyUsed = true;
      }
      // Every set call is counted, including those reported as invalid and those whose index could
      // not be resolved.
      _iLastNumSetCalls++;
    }

    /**
     * Change value of variable.
     * @param xExpression
     */
    private void changeValueOfVariable(IXExpression xExpression) {
      if (!(xExpression instanceof IXMethodInvocation)) {
        return;
      }
      IXMethodInvocation xMethodInvocation = (IXMethodInvocation) xExpression;
      // The call is matched by its simple method name only; the receiver type is not checked.
      String sMethodName = xMethodInvocation.getName().getFullyQualifiedName();
      if (!PREPARE_STATEMENT.equals(sMethodName)) {
        return;
      }

      // The set calls of the statement being replaced are checked here, before its counters are
      // reset below.
      _errors.addAll(checkNumSetCalls());

      List<IXExpression> xArguments = xMethodInvocation.arguments();
      if (xArguments.size() < 1) {
        return;
      }

      // This is stored before the SQL is resolved, so later count errors point at this argument
      // even when the string cannot be evaluated.
      _lastSQLExpression = xArguments.get(0);

      String sqlString = getSQLString((xArguments.get(0)));
      // When the SQL cannot be evaluated, the statement is not tracked until the next
      // prepareStatement with resolvable SQL.
      if (sqlString == null) {
        _bIsFirstAssigment = true;
        return; // can't deal with this;
      }
      _iLastNumQuestions = countQuestions(sqlString);

      // The per-statement state is reset only once a placeholder count is known.
      _bIsFirstAssigment = false;
      _iLastNumSetCalls = 0;
      _bWrongOrderFlagged = false;
      _iPrevIndex = -1;
      _bVariableProbablyUsed = false;
    }
    
    /**
     * Gets the number of calls to set(PreparedBinding) method for current status of follower.
     * @return Number of calls to set method.
     */
    public int getNumSetCalls() {
      return _iLastNumSetCalls;
    }

    /**
     * Return list of errors found so fer.
     */
    public List<JtestError> getErrors() {
      return _errors;
    }

    /**
     * Check number of calls to the set method
     */
    public List<JtestError> checkNumSetCalls() {
      // This returns an empty list while the current statement has no resolved SQL.
      List<JtestError> errors = new LinkedList<JtestError>();
      if (_bIsFirstAssigment) {
        return errors;
      }
      if (!_bVariableProbablyUsed) {
        if (_iLastNumSetCalls >= 0) {
          if (_iLastNumSetCalls != _iLastNumQuestions) {
            // Message 1 is used when more than one set call was made and message 2 otherwise; both
            // take the expected count, then the actual count.
            int index = _iLastNumSetCalls > 1 ? 1 : 2;
            JtestError err =
                new JtestError(getPosition(_lastSQLExpression), getErrorMessage(index, String
                    .valueOf(_iLastNumQuestions), String.valueOf(_iLastNumSetCalls)));
            errors.add(err);
          }
        }
      }
      
      // A statement with no placeholders and no set calls gets its own message, 6.
      if (_iLastNumSetCalls == 0 && _iLastNumSetCalls == _iLastNumQuestions) {
        JtestError err =
            new JtestError(getPosition(_lastSQLExpression), getErrorMessage(6)); 
        errors.add(err);
      }
      return errors;
    }

    /**
     * Return number of questions in given sql string.
     * @param sql
     * @return number of questions
     */  
    private int countQuestions(String sql) {
      int count = 0;
      // Every '?' is counted, including any inside quoted SQL text; for example, "a=? and b=?"
      // gives 2.
      int index = sql.indexOf('?');
      while (index > -1) {
        count++;
        index = sql.indexOf('?', index + 1);
      }
      return count;
    } 
    
    
    /**
     * Returns the SQL string evaluated by expression. Expression could be infix expression of string literals.
     * Otherwise function retruns null.
     */
    private final String getSqlString(IXExpression expression) {
      // The only caller passes a string literal or an infix expression, so the cast below holds.
      if (expression.getNodeType() == IXASTNode.STRING_LITERAL) {
        return ((IXStringLiteral)expression).getEscapedValue();
      }
      
      IXInfixExpression infixExpression = (IXInfixExpression)expression;
      List<IXExpression> operands = infixExpression.getAllOperands();
      StringBuilder sb = new StringBuilder();
      for (IXExpression operand : operands) {
        switch(operand.getRidOfParenthesizedExpression().getNodeType()) {
          case IXASTNode.INFIX_EXPRESSION: {
            IXInfixExpression xie = (IXInfixExpression)operand.getRidOfParenthesizedExpression();
            sb.append(xie.toString()); /* Nested expression is taken as its source text */
            break;
          }
          case IXASTNode.STRING_LITERAL:
            sb.append(((IXStringLiteral)operand.getRidOfParenthesizedExpression()).getEscapedValue());
            break;
          case IXASTNode.CONDITIONAL_EXPRESSION: {
            // Operand kind not supported.
            return null;
          }
          default:
        }
      }
      return sb.toString();
    }
    
    /**
     * Returns the SQL string from given arguments expression.
     * @param sqlExpr
     * @return 
     */ 
    private String getSQLString(IXExpression sqlExpr) {
      // A variable name is replaced by the value last assigned to it in the method, if that value
      // can be found.
      if (sqlExpr.getNodeType() == IXASTNode.SIMPLE_NAME) {
        sqlExpr = processSimpleName(sqlExpr);
      }
      
      if (sqlExpr != null) {
        // Only string literals and concatenations are evaluated.
        sqlExpr = sqlExpr.getRidOfParenthesizedExpression();
        // Only a string literal or a concatenation of type String is evaluated. Anything else
        // gives null, and the statement is then not tracked.
        if (sqlExpr.getNodeType() == IXASTNode.STRING_LITERAL
            || sqlExpr.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
          IXTypeBinding tb = sqlExpr.resolveTypeBinding();
          if (!isNullBinding(tb) && IJavaCommonTypeNames.JAVA_LANG_STRING.equals(tb.getQualifiedName())) {
            String sqlStr = getSqlString(sqlExpr);
            if (sqlStr == null) {
              return null;
            }
            // The result may be source text that still contains quotes and '+' signs. These become
            // spaces, which leaves the '?' count unchanged: "a=?" + "b=?" gives 2.
            sqlStr = sqlStr.replace('"', ' ');
            sqlStr = sqlStr.replace('\'', ' ');
            sqlStr = sqlStr.replace('+', ' ');
            return sqlStr;
          }
        }
      }
      return null;
    }
    
    /**
     * For the expression defined by simple name tries to find out the last assignment / initializer 
     * expression. 
     * @param sqlExpr - the simple name expression.
     * @return the last assignment / initializer expression or sqlExpr parameter.
     */
    private IXExpression processSimpleName(IXExpression sqlExpr) {
      IXSimpleName sn = (IXSimpleName)sqlExpr;
      IXSimpleName.ILifePath lifePath = sn.getLifePathInMethod();
      
      // Array access is not handled.
      if (lifePath != null && !lifePath.isArrayAccess()) {
        // The walk goes backwards and stops at a branch or at the end of a loop, so only an
        // assignment reached along a straight path counts.
        for (IXSimpleName.ILifePath parent = lifePath.getParent(); parent != null && !parent.isBranch() && !parent.isEndCycle(); parent = parent.getParent()) {
          // The nearest assignment wins. A declaration without an initializer returns null, which
          // getSQLString treats as unresolvable.
          if (parent.isInLeftAssignment()) {
            IXSimpleName varDecl = parent.getName();
            IXASTNode varDeclStmt = varDecl.getParent();
            
            if (varDeclStmt != null) {
              if (varDeclStmt.getNodeType() == IXASTNode.ASSIGNMENT) {
                 IXAssignment assignment = (IXAssignment)varDeclStmt;
                 return assignment.getRightHandSide();
              }
              if (varDeclStmt.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) { 
                IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment)varDeclStmt;
                return frag.getInitializer();
              }
            }
          }
        }
      }
      
      // When no assignment is found, the name itself is returned; getSQLString then yields null
      // because it is not a literal.
      return sqlExpr;
    }
  }

  /**
   * Checker checks the whether the JDBC Prepared Statement has wrong number of
   * specified parameters.
   */
  class PreparedStatementChecker implements IJavaNodeChecker {

    /** Constructor */
    public PreparedStatementChecker() {
      // no setup required
    }

    /**
     * Main checker method.
     * @param node the current Rule _node
     * @param javanode node on which the rule applies
     * @return result of the check
     */
    public final CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
      IXVariableDeclarationFragment xVariableDeclarationFragment = (IXVariableDeclarationFragment)javanode;
      IXVariableBinding xVariableBinding = xVariableDeclarationFragment.resolveBinding();
      if (xVariableBinding == null) {
        return FALSE;
      }
      IXTypeBinding xVariableType = xVariableBinding.getType();
      // Only variables whose type name equals java.sql.PreparedStatement are followed.
      if (!PREPARED_STATEMENT.equals(xVariableType.getQualifiedName2())) {
        return FALSE;
      }

      // A new follower for each variable keeps the counts of different variables apart.
      UPSCFollowerPrepare followerPrepare = new UPSCFollowerPrepare();
      StandardsUtil.followWithVariable((IXVariableDeclarationFragment)xVariableDeclarationFragment, followerPrepare);
      List<JtestError> errors = followerPrepare.getErrors();
      // The last statement assigned to the variable is checked here, because changeValueOfVariable
      // checks a statement only when another one replaces it.
      errors.addAll(followerPrepare.checkNumSetCalls());
      if (errors.size() != 0) {
        // The errors are passed on through the node's ERRORS attribute.
        node.setAttribute("ERRORS", errors);
        return TRUE;
      }
      return FALSE;
    }
  }

  private static final String PREPARED_STATEMENT  = "java.sql.PreparedStatement"; //$NON-NLS-1$
  public static final String  WRONG_ORDER         = "WRONG_ORDER"; //$NON-NLS-1$
  public static final boolean WRONG_ORDER_DEFAULT = true;

  /** Flag that indicates wrong order of parameter setting in PreparedStatements. */
  private boolean             _bWrongOrderObj     = false;

  /** Constructor */
  public UPSC(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * build the rule...
   */
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new PreparedStatementChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
    // This is read at build time; until then the order check stays off.
    _bWrongOrderObj = getBooleanStoreValue(WRONG_ORDER);
  }

  /**
   * The head node that this rule watches, for the PreparedStatement
   * @see com.ellelia.jtest.standards.rules.AbstractStandardRule#getHeadNodeTypes()
   */
  protected int[] getHeadNodeTypes() {
    return new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT };
  }
}
