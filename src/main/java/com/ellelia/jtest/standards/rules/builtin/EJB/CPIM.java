/*
 * Reports an interceptor method that never calls proceed on its InvocationContext parameter. For
 * each type with a resolved binding and JDK 1.5 or later compliance, the checker picks the first
 * method annotated AroundInvoke. It then requires the interceptor shape tested by
 * isInterceptorFormat: an Object return, exactly java.lang.Exception thrown, and a single
 * InvocationContext parameter. Only a method of that shape with no matching proceed call is
 * reported, with one error on its name stored under ERROR. A type with no AroundInvoke method, or
 * with one of another shape, is not reported.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.Iterator;
import java.util.List;

/**
 * Method annotated with javax.interceptor.AroundInvoke must call
 * InvocationContext.proceed().
 */
public class CPIM extends JavaRule
{

  private final class ProceedInterceptorChecker
    implements IJavaNodeChecker
  {
    public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> node,
                                  IXASTNode javanode )
      throws Exception
    {

      IXTypeDeclaration xtd = (IXTypeDeclaration)javanode;
      IXTypeBinding ixtb = xtd.resolveBinding();
      if ( isNullBinding( ixtb ) ||
            /*
             * Annotations can only be used in JDK 1.5+ compliance.
             */
            StandardsUtil.isJdk14OrPrevious( javanode ) )
      {
        return FALSE;
      }

      // Only the first AroundInvoke method in declaration order is examined; any later ones in the
      // same type are ignored.
      IXMethodDeclaration xmd = getInterceptorMethod( xtd );

      // The conditions short-circuit in order, so callsProceed runs only on a method that already
      // has exactly one InvocationContext parameter.
      if ( xmd != null && isInterceptorFormat( xmd ) &&
           !callsProceed( xmd ) )
      {
        IXSimpleName xsn = xmd.getName();
        JtestError error =
          new JtestError( getPosition(xsn),
        		          getErrorMessage( 1,
                                           xsn.getIdentifier() ) );
        node.setAttribute( "ERROR", error );
        return TRUE;
      }

      return FALSE;
    }


    /**
     * Resolves the binding of the single parameter and scans the method invocation nodes found
     * under the declaration, returning true at the first call that isProceedMethod accepts.
     */
    private boolean callsProceed( IXMethodDeclaration xmd )
    {
      List<IXSingleVariableDeclaration> xsvds = xmd.parameters();
      // When reached from check, isInterceptorFormat has already required one parameter; this
      // guard keeps get(0) below from failing on any other path.
      if ( xsvds.size() != 1 ) return false;

      /*
       * Get the InvocationContext parameter.
       */
      IXSingleVariableDeclaration xsvd = xsvds.get( 0 );
      IXVariableBinding ixvb = xsvd.resolveBinding();
      // Returning false here makes check report the method, since no receiver can be matched
      // without a parameter binding.
      if ( isNullBinding( ixvb ) ) return false;

      /*
       * Check that proceed is called.
       */
      List<IXMethodInvocation> xmis =
        xmd.findNodes( new int[] { IXASTNode.METHOD_INVOCATION } ); // method invocation nodes
      for ( Iterator<IXMethodInvocation> iter = xmis.iterator(); iter.hasNext(); )
      {
        IXMethodInvocation xmi = iter.next();
        if ( isProceedMethod( xmi, ixvb ) ) return true;
      }

      return false;
    }


    /**
     * Scans the declared methods in order and returns the first whose resolved binding carries
     * javax.interceptor.AroundInvoke, or null when none does; methods with unresolved bindings are
     * skipped.
     */
    private IXMethodDeclaration getInterceptorMethod( IXTypeDeclaration xtd )
    {
      IXMethodDeclaration[] xmds = xtd.getMethods();
      for ( int i = 0; i < xmds.length; i++ )
      {
        IXMethodDeclaration xmd = xmds[i];
        IXMethodBinding ixmb = xmd.resolveBinding();
        if ( !isNullBinding( ixmb ) &&
             RulesUtil.hasAnnotation( ixmb,
                 "javax.interceptor.AroundInvoke" ) )
        {
          return xmd;
        }
      }
      return null;
    }


