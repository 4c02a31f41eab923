/*
 * Flags a variable initializer or assignment whose right side reads a static variable, when that
 * variable's finality and visibility match the rule parameters and its declaring class is not on
 * the ignore list. Parentheses and one cast are peeled off the right side before matching. build
 * loads the parameters into fields that the inner checker and display share. The checker stores
 * the matched simple name under ERROR_NODE. The display resolves that name again and reports it,
 * with its identifier in the message, only when its type is not immutable for the project.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * Reports assignments of mutable static fields to variables.
 */
public class RMO
    extends AbstractParameterizedRule
{
  /**
   * Attribute key through which the checker hands the matched name to the display.
   */
  private static final String ERROR_NODE = "ERROR_NODE";

  public static final String ACCESSIBILITY_LABEL = "ACCESSIBILITY_LABEL";
  public static final String PUBLIC_FIELD = "PUBLIC_FIELD";
  public static final String PROTECTED_FIELD = "PROTECTED_FIELD";
  public static final String PACKAGE_FIELD = "PACKAGE_FIELD";
  public static final String PRIVATE_FIELD = "PRIVATE_FIELD";
  public static final String STATIC_FINAL_FIELD_ONLY = "STATIC_FINAL_FIELD_ONLY";
  public static final String IGNORE_LIST = "IGNORE_LIST";
  public static final String SEPARATOR = ";";
  /**
   * Semicolon-separated class names, in the same format that build parses for IGNORE_LIST.
   */
  public static final String DEFAULT_IGNORE_LIST = "java.lang.System;java.util.Locale";
  public static final boolean STATIC_FINAL_FIELD_ONLY_DEFAULT = false;
  public static final boolean PUBLIC_FIELD_DEFAULT = true;
  public static final boolean PROTECTED_FIELD_DEFAULT = false;
  public static final boolean PACKAGE_FIELD_DEFAULT = false;
  public static final boolean PRIVATE_FIELD_DEFAULT = false;

  /**
   * Filled in build and emptied in cleanup.
   */
  private List<String> _ignoreList = null;
  private boolean _bStaticFinalFieldOnlyParameter = false;
  private boolean _bPublicFieldParameter = false;
  private boolean _bProtectedFieldParameter = false;
  private boolean _bPrivateFieldParameter = false;
  private boolean _bPackageFieldParameter = false;

  public RMO( JtestRuleTemplate template )
  {
    super(template);
  }

  @Override
  public void cleanup()
  {
    _ignoreList.clear();
  }

  @Override
  protected void build( Node head_node )
  {
    // The stored ignore list is loaded through ListModel with ';' as the separator.
    _ignoreList = new ListModel( ";" ).load( getStringStoreValue( IGNORE_LIST ) ).getList();
    head_node.setNodeChecker( new AssignmentChecker() );
    head_node.setErrorDisplay( new AssignmentError() );

    // Parameters are read again on every build; the checker and display read these fields while
    // checking.
    _bPackageFieldParameter = getBooleanStoreValue( PACKAGE_FIELD );
    _bPrivateFieldParameter = getBooleanStoreValue( PRIVATE_FIELD );
    _bProtectedFieldParameter = getBooleanStoreValue( PROTECTED_FIELD );
    _bPublicFieldParameter = getBooleanStoreValue( PUBLIC_FIELD );
    _bStaticFinalFieldOnlyParameter = getBooleanStoreValue( STATIC_FINAL_FIELD_ONLY );
  }

  @Override
  protected int[] getHeadNodeTypes()
  {
    // variable declaration fragment, assignment
    int[] nodeTypes = {
        IXASTNode.VARIABLE_DECLARATION_FRAGMENT
      , IXASTNode.ASSIGNMENT
    };
    return nodeTypes;
  }

  private final class AssignmentChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check( Node node, IXASTNode javanode )
    {
      // Stays null for a declaration with no initializer, which then ends in FALSE.
      IXExpression rightHandExp = null;

      if ( javanode.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT )
      {
        IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment) javanode;
        rightHandExp = frag.getInitializer();
      }
      else if ( javanode.getNodeType() == IXASTNode.ASSIGNMENT )
      {
        IXAssignment assign = (IXAssignment) javanode;
        rightHandExp = assign.getRightHandSide();
      }

      if( rightHandExp != null )
      {
        // Parentheses are stripped before the cast test, so ((Object) x) is still recognized as a
        // cast.
        rightHandExp = rightHandExp.getRidOfParenthesizedExpression();

        // cast expression
        if( rightHandExp.getNodeType() == IXASTNode.CAST_EXPRESSION )
        {
          IXCastExpression castExp = (IXCastExpression) rightHandExp;
          // Only one cast is peeled: in Object o = (Object) (Foo.BAR); the cast and inner
          // parentheses are removed to reach Foo.BAR, but a second nested cast would stay and
          // match no case below.
          rightHandExp = castExp.getExpression().getRidOfParenthesizedExpression();

        }

        IXSimpleName name = null;

        // Only the last name segment carries the binding: for Foo.BAR or this.bar, BAR or bar is
        // kept; any other expression, such as a method call, leaves name null.
        switch( rightHandExp.getNodeType() ) {
          case IXASTNode.FIELD_ACCESS: // field access
            IXFieldAccess fa = (IXFieldAccess) rightHandExp;
            name = fa.getName();
            break;
          case IXASTNode.QUALIFIED_NAME: // qualified name
            IXQualifiedName qn = (IXQualifiedName) rightHandExp;
            name = qn.getName();
            break;
          case IXASTNode.SIMPLE_NAME: // simple name
            IXSimpleName sn = (IXSimpleName) rightHandExp;
            name = sn;
            break;
        }

        if( name != null  ) {

          IXBinding b = name.resolveBinding();

          // Requiring a VARIABLE binding excludes names that resolve to types or packages.
          if( ! isNullBinding( b ) && b.getKind() == IXBinding.VARIABLE ) {

            IXVariableBinding vb = (IXVariableBinding)b;
            IXTypeBinding tb = vb.getDeclaringClass();
            // First the declaring class is checked against the ignore list, then the variable must
            // be static, then its modifiers must fit the parameters. For example, Object o =
            // Holder.ITEMS; with ITEMS public static passes all three under the defaults.
            if(   isAcceptableType( tb )
               && XModifierUtil.isStatic( vb.getModifiers() )
               && isValidType( vb ) )
            {
              node.setAttribute( ERROR_NODE, name );
              return ICheckerType.TRUE;
            }
          }
        }
      }
      return ICheckerType.FALSE;
    }

    private boolean isAcceptableType( IXTypeBinding tb )
    {
      // A declaring class that cannot be resolved is never exempted by the ignore list.
      if( isNullBinding( tb ) )
        return true;

      String typeName = tb.getQualifiedName();

      // Each entry is tried with isValidGlobExp against the qualified class name; the first match
      // exempts the field.
      for( String reg : _ignoreList ) {
        if( isValidGlobExp( reg, typeName, true ) )
          return false;
      }

      return true;
    }

    private boolean isValidType( IXVariableBinding vb )
    {
      int modifier = vb.getModifiers();

      // The finality filter comes first, so with STATIC_FINAL_FIELD_ONLY on, a public static
      // non-final field is rejected even when PUBLIC_FIELD is on.
      if ( _bStaticFinalFieldOnlyParameter && ! XModifierUtil.isFinal( modifier ) )
      {
        return false;
      }
      else if( XModifierUtil.isPublic( modifier ) )
      {
        return _bPublicFieldParameter;
      }
      else if( XModifierUtil.isProtected( modifier ) )
      {
        return _bProtectedFieldParameter;
      }
      else if( XModifierUtil.isPrivate( modifier ) )
      {
        return _bPrivateFieldParameter;
      }
      else
      {
        // No public, protected or private modifier means package access.
        return _bPackageFieldParameter;
      }
    }
  }

  private final class AssignmentError implements IJavaErrorDisplay
  {
    @Override
    public List<IJtestError> getErrors( List<IXASTNode> javaNodeList,
                                        Node<IXASTNode, IXCompilationUnit> node ) throws Exception
    {
      // The checker stored the name node rather than its binding, so the binding is resolved again
      // here.
      IXSimpleName errNode = (IXSimpleName) node.getAttribute( ERROR_NODE );
      // This cast holds because the checker stores only names whose binding kind is VARIABLE.
      IXVariableBinding v = (IXVariableBinding) errNode.resolveBinding();
      IXTypeBinding type = v.getType();

      // Mutability is tested only here, after the checker has matched; when isImmutable holds for
      // the name's project, null is returned in place of an error list.
      if( ! type.isImmutable( errNode.getJavaProject() ) ) {
        return toJtestErrorArray( new JtestError( getPosition( errNode ),
            getErrorMessage( 1, errNode.getIdentifier() ) ) );
      }

      return null;
    }
  };
}
