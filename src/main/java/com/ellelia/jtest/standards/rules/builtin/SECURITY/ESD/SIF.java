package com.ellelia.jtest.standards.rules.builtin.SECURITY.ESD;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.List;

/**
 * This rule checks that fields are properly declared in serialized classes.
 * <p>
 * Static fields and transient fields need not be serialized.
 * Final fields are reported unless the IGNORE_FINAL parameter is set.
 * </p>
 *
 *
 */
public class SIF extends LicensedJavaParameterizedRule {
   /**
    * The default is false, so final fields are reported unless this parameter is set.
    */
   public static final String IGNORE_FINAL = "IGNORE_FINAL";
   public static final boolean IGNORE_FINAL_DEFAULT = false;

   //-------------------------------------------------------------------------------------------------------

  private boolean _bIgnoreFinalObj = false;

//-------------------------------------------------------------------------------------------------------

   public SIF(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

//-------------------------------------------------------------------------------------------------------

   /**
    * build parameters
    */
   @Override
   protected void build( Node head_node )
   {
      // build rule logic
      head_node.setErrorDisplay( new SerializedError() );

      // initialize variables from params
      _bIgnoreFinalObj = getBooleanStoreValue( IGNORE_FINAL );
   }

//-------------------------------------------------------------------------------------------------------

   /**
    * Determine what our head node is.
    * @return int[] - node type
    */
   @Override
   protected int[] getHeadNodeTypes() {
      // type declaration node type
      return new int[]{IXASTNode.TYPE_DECLARATION};
   }

//-------------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------------

   /**
    * Class to generate errors.
    */
   private final class SerializedError implements IJavaErrorDisplay
   {
      /**
       * Generate all the error messages for this class
       * @param javanodes    The AST nodes that were checked
       * @param node         a Tree node
       * @return List        The error messages for this class or null
       */
      public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node ) {
         // build sets no node checker, so all the work happens here. The first node is the type
         // declaration selected by the head node type.
         IXTypeDeclaration tdecl = (IXTypeDeclaration)javanodes.get( 0 );
         IXTypeBinding tbind = tdecl.resolveBinding();
         // Returning null means no findings for this type.
         if (isNullBinding(tbind)) return null;

         // Only types with java.io.Serializable among their interfaces are checked; all others
         // return null.
         List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.INTERFACE, false, true);
         if (!tbind.isHierarchyContain(hier, IJavaCommonTypeNames.JAVA_IO_SERIALIZABLE))
            return null;

         List<JtestError> errors = new ArrayList<JtestError>();
         IXFieldDeclaration[] fields = tdecl.getFields();
         for (int i = 0; i < fields.length; i++) {
            IXFieldDeclaration fdecl = fields[i];
            int mods = fdecl.getModifiers();
            if (XModifierUtil.isStatic( mods )) continue; // static fields are not serialized
            // Transient fields are left out of default serialization, so they are never reported.
            if (XModifierUtil.isTransient( mods )) continue;
            // Final fields are skipped only when IGNORE_FINAL is set.
            if (_bIgnoreFinalObj && XModifierUtil.isFinal( mods )) continue;

            // There is one error per declared name, so private int a, b; gives two errors.
            List<IXVariableDeclarationFragment> frags = fdecl.fragments();
            for (int j = 0; j < frags.size(); j++) {
              IXVariableDeclarationFragment frag = frags.get(j);
              IXSimpleName name = frag.getName();
              JtestError err = new JtestError( getPosition( name ),
                                               getErrorMessage( 1, name.getIdentifier() ));
              errors.add(err);
            }
         }

         return toJtestErrorArray( errors );
      }
   }
}