    /**
     * All three shape tests must pass; a method returning void, for example, fails
     * isObjectReturnType and the rule stays silent about it.
     */
    private boolean isInterceptorFormat( IXMethodDeclaration xmd )
    {
      if ( isObjectReturnType(xmd) &&
           throwsException(xmd) &&
           isInvocationContextParameter(xmd) )
      {
        return true;
      }

      return false;
    }


    private boolean isInvocationContextParameter( IXMethodDeclaration xmd )
    {
      List<IXSingleVariableDeclaration> xsvds = xmd.parameters();
      if ( xsvds.size() != 1 ) return false;

      IXSingleVariableDeclaration xsvd = xsvds.get( 0 );
      IXVariableBinding ixvb = xsvd.resolveBinding();
      if ( !isNullBinding( ixvb ) )
      {
        // The fully qualified name is compared, so a type from another package that is also named
        // InvocationContext does not match.
        IXTypeBinding ixtb = ixvb.getType();
        String qn = ixtb.getQualifiedName2();
        if ( "javax.interceptor.InvocationContext".equals( qn ) )
        {
          return true;
        }
      }

      return false;
    }


    private boolean isObjectReturnType( IXMethodDeclaration xmd )
    {
      IXType xt = xmd.getReturnType2();
      // A null return type, as for a constructor, never fits the interceptor shape.
      if ( xt == null ) return false;

      IXTypeBinding ixtb = xt.resolveBinding();
      if ( !isNullBinding( ixtb ) )
      {
        String qn = ixtb.getQualifiedName2();
        if ( IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(qn) )
        {
          return true;
        }
      }

      return false;
    }


    /**
     * Accepts a call named proceed with no arguments whose receiver is a simple name bound to the
     * parameter; ctx.proceed() matches when ctx is the parameter, but other.proceed() on a
     * different variable does not.
     */
    private boolean isProceedMethod( IXMethodInvocation xmi,
                                     IXVariableBinding ixvb )
    {
      String name = xmi.getName().getIdentifier();
      if ( "proceed".equals( name ) &&
           xmi.arguments().size() == 0 )
      {
        /*
         * The method might look like
         * 1/ ctx.proceed() where the expression is a simple name or
         * 2/ this.x.proceed() where the expression is a field access or
         * 3/ super.proceed() where the expression is a super field access
         * Only the first form is recognized.
         */
        IXExpression xe = xmi.getExpression();
        if ( xe != null &&
             xe.getNodeType() == IXASTNode.SIMPLE_NAME ) // simple name
        {
          IXSimpleName xsn = (IXSimpleName)xe;
          IXBinding ixb = xsn.resolveBinding();
          // Binding equality ties the receiver to the parameter itself, not to any variable that
          // merely shares its name.
          if ( !isNullBinding( ixb ) && ixb.equals( ixvb ) )
          {
            return true;
          }
        }
      }

      return false;
    }


    private boolean throwsException( IXMethodDeclaration xmd )
    {
      List<IXName> xns = xmd.thrownExceptions();
      // Exactly one thrown type is required, so throws Exception, IOException fails even though
      // Exception is listed.
      if ( xns.size() != 1 ) return false;

      IXName xn = xns.get(0);
      IXTypeBinding ixtb = xn.resolveTypeBinding();
      if ( !isNullBinding( ixtb ) )
      {
        String qn = ixtb.getQualifiedName2();
        // The thrown type must be java.lang.Exception itself; a subclass such as IOException does
        // not qualify.
        if ( IJavaCommonTypeNames.JAVA_LANG_EXCEPTION.equals( qn ) )
        {
          return true;
        }
      }

      return false;
    }
  }


  /*---------- Member Fields ------------------------------------------*/
  // type declaration nodes
  private static final int[] HEAD_NODES = { IXASTNode.TYPE_DECLARATION };

  /*---------- Constructor --------------------------------------------*/
  /**
   * Constructor.
   */
  public CPIM( JtestRuleTemplate ruleTemplate )
  {
    super( ruleTemplate );
  }


  /*---------- Inherited Methods --------------------------------------*/
  protected void build( Node<IXASTNode, IXCompilationUnit> head_node )
  {
    head_node.setNodeChecker( new ProceedInterceptorChecker() );
    head_node.setErrorDisplay( new DefaultJavaSingleErrorDisplay() );
  }

  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }
}
