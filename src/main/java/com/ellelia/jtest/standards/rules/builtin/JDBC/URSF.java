/*
 * Flags RowSet variables that are not created through a RowSetFactory. The checker runs on
 * variable declaration statements whose declared type is matched against javax.sql.RowSet, and
 * first passes them through the Java 7 compatibility check. It then hands each fragment whose type
 * matches one of the five javax.sql.rowset interfaces to a single RowSetFollowerVariable. That
 * follower inspects every initializer and assignment of the variable and records an error for a
 * constructor call, or for a method that is not declared on a RowSetFactory type. The collected
 * errors are stored on the rule node under "ERRORS", and returning TRUE reports them.
 */
package com.ellelia.jtest.standards.rules.builtin.JDBC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.CompatibilityChecker;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.standards.utils.follower.AbstractFollowerVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <code>URSF</code> rule.
 */
public class URSF extends JavaRule {
  /*
   * Checks that RowSet variables are obtained from a RowSetFactory.
   */
  private final class USRFChecker implements IJavaNodeChecker {
    /* (non-Javadoc)
     * @see com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker#check(com.ellelia.jtest.standards.rules.framework.java.Node, com.ellelia.jtest.parser.api.IXASTNode)
     */
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXVariableDeclarationStatement xVariableStatement = (IXVariableDeclarationStatement) javanode;
      // RowSetFactory exists only from Java 7 on. When the compatibility check fails, it has
      // stored the setup problem under ERRORS, and TRUE reports it.
      if (!CompatibilityChecker.isJava7Compatible(node, javanode, S_RULE_NAME)) {
        return ICheckerType.TRUE;
      }
      List<JtestError> errors = new ArrayList<JtestError>();

      // The statement's declared type is checked first; each fragment's own variable type is then
      // checked again against the narrower set of rowset interfaces.
      if (isRowSet(xVariableStatement)) {
        // One follower is shared by all fragments, so errors from every followed variable in the
        // statement collect in a single list.
        RowSetFollowerVariable rowSetFollower = new RowSetFollowerVariable();

        List<IXVariableDeclarationFragment> xFragments = xVariableStatement.fragments();
        for (IXVariableDeclarationFragment xFragment : xFragments) {
            if (canFactoryUsed(xFragment)) {
                // Fragments that fail canFactoryUsed are never followed, so their assignments
                // produce no errors.
                StandardsUtil.followWithVariable(xFragment, rowSetFollower, _followerOptions);
            }
        }
        errors.addAll(rowSetFollower.getErrors());
      }

      if (errors.size() > 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

    /**
     * Matches the variable's type against the five javax.sql.rowset interfaces in
     * _possibleRowSetName. For example, a variable of type CachedRowSet is followed, while a
     * variable typed only as javax.sql.RowSet is not. An unresolved type binding returns false.
     */
    private boolean canFactoryUsed(IXVariableDeclarationFragment xFragment) {
        IXVariableBinding variableBinding = xFragment.resolveBinding();
        IXTypeBinding typeBinding = variableBinding.getType();
        if (isNullBinding(typeBinding)) {
            return false;
        }
        return typeBinding.isSuperTypeContained(_possibleRowSetName, true); 
    }

    /**
     * Uses the type written in the declaration statement rather than a fragment binding, so the
     * whole statement is either considered or skipped.
     */
    private boolean isRowSet(IXVariableDeclarationStatement xVariableStatement) {
      IXType xType = xVariableStatement.getType();
      IXTypeBinding typeBinding = xType.resolveBinding();
      return typeBinding.isSuperTypeContained(S_ROWSET_NAME, true);
    }
  }

  private static final String S_ROWSET_FACTORY_NAME = "javax.sql.rowset.RowSetFactory";
    
  private static final String S_ROWSET_NAME = "javax.sql.RowSet";
  private static final String S_ROWSET_PACKAGE_NAME = "javax.sql.rowset";
  private static final String S_CACHED_ROWSET_NAME = "CachedRowSet";  
  private static final String S_FILTERED_ROWSET_NAME = "FilteredRowSet";
  private static final String S_JDBC_ROWSET_NAME = "JdbcRowSet";
  private static final String S_JOIN_ROWSET_NAME = "JoinRowSet";
  private static final String S_WEB_ROWSET_NAME = "WebRowSet";
  
