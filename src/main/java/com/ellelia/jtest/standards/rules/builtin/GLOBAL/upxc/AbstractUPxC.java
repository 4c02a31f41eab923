/*
 * Base for global rules that report type declarations which pass a subclass's access test and are
 * found unused across the program. build wires a TypeChecker, a global-scope collector and a
 * TypeError display onto each class, interface, enum or annotation-type head node, then reads the
 * rule's stored settings. The checker flags a type when four things hold: the subclass accepts its
 * modifiers, it is not nested in an interface, checkClassDeclaration returns false, and, with the
 * skip-main setting on, it declares no public static void main. TypeError then turns each flagged
 * node into one error whose message depends on the kind of type.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL.upxc;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.globals.exceptions.UnrecognizedQNameException;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.IGlobalRule;
import com.ellelia.jtest.standards.rules.builtin.STRUTS.StrutsUtil;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorScope;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.List;

abstract class AbstractUPxC extends AbstractParameterizedRule implements IGlobalRule, IJtestLogger
{

  /**
   * Store key for the boolean setting read in build; when it is true, types declaring a main
   * method are not reported.
   */
  private static final String SKIP_MAIN = "SKIP_MAIN"; //$NON-NLS-1$

  /**
   * Store key of the string that build loads into the three-column XPath table.
   */
  private static final String XPATH_TABLE = "XPATH_TABLE"; //$NON-NLS-1$

  /**
   * Column identifiers for that table, in the order description, file pattern and XPath
   * expression, matching the array built in build.
   */
  private static final String _DESCRIPTION_COLUMN = "GLOBAL__UPPC__XPATH_TABLE__COLUMN1"; //$NON-NLS-1$

  private static final String _FILE_PATTERN_COLUMN = "GLOBAL__UPPC__XPATH_TABLE__COLUMN2"; //$NON-NLS-1$

  private static final String _XPATH_EXPRESSION_COLUMN = "GLOBAL__UPPC__XPATH_TABLE__COLUMN3"; //$NON-NLS-1$

  // type, enum and annotation type declarations
  private static final int[] HEAD_NODES = {
      IXASTNode.TYPE_DECLARATION,
      IXASTNode.ENUM_DECLARATION,
      IXASTNode.ANNOTATION_TYPE_DECLARATION};

  /**
   * Collector name under which flagged types are gathered, registered in build with global scope.
   */
  private final static String AAUC_COLLECTOR = "AAUC_COLLECTOR"; //$NON-NLS-1$

  private final class TypeChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check( Node node, IXASTNode javanode ) {
      // The checker is installed only on the node kinds in HEAD_NODES, which this cast relies on.
      IXAbstractTypeDeclaration xTypeDeclaration = (IXAbstractTypeDeclaration) javanode;

      // All four tests must hold to flag the type. checkClassDeclaration returns false for Struts
      // action descendants and TestCase subclasses, so those are flagged whenever their modifiers
      // match, even if used. With _skipMain false the last test is always true.
      if( hasFieldRightAccessModifier( xTypeDeclaration ) && //
          !isInterfaceMember( xTypeDeclaration.resolveBinding() ) && //
          !checkClassDeclaration( xTypeDeclaration ) && //
          ( !_skipMain || !hasMain( xTypeDeclaration ) ) ) {
        return TRUE;
      }
      return FALSE;
    }

    /**
     * Only type declarations (classes and interfaces) are searched, so enums and annotation
     * types never count as having main. A match needs a public static method named main returning
     * void. Its parameters are not inspected.
     */
    private boolean hasMain( IXAbstractTypeDeclaration typeDecl ) {
      if( typeDecl.getNodeType() == IXASTNode.TYPE_DECLARATION ) {
        IXTypeDeclaration typeDecl2 = (IXTypeDeclaration) typeDecl;
        IXMethodDeclaration[] meths = typeDecl2.getMethods();
        for( int i = 0; i < meths.length; i++ ) {
          IXMethodDeclaration methDecl = meths[i];
          int mods = methDecl.getModifiers();
          if( XModifierUtil.isPublic( mods ) && XModifierUtil.isStatic( mods ) ) {
            String name = methDecl.getName().getIdentifier();
            if( "main".equals( name ) ) {
              IXType retType = methDecl.getReturnType2();
              // A null return type is accepted here as well as an explicit void.
              if( retType == null || isVoid( retType ) ) {
                return true;
              }
            }
          }
        }
      }
      return false;
    }

    private boolean isVoid( IXType retType ) {
      if( retType.getNodeType() == IXASTNode.PRIMITIVE_TYPE ) {
        IXPrimitiveType.Code code = ((IXPrimitiveType) retType).getPrimitiveTypeCode();
        // The code is compared with VOID through Object.equals rather than by identity.
        if( ((Object) IXPrimitiveType.VOID).equals( code ) ) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Builds one JtestError per flagged declaration, positioned at its name.
   */
  private final class TypeError implements IJavaErrorDisplay
  {
    @SuppressWarnings("unchecked")
    @Override
    public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node ) throws Exception {
      List errors = new ArrayList();
      int iCountOfNodes = javanodes.size();

      for( int i = 0; i < iCountOfNodes; i++ ) {
        IXAbstractTypeDeclaration tdecl = (IXAbstractTypeDeclaration) javanodes.get( i );
        String class_name = tdecl.resolveBinding().getQualifiedName();
        // Modifier label placed in the message: the quoted keyword for public, protected or
        // private, otherwise the bare word package-private.
        String type = "package-private"; //$NON-NLS-1$
        if( XModifierUtil.isPublic( tdecl.getModifiers() ) ) {
          type = "\"public\""; //$NON-NLS-1$
        }
        else if( XModifierUtil.isProtected( tdecl.getModifiers() ) ) {
          type = "\"protected\""; //$NON-NLS-1$
        }
        else if( XModifierUtil.isPrivate( tdecl.getModifiers() ) ) {
          type = "\"private\""; //$NON-NLS-1$
        }

        IXTypeBinding tb = tdecl.resolveBinding();
        // Declarations whose binding cannot be resolved produce no error.
        if( !isNullBinding( tb ) ) {
          // Message index by kind: 1 class, 2 interface, 3 enum, 4 annotation type. The first
          // matching test wins, and annotation is tested before interface. For example, a public
          // enum Color gives index 3 with its qualified name and "public".
          int index = 1;
          if( tb.isEnum() ) {
            index = 3;
          }
          else if( tb.isAnnotation() ) {
            index = 4;
          }
          else if( tb.isInterface() ) {
            index = 2;
          }

          if( index != -1 ) {
            JtestError error = new JtestError( getPosition( tdecl.getName() ), getErrorMessage( index, class_name, type ) );
            errors.add( error );
          }
        }
      }
      return AbstractUPxC.toJtestErrorArray( errors );
    }
  }

  private TableModel _xpathTable = null;

  /**
   * Default until build replaces it with the stored SKIP_MAIN value.
   */
  private boolean _skipMain = true;

  AbstractUPxC( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  /**
   * Subclass filter on the declaration's modifiers: UPAC accepts package-private types, and UPPC
   * accepts public or protected ones.
   */
  protected abstract boolean hasFieldRightAccessModifier( IXAbstractTypeDeclaration xAbstractTypeDeclaration );

  protected IJavaNodeChecker getTypeChecker() {
    return new TypeChecker();
  }

  /**
   * Returns true when the type counts as used, which keeps it from being reported. Struts action
   * descendants and subclasses of junit.framework.TestCase return false before any usage lookup
   * runs. For all other types, the program-wide usage API decides.
   */
  protected boolean checkClassDeclaration( IXAbstractTypeDeclaration decl ) {
    if( StrutsUtil.isDescendantAction( decl ) ) {
      return false; //return error
    }
    IXTypeBinding type_binding = decl.resolveBinding();

    if( !isNullBinding( type_binding ) ) {
      if( RulesUtil.isSuperClass( type_binding, "junit.framework", "TestCase", true ) ) { //$NON-NLS-1$ //$NON-NLS-2$
        return false; //return error;
      }
    }
    try {
      return getGlobalAPI().isUsed( decl );
    }
    catch( UnrecognizedQNameException e1 ) {
      debug( "Unrecognized qualified name", e1 ); //$NON-NLS-1$
      return true;
    }
  }

  /**
   * Method is returning true if given binding parameter represents member of interface.
   * 
   * @param tb - binding to be tested.
   * @return true if given binding represents member of interface, otherwise false.
   */
  protected static boolean isInterfaceMember( IXTypeBinding tb ) {
    boolean isinterface_member = false;
    // A null binding, or a binding whose declaring class is null, yields false.
    if( !isNullBinding( tb ) ) {
      IXTypeBinding ptb = tb.getDeclaringClass();
      if( !isNullBinding( ptb ) ) {
        isinterface_member = ptb.isInterface();
      }
    }
    return isinterface_member;
  }

  @Override
  protected final int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  @Override
  protected void build( Node head_node ) {
    // Installs the checker, collector and error display on the head node, then reads this rule's
    // settings from the store.
    head_node.setNodeChecker( getTypeChecker() );
    head_node.setCollector( AAUC_COLLECTOR, ICollectorScope.GLOBAL_SCOPE );
    head_node.setErrorDisplay( new TypeError() );

    TableColumnTextModel descriptionColumn = new TableColumnTextModel( _DESCRIPTION_COLUMN, null );
    TableColumnTextModel patternColumn = new TableColumnTextModel( _FILE_PATTERN_COLUMN, null );
    TableColumnTextModel xpath = new TableColumnTextModel( _XPATH_EXPRESSION_COLUMN, null );
    _xpathTable = new TableModel( new TableColumnModel[]{descriptionColumn, patternColumn, xpath} );
    // The table contents come from the stored XPATH_TABLE string.
    _xpathTable.load( getStringStoreValue( XPATH_TABLE ) );

    _skipMain = getBooleanStoreValue( SKIP_MAIN );
  }

}
