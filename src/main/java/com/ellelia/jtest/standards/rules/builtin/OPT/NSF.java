/*
 * Flags final instance fields of primitive type, or of a type in the String, Number, Character or
 * Boolean family, whose initializer is a constant or a constructor call with arguments and calls
 * no method. NodeChecker receives each field declaration and filters it by type binding, modifiers
 * and type kind. It then scans the declaration's fragments and stores the error on the framework
 * node under the ERROR key, where DefaultJavaSingleErrorDisplay handles reporting.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.List;

/**
 * <pre>
 * Reports non-static final fields of a primitive type or of a String, Number, Character
 * or Boolean type, that are initialized with a constant or with a constructor call
 * that has arguments, and whose initializer invokes no method.
 *
 * Reported:
 *   private final int count = 10;
 *   private final Integer value = new Integer(1);
 *
 * Not reported:
 *   private static final char TOKEN_SEPARATOR = ';';
 *   private final String test = new String();
 *   private final String regex = foo();
 *   private final int[] values = {1, 2};
 * </pre>
 */
public class NSF
    extends JavaRule
{
  /**
   * Package prefix used to exclude atomic classes by their qualified name.
   */
  private static final String JAVA_UTIL_CONCURRENT_ATOMIC = "java.util.concurrent.atomic";

  @Override
  protected int[] getHeadNodeTypes()
  {
    return new int[]{ IXASTNode.FIELD_DECLARATION }; // field declarations
  }


  @Override
  protected void build( Node<IXASTNode,IXCompilationUnit> headNode )
  {
    headNode.setNodeChecker( new NodeChecker() );
    headNode.setErrorDisplay( new DefaultJavaSingleErrorDisplay() );
  }


  public NSF( JtestRuleTemplate ruleTemplate )
  {
    super( ruleTemplate );
  }


  private final class NodeChecker
      implements IJavaNodeChecker
  {
    public CheckType.CType check( Node<IXASTNode,IXCompilationUnit> node, IXASTNode javaNode )
    {
      // An unresolved field type ends the check before any modifier or type test runs.
      IXFieldDeclaration fieldDeclaration = (IXFieldDeclaration)javaNode;
      IXType fieldType = fieldDeclaration.getType();
      IXTypeBinding fieldTypeBinding = fieldType.resolveBinding();
      if( isNullBinding( fieldTypeBinding ) ) {
        return ICheckerType.FALSE;
      }

      // Only check final fields
      if( !XModifierUtil.isFinal( fieldDeclaration.getModifiers() ) ) {
        return ICheckerType.FALSE;
      }

      // Skip static variables
      if( XModifierUtil.isStatic( fieldDeclaration.getModifiers() ) ) {
        return ICheckerType.FALSE;
      }

      // Skip arrays
      if( fieldType.isArrayType() ) {
        return ICheckerType.FALSE;
      }

      // Runs before isCheckType because AtomicInteger and AtomicLong extend Number and would
      // otherwise pass that test.
      if( isAtomicType( fieldTypeBinding ) ) {
        return ICheckerType.FALSE;
      }

      // Primitive fields go on to the fragment scan even though isCheckType rejects them.
      if( !isCheckType( fieldTypeBinding ) && !fieldType.isPrimitiveType() ) {
        return ICheckerType.FALSE;
      }

      List<IXVariableDeclarationFragment> fragments = fieldDeclaration.fragments();
      // The first fragment that reaches a decision ends the loop. In int a = f(), b = 1; the
      // method call in a returns FALSE before b is examined. Fragments without an initializer are
      // passed over.
      for( IXVariableDeclarationFragment fragment : fragments ) {
        IXExpression initializer = fragment.getInitializer();
        if( initializer != null ) {

          // skip initializers that invoke a method
          List<IXMethodInvocation> methodInvocations = initializer.findNodes( new int[]{ IXASTNode.METHOD_INVOCATION } );
          // If findNodes returns any method invocation for the initializer, the whole declaration
          // is not reported.
          if( !methodInvocations.isEmpty() ) {
            return ICheckerType.FALSE;
          }

          if( initializer.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION ) { // class instance creation
            IXClassInstanceCreation instanceCreation = (IXClassInstanceCreation)initializer;
            List<IXExpression> arguments = instanceCreation.arguments();
            // A constructor with no arguments, such as new String(), is not reported; one with
            // arguments, such as new Integer(1), is reported.
            if( arguments.isEmpty() ) {
              return ICheckerType.FALSE;
            }
            else {
              return error( node, fragment );
            }
          }
          else if( RulesUtil.isConstant( initializer ) ) {
            return error( node, fragment );
          }
        }
      }

      return ICheckerType.FALSE;
    }

    /**
     * Places the error at the fragment's name and uses that identifier as the message argument.
     */
    private CheckType.CType error( Node<IXASTNode,IXCompilationUnit> node, IXVariableDeclarationFragment fragment )
    {
      node.setAttribute( "ERROR", new JtestError( getPosition( fragment.getName() ),
                                                  getErrorMessage( 1, fragment.getName().getIdentifier() ) ) );
      return ICheckerType.TRUE;
    }


    private boolean isCheckType( IXTypeBinding fieldTypeBinding )
    {
      // A new TypeSet is built on each call; the field type passes when isSuperClassContain finds
      // one of these four classes for its binding.
      IXTypeBinding.TypeSet types = new IXTypeBinding.TypeSet( IXTypeBinding.COMPARE_EQUAL );
      types.addClass( "java.lang", "String" );
      types.addClass( "java.lang", "Number" );
      types.addClass( "java.lang", "Character" );
      types.addClass( "java.lang", "Boolean" );
      return fieldTypeBinding.isSuperClassContain( types, false );
    }


    private boolean isAtomicType( IXTypeBinding fieldTypeBinding )
    {
      // A plain prefix test on the qualified name, so any type whose name starts with that package
      // string matches.
      return fieldTypeBinding.getQualifiedName2().startsWith( JAVA_UTIL_CONCURRENT_ATOMIC );
    }
  }
}
