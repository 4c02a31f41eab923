/*
 * Reports a static initializer block that creates an instance of its own class, or of a subclass,
 * when a static final field is declared after the block. Only static initializers directly inside
 * a class or interface declaration are checked. The check compares the position of the block with
 * the position of the last static final field among the type's body declarations. It then searches
 * the block for instance creations whose class hierarchy contains the enclosing type. At most one
 * error is produced per block, placed on the `static` keyword.
 */
package com.ellelia.jtest.standards.rules.builtin.INIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * The class initializers should not cause circular instantiation of the class due to instantiating the same class
 * inside a static initializer block that precedes static final field declarations.
 */
public class SICUI extends JavaRule {

  public SICUI( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  @Override
  protected void build( Node<IXASTNode, IXCompilationUnit> headNode ) {
    headNode.setNodeChecker( new NodeChecker() );
    headNode.setErrorDisplay( new DefaultJavaSingleErrorDisplay() );
  }

  // initializers
  private static final int[] NODE_TYPES = { IXASTNode.INITIALIZER };

  private final class NodeChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode ) {
      IXInitializer initializer = ( IXInitializer )javaNode;
      // Instance initializer blocks run per object, not during class initialization, so they
      // return FALSE.
      if( !initializer.isStaticInitializer() ) {
        return ICheckerType.FALSE;
      }
      IXAbstractTypeDeclaration enclosingType = initializer.getEnclosingType2();
      // only class/interface type declarations
      if( enclosingType.getNodeType() != IXASTNode.TYPE_DECLARATION ) {
        return ICheckerType.FALSE;
      }
      IXTypeDeclaration typeDeclaration = ( IXTypeDeclaration )enclosingType;
      IXTypeBinding typeBinding = typeDeclaration.resolveBinding();
      // Without the enclosing type's binding there is no qualified name to look for in a created
      // type's hierarchy.
      if( isNullBinding( typeBinding ) ) {
        return ICheckerType.FALSE;
      }
      List<IXBodyDeclaration> bodyDeclarations = typeDeclaration.bodyDeclarations();
      int index = 0;
      // For `class A { static { new A(); } static final int X = f(); }` the body declarations are
      // [initializer, X], so this ends as 1 and the initializer is at 0.
      int lastStaticFinalFieldPosition = 0;
      for( IXBodyDeclaration bodyDeclaration : bodyDeclarations ) {
        // field declarations
        if( bodyDeclaration.getNodeType() == IXASTNode.FIELD_DECLARATION ) {
          IXFieldDeclaration fieldDeclaration = ( IXFieldDeclaration )bodyDeclaration;
          if( XModifierUtil.isFinal( fieldDeclaration.getModifiers() ) &&
              XModifierUtil.isStatic( fieldDeclaration.getModifiers() ) ) {
            // This is overwritten at each match, so after the loop it holds the index of the last
            // static final field declaration.
            lastStaticFinalFieldPosition = index;
          }
        }
        index++;
      }
      int initializerPosition = bodyDeclarations.indexOf( initializer );

      // Static initializers and static field initializers run in textual order, so a constructor
      // called here runs before any later static final field has been assigned.
      if( lastStaticFinalFieldPosition > initializerPosition ) {
        // class instance creations
        List<IXClassInstanceCreation> classInstanceCreations = initializer.getBody().findNodes( new int[]{IXASTNode.CLASS_INSTANCE_CREATION} );
        if( !classInstanceCreations.isEmpty() ) {
          for( IXClassInstanceCreation creation : classInstanceCreations ) {
            IXTypeBinding creationBinding = creation.getType().resolveBinding();
            IXTypeBinding creationTypeBinding = creation.resolveTypeBinding();
            if( !isNullBinding( creationBinding ) ) {
              // The hierarchy list lets a subclass creation count as well, since the enclosing
              // type's qualified name is searched within it.
              List<IXTypeBinding> hierarchy = creationBinding.getTypeHierarchyList( IXTypeBinding.CLASS, true, true );
              if( typeBinding.isHierarchyContain( hierarchy, typeBinding.getQualifiedName2() ) ) {
                // The first matching creation returns at once. Anonymous classes get message 1;
                // named types get message 2 with the created type's simple name.
                if( creationTypeBinding.isAnonymous() ) {
                  node.setAttribute( "ERROR", new JtestError( getPosition( initializer.getOptionalStaticInitializerKeyword() ),
                          getErrorMessage( 1 ) ) );
                  return ICheckerType.TRUE;
                }
                else {
                  node.setAttribute(
                          "ERROR",
                          new JtestError( getPosition( initializer.getOptionalStaticInitializerKeyword() ),
                                  getErrorMessage( 2, creationBinding.getName() ) ) );
                  return ICheckerType.TRUE;
                }
              }
            }
          }
        }
      }
      return ICheckerType.FALSE;
    }
  }
}
