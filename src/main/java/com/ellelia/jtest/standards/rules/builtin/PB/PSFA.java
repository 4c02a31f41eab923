/*
 * Flags a field declared public static final whose type is an array, when the field has a
 * non-empty array initializer and sits in a type that is not an interface. The checker narrows
 * each variable declaration fragment through its variable binding, type binding, enclosing type,
 * modifiers and initializer. It returns FALSE as soon as one test fails. The error display then
 * rebuilds the message from the current fragment, passing the field's identifier as the argument.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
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

import java.util.List;

/**
 * Reports public static final array fields of classes that have a non-empty initializer.
 */
public final class PSFA
    extends JavaRule
{

  public PSFA( JtestRuleTemplate template )
  {
    super( template );
  }

  @Override
  protected void build( Node headNode )
  {
    headNode.setNodeChecker( new ArrayChecker() );
    headNode.setErrorDisplay( new ArrayError() );
  }

  @Override
  protected int[] getHeadNodeTypes()
  {
      return DECL_FRAGS;
  }
  // variable declaration fragment
  private static final int[] DECL_FRAGS = { IXASTNode.VARIABLE_DECLARATION_FRAGMENT };


  /**
   * Holds no state and calls only static helpers, so it can be a static nested class, unlike
   * ArrayError, which needs the rule's getPosition and getErrorMessage.
   */
  private static final class ArrayChecker implements IJavaNodeChecker
  {

    @Override
    public CheckType.CType check( Node node, IXASTNode javanode )
    {
      IXVariableDeclarationFragment xField = (IXVariableDeclarationFragment) javanode;

      IXVariableBinding vb = xField.resolveBinding();
      // Requiring a field binding rules out local variables, which are also declaration fragments;
      // an unresolved binding is skipped rather than reported.
      if( isNullBinding(vb) || ! vb.isField() ) return ICheckerType.FALSE;

      IXTypeBinding tb = vb.getType();
      if( isNullBinding(tb) || ! tb.isArray() ) return ICheckerType.FALSE;

      IXTypeDeclaration tdecl = xField.getEnclosingType();
      // Interface fields are implicitly public static final, so they are excluded here; a fragment
      // with no enclosing type is skipped as well.
      if( tdecl == null || tdecl.isInterface() ) return ICheckerType.FALSE;

      int modifiers = vb.getModifiers();
      if( XModifierUtil.isPublic( modifiers )
          && XModifierUtil.isStatic( modifiers )
          && XModifierUtil.isFinal( modifiers ) ) {

        IXExpression iniExp = xField.getInitializer();
        // A blank final field assigned later, such as in a static initializer, has no initializer
        // here and is not reported.
        if( iniExp == null ) return ICheckerType.FALSE;

        // Parentheses are removed first, so an initializer written as (new int[0]) reaches
        // isEmptyArray as the bare creation expression.
        iniExp = iniExp.getRidOfParenthesizedExpression();
        if( RulesUtil.isEmptyArray( iniExp ) ) return ICheckerType.FALSE;

        // For example, public static final int[] CODES = {1, 2}; declared in a class reaches this
        // line.
        return ICheckerType.TRUE;
      }
      else {
        return ICheckerType.FALSE;
      }
    }
  }



  /**
   * An inner class, so it can use the rule's getPosition and getErrorMessage; the error covers the
   * whole fragment, not just the modifiers.
   */
  private final class ArrayError implements IJavaErrorDisplay
  {

    @Override
    public List< IJtestError > getErrors( List< IXASTNode > javaNodeList, Node< IXASTNode, IXCompilationUnit > node )
    {
      // This cast relies on the head node type being the variable declaration fragment. The
      // field's identifier is passed as the message argument.
      IXVariableDeclarationFragment xField = (IXVariableDeclarationFragment)node.getCurrentJavaNode();
      JtestError error = new JtestError( getPosition( xField ), getErrorMessage( 1, xField.getName().getIdentifier() ) );
      return toJtestErrorArray( error );
    }
  }
}
