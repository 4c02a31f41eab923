/*
 * Flags assertion calls whose constant boolean argument forces the opposite outcome, such as
 * assertTrue(false) or assertFalse(true). Each method invocation is checked on its own. The
 * invocation is inspected if JUnitUtil treats it as a JUnit assert, or if its simple name is
 * exactly assertTrue or assertFalse. Every argument with a Boolean constant value is tested, and a
 * match stores one error at the method name under the node's ERROR attribute and returns TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;

import java.util.function.Function;

/**
 * FAIL-ECS
 */
public class FAIL extends JavaRule {

   public FAIL( final JtestRuleTemplate ruleTemplate ) {
      super( ruleTemplate );
   }

   @Override
   protected void build( final Node<IXASTNode, IXCompilationUnit> headNode ) {
      headNode.setNodeChecker( this::check );
      headNode.setErrorDisplay( new DefaultJavaSingleErrorDisplay() );
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return HEAD_NODES;
   }

   private CheckType.CType check( final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javanode ) {
      IXMethodInvocation ixMethodInvocation = (IXMethodInvocation) javanode;
      IXSimpleName ixSimpleName = ixMethodInvocation.getName();
      String identifier = ixSimpleName.getIdentifier();
      // The name tests let assertTrue and assertFalse qualify even when JUnitUtil does not
      // classify the call as a JUnit assert.
      if( JUnitUtil.isJUnitAssertMethod( ixMethodInvocation )
            || isAssertTrue.apply( identifier )
            || isAssertFalse.apply( identifier ) ) {
         // Arguments without a Boolean constant value are dropped. For any other assert name
         // neither predicate matches, so anyMatch stays false. A call such as assertTrue("msg",
         // false) still fires, because every argument is checked.
         boolean anyMatch = ixMethodInvocation.arguments().stream()
               .map( IXExpression::resolveConstantExpressionValue )
               .filter( arg -> arg instanceof Boolean )
               .anyMatch( value -> ( Boolean ) value && isAssertFalse.apply( identifier )
                     || !( Boolean ) value && isAssertTrue.apply( identifier ) );
         if( anyMatch ) {
            node.setAttribute( "ERROR", new JtestError( getPosition( ixSimpleName ), getErrorMessage( 1 ) ) );
            return ICheckerType.TRUE;
         }
      }
      return ICheckerType.FALSE;
   }

   private static final int[] HEAD_NODES = { IXASTNode.METHOD_INVOCATION };
   /**
    * Exact, case-sensitive name matches, used both to widen the candidate set and to decide which
    * constant is contradictory.
    */
   private final static Function<String, Boolean> isAssertTrue = "assertTrue"::equals;
   private final static Function<String, Boolean> isAssertFalse = "assertFalse"::equals;
}
