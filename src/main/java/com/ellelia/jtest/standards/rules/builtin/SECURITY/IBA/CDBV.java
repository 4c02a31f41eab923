/*
 * Flags methods that pass a value to a validating method when a canonicalizing method should have
 * been applied to it first. For each method declaration whose enclosing class matches a
 * VALID_CLASSES pattern, CanonizeChecker runs one shared CanonVisitor over the body. The visitor
 * records local names assigned from a canonicalizing call. It then reports validating calls whose
 * first argument, of a configured check type, is neither such a name nor a call that involves one.
 * Method parameters are "classPattern#methodPattern" entries split on ";" and parsed into
 * MethodInfo objects in build.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.IBA;

import com.google.common.collect.ImmutableList;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

public class CDBV extends LicensedJavaParameterizedRule {
  
 
  
  /**
   * Gates the visitor on the enclosing class name and hands the visitor's errors to the framework
   * through the node's "ERRORS" attribute.
   */
  static private final class CanonizeChecker implements IJavaNodeChecker {

    private final List<String> _validClassesList;
    /**
     * Created once in build and reused for every method declaration this checker sees, so its
     * state must be reset after each run.
     */
    private final CanonVisitor _visitor;

    private CanonizeChecker( List<String> validClasses, CanonVisitor visitor ) {
      _validClassesList = validClasses;
      _visitor = visitor;
    }

    @Override
    public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> node,
                        IXASTNode javanode )
    {
      IXMethodDeclaration mdecl = (IXMethodDeclaration) javanode;
      IXAbstractTypeDeclaration adecl = mdecl.getEnclosingType2();
      String aQualName = adecl.getSimplyQualifiedName();

      // Each configured entry is passed to isValidRegExp as the first argument, with the enclosing
      // class's simply qualified name as the second; the first match ends the loop. With an empty
      // class list no method is ever visited.
      boolean containsFlag = false;
      for (final String qualName : _validClassesList) {
        if (isValidRegExp( qualName, aQualName, false )) {
          containsFlag = true;
          break;
        }
      }
      if ( !containsFlag ) {
        return ICheckerType.FALSE;
      }

      mdecl.accept( _visitor );
      // getErrors returns a copy, so the following clear empties the visitor's lists without
      // touching the list stored on the node; clearing also drops the canonized names so they
      // cannot excuse calls in the next method declaration.
      List<JtestError> errors = _visitor.getErrors();
      _visitor.clear();
      if ( errors.size() != 0 ) {
        node.setAttribute( "ERRORS", errors );
        return ICheckerType.TRUE;
      }
     
      return ICheckerType.FALSE;
    }

  }

  // method declarations
  private static final int[] METH_DECLS = new int[] { IXASTNode.METHOD_DECLARATION };

  // Parameter Keys
  public static final String VALID_METHS = "VALID_METHS";
  //Regular expression for class path
  public static final String VALID_CLASSES = "VALID_CLASSES";
  public static final String CANON_METHS = "CANON_METHS";
  public static final String CHECK_TYPES = "CHECK_TYPES";

  // Default values
  // Define full class name then regular expression for method name.
  //There are several methods you can input here separated by ;
  public static final String DEFAULT_CANON  = ".*#canonicalize";
  //Define regular expression (full class name) for class.
  //There are several classes you can input here separated by ;
  public static final String DEFAULT_CLASS = ".*";
  public static final String DEFAULT_VALID  = ".*#^validate";
  //unsafe types: several can be separated by ;
  public static final String DEFAULT_CHECK_TYPES = "java.lang.String;java.io.File";

  // Unique separator prefix set for enclosing method and class
  protected static final String TYPE_NAME_SEPARATOR = "#";

  // Parameter element separator
 
  public static final String SEPARATOR = ";";

  
  public CDBV( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return METH_DECLS;
  }
  
  @Override
  protected void build(final Node<IXASTNode, IXCompilationUnit> head_node) {
    // Each parameter string is split on SEPARATOR; the two method lists are then parsed into
    // MethodInfo objects, while class and type patterns stay plain strings.
    final List<String> canonicalMethods =
      new ListModel( SEPARATOR ).load( getStringStoreValue( CANON_METHS ) ).getList();
  final List<MethodInfo> canonMeths = readParameter( canonicalMethods );

  final List<String> validMethods =
    new ListModel( SEPARATOR ).load( getStringStoreValue( VALID_METHS ) ).getList();
  final List<MethodInfo> validMeths = readParameter( validMethods );
  final List<String> validClasses =
    new ListModel( SEPARATOR ).load( getStringStoreValue( VALID_CLASSES ) ).getList();
  final List<String> immutableValidClasses = ImmutableList.copyOf(validClasses);
  
  final List<String> checkTypes = ImmutableList.copyOf(new ListModel( SEPARATOR ).load( getStringStoreValue( CHECK_TYPES ) ).getList());
  // One visitor is built per head node and shared by its checker; it keeps a reference to the rule
  // for positions and error messages.
  final CanonVisitor visitor = new CanonVisitor( validMeths, canonMeths, checkTypes, this);
  
  head_node.setNodeChecker( new CanonizeChecker(immutableValidClasses, visitor) );
  head_node.setErrorDisplay( new DefaultJavaErrorDisplay() );
  }
 
  /**
   * Keeps the input order; an entry without "#", or with nothing after it, becomes the shared
   * MethodInfo.EMPTY rather than being dropped. The returned list is immutable.
   */
  private static List<MethodInfo> readParameter( final List<String> parameters ) {
    final List<MethodInfo> allMethodsInfo = new ArrayList<>( parameters.size() );
    for (final String sParameter : parameters) {
        allMethodsInfo.add( MethodInfo.createFrom(sParameter) );
    }
    return ImmutableList.copyOf( allMethodsInfo );
  }
 
  /**
   * Single pass over one method declaration: canonicalizing calls add names to _canonized, and
   * validating calls are checked against the names gathered so far, so a canonicalization is only
   * credited if it is visited before the validating call.
   */
  static class CanonVisitor extends XASTVisitor {

    /**
     * Holds plain identifiers, not bindings, so any variable of the same name in the method counts
     * as canonized.
     */
    private final Set<String> _canonized;
    private final List<JtestError> _errors;
    private final List<MethodInfo> _validMethods;
    private final List<MethodInfo> _canonicalMethods;
    private final List<String> _checkTypes;
    private final CDBV _rule;

    CanonVisitor( List<MethodInfo> validMethods, List<MethodInfo> canonicalMethods, List<String> checkTypes, CDBV cdbv ) {
      _validMethods = validMethods;
      _canonicalMethods = canonicalMethods;
      _checkTypes = checkTypes;
      _canonized = new HashSet<String>();
      _errors = new ArrayList<JtestError>();
      _rule = cdbv;
    }

    public boolean visit( IXMethodInvocation methInv ) {
      // A call matching both lists is treated only as a canonicalizing call.
      if ( isMatchingMeth(methInv, _canonicalMethods)) {
        IXASTNode parent = methInv.getParent();
        // Climbs past enclosing parentheses and casts to the node that receives the result; in
        // String s = (String) canonicalize(x); the cast parent is skipped and the declaration
        // fragment for s is reached.
        IXASTNode enclNode = getRidOfEnclosingStuff( parent );
        // variable declaration fragment
        if ( enclNode.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT ) {
          IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment)enclNode;
          String name = frag.getName().getIdentifier();
          _canonized.add( name );
        }
        // assignment
        else if ( enclNode.getNodeType() == IXASTNode.ASSIGNMENT ) {
          IXAssignment assign = (IXAssignment)enclNode;
          // Only a simple name on the left side, after dropping parentheses, is recorded; any
          // other left-hand side form is ignored.
          IXExpression lhs = assign.getLeftHandSide().getRidOfParenthesizedExpression();
          // simple name
          if ( lhs.getNodeType() == IXASTNode.SIMPLE_NAME ) {
            String name = ((IXSimpleName)lhs).getIdentifier();
            _canonized.add( name );
          }
        }
      }
      else if ( isMatchingMeth(methInv, _validMethods) ) {
        List<IXExpression> args = methInv.arguments();
        // A validating call with no arguments has nothing to check; returning true keeps the
        // traversal going.
        if ( args.size() == 0 ) {
          return true;
        }
        // Only the first argument is examined, with surrounding parentheses and casts removed.
        IXExpression expr = (IXExpression)findExpression( args.get( 0 ) );
        // The type test uses the stripped expression's type, so with the default check types a
        // String or File argument is checked and a primitive or unresolved one is skipped.
        if ( !isMatchingType( expr.resolveTypeBinding(), _checkTypes ) ) {
          return true;
        }
        // simple name
        if ( expr.getNodeType() == IXASTNode.SIMPLE_NAME ) {
          IXSimpleName sn = (IXSimpleName) expr;
          IXBinding bind = sn.resolveBinding();
          // variable binding
          if ( bind.getKind() == IXBinding.VARIABLE ) {
            IXVariableBinding vbind = (IXVariableBinding)bind;
            // Fields are never reported; only non-field variables, such as locals and parameters,
            // must have been canonized first.
            if ( vbind.isField() ) {
              return true;
            }
            if ( !_canonized.contains( vbind.getName() ) ) {
              JtestError err = new JtestError( _rule.getPosition( sn ),
                                               _rule.getErrorMessage( 1, vbind.getName() ) );
              _errors.add( err );
            }
          }
        }
        // method invocation
        else if ( expr.getNodeType() == IXASTNode.METHOD_INVOCATION ) {
          IXMethodInvocation innerMeth = (IXMethodInvocation)expr;
          // Every simple name found inside the inner call is inspected; one canonized non-field
          // variable, or one name bound to a canonicalizing method, is enough to accept the
          // argument. For example validate(trim(path)) passes if path was canonized earlier.
          List<IXSimpleName> names = innerMeth.findNodes( new int[] {IXASTNode.SIMPLE_NAME} );
          Iterator<IXSimpleName> iter = names.iterator();
          while (iter.hasNext()) {
            IXSimpleName sn = iter.next();
            IXBinding bind = sn.resolveBinding();
            // Names without a binding are skipped.
            if ( CDBV.isNullBinding(bind) ) {
              continue;
            }
            // variable binding
            if ( bind.getKind() == IXBinding.VARIABLE ) {
              IXVariableBinding vbind = (IXVariableBinding)bind;
              if ( !vbind.isField() ) {
                if ( _canonized.contains( vbind.getName() ) ) {
                  return true;
                }
              }
            }
            // method binding
            else if ( bind.getKind() == IXBinding.METHOD ) {
              IXMethodBinding mbind = (IXMethodBinding) bind;
              if (isMatchingMeth( mbind, _canonicalMethods ))
           
              {
              return true;
              }
           
            }
          }
          // Reached only when no name qualified, so the inner call as a whole is reported under
          // message 2 with its method name.
          JtestError err =
            new JtestError( _rule.getPosition( expr ),
                            _rule.getErrorMessage( 2, innerMeth.getName().getIdentifier() ) );
          _errors.add( err );
        }
      }
      // Always true so the traversal continues into this invocation's children.
      return true;
    }

    final List<JtestError> getErrors() {
      return ImmutableList.copyOf( _errors );
    }

    void clear() {
      _canonized.clear();
      _errors.clear();
    }

    /**
     * Peels nested parentheses and casts in any order, for example ((String) (o)) yields o; other
     * expressions are returned unchanged.
     */
    private IXASTNode findExpression( IXExpression expr ) {
      while ( (expr instanceof IXParenthesizedExpression) ||
              (expr instanceof IXCastExpression) ) {
        expr = expr.getRidOfParenthesizedExpression();
        // cast expression
        if ( expr.getNodeType() == IXASTNode.CAST_EXPRESSION ) {
          expr = ((IXCastExpression)expr).getExpression();
        }
      }
      return expr;
    }

    /**
     * Walks upward through parents, the mirror of findExpression, so the caller sees the node that
     * consumes a canonicalizing call's value.
     */
    private IXASTNode getRidOfEnclosingStuff(IXASTNode node) {
      // skip enclosing parentheses and casts
      while((node instanceof IXParenthesizedExpression) ||
            (node.getNodeType() == IXASTNode.CAST_EXPRESSION)) {
        node = node.getParent();
      }
      return node;
    }
    

  
    
    private boolean isMatchingMeth(final @Nonnull IXMethodBinding mbind, final @Nonnull List<CDBV.MethodInfo> methods ) {
      IXTypeBinding xTypeBinding = mbind.getDeclaringClass();
      // A call whose declaring class cannot be resolved never matches.
      if (CDBV.isNullBinding( xTypeBinding ))
      {
        return false;
      }
      // Builds "declaringClass#methodName", for example "java.io.File#getCanonicalPath", and
      // parses it like the configured entries, so both sides split at the first "#".
      final String method = new StringBuilder()
          .append(xTypeBinding.getQualifiedName())
          .append(CDBV.TYPE_NAME_SEPARATOR)
          .append(mbind.getName())
          .toString();
      final MethodInfo minfo = CDBV.MethodInfo.createFrom(method);

      for (final MethodInfo current : methods) {
        if (current.matches(minfo)) {
          return true;
        }
      }
      return false;
    }
    
    //Find out if the invoked method matches one of the given methods
    private boolean isMatchingMeth( IXMethodInvocation methInv, List<CDBV.MethodInfo> meths ) {
      IXMethodBinding mbind = methInv.resolveMethodBinding();
      // An unresolved invocation matches nothing.
      if ( mbind == null ) {
        return false;
      }
      return isMatchingMeth(mbind, meths);
    }

    private boolean isMatchingType( IXTypeBinding ixTypeBinding, List<String> type ) {
      if ( CDBV.isNullBinding(ixTypeBinding) || ixTypeBinding.isPrimitive() ) {
        return false;
      }
      Iterator iterator = type.iterator();
      while (iterator.hasNext()) {
        String current = (String) iterator.next();
        // String.matches requires the whole qualified name to match, so "java.lang.String" does
        // not match "java.lang.StringBuilder"; the unescaped dots match any character.
        if(ixTypeBinding.getQualifiedName2().matches(current)){
          return true;
        }
      }
      return false;
    }

   
  }

  /**
   * One configured or computed method descriptor split at the first "#": the text before it is
   * stored in _sName and the text after it in _sDeclaringClass.
   */
  static class MethodInfo {

    private final String _sName;
    private final String _sDeclaringClass;
    /**
     * Shared result for descriptors that cannot be split; both parts are empty strings.
     */
    private static final MethodInfo EMPTY = new MethodInfo("", "");

    private MethodInfo(final String sName, final String sDeclaringClass) {
        _sName = sName;
        _sDeclaringClass = sDeclaringClass;
    }

    static MethodInfo createFrom(final String sMethodDescriptor) {
        final String methodAsString = sMethodDescriptor.trim();
        final int separatorIndex = methodAsString.indexOf(CDBV.TYPE_NAME_SEPARATOR);
        // Trimmed input is split only when "#" exists and is not the last character:
        // ".*#canonicalize" gives ".*" and "canonicalize", while "Foo#" (index 3, length 4) and
        // "Foo" both give EMPTY.
        if (separatorIndex == -1 || separatorIndex >= methodAsString.length() - 1) {
            return EMPTY;
        }
        return new MethodInfo(
            methodAsString.substring(0, separatorIndex),
            methodAsString.substring(separatorIndex + 1)
        );
    }

    /**
     * Compares part by part, with this object's parts passed first to isValidRegExp; in the
     * visitor the configured entry is the receiver and the computed call descriptor is the
     * argument.
     */
    boolean matches(final MethodInfo other) {
        return (CDBV.isValidRegExp(_sName, other._sName, false)
            && CDBV.isValidRegExp(_sDeclaringClass, other._sDeclaringClass, false));
    }
}

}
