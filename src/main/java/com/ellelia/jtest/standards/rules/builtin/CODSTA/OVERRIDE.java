/*
 * Reports classes and records whose equals and hashCode overrides do not come in pairs. build
 * reads three boolean options into the rule. The inner EqualsChecker reads those fields when check
 * runs and scans the declaration's methods. It sorts each equals into a real one or one that only
 * delegates to super.equals, then hands the findings to handleErrors. handleErrors builds at most
 * one JtestError per enabled direction and stores the list on the node under "ERRORS", where
 * EqualsError reads it back. With the inherited option on, a declaration that passes the direct
 * check can still be reported when an abstract superclass supplies one half of the pair.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class OVERRIDE extends AbstractParameterizedRule 
{
  /**
   * Reads back the list that handleErrors stored under "ERRORS"; handleErrors sets that attribute
   * only when at least one error was built.
   */
  private static final class EqualsError implements IJavaErrorDisplay
  {
    public List<IJtestError> getErrors( final List<IXASTNode> javaNodes, final Node<IXASTNode, IXCompilationUnit> node ) {
      @SuppressWarnings("unchecked")
      final List<JtestError> errors = (List<JtestError>) node.getAttribute( "ERRORS" );
      return toJtestErrorArray( errors );
    }
  }
  
  /**
   * A non-static inner class, so check and handleErrors read the enclosing rule's option fields
   * that build fills in.
   */
  private final class EqualsChecker implements IJavaNodeChecker
  {
    private static final String EQUALS = "equals";

    public CheckType.CType check( final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode ) {
      // With both directions disabled nothing is reported, even when the inherited option is on,
      // because that option only refines the two directions.
      if( !_bOverrideEquals && !_bOverrideHashCode ) {
        return FALSE;
      }
      
      boolean hasEquals       = false;
      boolean hasRedundantEquals = false;
      boolean hasHash            =  false;
      IXSimpleName equalsMeth   = null;
      IXSimpleName hashMeth  = null;
      
      final IXAbstractTypeDeclaration handle = (IXAbstractTypeDeclaration)javaNode;
      final IXMethodDeclaration[] methods = handle.getMethods();
      // If several methods match, the name of the last one wins as the error position, and
      // hasEquals and hasRedundantEquals can both end up true.
      for ( IXMethodDeclaration method : methods ) {
        final IXMethodBinding methBind = method.resolveBinding();
        final String methodName = methBind.getName();
        // The name is checked first, then RulesUtil.isEqualsMeth on the binding; an equals whose
        // body only delegates to super.equals(Object) is counted as redundant instead of real.
        if( EQUALS.equals( methodName ) && RulesUtil.isEqualsMeth( methBind ) ) {
          equalsMeth = method.getName();
          if( onlyCallsSuperEquals(method) ) {
            hasRedundantEquals = true;
          } else {
            hasEquals = true;
          }
        } else if ("hashCode".equals( methodName ) && RulesUtil.isHashMethod( methBind ) ) {
          hashMeth = method.getName();
          hasHash       = true;
        }
      }
      
      return handleErrors(node, javaNode, handle, hasEquals, hasRedundantEquals, hasHash, equalsMeth, hashMeth);
    }

    
    /**
     * Each enabled direction adds at most one error: the direct mismatch first, and the inherited
     * check only if the direct case does not apply. Example: a field-comparing equals, no
     * hashCode, hashCode option on gives message 1 at the equals name, and the inherited check for
     * that direction is skipped.
     */
    private CheckType.CType handleErrors(final Node node,
                             final IXASTNode javaNode,
                             final IXAbstractTypeDeclaration handle,
                             final boolean hasEquals,
                             final boolean hasRedundantEquals,
                             final boolean hasHash,
                             final IXSimpleName equalsMeth,
                             final IXSimpleName hashMeth)
    {
      final List<JtestError> errors = new ArrayList<JtestError>();
      // A redundant equals alone leaves hasEquals false, so it never triggers message 1.
      if( _bOverrideHashCode ) {
        if( hasEquals && !hasHash ) {
          final JtestError err = new JtestError( getPosition( equalsMeth ), getErrorMessage( 1, handle.getName().getIdentifier() ) );
          errors.add( err );
        }
        else if( _bCheckInherited && checkInheritedMethods( javaNode , true ) ) {

          // The inherited case is reported at the type name, with an INHERITED marker naming
          // equals as the half that comes from an abstract superclass.
          final IXSimpleName typeName = handle.getName();
          final JtestError err = new JtestError( getPosition( typeName ), getErrorMessage( 2, typeName.getIdentifier() ) );
          err.addExtraMarkerAttribute( "INHERITED", EQUALS );
          errors.add( err );
        }
      }

      if( _bOverrideEquals ) {
        // Here a redundant equals does count as present, so it suppresses message 3.
        if( hasHash && (!hasEquals && !hasRedundantEquals) ) {
          final JtestError err = new JtestError( getPosition( hashMeth ), getErrorMessage( 3, handle.getName().getIdentifier() ));
          errors.add( err );
        }
        else if( _bCheckInherited && checkInheritedMethods( javaNode, false ) ) {
          final IXSimpleName typeName = handle.getName();
          final JtestError err = new JtestError( getPosition( typeName ), getErrorMessage( 4, typeName.getIdentifier() ));
          err.addExtraMarkerAttribute( "INHERITED", "hashCode");
          errors.add( err );
        }
      }

      // The list is attached to the node only when non-empty, and only then does check return
      // TRUE.
      if( errors.size() != 0 ) {
        node.setAttribute( "ERRORS", errors );
        return TRUE;
      }
      return FALSE;
    }

    /**
     * The searched method is equals when searchOverriddenEquals is true, otherwise hashCode. The
     * result is true only when the first binding passing the RulesUtil test is declared in another
     * class that is abstract. In addition, no counterpart binding that passes its test may come
     * from a class other than an interface or java.lang.Object. If that first binding is declared
     * on this type or on a non-abstract class, the answer is false.
     */
    private boolean checkInheritedMethods( final IXASTNode javaNode,
                                           final boolean searchOverriddenEquals )
    {
      boolean inheritsMeth = false;
      final IXTypeDeclaration node = (IXTypeDeclaration)javaNode;
      final IXTypeBinding typeBinding = node.resolveBinding();
      
      List<? extends IXMethodBinding> lookForMethods;
      // Both lists are fetched up front because the second half of the check looks at the other
      // method.
      List<? extends IXMethodBinding> equalsMeths = typeBinding.findMethods( EQUALS, true );
      List<? extends IXMethodBinding> hashMeths   = typeBinding.findMethods( "hashCode", true );
      
      if( searchOverriddenEquals ) {
        lookForMethods = equalsMeths;
      }
      else {
        lookForMethods = hashMeths;
      }
      
      final Iterator<? extends IXMethodBinding> iter = lookForMethods.iterator();
      while( iter.hasNext() ) {
        final IXMethodBinding methBind = iter.next();
        boolean isFound;
        if( searchOverriddenEquals ) {
          isFound = RulesUtil.isEqualsMeth( methBind );
        }
        else {
          isFound = RulesUtil.isHashMethod( methBind );
        }
        if( !isFound) { 
          continue;
        }

        final IXTypeBinding declClass = methBind.getDeclaringClass();
        if( !declClass.equals( typeBinding ) ) { // do not count in non inherited methods here
          if( XModifierUtil.isAbstract( declClass.getModifiers() ) ) {
            inheritsMeth = true;
          }
        }
        // Only the first binding that passes the test is examined; the loop ends here whether or
        // not it came from an abstract class.
        break;
      }
      
      if( !inheritsMeth ) {
        return false;
      }
      
      if( searchOverriddenEquals ) {
        lookForMethods = hashMeths;
      }
      else {
        lookForMethods = equalsMeths;
      }
      
      // A counterpart from an interface or java.lang.Object is ignored; one from any other class
      // ends the check with false.
      for ( IXMethodBinding methBind : lookForMethods )
      {
        boolean isFound;
        if( searchOverriddenEquals ) {
          isFound = RulesUtil.isHashMethod( methBind );
        }
        else  {
          isFound = RulesUtil.isEqualsMeth( methBind );
        }
        if( isFound ) {
          final IXTypeBinding declClass = methBind.getDeclaringClass();
          if( declClass.isInterface() || IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals( declClass.getQualifiedName() ) ) {
            continue;
          }
          return false;
        }
      }

      return true;
    }

    /**
     * Returns true when the body makes no use of the parameter after a super.equals(Object) call.
     * Example: return super.equals(o); uses o only inside the call, so it is true. return
     * super.equals(o) && ((T) o).x == x; uses o after the call, so it is false. A body that never
     * references the parameter is also true, even without a super call.
     */
    private boolean onlyCallsSuperEquals( final IXMethodDeclaration methodDeclaration ) {
      final List<IXSingleVariableDeclaration> parameters = methodDeclaration.parameters();
      if( parameters.size() != 1 ) {
        return false;  // "equals" method should always take one parameter
      }
      
      if( methodDeclaration.getBody() == null ) {
        return false;  // abstract or interface declaration has no body to delegate
      }
      // With no qualifying super call the scan starts at the body, so any use of the parameter
      // makes the result false.
      int parameterUsageStartPosition = methodDeclaration.getBody().getStartPosition();
      final IXVariableBinding pv = parameters.get( 0 ).resolveBinding();
      
      // super method invocations
      final List<IXSuperMethodInvocation> superCalls = methodDeclaration.findNodes( new int[] { IXASTNode.SUPER_METHOD_INVOCATION } );      
      if( superCalls.size() > 0 ) {
        for ( IXSuperMethodInvocation smv : superCalls )
        {
          final IXMethodBinding smb = smv.resolveMethodBinding();
          if( !isNullBinding( smb ) && EQUALS.equals( smb.getName() )) {
            if( smb.getParameterTypes().length != 1 ) {
              continue;
            }
            
            // Only a call resolved to an equals with exactly one java.lang.Object parameter moves
            // the start, and the first such call wins.
            if( !isNullBinding( smb.getParameterTypes()[ 0 ] ) &&
                IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals( smb.getParameterTypes()[ 0 ].getQualifiedName() ) ) 
            {
              parameterUsageStartPosition = smv.getEndPosition() + 1;
              break;
            }
          }
        }
      }
      
      // simple names
      final List<IXSimpleName> simpleNames = methodDeclaration.getBody().findNodes( new int[] { IXASTNode.SIMPLE_NAME } );
      for ( IXSimpleName sn : simpleNames )
      {
        // The comparison is strict, so names at or before the start, including the parameter
        // passed as the super call's argument, are ignored.
        if( sn.getStartPosition() > parameterUsageStartPosition ) {
          final IXBinding b = sn.resolveBinding();
          // Unresolved names cannot be matched against the parameter binding and are skipped.
          if( isNullBinding( b ) ) {
            continue;
          }
          if( b.equals( pv )) {
            return false;
          }
        }
      }
      return true;
    }
  }
 
  static final Integer ERROR_1      = 1;
  static final Integer ERROR_2      = 2;
  
  /**
   * Only these two node kinds are handed to the checker, which casts them to
   * IXAbstractTypeDeclaration and IXTypeDeclaration.
   */
  private static final int[] HEAD_NODES = new int[] { 
    IXASTNode.TYPE_DECLARATION, IXASTNode.RECORD_DECLARATION
  };
  
  /**
   * All three options are false until build copies them from the rule's stored values.
   */
  private boolean _bCheckInherited = false;
  private boolean _bOverrideEquals = false;
  private boolean _bOverrideHashCode  = false;

  /**
   * Store keys read in build; the two direction options use the rule IDs as their keys.
   */
  public static final String CHECK_INHERITED           = "CHECK_INHERITED";
  public static final String OVERRIDE_HASH_CODE          = "CODSTA.OVERRIDE";
  public static final String OVERRIDE_EQUALS    = "CODSTA.OVERRIDE2";
  
  final static String ERROR_MSG = "ERROR_MSG";
  
  public static final boolean OVERRIDE_HASH_CODE_DEFAULT = true;
  public static final boolean OVERRIDE_EQUALS_DEFAULT = true;
  public static final boolean CHECK_INHERITED_DEFAULT       = false;

  public OVERRIDE( final JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  /**
   * EqualsChecker reads the option fields only inside check, so assigning them after
   * setNodeChecker is fine.
   */
  protected void build( final Node<IXASTNode, IXCompilationUnit> headNode ) {
    headNode.setNodeChecker( new EqualsChecker() );
    headNode.setErrorDisplay( new EqualsError() );
    
    _bCheckInherited = getBooleanStoreValue( CHECK_INHERITED );
    _bOverrideEquals = getBooleanStoreValue( OVERRIDE_EQUALS );
    _bOverrideHashCode = getBooleanStoreValue( OVERRIDE_HASH_CODE );
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
}
