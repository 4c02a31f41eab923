package com.ellelia.jtest.standards.rules.builtin.EXCEPT;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * 
 * Rule for CATO.
 * <br>Reports configured methods whose bodies contain code that may throw at runtime
 * and is not in the resources or the try block of a try statement catching java.lang.Throwable.
 *
 */
public class CATO extends AbstractParameterizedRule implements IJtestLogger
{
  private static final String THROWABLE = "java.lang.Throwable"; //$NON-NLS-1$
  public static final String CHECKED_METHOD_TABLE = "CHECKED_METHOD_TABLE"; //$NON-NLS-1$
  public static final String METHOD_SIGNATURE =  "METHOD_SIGNATURE"; //$NON-NLS-1$
  public static final String SEPARATOR =  ";"; //$NON-NLS-1$

  public CATO(@Nonnull JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  public void cleanup() {
    // The set is rebuilt only in build(), so build() must run again after cleanup() before any
    // check, or the lookup in the checker has no set to read.
    _checkedMeths = null;
  }


  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new ThrowableChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
    
    // The table has two text columns, declaring type and method, and its rows are read from the
    // stored rule parameter.
    _table = new TableModel(new TableColumnModel[] { new TableColumnTextModel(), new TableColumnTextModel() }).load(getStringStoreValue(CHECKED_METHOD_TABLE));
    setCheckedMeths();
  }

  /**
   * Builds the set of "type#method" keys from the checked-methods table
   * (different types can have a method with the same name).
   */
  private void setCheckedMeths()
  {
    // Both columns must have the same length: the loop follows the type column and reads the
    // method at the same index.
    _checkedMeths =  new HashSet<String>();
    List<String> types = _table.getColumnAsList(0, false);
    List<String> methods = _table.getColumnAsList(1, false);
    
    for( int i = 0, size = types.size() ; i < size ; i ++ ){
      // Keys must match the form built in check(), "qualified type#method definition", or no
      // method will ever be selected.
      _checkedMeths.add(types.get(i) + "#" + methods.get(i));
    }
  }

  private final class ThrowableChecker implements IJavaNodeChecker, IJtestLogger 
  {

    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      // 1. Skip methods without a body.
      IXMethodDeclaration mdecl = (IXMethodDeclaration)javanode;
      
      IXBlock body = mdecl.getBody();
      if( body == null ){
        return ICheckerType.FALSE;
      }

      // 2. Only check methods that are, or override, a method listed in the
      //  "Checked Methods" table <className, methodName>
      boolean shouldCheck = false;
      IXMethodBinding mbind = mdecl.resolveBinding();

      List<IXMethodBinding> methHierarchy = mbind.getOverriddenMethodBindingList(false, false);
      // The method's own binding is added so that a method listed directly matches, not only
      // methods that override a listed one.
      methHierarchy.add(mbind);
      for( IXMethodBinding currBind : methHierarchy){
        IXTypeBinding declType = currBind.getDeclaringClass();
        String method_def = declType.getQualifiedName() + "#" + currBind.getMethodDefinition(true);
        // One match anywhere in the hierarchy is enough to check the method.
        if (_checkedMeths.contains(method_def)) {
          shouldCheck = true;
          break;
        }
      }

      if( !shouldCheck ){
        return ICheckerType.FALSE;
      }

      // 3. A division (/) may throw when the right operand evaluates to zero.
      // The right operand is treated as zero if it cannot be evaluated.
      List possExceptionNodesList = body.findNodes( POSS_EXCEPTION_TYPES );
      List<IXInfixExpression> infixExprs = body.findNodes(new int[]{IXASTNode.INFIX_EXPRESSION});
      for( int i = 0, size = infixExprs.size(); i < size; i ++ ){
        IXInfixExpression infixExpr = infixExprs.get(i);
        IXInfixExpression.Operator oper = infixExpr.getOperator();
        if( IXInfixExpression.Operator.DIVIDE.equals( oper ) ){
          IXExpression rhs = infixExpr.getRightOperand();
          try {
            Number rhsValue = ExprEvaluateUtil.evaluateNumeric(rhs);
            // For example, "x / 0" is added and "x / 2" is not.
            if (rhsValue.doubleValue() == 0) {
              possExceptionNodesList.add( infixExpr );
            }
          } catch (ValueCannotBeResolvedException | VariableException e) {
            debug( e.getMessage() );
            // A divisor that cannot be evaluated, such as "x / y", is counted as a possible zero.
            possExceptionNodesList.add( infixExpr );
          }
        }
      }