  private static final String S_RULE_NAME = "JDBC.URSF";
  /**
   * Filled once in the constructor and only read by canFactoryUsed afterwards.
   */
  private IXTypeBinding.TypeSet _possibleRowSetName = null;
  private final Map<String, Object> _followerOptions = new HashMap<String, Object>(1);

  /**
   * Constructor.
   * @param ruleTemplate The rule template for this rule.
   */    
  public URSF(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
      // COMPARE_EQUAL is the comparison mode given to the TypeSet for the entries added below.
      _possibleRowSetName = new IXTypeBinding.TypeSet(IXTypeBinding.COMPARE_EQUAL);
      _possibleRowSetName.addClass(S_ROWSET_PACKAGE_NAME, S_CACHED_ROWSET_NAME);
      _possibleRowSetName.addClass(S_ROWSET_PACKAGE_NAME, S_FILTERED_ROWSET_NAME);
      _possibleRowSetName.addClass(S_ROWSET_PACKAGE_NAME, S_JDBC_ROWSET_NAME);
      _possibleRowSetName.addClass(S_ROWSET_PACKAGE_NAME, S_JOIN_ROWSET_NAME);
      _possibleRowSetName.addClass(S_ROWSET_PACKAGE_NAME, S_WEB_ROWSET_NAME);
      // This single option is passed to every followWithVariable call made by the checker.
      _followerOptions.put("followAfterExternal", Boolean.TRUE);
  }

  /*
   * Builds the rule.
   */
  protected void build(Node headNode) {
    headNode.setNodeChecker(new USRFChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  /*
   * The head node types that this rule watches.
   */
  protected int[] getHeadNodeTypes() {
    // Declaration statements are used, not fragments, so a multi-variable declaration is checked
    // in one pass.
    return new int[] { IXASTNode.VARIABLE_DECLARATION_STATEMENT };
  }

  /*
   * Follower for the RowSet object.
   * 
   */  
  private final class RowSetFollowerVariable extends AbstractFollowerVariable {
    private final List<JtestError> _errors = new ArrayList<JtestError>();

    public void assignment(IXExpression xLeftHandSide, IXExpression xRightHandSide) {
      // The base follower handling runs before the check, so its behaviour is kept.
      super.assignment(xLeftHandSide, xRightHandSide);
      checkExpression(xRightHandSide);
    }

    /**
     * Only two expression forms are judged. A method invocation passes when its declaring class
     * matches RowSetFactory, and any class instance creation is always an error. For example,
     * factory.createCachedRowSet() passes, while new SomeRowSetImpl() is flagged. Names, casts,
     * null and other expressions are never flagged.
     */
    public void checkExpression(IXExpression xExpression) {
      if (xExpression instanceof IXMethodInvocation) {
          IXMethodInvocation xMethodInvocation = (IXMethodInvocation)xExpression;
          IXMethodBinding methodBinding = xMethodInvocation.resolveMethodBinding();
          // If the method binding or its declaring class cannot be resolved, the invocation is
          // skipped rather than reported, so unresolved code yields no error.
          if (isNullBinding(methodBinding)) {
              return;
          }

          IXTypeBinding declaringClass = methodBinding.getDeclaringClass();
          if (declaringClass == null) {
              return;
          }
          if (!declaringClass.isSuperTypeContained(S_ROWSET_FACTORY_NAME, true)) {
              _errors.add(new JtestError(getPosition(xExpression), getErrorMessage(1)));
          }
      }
      if (xExpression instanceof IXClassInstanceCreation) {
          _errors.add(new JtestError(getPosition(xExpression), getErrorMessage(1)));           
      }
    }

    /**
     * Returns the live list, which the checker copies into its own result list.
     */
    public List<JtestError> getErrors() {
      return _errors;
    }

    /**
     * Covers the value given in the declaration itself; assignment covers later reassignments.
     */
    public void initializedExpression(String sQualifiedNameInitType, IXExpression xInitializer) {
      super.initializedExpression(sQualifiedNameInitType, xInitializer);
      checkExpression(xInitializer);
    }
  }
}
