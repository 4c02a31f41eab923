/*
 * Flags JUnit test case classes whose name ends in "Test" but that have no source file for the
 * tested class in the same directory. The checker decides per type declaration. It resolves the
 * binding, requires a test case class and the suffix, strips the suffix, and looks for a sibling
 * file named after the rest with a .java extension. Only when that lookup fails does it return
 * TRUE, after which TestClassError builds one message from the qualified test class name and the
 * same name with the suffix removed.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;

import java.util.List;

/**
 * <pre>
 * DIR-ECS
 * </pre>
 * This class cannot be subclassed
 * 
 */
public final class DIR extends JavaRule {
   private static final class TestClassChecker implements IJavaNodeChecker {
      public CheckType.CType check( final Node node, final IXASTNode javanode ) {
         IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;

         IXTypeBinding tb = tdecl.resolveBinding();
         // An unresolved binding or a non-test class ends the check with FALSE, so nothing is
         // reported for it.
         if( isNullBinding( tb ) || !JUnitUtil.isTestCaseClass( tdecl, tb ) ) {
            return ICheckerType.FALSE;
         }

         /* Check if the Java source file has the same name as the tested class. */
         String sName = tb.getName2();
         if( !sName.endsWith( TEST_POSTFIX ) ) {
            return ICheckerType.FALSE;
         }
         // Example: FooTest becomes Foo, and the lookup below searches for Foo.java.
         sName = sName.substring( 0, sName.length() - TEST_POSTFIX.length() );

         IFile javaFile = javanode.getResource();
         IJtestResource parent = javaFile.getParent();
         // When the file has no parent, the lookup is skipped and the class is reported.
         if( parent != null ) {
            IJtestResource child = parent.getChild( sName + ".java" );
            if( child != null ) { // If the Java source file with the same name exists, do not report an error.
               return ICheckerType.FALSE;
            }
         }

         return ICheckerType.TRUE;
      }
   }


   public DIR( final JtestRuleTemplate ruleTemplate ) {
      super( ruleTemplate );
   }

   @Override
   protected void build( final Node head_node ) {
      head_node.setNodeChecker( new TestClassChecker() );
      head_node.setErrorDisplay( new TestClassError() );
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return NODE_TYPES;
   }


   private final class TestClassError implements IJavaErrorDisplay {
      public List<IJtestError> getErrors( final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node ) {
         IXTypeDeclaration tdecl = (IXTypeDeclaration) node.getCurrentJavaNode();
         IXSimpleName name = tdecl.getName();

         // The binding is resolved again here, and if it is unresolved now, nothing is reported
         // even though the checker returned TRUE.
         IXTypeBinding tb = tdecl.resolveBinding();
         if( isNullBinding( tb ) ) {
            return NO_ERROR;
         }

         String tcl = tb.getQualifiedName();
         // This relies on the qualified name ending in the postfix like the simple name checked
         // earlier, so cutting off its length leaves the tested class's qualified name; for
         // example, p.FooTest gives p.Foo.
         String cl = tcl.substring( 0, tcl.length() - TEST_POSTFIX.length() );
         JtestError error = new JtestError( getPosition( name ), getErrorMessage( 1, tcl, cl ) );
         return toJtestErrorArray( error );
      }
   }


   private static final int[] NODE_TYPES = { IXASTNode.TYPE_DECLARATION };

   /** postfix of test class name (currently = "Test"). */
   private static final String TEST_POSTFIX = "Test";
}
