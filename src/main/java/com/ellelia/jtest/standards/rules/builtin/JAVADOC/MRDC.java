/*
 * Reports non-constructor methods whose resolved return type is not void and whose Javadoc has no
 * @return tag, within the access scopes enabled by four boolean settings. build passes those
 * settings to the superclass init before attaching ReturnTagChecker and ReturnTagError to the head
 * node. Methods without Javadoc, with unresolved types, exempted by canIgnoreCheck, or carrying
 * @see or @inheritDoc are skipped.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Collections;
import java.util.List;

public class MRDC extends AbstractModifierParamMethodJavadoc {
  /**
   * Checks if a method documentation contains a return tag.
   */
  private final class ReturnTagChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> node, IXASTNode xastNode) {
      IXMethodDeclaration method = (IXMethodDeclaration) xastNode;
      
      if( !isValidMethodModifier( method.getModifiers()) ) {
        return ICheckerType.FALSE;
      }
      
      if( method.isConstructor() ) {
        return ICheckerType.FALSE; // we ignore constructors here
      }

      // A null return type is skipped, and so is a type whose binding cannot be resolved, so
      // unresolved code never produces a report.
      IXType rettype = method.getReturnType2();
      if( rettype == null ) {
        return ICheckerType.FALSE;
      }
      
      IXTypeBinding return_type = rettype.resolveBinding();
      if( isNullBinding( return_type ) ) {
        return ICheckerType.FALSE;
      }

      if( return_type.isVoidType() ) {
        return ICheckerType.FALSE;
      }

      IXJavadoc javadoc = method.getJavadoc();
      if(javadoc == null) {
        return ICheckerType.FALSE;
      }

      // ignore overridden method
      if ( canIgnoreCheck( method.resolveBinding(), javadoc, getInheritedMethodObject()) ) {
        return ICheckerType.FALSE;
      }
      
      // Any @see or @inheritDoc tag exempts the method from needing @return, even when the method
      // neither overrides nor implements anything.
      if ( !javadoc.getTags( "@see" ).isEmpty() ) {
        return ICheckerType.FALSE;
      }
      if ( !javadoc.getTags( "@inheritDoc" ).isEmpty() ) {
        return ICheckerType.FALSE;
      }

      List<IXJavadocTag> returnTags = javadoc.getTags( "@return" );
      return( returnTags.isEmpty() ? ICheckerType.TRUE : ICheckerType.FALSE );
    }
  }
  
  public MRDC( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void build( Node<IXASTNode, IXCompilationUnit> head_node ) {
    // Reads the four scope settings on every build and passes them in the order public, package,
    // protected, private, before the checker is attached.
    super.init( getBooleanStoreValue("CHECK_PUBLIC"), getBooleanStoreValue("CHECK_PACKAGE"), getBooleanStoreValue("CHECK_PROTECTED"), getBooleanStoreValue("CHECK_PRIVATE") );
    
    head_node.setNodeChecker( new ReturnTagChecker() );
    head_node.setErrorDisplay( new ReturnTagError() );
  }

  /**
   * By default every scope is checked except private.
   */
  public static final boolean DEFAULT_CHECK_PUBLIC = true;
  public static final boolean DEFAULT_CHECK_PROTECTED = true;
  public static final boolean DEFAULT_CHECK_PACKAGE = true;
  public static final boolean DEFAULT_CHECK_PRIVATE = false;
  
  private final class ReturnTagError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node ) {
      // Only the first collected node is reported, so the list must be non-empty and start with a
      // method declaration; any further nodes produce no error.
      IXMethodDeclaration method = (IXMethodDeclaration)javanodes.get( 0 );
      return Collections.<IJtestError>singletonList( new JtestError( getPosition( method.getName() ), getErrorMessage( 1, method.getName().getIdentifier() )) );
    }
  }

}
