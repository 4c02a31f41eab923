package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.NullObject;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.text.MessageFormat;
import java.util.List;

/**
 * Implementation of rule:
 * DCL - Any use of the double-checked locking pattern for lazy initialization
 * is improper.
 * 
 *  The double-checked locking pattern is not guaranteed to work. In 
 * Java 5 and later, this pattern can be fixed by declaring shared objects as volatile.
 * 
 */

public class DCL extends JavaRule {
  private static final class DCLChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXSynchronizedStatement syncStmt = (IXSynchronizedStatement) javanode;
      // Source level 5 and above decides whether a volatile field still counts as an error, in
      // isInContextOfNullComp.
      boolean isJDK5 = StandardsUtil.isJavaSourceLevelGreaterOrEqualThan(javanode, 5);

      // Locks on java.util.Collection and java.util.Map objects give false
      // positives, so they are skipped
      IXExpression xe = syncStmt.getExpression();
      // The lock's type must resolve. An unresolved type or a lock on any Collection or Map ends
      // the check with no error, whatever the block holds.
      IXTypeBinding ixtb = xe.resolveTypeBinding();
      if (isNullBinding(ixtb) || isCollectionOrMap(ixtb)) return ICheckerType.FALSE;

      // Every if statement nested anywhere inside the synchronized block is a candidate for the
      // inner check of the pattern.
      List ifStmts = syncStmt.findNodes(new int[]{IXASTNode.IF_STATEMENT});
      int size = ifStmts.size();
      for (int i = 0; i < size; i++) {
        IXIfStatement ifStmt = (IXIfStatement) ifStmts.get(i);
        IXExpression expr = ifStmt.getExpression();
        List infixExprs = expr.findNodes(new int[]{IXASTNode.INFIX_EXPRESSION});

        IXVariableBinding compVar = null;
        // Keeps the first == null comparison whose variable is a field, or a local assigned from a
        // field outside this block. For example, Foo f = this.cache; before the lock lets a check
        // of f count. A local with no such source is dropped, and the search goes on.
        for (int j = 0; j < infixExprs.size(); j++) {
          IXInfixExpression infExpr = (IXInfixExpression) infixExprs.get(j);
          compVar = RulesUtil.getVariableComparedToNull(infExpr,
                                                        IXInfixExpression.Operator.EQUALS);
          if (compVar != null) {
            if (compVar.isField() || isAssignedByField(compVar, javanode)) break;
            compVar = null;
          }
        }
        // An inner if with no qualifying null check is passed over, and the next if is tried.
        if (compVar == null) continue;

        // variable assigned a value or compared again to null if JDK 5 and
        // volatile
        IXStatement thenStmt = ifStmt.getThenStatement();
        // Only assignments inside the then-branch count as the lazy initialization.
        List assigns = thenStmt.findNodes(new int[]{IXASTNode.ASSIGNMENT});
        boolean isInitialized = false;
        for (int j = 0; j < assigns.size(); j++) {
          IXAssignment assign = (IXAssignment) assigns.get(j);
          IXExpression lhs = RulesUtil.findExpression(assign.getLeftHandSide());
          // Only a simple-name target can match compVar. Assignments to other target forms are
          // passed over.
          if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
            IXBinding bind = ((IXSimpleName) lhs).resolveBinding();
            IXExpression rhs = RulesUtil.findExpression(assign.getRightHandSide());
            Object rhsEval = null;
            try {
              // Evaluation often fails for values such as new Foo(). rhsEval then stays null,
              // which is not a NullObject, so the assignment still counts. Only a value that
              // evaluates to null, as in x = null, is skipped.
              rhsEval = ExprEvaluateUtil.evaluateComplex(rhs);
            }
            catch (Exception ignoreException) {
            }
            if (!(rhsEval instanceof NullObject)) {
              if (bind.equals(compVar)) {
                isInitialized = true;
                break;
              }
            }
          }
        }

