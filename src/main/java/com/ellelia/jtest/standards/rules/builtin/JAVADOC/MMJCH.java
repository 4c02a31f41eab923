/*
 * Flags method declarations that have a Javadoc comment but no header text, limited to one access
 * level chosen by a concrete subclass. build attaches HeaderChecker and HeaderError to the
 * method-declaration head node. The checker filters each method by Javadoc presence, access level
 * and the override/@see exemption, and HeaderError reports each collected method at its name. The
 * level is fixed once, in the constructor.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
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
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class MMJCH extends JavaRule {

  /**
   * Returns TRUE only for a method that has a Javadoc whose header is null, whose modifiers match
   * the configured level, and which canIgnoreCheck does not exempt; every other case is DONT_CARE.
   */
  private final class HeaderChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check( Node node, IXASTNode astnode ) {
      // Non-method nodes are returned early, so the cast below only ever sees method declarations.
      if( astnode.getNodeType() != IXASTNode.METHOD_DECLARATION ) {
        return ICheckerType.DONT_CARE;
      }
      
      IXMethodDeclaration mdecl = (IXMethodDeclaration)astnode;
      IXJavadoc javadoc = mdecl.getJavadoc();
      // A method with no Javadoc at all is left alone; only a Javadoc that exists but lacks a
      // header is reported.
      if( javadoc == null ) {
        return ICheckerType.DONT_CARE;
      }
      
      if( !isValidMethodModifier( mdecl.getModifiers()) ) {
        return ICheckerType.DONT_CARE;
      }

      if ( canIgnoreCheck( mdecl.resolveBinding(), javadoc ) ) {
        return ICheckerType.DONT_CARE;
      }
            
      IXJavadocHeader header = javadoc.getHeader();
      return( header.getHeader() == null ? ICheckerType.TRUE : ICheckerType.FALSE );
    }
  }

  // method declaration nodes
  private static final int[] HEAD_NODES = new int[] { IXASTNode.METHOD_DECLARATION };

  /**
   * Levels are only compared for equality in isValidMethodModifier; any other value makes every
   * method fail the modifier test, so nothing is reported.
   */
  static final int PUBLIC_LEVEL = 1;
  static final int PROTECTED_LEVEL = 2;
  static final int PACKAGE_PRIVATE_LEVEL = 3;
  static final int PRIVATE_LEVEL = 5;
    
  /**
   * Set once from getSecutiryLevel in the constructor and read by the checker for every method.
   */
  protected final int _severityLevel;
  
  MMJCH( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
    // getSecutiryLevel runs during superclass construction, before subclass fields are
    // initialised, so implementations must not depend on their own fields; the four subclasses
    // return constants.
    _severityLevel = getSecutiryLevel();
  }
  
  private boolean isValidMethodModifier( int modifier ) {
    if ( _severityLevel == PUBLIC_LEVEL ) {
      return XModifierUtil.isPublic( modifier ) ;
    }
    else if ( _severityLevel == PROTECTED_LEVEL ) {
      return XModifierUtil.isProtected( modifier );
    }
    else if ( _severityLevel == PRIVATE_LEVEL ) {
      return XModifierUtil.isPrivate( modifier );
    }
    else if ( _severityLevel == PACKAGE_PRIVATE_LEVEL ) {
      // Package-private means none of the three access modifiers is present. For example, a method
      // declared only static or final matches level 3, while a public static one does not.
      return !(XModifierUtil.isPublic( modifier ) ||
          XModifierUtil.isProtected( modifier ) ||
          XModifierUtil.isPrivate( modifier ));
    }
    return false;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void build( Node head_node ) {
    head_node.setNodeChecker( new HeaderChecker() );
    head_node.setErrorDisplay( new HeaderError() );
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
  
  protected abstract int getSecutiryLevel();
  
  /**
   * Builds one error per method-declaration node, spanning the method name, using message 1
   * formatted with the identifier; other node types are skipped.
   */
  private final class HeaderError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node ) {
      List<IJtestError> errors = new ArrayList<IJtestError>();

      for( int i = 0; i < javanodes.size(); i++ ) {
        if( javanodes.get(i).getNodeType() != IXASTNode.METHOD_DECLARATION ) {
          continue;
        }
        
        IXMethodDeclaration mdecl = (IXMethodDeclaration)javanodes.get(i);
        IXSimpleName name = mdecl.getName();
        errors.add( new JtestError(name.getStartLine(), name.getStartColumn(), name.getEndLine(), name.getEndColumn(), getErrorMessage( 1, name.getIdentifier() )) );
      }

      return errors;
    }
  }
    
  
  private static boolean canIgnoreCheck( IXMethodBinding mb, IXJavadoc javadoc ) {
    if( isNullBinding( mb ) ) {
      return true;
    }

    boolean isOverridingOrImplementing = RulesUtil.isOverriding( mb, false, false ) || RulesUtil.isImplementingMethod( mb, false, false );
    if ( isOverridingOrImplementing ) {
      List<IXJavadocTag> seeTags = javadoc.getTags( "@see" );
      if ( seeTags.size() > 0 ) {
        return true;
      }
    }
    return false;
  }

}
