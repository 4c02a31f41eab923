/*
 * Reports synchronized blocks that lock on a field named by a bare identifier when that field is
 * neither final nor volatile. NodeChecker filters each synchronized statement step by step,
 * returning FALSE as soon as a condition fails. On a match it stores a prebuilt JtestError under
 * the node attribute "ERROR" and returns TRUE. The display installed beside it is the framework's
 * DefaultJavaSingleErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 *    Unsafe synchronization. Reports <code>synchronized</code>
 *    blocks that lock on a field which is neither
 *    <code>final</code> nor <code>volatile</code>.
 */
public class SOUF extends JavaRule
{
   // synchronized statements
   private static final int[] NODE_TYPES = { IXASTNode.SYNCHRONIZED_STATEMENT };

   public SOUF( JtestRuleTemplate ruleTemplate )
   {
      super( ruleTemplate );
   }

   /** {@inheritDoc} */
   protected int[] getHeadNodeTypes()
   {
      return NODE_TYPES;
   }

   /** {@inheritDoc} */
   protected void build( final Node<IXASTNode, IXCompilationUnit> headNode )
   {
      headNode.setNodeChecker( new NodeChecker() );
      headNode.setErrorDisplay( new DefaultJavaSingleErrorDisplay() );
   }

   private class NodeChecker implements IJavaNodeChecker
   {
      public CheckType.CType check( final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode )
      {
         // Virtual nodes are skipped before any cast or binding work.
         if( javaNode.isVirtualNode() )
            return ICheckerType.FALSE;

         final IXSynchronizedStatement synchronizedStatement = ( IXSynchronizedStatement )javaNode;
         final IXExpression expression = synchronizedStatement.getExpression();
         // Only a simple name qualifies; any other expression form returns FALSE here, even when
         // it refers to a field.
         if( expression.getNodeType() != IXASTNode.SIMPLE_NAME )
            return ICheckerType.FALSE;

         final IXSimpleName simpleName = ( IXSimpleName )expression;
         // Excludes locals and parameters, which are not fields.
         if( !simpleName.isField() )
            return ICheckerType.FALSE;

         final IXBinding typeBinding = simpleName.resolveBinding();
         // An unresolved binding gives no modifiers to test, so the statement is left unreported.
         if( XASTNodeUtil.isNullBinding( typeBinding ) )
            return ICheckerType.FALSE;

         // Example: for private Object lock = new Object(); synchronized (lock) is reported, while
         // declaring lock final or volatile suppresses the error.
         if( !XModifierUtil.isFinal( typeBinding.getModifiers() ) && !XModifierUtil.isVolatile( typeBinding.getModifiers() ) )
         {
            // The error is built here, positioned on the name and given the identifier as written,
            // and kept on the node for the display.
            node.setAttribute( "ERROR",
                               new JtestError( getPosition( simpleName ),
                                               getErrorMessage( 1, simpleName.getIdentifier() ) ) );
            return ICheckerType.TRUE;
         }
         return ICheckerType.FALSE;
      }
   }
}