      // 4. Nodes in the resources or the try block of a try statement that catches Throwable are
      // considered handled; its catch clauses and finally block, after the try block, are not.
      Set possExceptionNodes = new HashSet(possExceptionNodesList);
      List<IXTryStatement> tryStmts = body.findNodes(new int[]{IXASTNode.TRY_STATEMENT});
      for( IXTryStatement tryStmt : tryStmts ){
        List<IXCatchClause> catchCls = tryStmt.catchClauses();
        boolean hasThrowable = false;
        for( IXCatchClause catchCl : catchCls ){
          IXSingleVariableDeclaration vd = catchCl.getException();
          IXType type = vd.getType();
          IXTypeBinding tbind = type.resolveBinding();
          // Only a catch of Throwable itself counts; catching Exception or RuntimeException leaves
          // the nodes reported.
          if( !isNullBinding(tbind) && THROWABLE.equals(tbind.getQualifiedName()) ){
            hasThrowable = true;
            break;
          }
        }

        if( hasThrowable ){
          // The merged array also finds the divisions collected in step 3. Nodes that were never
          // added, such as divisions by a nonzero constant, are simply not in the set.
          int tryBodyEnd = tryStmt.getBody().getEndPosition();
          for( IXASTNode tryStmtExceptionNode : tryStmt.findNodes(POSS_EXCEPTION_TYPES_WITH_INFIX_EXPR) ){
            if( tryStmtExceptionNode.getStartPosition() <= tryBodyEnd ){
              possExceptionNodes.remove(tryStmtExceptionNode);
            }
          }
        }
      }
      
      // One error per method, placed on its name, however many unhandled nodes remain.
      if (possExceptionNodes.size() != 0) 
      {
        JtestError error = new JtestError(getPosition(mdecl.getName()), getErrorMessage(1, mdecl.getName().getIdentifier())); // method name
        
        List<JtestError> errors = new ArrayList<JtestError>();
        errors.add(error);
        
        //Get FormatterSettings. This is for correctly formatting in the editor so that quick fix adds indentations with tabs and/or spaces as specified
        IFile prefsFile = getFile();
        String tabPolicy = getFormatterSettings().getTabPolicy(prefsFile);
        // Any policy other than "Tab", including null, is treated as spaces.
        if (!"Tab".equals(tabPolicy)) //using spaces for tabbing
        {
          // For example, an indentation size of 4 gives an indent of four spaces.
          int numSpaces = getFormatterSettings().getIndentationSize(prefsFile);
          StringBuffer indent = new StringBuffer();
          for (int index=0; index < numSpaces; index++)
            indent.append(" ");
          error.addExtraMarkerAttribute("indent", indent.toString());
        }
        else //using tabs
        {
          // The Java literal holds a backslash followed by 't', not a tab character.
          error.addExtraMarkerAttribute("indent", "\\t");
        }
        
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      
      return ICheckerType.FALSE;
    }
  }




  /*
   * Node types that may throw an unchecked exception at runtime.
   */
  static final int[] POSS_EXCEPTION_TYPES = {IXASTNode.METHOD_INVOCATION, IXASTNode.SUPER_CONSTRUCTOR_INVOCATION, IXASTNode.SUPER_METHOD_INVOCATION, 
    IXASTNode.CONSTRUCTOR_INVOCATION, IXASTNode.CLASS_INSTANCE_CREATION, IXASTNode.THROW_STATEMENT}; 
  /**
   * The same node types as POSS_EXCEPTION_TYPES plus the one searched for in step 3, so divisions
   * are also cleared inside a try that catches Throwable.
   */
  static final int[] POSS_EXCEPTION_TYPES_WITH_INFIX_EXPR = mergeNodeArray(POSS_EXCEPTION_TYPES, IXASTNode.INFIX_EXPRESSION);

  private Set<String>	_checkedMeths = null; // keys of the methods to check
  private TableModel	_table = null;

  @Override
  protected int[] getHeadNodeTypes() {
    // check() casts every head node to IXMethodDeclaration, so this type has to match that cast.
    return new int[] {IXASTNode.METHOD_DECLARATION};
  }

};
