/*
 * Reports synchronized blocks whose lock is a field visible outside its class. The strictness
 * comes from the stored CHECK_ACCESSIBILITY setting. build parses that setting into
 * _intCheckAccessibilityObj and installs NonPrivateError. NonPrivateError then does all the
 * filtering itself, returning null wherever no error applies. Otherwise it returns one error whose
 * message carries the field's accessibility word and its name.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.xtest.common.math.UInteger;

import java.util.List;

/**
 *         Do not synchronize on accessible fields.
 *         Reports <code>synchronized</code> blocks locking on a public
 *         (or, depending on the setting, non-private) field.
 */
public class SOPF extends AbstractParameterizedRule
{
   public static final String CHECK_ACCESSIBILITY = "CHECK_ACCESSIBILITY";
   public static final String CHECK_PUBLIC = "CHECK_PUBLIC";
   public static final String CHECK_NON_PRIVATE = "CHECK_NON_PRIVATE";
   /**
    * Mode 0, the default, reports only public fields.
    */
   public static final int CHECK_ACCESSIBILITY_DEFAULT = 0;

   /**
    * Set in build: 0 reports public fields, 1 reports any non-private field, and any other value
    * reports nothing, because neither branch of the test in getErrors matches.
    */
   private int _intCheckAccessibilityObj = CHECK_ACCESSIBILITY_DEFAULT;

   public SOPF( JtestRuleTemplate ruleTemplate )
   {
      super( ruleTemplate );
   }

   /** {@inheritDoc} */
   @Override
   protected void build( final Node headNode )
   {
      headNode.setErrorDisplay( new NonPrivateError() );

      // Parses the stored setting string into the mode index that getErrors reads for every
      // statement checked afterwards.
      _intCheckAccessibilityObj = UInteger.parseInt( getStringStoreValue( CHECK_ACCESSIBILITY ) );
   }

   private final class NonPrivateError implements IJavaErrorDisplay
   {
      public List<IJtestError> getErrors( final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node )
      {
         // Synchronized statements are the only head node type, so the first node is always the
         // statement.
         final IXSynchronizedStatement syncStmt = ( IXSynchronizedStatement )javanodes.get( 0 );
         // The lock expression is passed through RulesUtil.findExpression, and only a name result
         // goes on to the field checks.
         final IXExpression expr = RulesUtil.findExpression( syncStmt.getExpression() );

         if( ! ( expr instanceof IXName ) )
            return null;

         final IXBinding bind = ( ( IXName )expr ).resolveBinding();

         // Unresolved bindings and bindings of anything but a variable stop here; locals and
         // parameters are dropped by the isField test next.
         if( isNullBinding( bind ) || bind.getKind() != IXBinding.VARIABLE )
            return null;

         final IXVariableBinding vbind = ( IXVariableBinding )bind;
         if( ! vbind.isField() )
            return null;

         final int mods = vbind.getModifiers();

         int index = _intCheckAccessibilityObj;
         // Example: a protected field named lock is not reported in mode 0, but is reported in
         // mode 1 because it is not private, with its accessibility string and "lock" passed to
         // message 1.
         if( ( index == 0 && XModifierUtil.isPublic( mods ) ) || ( index == 1 && ! XModifierUtil.isPrivate( mods ) ) )
         {
            final JtestError err = new JtestError( SOPF.this.getPosition( expr ),
                                                   SOPF.this.getErrorMessage( 1,
                                                                              XModifierUtil.getAccessibilityString( mods ),
                                                                              vbind.getName() ) );
            return toJtestErrorArray( err );
         }

         return null;
      }
   }

   /** {@inheritDoc} */
   protected int[] getHeadNodeTypes()
   {
      // synchronized statements
      return new int[]{ IXASTNode.SYNCHRONIZED_STATEMENT };
   }
}
