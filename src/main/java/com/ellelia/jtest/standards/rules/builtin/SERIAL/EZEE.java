/*
 * Reports class declarations whose interface hierarchy reaches java.io.Serializable before
 * java.io.Externalizable. build attaches a SerializableChecker to the type-declaration head node.
 * The checker resolves the binding, walks the interface hierarchy list in order and decides on the
 * first of the two names it meets. A reported type gets one error on its name, stored under
 * "ERROR" for the DefaultJavaSingleErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.SERIAL;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Reports classes that are serializable rather than externalizable.
 * 
 */
public class EZEE extends JavaRule
{
   /**
    * Inner class tied to the rule instance, so the error position and message come from the
    * enclosing rule.
    */
   private final class SerializableChecker implements
                                          IJavaNodeChecker
   {
      /* (non-Javadoc)
       * @see com.ellelia.jtest.standards.rules.framework.java.INodeChecker#check(com.ellelia.jtest.standards.rules.framework.java.Node, com.ellelia.jtest.parser.api.IXASTNode)
       */
      public CheckType.CType check( Node node,
                                    IXASTNode javanode )
      {
         IXTypeDeclaration typeDecl = (IXTypeDeclaration) javanode;

         if ( !isSerializeable( typeDecl ) )
            return FALSE;

                    
         IXSimpleName name = typeDecl.getName();
         // The type's simple name is both the error position and the message argument.
         JtestError error = new JtestError( getPosition( name ),
                                            getErrorMessage( 1, name.getIdentifier() ));
         node.setAttribute( "ERROR", error ); //$NON-NLS-1$

         // TRUE tells the framework this node carries an error.
         return TRUE;
      }
      
      
      private boolean isSerializeable( IXTypeDeclaration typeDecl )
      {
         IXTypeBinding binding = typeDecl.resolveBinding();
         if ( binding == null ) {
            // An unresolved type cannot be judged, so it is not reported.
            return false;
         }
         // Only interfaces are requested, with both flags true; the result is scanned in list
         // order below.
         List<IXTypeBinding> parentList = 
            binding.getTypeHierarchyList( IXTypeBinding.INTERFACE, true, true );
         
         // Because Externalizable extends Serializable, an Externalizable type has both names in
         // its hierarchy. The outcome depends on which comes first: Externalizable first means no
         // report, Serializable first means a report.
         for (IXTypeBinding bind : parentList){
            if ("java.io.Serializable".equals( bind.getQualifiedName() )){
               return true;
            }else if ("java.io.Externalizable".equals( bind.getQualifiedName() )){
               return false;
            }
         }
         
         // Neither interface appears, so the type is not serializable in the sense checked here.
         return false;
      }

   }
   
   /**
    * Creates a new EZEE rule with the specified template.
    */
   public EZEE( JtestRuleTemplate ruleTemplate )
   {
      super( ruleTemplate );
   }


   /* (non-Javadoc)
    * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#build(com.ellelia.jtest.standards.rules.framework.java.Node)
    */
   protected void build( Node head_node )
   {
      // A new checker is created on each build; it holds no state of its own.
      head_node.setNodeChecker( new SerializableChecker() );
      head_node.setErrorDisplay( new DefaultJavaSingleErrorDisplay() );
   }


   /**
    * Get the head elements types of AST graph.
    * @return an array of the head elements types of the AST graph.
    */
   protected int[] getHeadNodeTypes()
   {
      // type declaration nodes
      return new int[]{IXASTNode.TYPE_DECLARATION};
   }

}
