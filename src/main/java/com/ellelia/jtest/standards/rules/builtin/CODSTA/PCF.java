/*
 * Reports named, non-final classes that declare no non-private constructor and that no type
 * extends, among this class's getAllSubTypes or those of any enclosing type. NodeChecker filters
 * out non-classes, final and anonymous classes, and classes with any non-private constructor. It
 * then looks for an extending type, first in this class's getAllSubTypes and then in each
 * enclosing type's, climbing outward. If none is found it stores one JtestError at the class name
 * under "ERROR" on the node and returns TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PCF extends JavaRule {
  private final class NodeChecker implements IJavaNodeChecker
  {
    public CheckType.CType check( final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode ) {
      final IXTypeDeclaration typeDeclaration = (IXTypeDeclaration)javaNode;
      final IXTypeBinding typeBinding = typeDeclaration.resolveBinding();
      
      // Unresolved bindings and non-class types such as interfaces produce no report.
      if( isNullBinding( typeBinding ) || !typeBinding.isClass() ) {
        return  ICheckerType.FALSE;
      }
      
      final IXSimpleName sName = typeDeclaration.getName();
      final boolean isFinal = XModifierUtil.isFinal( typeDeclaration.getModifiers() );
      final boolean isAnonymous = sName.isAnonymousClassDeclaration();
      
      // A final class cannot be extended anyway, and an anonymous class cannot be declared final,
      // so both are skipped.
      if( isFinal || isAnonymous ) {
        return ICheckerType.FALSE;
      }
      
      final List<IXMethodBinding> methods = new ArrayList<IXMethodBinding>( Arrays.asList( typeBinding.getDeclaredMethods() ) );
      // check for non-private constructor
      for ( IXMethodBinding method : methods ) {
        if( isNullBinding( method ) ) {
          continue;
        }
        
        // One non-private constructor is enough to stop with FALSE; if no constructor binding is
        // listed, the loop ends and the check goes on.
        if( method.isConstructor() && !XModifierUtil.isPrivate( method.getModifiers() ) ) {
          return ICheckerType.FALSE;
        }
      }
      
      // check if any of the sub-classes extend this class
      final List<IXAbstractTypeDeclaration> allSubTypes = typeDeclaration.getAllSubTypes();
      for ( IXAbstractTypeDeclaration subType : allSubTypes )
      {
        final IXTypeBinding subTypeBinding = subType.resolveBinding();
        
        // Non-class subtypes are skipped here, while anyClassExtends below only skips unresolved
        // bindings.
        if( isNullBinding( subTypeBinding ) || !subTypeBinding.isClass() ) {
          continue;
        }
        
        // The candidate's class-only hierarchy is searched by qualified name; finding this class
        // there means it is extended, so nothing is reported.
        final List<IXTypeBinding> typeHierarchyList = subTypeBinding.getTypeHierarchyList( IXTypeBinding.CLASS, false, false );
        if( subTypeBinding.isHierarchyContain( typeHierarchyList, typeBinding.getQualifiedName2() )) {
          return ICheckerType.FALSE;
        }
      }
      
      // check if any of the sub-classes extend this class from enclosing types
      IXAbstractTypeDeclaration enclosingType = typeDeclaration.getEnclosingType2();
      while( enclosingType != null ) {
        if( anyClassExtends( enclosingType, typeBinding ) ) {
          return ICheckerType.FALSE;
        }
        enclosingType = enclosingType.getEnclosingType2();
      }
      // Reached only when no extending class was found at any level; the error sits on the class
      // name with message 1.
      node.setAttribute( "ERROR", new JtestError( getPosition( typeDeclaration.getName() ), getErrorMessage(1) ) );
      
      return ICheckerType.TRUE;
    }

    /**
     * Returns true as soon as any resolved type from the enclosing type's getAllSubTypes has this
     * class in its class hierarchy.
     */
    private boolean anyClassExtends( final IXAbstractTypeDeclaration enclosingType, final IXTypeBinding typeBinding ) {
      final List<IXAbstractTypeDeclaration> allSubTypes = enclosingType.getAllSubTypes();
      for( IXAbstractTypeDeclaration subType : allSubTypes ) {
        final IXTypeBinding subTypeBinding = subType.resolveBinding();
        
        if( isNullBinding( subTypeBinding ) ) {
          continue;
        }
        
        final List<IXTypeBinding> typeHierarchyList = subTypeBinding.getTypeHierarchyList( IXTypeBinding.CLASS, false, false );
        if( subTypeBinding.isHierarchyContain( typeHierarchyList, typeBinding.getQualifiedName2() )) {
          return true;
        }
      }
      return false;
    }
  }

  // class declarations
  private final static int[] NODE_TYPES = new int[] { IXASTNode.TYPE_DECLARATION };

  public PCF( final JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }


  protected void build(final Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker( new NodeChecker() );
    headNode.setErrorDisplay( new DefaultJavaSingleErrorDisplay() );
  }
}
