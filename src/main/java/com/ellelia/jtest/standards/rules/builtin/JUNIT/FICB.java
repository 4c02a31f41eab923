/*
 * Reports calls to a JUnit fail method that occur inside a catch clause of a test method. Each
 * method invocation passes three checks in order. First, its resolved binding's fully qualified
 * name must be in the fixed set of JUnit 3, 4 and 5 fail signatures. Second, it must sit in a
 * JUnit 4 or 5 test method, or in a JUnit 3 test case class inside a method whose name starts with
 * "test". Third, it must have an enclosing catch clause. A call passing all three gets one error
 * at its position, stored as a one-element list under the ERRORS attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.INodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class FICB extends JavaRule {

   /**
    * Keys are compared with the output of IXMethodBinding.getFullyQualifiedName, so they must
    * match its form exactly: declaring type, a dollar sign, then the parameter types. Fail
    * overloads not listed here are never reported.
    */
   private static final Set<String> _FAIL_METHODS = new HashSet<>( Arrays.asList(
      "junit.framework.Assert$fail()",
      "junit.framework.Assert$fail(java.lang.String)",
      "org.junit.Assert$fail()",
      "org.junit.Assert$fail(java.lang.String)",
      "org.junit.jupiter.api.Assertions$fail()",
      "org.junit.jupiter.api.Assertions$fail(java.lang.String)",
      "org.junit.jupiter.api.Assertions$fail(java.lang.Throwable)",
      "org.junit.jupiter.api.Assertions$fail(java.lang.String,java.lang.Throwable)",
      "org.junit.jupiter.api.Assertions$fail(java.util.function.Supplier)"
   ) );

   private static final int[] NODE_TYPES = { IXASTNode.METHOD_INVOCATION };

   public FICB( final JtestRuleTemplate ruleTemplate ) {
      super( ruleTemplate );
   }

   @Override
   protected void build( final Node<IXASTNode, IXCompilationUnit> headNode ) {
      headNode.setNodeChecker( getNodeChecker() );
      headNode.setErrorDisplay( new DefaultJavaErrorDisplay() );
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return NODE_TYPES;
   }

   private INodeChecker<IXASTNode, IXCompilationUnit> getNodeChecker() {
      // The first failing check returns FALSE, so later checks only ever see fail calls that
      // passed the earlier ones.
      return ( Node<IXASTNode, IXCompilationUnit> node, IXASTNode astNode ) -> {
         IXMethodInvocation xMethodInvocation = ( IXMethodInvocation ) astNode;
         if( !isFailMethod( xMethodInvocation ) ) {
            return ICheckerType.FALSE;
         }
         if( !isTestMethod( xMethodInvocation ) ) {
            return ICheckerType.FALSE;
         }
         if( !isCalledInCatchBlock( xMethodInvocation ) ) {
            return ICheckerType.FALSE;
         }
         JtestError error = new JtestError( getPosition( astNode ), getErrorMessage( 1 ) );
         // Stored as a one-element list under the ERRORS key, in contrast to the single error that
         // FAIL stores under ERROR.
         node.setAttribute( "ERRORS", Collections.singletonList( error ) );
         return ICheckerType.TRUE;
      };
   }

   /**
    * Returns true if the method call is fail(...) call
    * @param xMethodInvocation method invocation to check
    * @return true if the invocation resolves to one of the known fail methods
    */
   private boolean isFailMethod( IXMethodInvocation xMethodInvocation ) {
      // An unresolved binding yields false through the empty Optional, without a separate null
      // check.
      return Optional.ofNullable( xMethodInvocation.resolveMethodBinding() )
         .map( IXMethodBinding::getFullyQualifiedName )
         .map( _FAIL_METHODS::contains ).orElse( false );
   }

   private IXTypeDeclaration getEnclosingTypeDeclaration( IXMethodInvocation xMethodInvocation ) {
      return xMethodInvocation.getEnclosingNode( IXASTNode.TYPE_DECLARATION );
   }

   /**
    * Returns true is method is called within {@code catch} block.
    * @param xMethodInvocation method invocation to check
    * @return true if method is called within catch block
    */
   private boolean isCalledInCatchBlock( IXMethodInvocation xMethodInvocation ) {
      // True when an enclosing catch clause exists.
      return Optional.ofNullable( xMethodInvocation )
         .map( this::getEnclosingCatchBlock )
         .isPresent();
   }

   private IXCatchClause getEnclosingCatchBlock( IXMethodInvocation xMethodInvocation ) {
      return xMethodInvocation.getEnclosingNode( IXASTNode.CATCH_CLAUSE );
   }

   private boolean isTestMethod( IXMethodInvocation xMethodInvocation ) {
      // A call outside any method declaration yields false here, and the JUnit 3 check is then
      // tried as a fallback.
      Boolean bIsJunit4OrJunit5testMethod = Optional.ofNullable( xMethodInvocation )
         .map( this::getEnclosingMethodDeclaration )
         .map( this::isJUnit4OrJunit5TestMethod ).orElse( false );

      if( !bIsJunit4OrJunit5testMethod && !isJUnit3TestMethod( xMethodInvocation ) ) {
         return false;
      }
      return true;
   }

   private IXMethodDeclaration getEnclosingMethodDeclaration( IXMethodInvocation xMethodInvocation ) {
      return xMethodInvocation.getEnclosingNode( IXASTNode.METHOD_DECLARATION );
   }

   private boolean isJUnit4OrJunit5TestMethod( IXMethodDeclaration xMethodDeclaration ) {
      if( !JUnitUtil.isJUnit4TestMethod( xMethodDeclaration )
         && !JUnitUtil.isJunit5TestMethod( xMethodDeclaration ) ) {
         return false;
      }
      return true;
   }

   /**
    * Returns true if {@code method call} is called within JUnit 3's test method.
    * @param xMethodInvocation method invocation to check
    * @return true if called within JUnit 3's test method, false otherwise
    */
   private boolean isJUnit3TestMethod( IXMethodInvocation xMethodInvocation ) {
      // JUnit 3 requires both that the enclosing type is a test case class and that the enclosing
      // method name starts with "test". For example, testLoad qualifies, while setUp or a helper
      // named checkLoad does not.
      boolean bIsJunit3TestClass = Optional.ofNullable( xMethodInvocation )
         .map( this::getEnclosingTypeDeclaration )
         .map( JUnitUtil::isJUnit3TestCaseClass ).orElse( false );
      if( bIsJunit3TestClass ) {
         return Optional.ofNullable( xMethodInvocation )
            .map( this::getEnclosingMethodDeclaration )
            .map( IXMethodDeclaration::getName )
            .map( IXSimpleName::getIdentifier )
            .map( this::isProperMethodNameFormat )
            .orElse( false );
      }
      return false;
   }

   private boolean isProperMethodNameFormat( String sMethodFQN ) {
      // A case-sensitive prefix check, so Test... does not qualify. The argument is the method's
      // simple identifier, passed in from isJUnit3TestMethod.
      return sMethodFQN.startsWith( "test" ); //$NON-NLS-1$
   }
}
