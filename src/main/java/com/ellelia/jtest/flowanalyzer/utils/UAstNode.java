package com.ellelia.jtest.flowanalyzer.utils;

import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationExpression;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;

import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers that read names, types and modifiers from parser AST nodes.
 */
public final class UAstNode {

  private UAstNode() {
    // class only contains static members
  }

  /**
   * Gets parameter names of given {@link IXMethodDeclaration}. For a compact constructor of a
   * record, which declares no parameters, names of the record components are returned.
   *
   * @param methodDeclaration the method declaration
   * @return names of method parameters
   */
  public static String[] getParametersNames( IXMethodDeclaration methodDeclaration ) {
    List<IXSingleVariableDeclaration> methodParameters = methodDeclaration.parameters();
    // A compact constructor directly inside a record falls back to the record components,
    // e.g. in record P(int x, int y) it yields {"x", "y"}.
    if( methodParameters.size() == 0 && methodDeclaration.isCompactConstructor() && methodDeclaration.getParent() instanceof IXRecordDeclaration ) {
      IXRecordDeclaration recordDeclaration = (IXRecordDeclaration)methodDeclaration.getParent();
      return getParametersNames( recordDeclaration.getRecordComponents() );
    }
    return getParametersNames( methodParameters );
  }

  public static String[] getParametersNames( List<IXSingleVariableDeclaration> methodParameters ) {
    // The array follows declaration order; an empty list gives an empty array.
    String[] asParameters = new String[ methodParameters.size() ];
    int i = 0;
    for( Iterator<IXSingleVariableDeclaration> itr = methodParameters.iterator(); itr.hasNext(); ) {
      IXSingleVariableDeclaration singleVariableDeclaration = itr.next();
      asParameters[ i++ ] = getParameterName( singleVariableDeclaration );
    }
    return asParameters;
  }

  public static String getParameterName( IXSingleVariableDeclaration singleVariableDeclaration ) {
    return singleVariableDeclaration.getName().getIdentifier();
  }

  public static String[] getParameterTypeQualifiedNames( List<IXSingleVariableDeclaration> methodParameters ) {
    String[] asParameters = new String[ methodParameters.size() ];
    int i = 0;
    for( Iterator<IXSingleVariableDeclaration> itr = methodParameters.iterator(); itr.hasNext(); ) {
      IXSingleVariableDeclaration singleVariableDeclaration = itr.next();
      IXType type = singleVariableDeclaration.getType();
      asParameters[ i++ ] = getTypeQualifiedName( type );
    }
    return asParameters;
  }

  /**
   * @param type the type whose binding is resolved
   * @return qualified type name
   */
  public static String getTypeQualifiedName( IXType type ) {
    // The name comes from the resolved binding, so it is qualified even where the source spells a
    // simple name.
    IXTypeBinding typeBinding = type.resolveBinding();
    return typeBinding.getQualifiedName();
  }

  /**
   * Returns <code>true</code> if any method name match the given one.
   *
   * @param aMethods methods to match
   * @param methodName the method name to search
   * @return <code>true</code> if any method name match the given one
   */
  public static boolean existMethodNameInMethods( IXMethodDeclaration[] aMethods, IXSimpleName methodName ) {

    // Both sides are compared by binding name, not source text.
    IXBinding firstBinding = methodName.resolveBinding();
    String firstName = firstBinding.getName();
    // Returns on the first match; an empty array gives false.
    for (int i = 0; i < aMethods.length; i++) {
        if( matchMethodName( aMethods[ i ], firstName ) )
          return true;
    }
    return false;
  }

  /**
   * Returns <code>true</code> if the given method name match the name of the given method
   * declaration.
   *
   * @param method the method to match
   * @param sName the name to match
   * @return <code>true</code> if the given method name match the name of the given method
   */
  public static boolean matchMethodName( IXMethodDeclaration method, String sName ) {
    IXSimpleName method1SimpleName = method.getName();
    IXBinding binding = method1SimpleName.resolveBinding();
    return binding.getName().equals( sName );
  }

  /**
   * Returns <code>true</code> if the qualified name of the type match the given one.
   *
   * @param type the type to match
   * @param sName the name to match
   * @return <code>true</code> if the qualified name of the type match the given one
   */
  public static boolean matchTypeQualifiedNames( IXType type, String sName ) {
    String sTypeName = getTypeQualifiedName( type );
    // Exact, case-sensitive match against the binding's qualified name.
    return sTypeName.equals( sName );
  }

  public static long getFlags( IXVariableDeclarationStatement statement ) {
    return getFlags( statement.modifiers() );
  }

  public static long getFlags( IXSingleVariableDeclaration declaration ) {
    return getFlags( declaration.modifiers() );
  }

  public static long getFlags( IXVariableDeclarationExpression expression ) {
    return getFlags( expression.modifiers() );
  }

  /**
   * Only 'final' is mapped, so the result is always either 0 or Modifier.FINAL (16). Entries that
   * are not IXModifier are skipped.
   */
  private static long getFlags( List modifiers ) {
    long flags = 0;
    for( Iterator iter = modifiers.iterator(); iter.hasNext(); ) {
      Object obj = iter.next();
      if( obj instanceof IXModifier && ((IXModifier)obj).getModifierType() == Modifier.FINAL ) {
        flags = flags | Modifier.FINAL;
      }
    }
    return flags;
  }

}
