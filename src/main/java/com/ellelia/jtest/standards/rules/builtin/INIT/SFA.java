/*
 * Reports static final fields whose initializer reads a static, nonfinal variable, because the
 * value read depends on the order in which the class is initialized. The framework hands every
 * field declaration to AssignmentChecker. The checker scans the simple names in each fragment's
 * initializer and makes one JtestError per offending read. It stores the list under "ERRORS" for
 * DefaultJavaErrorDisplay. The _ignoreString option, read in build, decides whether String-typed
 * variables are also reported.
 */
package com.ellelia.jtest.standards.rules.builtin.INIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.List;

/**
 * Static Field Accessed in Initializer
 *
 * Flags static final fields whose initializer reads nonfinal static variables,
 * since the value read depends on the initialization order.
 */

public final class SFA extends AbstractParameterizedRule
{
   public SFA( JtestRuleTemplate ruleTemplate )
   {
      super( ruleTemplate );
   }

   @Override
   protected void build( Node head_node )
   {
      head_node.setNodeChecker( new AssignmentChecker() );
      head_node.setErrorDisplay( new DefaultJavaErrorDisplay() );
      // The option is read here in build, so the checker uses the stored value; when it is true,
      // reads of String-typed statics are not reported.
      _ignoreString = getBooleanStoreValue( IGNORE_STRING );
   }

   @Override
   protected int[] getHeadNodeTypes()
   {
      return FIELD_DECLS;
   }

   private final class AssignmentChecker implements IJavaNodeChecker
   {
      @Override
      public CheckType.CType check( Node node, IXASTNode javanode )
      {
         // This cast relies on getHeadNodeTypes limiting head nodes to field declarations.
         IXFieldDeclaration fdecl = (IXFieldDeclaration) javanode;
         int mods = fdecl.getModifiers();
         // An instance field or a static nonfinal field returns FALSE without its initializer
         // being looked at.
         if( XModifierUtil.isFinal( mods ) && XModifierUtil.isStatic( mods ) )
         {
            List<IXVariableDeclarationFragment> frags = fdecl.fragments();
            List<JtestError> errors = new ArrayList<JtestError>();

            for( IXVariableDeclarationFragment frag : frags )
            {
               IXExpression init = frag.getInitializer();
               if( init == null )
               {
                  // A fragment with no initializer, such as a blank final assigned in a static
                  // block, has nothing to scan.
                  continue;
               }

               // simple names used in the initializer
               List<IXSimpleName> simpNames = init.findNodes( new int[]
               { IXASTNode.SIMPLE_NAME } );
               for( IXSimpleName sn : simpNames )
               {
                  // In `Other.count + 1`, `Other` resolves to a type binding and is skipped, while
                  // `count` resolves to a variable binding and is checked.
                  IXBinding bind = sn.resolveBinding();
                  // variable bindings only
                  if( !isNullBinding( bind ) && bind.getKind() == IXBinding.VARIABLE )
                  {
                     IXVariableBinding vbind = (IXVariableBinding) bind;
                     String type = vbind.getType().getQualifiedName();
                     // From here on, mods holds the modifiers of the referenced variable, not
                     // those of the declaration being checked.
                     mods = vbind.getModifiers();
                     // Because && binds tighter than ||, a name is skipped if it is an ignored
                     // String, if it is final, if it is not static (locals, parameters, instance
                     // fields), or if it sits inside nested code.
                     if( _ignoreString && IJavaCommonTypeNames.JAVA_LANG_STRING.equals( type ) || //
                           XModifierUtil.isFinal( mods ) || !XModifierUtil.isStatic( mods ) || //
                           isWithinNestedTypeOrMethDecl( fdecl, sn ) )
                     {
                        continue;
                     }
                     // Each offending name adds its own error at the fragment's name, so `static
                     // final int A = x + y;` with two static nonfinal reads yields two errors at
                     // A.
                     JtestError err = new JtestError( getPosition( frag.getName() ), getErrorMessage( 1 ) );
                     errors.add( err );
                  }
               }
            }

            if( errors.size() != 0 )
            {
               node.setAttribute( "ERRORS", errors );
               return ICheckerType.TRUE;
            }
            else
            {
               return ICheckerType.FALSE;
            }

         }
         else
         {
            return ICheckerType.FALSE;
         }
      }

      /**
       * Takes the nearest enclosing type, annotation, enum or method declaration of the name and
       * asks whether it lies inside the field declaration. In `static final Runnable R = new
       * Runnable(){ public void run(){ counter++; } };` the read of counter is enclosed by run,
       * which is inside R's declaration, so it is skipped. Its body does not execute while R is
       * initialized.
       */
      private boolean isWithinNestedTypeOrMethDecl( IXFieldDeclaration fdecl, IXSimpleName sn )
      {
         // type, annotation type, enum and method declarations
         IXASTNode enclMethOrType = sn.getEnclosingNode( new int[]
         { IXASTNode.TYPE_DECLARATION, IXASTNode.ANNOTATION_TYPE_DECLARATION, IXASTNode.ENUM_DECLARATION, IXASTNode.METHOD_DECLARATION } );
         return RulesUtil.isWithinNode( enclMethOrType, fdecl );
      }

   }

   private boolean _ignoreString = false;

   // field declarations
   private static final int[] FIELD_DECLS =
   { IXASTNode.FIELD_DECLARATION };

   public static final String IGNORE_STRING = "IGNORE_STRING";
   public static final boolean IGNORE_STRING_DEFAULT = true;

}
