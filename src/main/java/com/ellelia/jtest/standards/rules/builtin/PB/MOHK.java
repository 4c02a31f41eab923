/*
 * Warns when a call to put on HashMap, Hashtable or Map, or add on HashSet or Set, passes a key
 * that may be mutable. The key's type must not be treated as immutable, and its hashCode or equals
 * must read a qualifying field. MutableKeyChecker resolves the called method, takes the first
 * argument as the key, and finds the key type's hashCode and equals. It then asks
 * usesNonFinalField to scan each method body for names bound to qualifying fields across the key
 * type's hierarchy. A hit stores one error under ERROR, which MutableKeyError reads back.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ImmutabilityUtil;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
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
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;
import com.ellelia.jtest.xtest.common.text.UString;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rule that warns if a mutable object is used as a hash key.
 */
public class MOHK extends JavaRule implements IJtestLogger {
  // method invocation nodes
  private static final int[] METH_INVS = {IXASTNode.METHOD_INVOCATION};

  private static final String HASHCODE = "hashCode";
  private static final String EQUALS = "equals";
  /**
   * Matching uses the declaring class of the resolved method, so a call qualifies only when its
   * put or add binding is declared by one of these types.
   */
  private static final String MAP = IJavaCommonTypeNames.JAVA_UTIL_MAP;
  private static final String SET = IJavaCommonTypeNames.JAVA_UTIL_SET;
  private static final String HASH_MAP = IJavaCommonTypeNames.JAVA_UTIL_HASHMAP;
  private static final String HASH_SET = IJavaCommonTypeNames.JAVA_UTIL_HASHSET;
  private static final String HASH_TABLE = IJavaCommonTypeNames.JAVA_UTIL_HASHTABLE;

  public MOHK( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  @Override
  protected void build( Node headNode ) {
    headNode.setNodeChecker( new MutableKeyChecker() );
    headNode.setErrorDisplay( new MutableKeyError() );
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return METH_INVS;
  }

  private final class MutableKeyChecker implements IJavaNodeChecker, IJtestLogger {
    @Override
    public CheckType.CType check( Node node,
                                  IXASTNode javanode ) {
      IXMethodInvocation methInv = (IXMethodInvocation) javanode;
      // Unresolved calls are rejected before any name or type lookup.
      IXMethodBinding mbind = methInv.resolveMethodBinding();
      if( isNullBinding( mbind ) ) {
        return ICheckerType.FALSE;
      }
      String methName = mbind.getName();
      IXTypeBinding tbind = mbind.getDeclaringClass();
      String qualName = tbind.getQualifiedName();
      IXTypeBinding keyType = null;
      IXExpression keyArg = null;
      // For example, for map.put(k, v) on a HashMap the method name is put, so keyArg becomes k
      // and keyType its type. Any other method leaves both null.
      if( HASH_MAP.equals( qualName ) ||
          HASH_TABLE.equals( qualName ) ||
          MAP.equals( qualName ) ) {
        if( "put".equals( methName ) ) {
          keyArg = methInv.arguments().get(0);
          keyType = keyArg.resolveTypeBinding();
        }
      }
      else if( ( HASH_SET.equals( qualName ) || SET.equals( qualName ) ) &&
                 "add".equals( methName ) ) {
        keyArg = methInv.arguments().get(0);
        keyType = keyArg.resolveTypeBinding();
      }
      // Key types accepted as immutable are passed without examining their methods.
      if( isNullBinding( keyType ) ||
          ImmutabilityUtil.isImmutable(keyType,methInv.getJavaProject()) ) {
        return ICheckerType.FALSE;
      }
      // hashCode is looked up with no parameter types and equals with a single Object parameter,
      // so an overload such as equals(MyKey) is not the one examined.
      IXMethodBinding hashMeth = keyType.findMethod( HASHCODE,
                                                      UString.NO_LINES,
                                                      true );
      IXMethodBinding equalsMeth = keyType.findMethod( EQUALS,
                                                        new String[] {IJavaCommonTypeNames.JAVA_LANG_OBJECT},
                                                        true );
      // Either method reading a qualifying field is enough. The error is placed on the key
      // argument and names both the key type and the collection type.
      if( usesNonFinalField( hashMeth, keyType, methInv.getJavaProject() ) ||
          usesNonFinalField( equalsMeth, keyType, methInv.getJavaProject() ) ) {
        JtestError err = new JtestError( getPosition( keyArg ),
                                         getErrorMessage( 0x01, keyType.getName(), tbind.getName() ) );
        node.setAttribute( "ERROR", err );
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

    /**
     * Returns true when the body of mbind names a field, declared in type or any type of its
     * hierarchy list, that is non-final or whose type ImmutabilityUtil does not treat as
     * immutable.
     */
    private boolean usesNonFinalField( IXMethodBinding mbind,
                                       IXTypeBinding type,
                                       IJtestProject project ) {
      List<IXTypeBinding> hier = type.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
      int size = hier.size();
      Set<IXVariableBinding> nonFinalFields = new HashSet<IXVariableBinding>();
      for( int i = 0; i < size; ++i ) {
        IXTypeBinding currType = hier.get(i);
        
        // A final field still counts when its type is not immutable, for example a final List
        // field; only final fields of immutable type are left out.
        for( IXVariableBinding field : currType.getDeclaredFields() ) {
          if( ! XModifierUtil.isFinal( field.getModifiers() ) || 
              ! ImmutabilityUtil.isImmutable( field.getType(), project ) ) {
            nonFinalFields.add( field );
          }
        }
      }

      IXMethodDeclaration mdecl = null;
      // An unresolved method binding means no body is examined and the result is false.
      if( XASTNodeUtil.isNullBinding( mbind ) ) {
        return false;
      }
      // Parse failures of the declaring source, including files too big to parse, are logged at
      // debug level and treated as no field use.
      try {
        mdecl = mbind.getMethodDeclaration();
      }
      catch( ParseException e ) {
        debug( e );
        return false;
      }
      catch( BigFileException e ) {
        debug( e );
        return false;
      }

      // A null declaration means no source body is available, so nothing can be checked and the
      // result is false.
      if( mdecl != null ) {
        // simple name nodes
        List<IXSimpleName> sns = mdecl.findNodes( new int[] {IXASTNode.SIMPLE_NAME} );
        // Every simple name in the body is resolved, and only variable bindings are compared. An
        // unqualified x, this.x and other.x all resolve through the simple name x.
        size = sns.size();
        for( int i = 0; i < size; ++i ) {
          IXSimpleName sn = sns.get(i);
          IXBinding bind = sn.resolveBinding();
          if( ! isNullBinding( bind ) &&
              bind.getKind() == IXBinding.VARIABLE ) {
            // The match relies on equality between the resolved name's binding and the field
            // bindings gathered from the declared fields.
            if( nonFinalFields.contains( bind ) ) {
              return true;
            }
          }
        }
        return false;
      }
      return false;
    }
  }


  private final static class MutableKeyError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors( List<IXASTNode> javanodes,
                                        Node<IXASTNode, IXCompilationUnit> node ) {
      // The cast depends on MutableKeyChecker having stored a single JtestError under ERROR.
      JtestError err = (JtestError) node.getAttribute( "ERROR" );
      return toJtestErrorArray( err );
    }
  }

}
