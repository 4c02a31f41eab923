/*
 * Reports a character literal that is compared with an expression when the same expression is
 * compared with a different character literal within the same chain of infix expressions. The
 * classic case is a range test such as `c >= 'a' && c <= 'z'`. The build step loads the ignore
 * table into two independent lists of patterns, one for types and one for methods. shouldLocalized
 * uses these lists to skip literals passed as arguments to matching methods or constructors.
 * CharacterChecker walks the syntax tree to find the comparisons, and CharacterError reports the
 * literal's escaped text.
 */
package com.ellelia.jtest.standards.rules.builtin.INTER;

import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Character Literals Cannot be Localized
 * 
 * Flags character literals used in a comparison when the same expression is
 * also compared with a different character literal within the enclosing
 * infix expression, e.g. range checks like (c >= 'a' && c <= 'z').
 * Literals passed as arguments to methods matching the ignore table are
 * skipped.
 */

public final class CLO extends AbstractParameterizedRule {
  public CLO( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  /**
   * Each row adds at most one string, and only when the cell and its value are non-null. As a
   * result, the two lists built from columns 0 and 1 need not line up row by row.
   */
  private List<String> getDataStringListFromParameterTable( int index ) {
    List<String> data = new ArrayList<String>();
    List<TableRowModel> rows = _tableModel.getTableRows();
    for( TableRowModel row : rows ) {
      TableCellModel type = row.getCell( index );
      if( type != null ) {
        String type_data = type.getStringValue();
        if( type_data != null ) {
          data.add( type_data );
        }
      }
    }
    return data;
  }

  private void setRegExpList() {
    _types = getDataStringListFromParameterTable( 0 );
    _methods = getDataStringListFromParameterTable( 1 );
  }

  @Override
  protected void build( Node head_node ) {
    TableColumnModel col1 = new TableColumnTextModel();
    TableColumnModel col2 = new TableColumnTextModel();
    _tableModel = new TableModel( new TableColumnModel[] { col1, col2 } );
    // This must run before any check, because shouldLocalized iterates _types and _methods without
    // a null test.
    _tableModel.load( getStringStoreValue( "IGNORE_TABLE" ) );
    setRegExpList();

    head_node.setNodeChecker( new CharacterChecker() );
    head_node.setErrorDisplay( new CharacterError() );
  }

  @Override
  protected void cleanup() {
    if( _types != null ) {
      _types.clear();
    }
    if( _methods != null ) {
      _methods.clear();
    }
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  private final class CharacterChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check( Node node, IXASTNode javanode ) {
      IXCharacterLiteral cl = (IXCharacterLiteral) javanode;

      // A literal passed to a method or constructor matched by the ignore table is never reported.
      if( !shouldLocalized( cl ) ) {
        return ICheckerType.FALSE;
      }

      // nearest enclosing infix expression
      IXASTNode origExpr = cl.getParent();
      // A literal that is outside every infix expression cannot be part of a comparison.
      while( origExpr != null && origExpr.getNodeType() != IXASTNode.INFIX_EXPRESSION ) {
        origExpr = origExpr.getParent();
      }
      if( origExpr == null ) {
        return ICheckerType.FALSE;
      }
      IXInfixExpression infix = (IXInfixExpression) origExpr;
      IXInfixExpression.Operator op = infix.getOperator();
      // Arithmetic such as `c - 'a'` is not a comparison and is not reported.
      if( !op.isComparisonOperator() ) {
        return ICheckerType.FALSE;
      }

      IXExpression lhs = RulesUtil.findExpression( infix.getLeftOperand() );
      IXExpression rhs = RulesUtil.findExpression( infix.getRightOperand() );
      String origCompared = null;

      // The literal must be one of the two operands returned by RulesUtil.findExpression. The
      // other operand, with whitespace removed, becomes the text to match: for `c >= 'a'` that
      // text is "c".
      if( cl.equals( lhs ) ) {
        origCompared = rhs.toString().replaceAll( "\\s", "" );
      }
      else if( cl.equals( rhs ) ) {
        origCompared = lhs.toString().replaceAll( "\\s", "" );
      }
      else {
        return ICheckerType.FALSE;
      }

      // outermost infix expression in the chain
      IXInfixExpression prevParent = (IXInfixExpression) origExpr;
      // This climbs through RulesUtil.getNonParenParent while parents are infix expressions, so
      // for `(c >= 'a') && (c <= 'z')` prevParent ends as the whole && expression.
      IXASTNode parent = origExpr;
      while( parent != null && parent.getNodeType() == IXASTNode.INFIX_EXPRESSION ) {
        prevParent = (IXInfixExpression) parent;
        parent = RulesUtil.getNonParenParent( parent );
      }
      // All infix nodes under the outermost one are searched; connectives such as && fail the
      // comparison-operator test below.
      List extendedOpers = prevParent.findNodes( new int[] { IXASTNode.INFIX_EXPRESSION } );
      final int size = extendedOpers.size();
      for( int i = 0; i < size; i++ ) {
        IXExpression currExpr = RulesUtil.findExpression( (IXExpression) extendedOpers.get( i ) );
        // The literal's own comparison is skipped, so it cannot match itself.
        if( currExpr.equals( origExpr ) || currExpr.getNodeType() != IXASTNode.INFIX_EXPRESSION ) {
          continue;
        }
        else {
          IXInfixExpression infExpr = (IXInfixExpression) currExpr;
          if( !infExpr.getOperator().isComparisonOperator() ) {
            continue;
          }
          else {
            lhs = RulesUtil.findExpression( infExpr.getLeftOperand() );
            rhs = RulesUtil.findExpression( infExpr.getRightOperand() );
            IXCharacterLiteral charLit = null;
            String compared = null;
            // character literals
            if( lhs.getNodeType() == IXASTNode.CHARACTER_LITERAL ) {
              charLit = (IXCharacterLiteral) lhs;
              compared = rhs.toString().replaceAll( "\\s", "" );
            }
            else if( rhs.getNodeType() == IXASTNode.CHARACTER_LITERAL ) {
              charLit = (IXCharacterLiteral) rhs;
              compared = lhs.toString().replaceAll( "\\s", "" );
            }
            else {
              continue;
            }
            // Comparisons with the same character are ignored, so `c == 'a' || c == 'a'` is not
            // reported.
            if( charLit.charValue() == cl.charValue() ) {
              continue;
            }
            // For 'a' in `c >= 'a' && c <= 'z'`, origCompared is "c"; the sibling `c <= 'z'` has
            // literal 'z', which differs from 'a', and compared text "c", so the result is TRUE.
            if( compared.equals( origCompared ) ) {
              return ICheckerType.TRUE;
            }
          }
        }
      }
      return ICheckerType.FALSE;
    }

    /**
     * Returns false only when the literal lies inside an argument list whose invocation resolves
     * to a binding that matches the ignore table. Every other case, including unresolved bindings,
     * returns true, so the literal is still checked.
     */
    private boolean shouldLocalized( IXCharacterLiteral cl ) {
      if( cl == null ) {
        return false;
      }
      IXASTNode xParent = cl.getParent();
      boolean bIsArgument = false;
      while( xParent != null ) {
        // argument list node
        if( xParent.getNodeType() == -138 ) {
          bIsArgument = true;
          break;
        }
        xParent = xParent.getParent();
      }
      if( !bIsArgument ) {
        return true;
      }
      xParent = xParent.getParent();
      if( xParent == null ) {
        return true;
      }
      IXMethodBinding mb = null;
      // method, super constructor and constructor invocations
      if( xParent.getNodeType() == IXASTNode.METHOD_INVOCATION ) {
        IXMethodInvocation mv = (IXMethodInvocation) xParent;
        mb = mv.resolveMethodBinding();
      }
      else if( xParent.getNodeType() == IXASTNode.SUPER_CONSTRUCTOR_INVOCATION ) {
        IXSuperConstructorInvocation scinv = (IXSuperConstructorInvocation) xParent;
        mb = scinv.resolveConstructorBinding();
      }
      else if( xParent.getNodeType() == IXASTNode.CONSTRUCTOR_INVOCATION ) {
        IXConstructorInvocation cinv = (IXConstructorInvocation) xParent;
        mb = cinv.resolveConstructorBinding();
      }
      if( isNullBinding( mb ) ) {
        return true;
      }
      IXTypeBinding tb = mb.getDeclaringClass();
      if( isNullBinding( tb ) ) {
        return true;
      }
      String type = tb.getQualifiedName();
      String method = mb.getName();
      // Type and method patterns are tried in every combination, not row by row: with rows (A, m)
      // and (B, n), a call to B.m is also ignored.
      Iterator<String> type_iter = _types.iterator();
      while( type_iter.hasNext() ) {
        String type_reg = type_iter.next();
        if( isValidRegExp( type_reg, type, false ) ) {
          Iterator<String> method_iter = _methods.iterator();
          while( method_iter.hasNext() ) {
            String method_reg = method_iter.next();
            if( isValidRegExp( method_reg, method, false ) ) {
              return false; // do not follow this method
            }
          }
        }
      }
      return true; // follow this method
    }
  }

  // character literals
  private static final int[] NODE_TYPES =
  { IXASTNode.CHARACTER_LITERAL };

  private List<String> _types = null;
  private List<String> _methods = null;
  private TableModel _tableModel = null;

  private final class CharacterError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node ) {
      // The literal is taken from the framework node's current Java node; the javanodes list is
      // not used.
      IXCharacterLiteral cl = (IXCharacterLiteral) node.getCurrentJavaNode();
      JtestError error = new JtestError( getPosition( cl ), getErrorMessage( 1, cl.getEscapedValue() ) );
      return toJtestErrorArray( error );
    }
  }
}