        // The inner null check and initialization are not enough on their own. The synchronized
        // block must also sit under an outer null check of the same variable.
        if (isInitialized && isInContextOfNullComp(javanode, compVar, isJDK5))
          return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }

    /**
     * Find out if a variable is assigned, outside of the synchronized
     * statement, a value that refers to a field.
     * 
     * @param vbind The variable to check
     * @param syncStmt The synchronized statement
     * @return true if value is assigned by a field
     */
    private static boolean isAssignedByField(IXVariableBinding vbind,
                                             IXASTNode syncStmt) {
      // Only a variable declared in a method, a local or a parameter, is traced. Without a
      // declaring method or a readable declaration the answer is false.
      IXMethodBinding mbind = vbind.getDeclaringMethod();
      if (isNullBinding(mbind)) return false;
      IXMethodDeclaration mdecl = null;
      try {
        // A failure to get the declaration is treated the same as having none.
        mdecl = mbind.getMethodDeclaration();
      }
      catch (Exception ignoreException) {
      }

      if (mdecl == null) return false;
      IXStatement body = mdecl.getBody();
      if (body == null) return false;
      // Scans both declarations with initializers and plain assignments in the whole declaring
      // method body.
      List assigns = body.findNodes(new int[]{IXASTNode.VARIABLE_DECLARATION_FRAGMENT, IXASTNode.ASSIGNMENT});
      int size = assigns.size();
      for (int i = 0; i < size; i++) {
        IXASTNode assign = (IXASTNode) assigns.get(i);
        // Assignments inside the synchronized block are ignored. Only a value set before or around
        // the lock can make the local stand for a shared field.
        if (!RulesUtil.isWithinNode(assign, syncStmt)) {
          IXExpression lhs = null;
          IXExpression rhs = null;
          if (assign.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
            IXVariableDeclarationFragment vdf = (IXVariableDeclarationFragment) assign;
            lhs = vdf.getName();
            rhs = vdf.getInitializer();
          }
          else if (assign.getNodeType() == IXASTNode.ASSIGNMENT) {
            lhs = RulesUtil.findExpression(((IXAssignment) assign).getLeftHandSide());
            rhs = RulesUtil.findExpression(((IXAssignment) assign).getRightHandSide());
          }
          else {
            StaticLogger.error(MessageFormat.format("Wrong node type: {0}",
                                                    assign.getNodeType()));
            continue;
          }
          // A target that is not a simple name cannot be the variable, so it is passed over.
          if (lhs.getNodeType() != IXASTNode.SIMPLE_NAME) continue;
          if (!((IXSimpleName) lhs).resolveBinding().equals(vbind)) continue;
          if (rhs != null) {
            // Any simple name in the right-hand side that binds to a field is enough. Both f =
            // cache and f = wrap(cache) qualify.
            List sns = rhs.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
            int size2 = sns.size();
            for (int j = 0; j < size2; j++) {
              IXSimpleName sn = (IXSimpleName) sns.get(j);
              IXBinding bind = sn.resolveBinding();
              if (!isNullBinding(bind)) {
                if (bind.getKind() == IXBinding.VARIABLE) {
                  if (((IXVariableBinding) bind).isField()) return true;
                }
              }
            }

          }
        }
      }
      return false;
    }

    /**
     * Looks for java.util.Map or java.util.Collection in object's hierarchy.
     * 
     * @param ixtb The object.
     * @return True if the object is derived from Collection or Map
     */
    private static boolean isCollectionOrMap(IXTypeBinding ixtb) {
      List<IXTypeBinding> hierarchy;
      // The hierarchy includes all supertypes, so a lock on an ArrayList or a custom Map subclass
      // is also matched.
      hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
      if (ixtb.isHierarchyContain(hierarchy, IJavaCommonTypeNames.JAVA_UTIL_COLLECTION)
          || ixtb.isHierarchyContain(hierarchy, "java.util.Map")) return true;
      return false;
    }

    /**
     * Determine whether or not a synchronized statement and a thenStatement (of
     * an if statement checking for null) are in the same context
     * 
     * @param syncStmt The synchronized statement
     * @param vbind The variable binding for the comparison
     * @param isJDK5 True if source level is JDK5 or higher
     * @return True if the synchronized statement and comparison are associated
     */
    private static boolean isInContextOfNullComp(IXASTNode syncStmt,
                                                 IXVariableBinding vbind, boolean isJDK5) {
      // Only the nearest enclosing if is tested. An outer null check further up does not count.
      IXIfStatement enclIf = syncStmt.getEnclosingNode(new int[]{IXASTNode.IF_STATEMENT});
      if (enclIf == null) return false;
      IXStatement thenStmt = enclIf.getThenStatement();
      // A synchronized block that starts after the then-branch ends lies in the else branch, so it
      // is not guarded by this check.
      if (syncStmt.getStartPosition() > thenStmt.getEndPosition()) return false;
      IXExpression expr = RulesUtil.findExpression(enclIf.getExpression());
      List infixExprs = expr.findNodes(new int[]{IXASTNode.INFIX_EXPRESSION});
      for (int i = 0; i < infixExprs.size(); i++) {
        IXInfixExpression infixExpr = (IXInfixExpression) infixExprs.get(i);
        // From source level 5 a volatile variable is accepted and the loop goes on. Below 5 the
        // null comparison alone is reported, volatile or not.
        if (RulesUtil.isComparisonToNull(infixExpr, vbind)) {
          if (isJDK5) {
            if (!XModifierUtil.isVolatile(vbind.getModifiers())) return true;
          }
          else return true;
        }
      }
      return false;
    }
  }

  private static final int[] SYNC_STMT = {IXASTNode.SYNCHRONIZED_STATEMENT};
  
  public DCL(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node head_node) {
    head_node.setNodeChecker(new DCLChecker());
    head_node.setErrorDisplay(new DCLError());
  }

  protected int[] getHeadNodeTypes() {
    return SYNC_STMT;
  }

  private final class DCLError implements IJavaErrorDisplay {
    public List<IJtestError> getErrors(List<IXASTNode> javanodes,
                                            Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      IXSynchronizedStatement syncStmt = (IXSynchronizedStatement) javanodes.get(0);
      // The error is placed on the synchronized keyword, not on the if statements.
      JtestError error = new JtestError(DCL.this.getPosition(syncStmt.getSynchronizedStatementKeyword()),
                                       getErrorMessage(1));
      return toJtestErrorArray(error);
    }
  }
}
