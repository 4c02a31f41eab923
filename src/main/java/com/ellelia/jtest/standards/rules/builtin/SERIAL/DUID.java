/*
 * Checks each resolved, serializable class declaration for a serialVersionUID field of the
 * required form. build attaches a SerialVersionUIDChecker to the type-declaration head node. The
 * checker skips unresolved bindings, interfaces, anonymous types and types whose hierarchy lacks
 * java.io.Serializable, then looks up the first field fragment named serialVersionUID. A missing
 * field gives message 1, a field that is not static final long gives message 2, and a non-private
 * field gives message 3 when CHECK_PRIVATE is set. The errors are stored on the node under
 * "ERRORS" for the DefaultJavaErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.SERIAL;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Serializable classes must declare <code>serialVersionUID</code> as a
 * <code>static final long</code> field, optionally with <code>private</code>
 * accessibility.
 * 
 */
public class DUID extends AbstractParameterizedRule
{
   /**
    * Node checker built once per build call; it reads the rule's CHECK_PRIVATE store value through
    * the enclosing rule instance.
    */
   private final class SerialVersionUIDChecker implements
                                              IJavaNodeChecker
   {
      private final boolean _bCheckPrivate;


      private SerialVersionUIDChecker()
      {
         // Read once at construction and kept in a final field, so a later change to the store
         // value does not affect this checker.
         this._bCheckPrivate = getBooleanStoreValue( "CHECK_PRIVATE" ); //$NON-NLS-1$
      }


      public CheckType.CType check( Node node,
                                    IXASTNode javanode )
      {
         final IXTypeDeclaration xtd = (IXTypeDeclaration) javanode;
         final IXTypeBinding ixtb = xtd.resolveBinding();

         // isNullBinding must run first because the other two tests dereference the binding.
         if ( isNullBinding( ixtb ) || ixtb.isInterface() ||
              ixtb.isAnonymous() )
         {
            return FALSE;
         }
         if ( !isSerializable( ixtb ) )
         {
            return FALSE;
         }

         // A list is used because one field can break both rules, e.g. a public static final int
         // serialVersionUID with CHECK_PRIVATE on yields messages 2 and 3.
         List<JtestError> errors = new ArrayList<JtestError>();
         IXVariableDeclarationFragment xvdf = getSerialVersionUID( xtd );

         if ( xvdf != null )
         {
            final IXVariableBinding ixvb = xvdf.resolveBinding();

            // If the field's binding does not resolve, no error is added and the check returns
            // FALSE even though the field exists.
            if ( !isNullBinding( ixvb ) )
            {
               IXSimpleName xsn = xvdf.getName();
               int mods = ixvb.getModifiers();

               // A single message 2 covers any mix of a missing static, a missing final or a
               // non-long type.
               if ( !XModifierUtil.isStatic( mods ) ||
                    !XModifierUtil.isFinal( mods ) ||
                    !ixvb.getType().isLongType() )
                  errors.add( new JtestError( getPosition( xsn ),
                                              getErrorMessage( 2 ) ) );
               if ( _bCheckPrivate && !XModifierUtil.isPrivate( mods ) )
                  errors.add( new JtestError( getPosition( xsn ),
                                              getErrorMessage( 3 ) ) );
            }
         }
         else
         {
            // With no field to point at, the error is placed on the type's name, which is also
            // passed to the message.
            IXSimpleName xsn = xtd.getName();
            String name = xsn.getIdentifier();

            errors.add( new JtestError( getPosition( xsn ),
                                        getErrorMessage( 1, name ) ) );
         }

         // TRUE is returned only when at least one error was collected.
         if ( errors.size() > 0 )
         {
            node.setAttribute( "ERRORS", errors ); //$NON-NLS-1$

            return TRUE;
         }
         return FALSE;
      }


      /**
       * Walks fields in the order getFields returns them and each fragment of a declaration, so
       * `long a, serialVersionUID;` is found too; the first match wins and null means no such
       * field.
       */
      private IXVariableDeclarationFragment getSerialVersionUID( IXTypeDeclaration xtd )
      {
         IXFieldDeclaration[] xfds = xtd.getFields();

         for ( int i = 0; i < xfds.length; i++ )
         {
            IXFieldDeclaration xfd = xfds[i];
            List<IXVariableDeclarationFragment> xvdfs = xfd.fragments();

            for ( Iterator<IXVariableDeclarationFragment> iter = xvdfs.iterator(); iter.hasNext(); )
            {
               IXVariableDeclarationFragment xvdf = iter.next();
               String name = xvdf.getName().getIdentifier();

               if ( SERIAL_VERSION_UID.equals( name ) )
               {
                  return xvdf;
               }
            }
         }

         return null;
      }


      /**
       * Asks for the hierarchy of all types with both flags true and tests it for
       * java.io.Serializable.
       */
      private boolean isSerializable( IXTypeBinding ixtb )
      {
         List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList( IXTypeBinding.ALL_TYPES,
                                                                    true, true );

         if ( ixtb.isHierarchyContain( hierarchy, IJavaCommonTypeNames.JAVA_IO_SERIALIZABLE ) )
            return true;
         return false;
      }
   }

   // type declaration nodes
   private static final int[]  HEAD_NODES       = { IXASTNode.TYPE_DECLARATION };
   private static final String SERIAL_VERSION_UID     = "serialVersionUID"; //$NON-NLS-1$

   public static final boolean CHECK_PRIVATE_DEFAULT = false;


   /**
    * Creates a new DUID rule with the specified template.
    */
   public DUID( JtestRuleTemplate ruleTemplate )
   {
      super( ruleTemplate );
   }


   protected void build( Node head_node )
   {
      // Each build call gets a fresh checker, so CHECK_PRIVATE is sampled at that moment.
      head_node.setNodeChecker( new SerialVersionUIDChecker() );
      head_node.setErrorDisplay( new DefaultJavaErrorDisplay() );
   }


   protected int[] getHeadNodeTypes()
   {
      return HEAD_NODES;
   }
}
