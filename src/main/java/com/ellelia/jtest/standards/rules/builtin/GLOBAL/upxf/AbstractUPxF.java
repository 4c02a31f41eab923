/*
 * Base for global rules that report fields of a chosen access level that are never used anywhere
 * in the program. Each field declaration is a head node. FieldChecker walks its fragments, skips
 * those declared in interfaces or in anonymous or local classes, and asks checkFieldDeclaration
 * for an error for each remaining fragment. Any errors are stored on the node under ERRORS and the
 * node is flagged. build installs the checker and a DefaultJavaErrorDisplay and reads the
 * IGNORE_FINAL setting.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL.upxf;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.IGlobalRule;
import com.ellelia.jtest.standards.rules.builtin.STRUTS.StrutsUtil;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

abstract class AbstractUPxF extends AbstractParameterizedRule implements IGlobalRule, IJtestLogger
{
  /**
   * Store key of the boolean that decides whether final fields are exempt.
   */
  private static final String IGNORE_FINAL = "IGNORE_FINAL"; //$NON-NLS-1$
  // field declarations
  private final static int[] NODE_TYPES = {IXASTNode.FIELD_DECLARATION};

  /**
   * Default until build overwrites it from the IGNORE_FINAL value.
   */
  private boolean _ignoreFinalObject = true;

  private final class FieldChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check( Node node, IXASTNode javanode ) {
      IXFieldDeclaration xFieldDeclaration = (IXFieldDeclaration) javanode;

      // One declaration may declare several variables, as in int a, b;, so each fragment is
      // checked and may yield its own error.
      List<IXVariableDeclarationFragment> xFieldFragments = xFieldDeclaration.fragments();
      List<JtestError> errors = new ArrayList<JtestError>();
      // Modifiers belong to the whole declaration, so the subclass filter is evaluated once for
      // all its fragments.
      boolean bModifierFlags = hasFieldRightAccessModifier( xFieldDeclaration );
      for( IXVariableDeclarationFragment xFieldFragment : xFieldFragments ) {
        IXVariableBinding vb = xFieldFragment.resolveBinding();
        if( !isNullBinding( vb ) ) {
          IXTypeBinding tb = vb.getDeclaringClass();
          if( !isNullBinding( tb ) && bModifierFlags && !tb.isInterface() && !tb.isAnonymous() && !tb.isLocal() ) {
            JtestError error = checkFieldDeclaration( xFieldFragment, xFieldDeclaration );
            if( error != null ) {
              errors.add( error );
            }
          }
        }
      }

      // The node is flagged only when at least one fragment produced an error.
      if( errors.size() != 0 ) {
        node.setAttribute( "ERRORS", errors ); //$NON-NLS-1$
        return ICheckerType.TRUE;
      }
      else {
        return ICheckerType.FALSE;
      }
    }
  }

  /**
   * Method refers to GLOBAL UPxF rule (Unused package_private, protected, public fields)
   * @param ruleTemplate - rule Template 
   */
  AbstractUPxF( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  /**
   * Method checks only fields (specified from <code>NODE_TYPES</code> array)
   * that have FieldRightAccessModifier.
   */
  private IJavaNodeChecker getFieldChecker() {
    return new FieldChecker();
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  protected abstract boolean hasFieldRightAccessModifier( IXFieldDeclaration xFieldDeclaration );

  /**
   * @param decl - IXVariableDeclarationFragment declaration
   * @param field_decl - field declaration
   * @return error if field is not used in all program
   */
  private JtestError checkFieldDeclaration( IXVariableDeclarationFragment decl, IXFieldDeclaration field_decl ) {

    // With the setting on, final fields are never reported.
    if( _ignoreFinalObject && XModifierUtil.isFinal( field_decl.getModifiers() ) ) {
      return null;
    }

    IXAbstractTypeDeclaration type_decl = decl.getEnclosingType2();

    // Fields of Struts action descendants are exempt.
    if( StrutsUtil.isDescendantAction( type_decl ) ) {
      return null;
    }

    String sFieldName = decl.getName().getIdentifier();

    IXVariableBinding vb = decl.resolveBinding();
    try {
      // Unresolved bindings, fields named serialVersionUID and fields that XDomUtil classes as
      // anonymous are skipped.
      if( isNullBinding( vb ) || isSerialVersionUID( sFieldName ) || XDomUtil.isAnonymousField( vb ) ) {
        return null;
      }

      if( getGlobalAPI().isUsed( decl ) ) {
        return null;
      }
    }
    catch( Exception e ) {
      error( e );
    }

    // Same labelling as for types: the quoted keyword or the bare word package-private. For
    // protected int count;, the message uses index 1, the name count and "protected".
    String type = "package-private"; //$NON-NLS-1$
    if( XModifierUtil.isPublic( field_decl.getModifiers() ) ) {
      type = "\"public\""; //$NON-NLS-1$
    }
    else if( XModifierUtil.isProtected( field_decl.getModifiers() ) ) {
      type = "\"protected\""; //$NON-NLS-1$
    }
    else if( XModifierUtil.isPrivate( field_decl.getModifiers() ) ) {
      type = "\"private\""; //$NON-NLS-1$
    }
    return new JtestError( getPosition( decl.getName() ), getErrorMessage( 1, sFieldName, type ) );
  }

  @Override
  protected void build( Node<IXASTNode, IXCompilationUnit> headNode ) {
    headNode.setNodeChecker( getFieldChecker() );
    headNode.setErrorDisplay( new DefaultJavaErrorDisplay() );
    _ignoreFinalObject = getBooleanStoreValue( IGNORE_FINAL );
  }

  /**
   * Matches the exact name only, so a differently cased name is still checked.
   */
  private static boolean isSerialVersionUID( String field_name ) {
    return "serialVersionUID".equals( field_name ); //$NON-NLS-1$
  }
}
