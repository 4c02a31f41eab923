/*
 * Reports equals() calls whose receiver and first argument name the same variable, such as
 * a.equals(a) or this.f.equals(f). build() gives each method-invocation head node an EqualsChecker
 * and a single-error display. The checker first confirms that the call resolves to an equals
 * method. It then strips parentheses and casts from both sides and pulls out a name from each. A
 * match needs equal fully qualified names, the same variable declaration binding, and either no
 * qualifier on both sides or qualifiers with the same source text.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

/**
 * Flags equals() calls whose receiver and argument refer to the same
 * variable or field.
 */
public class ESO extends JavaRule
{
  public ESO( final JtestRuleTemplate ruleTemplate ) {super( ruleTemplate );}
  
  // method invocation nodes
  private static final int[] HEAD_NODES = new int[]{IXASTNode.METHOD_INVOCATION};

  @Override
  protected void build( final Node head_node )
  {
    // Each head node gets its own checker and display instance.
    head_node.setNodeChecker(new EqualsChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }
  
  @Override
  protected int[] getHeadNodeTypes() {return HEAD_NODES;}
  
  private final class EqualsChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check( final Node node, final IXASTNode javanode )
    {
      // The cast holds because getHeadNodeTypes() limits head nodes to METHOD_INVOCATION.
      IXMethodInvocation invocation = (IXMethodInvocation) javanode;
      IXMethodBinding methodBinding = invocation.resolveMethodBinding();

      if ( !isNullBinding( methodBinding ) && RulesUtil.isEqualsMeth( methodBinding ) )
      {
        // The receiver is null for an unqualified equals(x) call, so the null test below skips
        // that case.
        IXExpression left = invocation.getExpression();
        @SuppressWarnings( "unchecked" )
        IXExpression right = invocation.arguments().get( 0 );
        if ( left != null && right != null )
        {
          if ( isMatch( left, right ) )
          {
            // The error is placed at the receiver, and the receiver's source text is passed to
            // getErrorMessage.
            JtestError error = new JtestError( getPosition( left ), getErrorMessage( 1, left.toString() ) );
            node.setAttribute( "ERROR", error );
            return ICheckerType.TRUE;
          }
        }
      }
      // This is also reached when bindings are unresolved or the call is not equals.
      return ICheckerType.FALSE;
    }

    // Returns the qualifier of a field access, or null for other
    // expressions and for accesses qualified by "this".
    private IXExpression getFieldAccessExpression( IXExpression expression )
    {
      // Qualified names such as o.f are not FIELD_ACCESS nodes and fall through to null. Their
      // qualifier was already compared through the fully qualified name.
      if ( expression.getNodeType() == IXASTNode.FIELD_ACCESS ) // field access
      {
        IXFieldAccess fieldAccess = (IXFieldAccess) expression;
        IXExpression target = fieldAccess.getExpression();
        target = removeCastAndParenthesis( target );
        // Because casts and parentheses are removed first, ((Object) this).f also counts as
        // unqualified.
        if ( target.getNodeType() != IXASTNode.THIS_EXPRESSION ) return target; // this.field counts as unqualified
      }
      return null;
    }

    /**
     * Yields null for any other expression, such as a method call or literal, which makes isMatch
     * return false.
     */
    private IXName getName( IXExpression expression )
    {
      IXName name = null;
      if ( expression != null )
      {
        switch ( expression.getNodeType() )
        {
          case IXASTNode.SIMPLE_NAME: // simple name
          case IXASTNode.QUALIFIED_NAME: // qualified name
            name = (IXName) expression;
            break;
          case IXASTNode.FIELD_ACCESS: // field access
            IXFieldAccess fieldAccess = (IXFieldAccess) expression;
            name = fieldAccess.getName();
            break;
        }
      }
      return name;
    }

    private boolean isMatch( IXExpression left, IXExpression right )
    {
      // For example, a.equals((Object) (a)) reduces the right side to a, so both sides compare as
      // the simple name a.
      left = removeCastAndParenthesis( left );
      right = removeCastAndParenthesis( right );

      final IXName leftName = getName( left );
      final IXName rightName = getName( right );

      if ( leftName != null && rightName != null && isNameMatch( leftName, rightName ) )
      {
        IXExpression leftFieldExpr = getFieldAccessExpression( left );
        IXExpression rightFieldExpr = getFieldAccessExpression( right );

        // Both sides unqualified: this.f vs f gives null and null, so it matches. this.f vs
        // other.f gives null vs non-null and falls through to false.
        if ( leftFieldExpr == null && rightFieldExpr == null ) return true;
        // Qualifiers are compared as source text, so get().f.equals(get().f) matches even though
        // each call may return a different object.
        if ( leftFieldExpr != null && rightFieldExpr != null )
          if ( leftFieldExpr.toString().equals( rightFieldExpr.toString() ) )
            return true;
      }

      return false;
    }

    private boolean isNameMatch( IXName leftName, IXName rightName )
    {
      String leftFullName = leftName.getFullyQualifiedName();
      String rightFullName = rightName.getFullyQualifiedName();
      // The cheap string test runs first, so binding resolution happens only for same-spelled
      // names.
      if ( !leftFullName.equals( rightFullName ) ) return false;

      IXBinding leftBinding = leftName.resolveBinding();
      IXBinding rightBinding = rightName.resolveBinding();
      if ( !isNullBinding( leftBinding ) && !isNullBinding( rightBinding ) )
      {
        // both must be variable bindings
        if ( leftBinding.getKind() == IXBinding.VARIABLE && rightBinding.getKind() == IXBinding.VARIABLE )
        {
          IXVariableBinding leftVar = (IXVariableBinding) leftBinding;
          IXVariableBinding rightVar = (IXVariableBinding) rightBinding;
          
          // Comparing declaration bindings rather than the raw bindings ties both uses back to
          // their declaring variable.
          leftVar  = leftVar.getVariableDeclarationBinding();
          rightVar = rightVar.getVariableDeclarationBinding();
          
          if ( leftVar.equals( rightVar ) ) return true;
        }
      }
      return false;
    }

    /**
     * Parentheses are removed again after each cast, so nested forms like ((T) ((U) x)) reduce
     * fully to x.
     */
    private IXExpression removeCastAndParenthesis( IXExpression expression )
    {
      IXExpression exp = expression.getRidOfParenthesizedExpression();
      while ( exp.getNodeType() == IXASTNode.CAST_EXPRESSION ) // cast expression
      {
        IXCastExpression castExp = (IXCastExpression) exp;
        exp = castExp.getExpression();
        exp = exp.getRidOfParenthesizedExpression();
      }
      return exp;
    }
  }
}
