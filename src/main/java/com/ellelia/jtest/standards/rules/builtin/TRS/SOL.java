/*
 * Flags monitor locking combined with java.util.concurrent.locks.Lock, either a synchronized block
 * whose lock expression has Lock in its type hierarchy or a synchronized method declared in a
 * class that has Lock in its hierarchy. build installs SyncChecker and SyncError on the head node.
 * The checker decides each synchronized statement or method declaration and stores the node to
 * report under the "ERR_NODE" attribute. SyncError then reads that attribute back to build a
 * single error with message 1, so the checker must have run on a node before its error is
 * displayed.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExtendedModifier;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.IXModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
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

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *         Do not use <code>synchronized</code> with
 *         <code>java.util.concurrent.locks.Lock</code> objects.
 *         Reports <code>synchronized</code> blocks locking on a Lock and
 *         <code>synchronized</code> methods declared in Lock implementations.
 */
public class SOL extends JavaRule
{
   public SOL( JtestRuleTemplate ruleTemplate )
   {
      super( ruleTemplate );
   }

   /** {@inheritDoc} */
   @Override
   protected void build( final Node headNode )
   {
      // The checker and the display share the node attribute "ERR_NODE", so both must sit on the
      // same head node.
      headNode.setNodeChecker( new SyncChecker() );
      headNode.setErrorDisplay( new SyncError() );
   }

   private final class SyncError implements IJavaErrorDisplay
   {

      public List<IJtestError> getErrors( final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node ) throws Exception
      {
         // This is the node the checker stored: the lock expression for a block, or the
         // synchronized modifier for a method.
         final IXASTNode errNode = ( IXASTNode )node.getAttribute( "ERR_NODE" );
         final JtestError error = new JtestError( SOL.this.getPosition( errNode ),
                                                  SOL.this.getErrorMessage( 1 ) );
         return toJtestErrorArray( error );
      }
   }

   private final static class SyncChecker implements IJavaNodeChecker
   {
      /**
       * Matched against every supertype in the hierarchy list, so any class or interface that
       * extends or implements Lock counts.
       */
      private final static String LOCK = "java.util.concurrent.locks.Lock";

      /**
       * Only synchronized statements and method declarations reach this method. Anything that is
       * not a synchronized statement is cast to a method declaration below, so adding a head node
       * type needs a new branch here.
       */
      public CheckType.CType check( final Node node, final IXASTNode javanode )
      {
         IXExpression expr;
         IXTypeBinding tbind;
         List<IXTypeBinding> hier;

         // For synchronized (expr) { ... } only the static type of the locked expression decides;
         // e.g. a variable of type ReentrantLock is reported because that class implements Lock.
         if( javanode.getNodeType() == IXASTNode.SYNCHRONIZED_STATEMENT )
         {
            final IXSynchronizedStatement syncStat = ( IXSynchronizedStatement )javanode;
            expr = syncStat.getExpression();
            tbind = expr.resolveTypeBinding();
            // The hierarchy list built with ALL_TYPES is what isHierarchyContain searches for the
            // Lock name.
            hier = tbind.getTypeHierarchyList( IXTypeBinding.ALL_TYPES, true, true );

            if( tbind.isHierarchyContain( hier, LOCK ) )
            {
               // The error is positioned on the lock expression rather than on the whole block.
               node.setAttribute( "ERR_NODE", expr );
               return ICheckerType.TRUE;
            }

            return ICheckerType.FALSE;
         }

         // Every head node that is not a synchronized statement is taken to be a method
         // declaration.
         final IXMethodDeclaration mdecl = ( IXMethodDeclaration )javanode;
         final int mods = mdecl.getModifiers();

         // Methods without the synchronized modifier are dismissed before any binding is resolved.
         if( !XModifierUtil.isSynchronized( mods ) )
         {
            return ICheckerType.FALSE;
         }

         final IXMethodBinding methBind = mdecl.resolveBinding();
         // The hierarchy tested is that of the class declaring the method, so the method's
         // parameters and body play no part.
         final IXTypeBinding typeBind = methBind.getDeclaringClass();
         hier = typeBind.getTypeHierarchyList( IXTypeBinding.ALL_TYPES, true, true );

         if( typeBind.isHierarchyContain( hier, LOCK ) )
         {
            final IXModifierKeyword modifierKeyword = mdecl.getOptionalModifierKeyword();
            // Defaults to an empty list so that, without a modifier keyword node, the loop simply
            // does nothing.
            List modWords = new ArrayList();
            if( modifierKeyword != null )
               modWords = modifierKeyword.getModifiers();

            for( Iterator iter = modWords.iterator(); iter.hasNext(); )
            {
               final IXExtendedModifier mod = ( IXExtendedModifier )iter.next();
               // Each match overwrites "ERR_NODE", so the error is placed on the synchronized
               // keyword itself.
               if( mod.isModifier() && ( ( IXModifier )mod ).getModifierType() == Modifier.SYNCHRONIZED )
                  node.setAttribute( "ERR_NODE", mod );
            }

            return ICheckerType.TRUE;
         }

         return ICheckerType.FALSE;
      }
   }

   // synchronized statements and method declarations
   private static final int[] HEAD_NODES = new int[]{ IXASTNode.SYNCHRONIZED_STATEMENT,
                                                      IXASTNode.METHOD_DECLARATION };

   /** {@inheritDoc} */
   protected int[] getHeadNodeTypes()
   {
      // The same shared array is returned on every call.
      return HEAD_NODES;
   }
}
